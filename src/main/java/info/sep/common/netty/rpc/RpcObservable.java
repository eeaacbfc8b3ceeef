/*
 * Routes RPC responses and timeouts to single observers by uuid instead of broadcasting.
 * addObserver and deleteObserver keep registrations in RpcSingleton's shared maps rather than the
 * base class list, and non-blocking calls are also filed under their time key so cleanCache can
 * find them. notifyObservers ignores the changed flag and dispatches a response, or a uuid string
 * as a timeout, to the matching observer, whose update then calls deleteObserver.
 */
package info.sep.common.netty.rpc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer pattern application
 */
public class RpcObservable extends Observable {
	private final int cleanCacheMinute = 2;

	public RpcObservable() {

	}

	@Override
	public synchronized void addObserver(Observer o) {
		if (o instanceof RpcObser) {
			RpcObser observer = (RpcObser) o;
			RpcSingleton.msg.getRpcResMap().put(observer.getUuid(), observer);
			if (observer.getCallback() instanceof UnBlockingRpcCallback) {
				Long time = observer.getTime();
				// Uuids sharing a time key share one synchronized list; the first registration for
				// a time creates it.
				List list = RpcSingleton.msg.getRpcIdMap().containsKey(time) ? RpcSingleton.msg.getRpcIdMap().get(time) : Collections.synchronizedList(new ArrayList());
				list.add(observer.getUuid());
				RpcSingleton.msg.getRpcIdMap().put(time, list);
			}

		}
	}

	@Override
	synchronized public void deleteObserver(Observer o) {
		if (o instanceof RpcObser) {
			RpcObser observer = (RpcObser) o;
			String uuid = observer.getUuid();
			if (observer.getCallback() instanceof UnBlockingRpcCallback) {
				Long time = observer.getTime();
				if (RpcSingleton.msg.getRpcIdMap().containsKey(time)) {
					List<String> uuidList = RpcSingleton.msg.getRpcIdMap().get(time);
					uuidList.remove(uuid);
					// Empty buckets are dropped so cleanCache does not revisit them.
					if (uuidList.size() == 0) {
						RpcSingleton.msg.getRpcIdMap().remove(time);
						uuidList.clear();
					}
				}

			}
			if (RpcSingleton.msg.getRpcResMap().containsKey(uuid)) {
				RpcSingleton.msg.getRpcResMap().remove(uuid);
			}
		}
	}

	/**
	 * The socket trigger activity when the callback information
	 * 
	 * @param response
	 *            RpcResponse instance
	 */
	public void callback(PreRpc.RpcResponse response) {
		this.setChanged();
		this.notifyObservers(response);
	}

	public void cleanCache() {
		System.out.println("非阻塞调用缓存清理");
		this.setChanged();
		Long time = new Date().getTime();
		// The cutoff is two minutes back: at now = 1,000,000 ms it is 880,000, and a bucket keyed
		// exactly 880,000 also counts as expired.
		time = time - cleanCacheMinute * 60 * 1000;
		for (Long timekey : RpcSingleton.msg.getRpcIdMap().keySet()) {
			// Rechecking the key skips buckets removed earlier in this loop; the skip-list key
			// view tolerates such removal without throwing.
			if (RpcSingleton.msg.getRpcIdMap().containsKey(timekey) && timekey <= time) {
				List<String> uuidList = RpcSingleton.msg.getRpcIdMap().get(timekey);
				// The update removes uuids from this same list, so a copy is walked.
				for (String uuid : new ArrayList<String>(uuidList)) {
					notifyObservers(uuid);
				}
			}
		}

	}

	@Override
	public synchronized void notifyObservers(Object obj) {
		clearChanged();

		if (obj instanceof PreRpc.RpcResponse) {
			PreRpc.RpcResponse response = (PreRpc.RpcResponse) obj;
			String uuid = response.getUuid();
			if (RpcSingleton.msg.getRpcResMap().containsKey(uuid)) {
				RpcObser observer = RpcSingleton.msg.getRpcResMap().get(uuid);
				observer.update(this, response);
			}
		}
		if (obj instanceof String) {
			String uuid = (String) obj;
			if (RpcSingleton.msg.getRpcResMap().containsKey(uuid)) {
				RpcObser observer = RpcSingleton.msg.getRpcResMap().get(uuid);
				observer.update(this, "timeout");
			}
		}

	}

}
