/*
 * Routes each RpcResponse to the callback registered under its uuid and then drops that entry.
 * Callbacks live only in callbackMap, and the Observer list inherited from Observable is not used
 * here.
 */
package common.netty.rpc;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

public class RpcObservable extends Observable{
	private MessageCallback callback;
	// 维护一个uuid与回调的map
	private LinkedHashMap<String,MessageCallback> callbackMap=new LinkedHashMap<String, MessageCallback>();
	
	// Requests add callbacks on worker threads while responses arrive on the network thread, so
	// the map is only touched under this object's lock.
	@Override
	public synchronized void notifyObservers(Object obj) {
		// The override never checks hasChanged, so callers need not call setChanged first.
		clearChanged();// 标志为自动清除发出的信息
		if (obj==null) {
			Iterator<Map.Entry<String, MessageCallback>> iter = callbackMap.entrySet().iterator();
			if (iter.hasNext()) {
				Map.Entry<String, MessageCallback> entry = iter.next();
				String key = entry.getKey();
				// A null argument fails only the oldest pending call, by insertion order: with
				// uuids a then b pending, a's callback gets null and is removed, and b stays.
				callbackMap.get(key).result(null);
				callbackMap.remove(key);
			}
		} else if (obj instanceof PreRpc.RpcResponse) {
			PreRpc.RpcResponse response=(PreRpc.RpcResponse) obj;
			String uuid=response.getUuid();
			if (callbackMap.containsKey(uuid)) {
				// A uuid mapped to a null callback is removed without a call, and an unknown uuid
				// is ignored.
				if (callbackMap.get(uuid)!=null) {
					callbackMap.get(uuid).result(response);
				}
				callbackMap.remove(uuid);
			}
			
		}
	}
	
	public void callback(PreRpc.RpcResponse result) {
		notifyObservers(result);
	}
	
	public synchronized void addCallback(String uuid,MessageCallback callback) {
		callbackMap.put(uuid, callback);
	}
	
	public interface MessageCallback{
		public void result(PreRpc.RpcResponse response);
	}

}
