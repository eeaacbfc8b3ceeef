/*
 * Holds one RPC result for a waiting thread: run stores it and wakes the waiter, while get waits
 * up to the given seconds and returns null on timeout or on an interrupt, which is only printed.
 */
package info.sep.common.netty.rpc;

import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;

public class PreRpcCallback <R extends Message> implements RpcCallback<R> {
	private R result;
	private boolean resultSet = false;

	public R getResult() {
		return result;
	}

	public boolean isResultSet() {
		return resultSet;
	}

	@Override
	public void run(R parameter) {
		synchronized (this) {
			result = parameter;
			resultSet = true;
			this.notify();
		}
	}

	public synchronized R get(int second) {
		try {
			if (!resultSet)
				wait(second * 1000L);
		} catch (InterruptedException ie) {
			System.out.println("线程中断:" + ie.getMessage());
		}
		return resultSet ? result : null;
	}

}
