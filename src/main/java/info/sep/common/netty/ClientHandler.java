/*
 * Final inbound handler of the client pipeline: each decoded RpcRequest is handled on a new
 * thread, each RpcResponse goes to the shared observable, a lost channel closes the client and
 * starts its reconnect, and an all-idle event sends a ping.
 */
package info.sep.common.netty;

import info.sep.common.netty.rpc.PreRpc;
import info.sep.common.netty.rpc.RequestHandlerRunnable;
import info.sep.common.netty.rpc.RpcSingleton;

import io.netty.channel.ChannelHandlerContext;

/**
 * 客户端连接handler 目前主需要负责Rpc调用时 读取协议内容
 */
public class ClientHandler extends BaseHeartbeatHandler {

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		System.out.println("=====ClientHandler====channelInactive=====");
		ctx.fireChannelActive();
		
		RpcSingleton.msg.getWebSocketClient().close();
		RpcSingleton.msg.getWebSocketClient().disconnect(ctx.channel());
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg)
			throws Exception {
		if (msg instanceof PreRpc.RpcRequest) {
			PreRpc.RpcRequest request = (PreRpc.RpcRequest) msg;
			// A thread per request keeps request handling off the event loop that reads this
			// channel.
			RequestHandlerRunnable runnable = new RequestHandlerRunnable(ctx, request);
			Thread t = new Thread(runnable);
			t.start();
		}
			
		if (msg instanceof PreRpc.RpcResponse) {
			PreRpc.RpcResponse response = (PreRpc.RpcResponse) msg;
			RpcSingleton.msg.getObservable().callback(response);
		}
	}

	@Override
    protected void handleAllIdle(ChannelHandlerContext ctx) {
        System.out.println("发送心跳");
        RpcSingleton.msg.getWebSocketClient().ping();
    }
	
}
