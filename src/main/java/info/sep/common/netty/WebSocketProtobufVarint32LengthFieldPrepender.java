/*
 * Outbound counterpart of the frame decoder: prefixes each serialized message with its varint32
 * byte length and sends the result as one BinaryWebSocketFrame. It writes the frame directly with
 * ctx.write, so the encoder's own out buffer stays empty.
 */
package info.sep.common.netty;

import com.google.protobuf.CodedOutputStream;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

public class WebSocketProtobufVarint32LengthFieldPrepender extends MessageToByteEncoder<ByteBuf> {

	@Override
	protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) throws Exception {
		int bodyLen = msg.readableBytes();
		// A 300-byte body needs a 2-byte varint header, so a 302-byte buffer is allocated.
		int headerLen = CodedOutputStream.computeRawVarint32Size(bodyLen);

		ByteBufAllocator allocator = new UnpooledByteBufAllocator(false);
		ByteBuf frameBuf = allocator.buffer(headerLen + bodyLen);
		// Sizing the CodedOutputStream buffer to headerLen lets flush write exactly the header
		// into frameBuf.
		CodedOutputStream headerOut = CodedOutputStream.newInstance(new ByteBufOutputStream(frameBuf), headerLen);
																													
		headerOut.writeRawVarint32(bodyLen);
		headerOut.flush();
		frameBuf.writeBytes(msg, msg.readerIndex(), bodyLen);

		// 以二进制WebSocket帧发送
		BinaryWebSocketFrame frame = new BinaryWebSocketFrame(frameBuf);
		ctx.write(frame);

	}

	
}
