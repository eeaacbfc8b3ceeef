/*
 * Default error handler for non-blocking calls: prints the controller's error text to standard
 * output.
 */
package info.sep.common.netty.rpc;

@SuppressWarnings("rawtypes")
public class DefErrRpcCBRunable implements
		ErrorRpcCallbackRunable<PreRpcController> {

	@Override
	public void callbackRun(PreRpcController controller) {
		System.out.println("与服务端RPC非阻塞通讯出错："+controller.errorText());
	}

}
