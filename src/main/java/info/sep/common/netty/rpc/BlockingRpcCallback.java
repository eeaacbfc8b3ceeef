/*
 * Lets a caller block until an RPC response arrives: run stores the message and wakes the waiter,
 * and get returns it, or on timeout tells the controller's observer "timeout" and returns null.
 * setController must be called before get can time out.
 */
package info.sep.common.netty.rpc;

import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;

import java.io.IOException;
import java.io.InterruptedIOException;

public class BlockingRpcCallback<R extends Message> implements RpcCallback<R> {
	private PreRpcController controller;
	private R result;

	private boolean resultSet = false;

	public void setController(PreRpcController controller) {
		this.controller = controller;
	}

	@Override
	public void run(R parameter) {
		synchronized (this) {
			result = parameter;
			resultSet = true;
			this.notify();
		}
	}

	/**
	 * Multiplying by 1000L keeps the wait in long arithmetic, so get(5) waits 5000 ms.
	 */
	public synchronized R get(int second) throws IOException {
		Message result = null;
		try {
			if (!resultSet)
				wait(second * 1000L);
		} catch (InterruptedException ie) {
			InterruptedIOException exception = new InterruptedIOException(
					ie.getMessage());
			exception.initCause(ie);
			throw exception;
		}
		if (resultSet)
			result = this.result;
		else {// get timeout
			RpcObser observer = (RpcObser) controller.getObserver();
			observer.update(RpcSingleton.msg.getObservable(), "timeout");
		}

		return (R) result;
	}
}
