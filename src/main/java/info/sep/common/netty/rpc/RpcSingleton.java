/*
 * Holds the single process-wide RPC state as the one enum constant msg: observers by uuid, channel
 * contexts by string key, non-blocking call uuids grouped by time, the observable that dispatches
 * to them, a single-thread executor and a WebSocket client.
 */
package info.sep.common.netty.rpc;

import info.sep.common.netty.client.WebSocketClient;

import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum RpcSingleton {
	msg;
	private Map<String, RpcObser> rpcResMap = new ConcurrentHashMap<String, RpcObser>();
	private Map<String, ChannelHandlerContext> contextMap = new ConcurrentHashMap<String, ChannelHandlerContext>();
	/**
	 * A sorted skip-list map, so time buckets come back in ascending order and keys may be removed
	 * while cleanCache iterates.
	 */
	private Map<Long, List<String>> rpcIdMap = new ConcurrentSkipListMap<Long, List<String>>();
	private RpcObservable observable = new RpcObservable();
	private ExecutorService pingThreadExecutor = Executors.newSingleThreadExecutor();

	private WebSocketClient webSocketClient = new WebSocketClient();

	public WebSocketClient getWebSocketClient() {
		return webSocketClient;
	}

	public ExecutorService getPingThreadExecutor() {
		return pingThreadExecutor;
	}

	public RpcObservable getObservable() {
		return observable;
	}

	public Map<String, RpcObser> getRpcResMap() {
		return rpcResMap;
	}

	public Map<String, ChannelHandlerContext> getContextMap() {
		return contextMap;
	}

	public Map<Long, List<String>> getRpcIdMap() {
		return rpcIdMap;
	}

}
