/*
 * Sets up the pipeline of each new client channel. Inbound bytes pass the read timeout, are split
 * into frames by a varint32 length prefix, and are parsed as PreMessage. PreM2MDecoder then
 * unwraps them for ClientHandler. Outbound writes start at the tail, so they meet PreM2MEncoder
 * first, then ProtobufEncoder, then the length prepender.
 */
package common.netty.client;

import common.netty.ClientHandler;
import common.netty.PreM2MDecoder;
import common.netty.PreM2MEncoder;
import common.netty.rpc.PreRpc;
import common.netty.rpc.RpcObservable;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.handler.timeout.ReadTimeoutHandler;

public class ClientInitializer extends ChannelInitializer<SocketChannel> {

    private final int timeout;
    private RpcObservable observable;

    public ClientInitializer(int timeout, RpcObservable observable) {
        this.timeout = timeout;
        this.observable = observable;
    }

    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        // timeout is in seconds. With the 10 from RequestZOS, ten seconds without inbound data
        // raises a timeout, which ClientHandler turns into a null callback.
        socketChannel.pipeline().addLast("timeoutHandle", new ReadTimeoutHandler(timeout));
        socketChannel.pipeline().addLast("varint32Decoder", new ProtobufVarint32FrameDecoder());
        socketChannel.pipeline().addLast(new ProtobufDecoder(PreRpc.PreMessage.getDefaultInstance()));
        socketChannel.pipeline().addLast(new PreM2MDecoder());

        // Outbound handlers run in the reverse of the order they were added. So PreM2MEncoder,
        // added last, wraps the message before ProtobufEncoder serializes it, and this prepender
        // then adds the length.
        socketChannel.pipeline().addLast("varint32Encoder", new ProtobufVarint32LengthFieldPrepender());
        socketChannel.pipeline().addLast(new ProtobufEncoder());
        socketChannel.pipeline().addLast(new PreM2MEncoder());
        socketChannel.pipeline().addLast(new ClientHandler(observable));
    }
}
