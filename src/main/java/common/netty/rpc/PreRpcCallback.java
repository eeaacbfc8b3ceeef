/*
 * Passes one protobuf RPC result from the thread that runs the callback to a thread blocked in
 * get, through this object's monitor: run stores the value, sets the flag and wakes a waiter, and
 * get waits only while no result is stored.
 */
package common.netty.rpc;

import com.brivenia.common.util.MyLog;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;

/**
 * 同步调用回调
 *
 * @param <R>
 *            rpc response bean
 */
public class PreRpcCallback<R extends Message> implements RpcCallback<R> {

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
			this.notify(); // 结果设置好了，可以通知调用线程了
		}
	}

	/**
	 * get(0) waits with no time limit, because wait(0) has no timeout.
	 */
	public synchronized R get(int second){
		try {
			if (!resultSet) {
				// 一旦进入了wait就不怕notify早于wait了，因为条件已经保存在resultSet里了
				this.wait(second*1000L); // 在run中在调用notify之前，必须先获得锁，说明这里一定要在wait后才会获取到锁
			}
		} catch (InterruptedException e) {
			MyLog.e("PreRpcCallback", "线程中断:"+e.getMessage());
		}

		return resultSet ? result : null;
	}
}
