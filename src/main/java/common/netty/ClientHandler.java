/*
 * Sits at the end of the inbound pipeline and passes each decoded reply to the shared
 * RpcObservable. Any exception that reaches it, including read timeouts, is forwarded on and
 * reported to the observable as a null response.
 */
package common.netty;

import common.netty.rpc.PreRpc;
import common.netty.rpc.RpcObservable;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class ClientHandler extends ChannelInboundHandlerAdapter {


    private RpcObservable observable;

    public ClientHandler(RpcObservable observable) {
        this.observable = observable;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Only RpcResponse is expected here. A decoded RpcRequest would fail this cast.
        PreRpc.RpcResponse response = (PreRpc.RpcResponse) msg;
        observable.callback(response);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        observable.callback(null);
    }
}
