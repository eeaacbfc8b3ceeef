package info.sep.common.netty.rpc;

import com.google.protobuf.RpcController;

/**
 * Handler run by UnBlockingRpcCallback when the call ends with a null response.
 */
public interface ErrorRpcCallbackRunable<R extends RpcController> {

	/**
	 * error controller callback
	 * @param controller
	 */
	public void callbackRun(R controller);
}
