/*
 * Builds the pipeline of each new client channel. Inbound data passes the HTTP codec and
 * aggregator, the WebSocket protocol handler and the idle handler. It is then turned from frame to
 * length-delimited bytes, from bytes to PreMessage, and from PreMessage to RpcRequest or
 * RpcResponse, and it ends in ClientHandler. Outbound messages run the custom encoders in reverse
 * order of addition and leave as binary frames.
 */
package info.sep.common.netty.client;

import info.sep.common.netty.ClientHandler;
import info.sep.common.netty.PreM2MDecoder;
import info.sep.common.netty.PreM2MEncoder;
import info.sep.common.netty.WebSocketFrameToPreMsgByteDecode;
import info.sep.common.netty.WebSocketProtobufVarint32LengthFieldPrepender;
import info.sep.common.netty.rpc.PreRpc;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.handler.timeout.IdleStateHandler;

public class WebSocketInitializer extends ChannelInitializer<SocketChannel> {

	private WebSocketClientHandshaker handshaker;
	private int allTimeout;
	private int readTimeout;
	
	public WebSocketInitializer(WebSocketClientHandshaker handshaker, int readTimeout,int allTimeout) {
		this.handshaker = handshaker;
		this.allTimeout=allTimeout;
		this.readTimeout=readTimeout;
	}

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		// web socket code
		ch.pipeline().addLast("http-codec", new HttpClientCodec());
		// Caps an aggregated HTTP message, such as the handshake response, at 65536 bytes.
		ch.pipeline().addLast("aggregator", new HttpObjectAggregator(65536));
		ch.pipeline().addLast("http-chunked", new ChunkedWriteHandler());
		// Performs the handshake once the channel is active, using the handshaker whose completion
		// WebSocketClient polls.
		ch.pipeline().addLast("webSocketHandler", new WebSocketClientProtocolHandler(handshaker));

		// Reader-idle fires after readTimeout seconds, writer-idle is disabled by 0, and all-idle
		// fires after allTimeout seconds.
		ch.pipeline().addLast("idleStateHandler", new IdleStateHandler(readTimeout, 0, allTimeout));

		// custom code
		ch.pipeline().addLast("websocketFrameDecoder", new WebSocketFrameToPreMsgByteDecode()); 
		ch.pipeline().addLast(new ProtobufDecoder(PreRpc.PreMessage.getDefaultInstance()));// 将ByteBuf解码为PreMessage
		ch.pipeline().addLast(new PreM2MDecoder()); // 从PreMessage取出RpcRequest或RpcResponse

		// Outbound handlers run from last added to first, so a message meets PreM2MEncoder, then
		// ProtobufEncoder, then this prepender. Each of them expects the type that the one before
		// it emits.
		ch.pipeline().addLast("varint32Encoder", new WebSocketProtobufVarint32LengthFieldPrepender());
		ch.pipeline().addLast(new ProtobufEncoder()); // 将PreMessage编码为ByteBuf
		ch.pipeline().addLast(new PreM2MEncoder()); // 将RpcRequest或RpcResponse包装为PreMessage

		ch.pipeline().addLast(new ClientHandler()); // 客户端消息处理
	}

}
