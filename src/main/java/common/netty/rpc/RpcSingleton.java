/*
 * The single constant msg holds a process-wide, thread-safe map from call uuid to its RpcObserver.
 */
package common.netty.rpc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum RpcSingleton {
	msg;
	
	// 维护一个uuid与监听者的map
	private Map<String, RpcObserver> rpcResMap=new ConcurrentHashMap<String, RpcObserver>();

	public Map<String, RpcObserver> getRpcResMap() {
		return rpcResMap;
	}
}
