/*
 * Adapts an RPC callback to a pair of handlers, running the success handler for a response and the
 * error handler otherwise.
 */
package info.sep.common.netty.rpc;

import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;

public class UnBlockingRpcCallback<R extends Message> implements RpcCallback<R> {

	private PreRpcController controller;
	private RightRpcCallbackRunable<R> rightRun;
	private ErrorRpcCallbackRunable<PreRpcController> errRun;

	public void setController(PreRpcController controller) {
		this.controller = controller;
	}

	public void setRightRun(RightRpcCallbackRunable<R> rightRun) {
		this.rightRun = rightRun;
	}

	public void setErrRun(ErrorRpcCallbackRunable<PreRpcController> errRun) {
		this.errRun = errRun;
	}

	public UnBlockingRpcCallback(RightRpcCallbackRunable<R> rightRunable, ErrorRpcCallbackRunable<PreRpcController> errRunable) {
		this.rightRun = (rightRunable == null) ? new DefRightRpcCBRunable<R>() : rightRunable;
		this.errRun = (errRunable == null) ? new DefErrRpcCBRunable() : errRunable;
	}

	@Override
	public void run(R r) {
		// A null message means failure or timeout; RpcObser has already set the controller's
		// failure text before this run, so the error handler can read it.
		if (r != null) {
			rightRun.callbackRun(r);
		} else {
			errRun.callbackRun(controller);
		}
	}

}
