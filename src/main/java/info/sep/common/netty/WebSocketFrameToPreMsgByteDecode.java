/*
 * Reads one varint32-length-prefixed message from each binary WebSocket frame and passes its body
 * bytes on as a ByteBuf for the protobuf decoder. Other frame kinds throw.
 */
package info.sep.common.netty;

import com.google.protobuf.CodedInputStream;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.util.List;

public class WebSocketFrameToPreMsgByteDecode extends MessageToMessageDecoder<WebSocketFrame> {

	@Override
	protected void decode(ChannelHandlerContext ctx, WebSocketFrame msg, List<Object> out)
			throws Exception {
		if (!( msg instanceof BinaryWebSocketFrame)) {
			throw new Exception("不支持类型");
		}
		
		ByteBuf frameBuf = ((BinaryWebSocketFrame) msg).content();
		frameBuf.markReaderIndex();
		
		// protobuf长度定位
		int i = 0;
		byte[] lengthBytes = new byte[5]; // protobuf最多使用5个字节代表一个len数字
		// A byte with its high bit set, which is negative as a signed byte, means more length
		// bytes follow. For bytes 0xAC 0x02 the first is negative, so i becomes 1, and the second
		// ends the varint, which decodes to 300.
		while (i < lengthBytes.length) {
			// 长度可能一次没有被读完，需要回退
			if (!frameBuf.isReadable()) {
				frameBuf.resetReaderIndex();
				break;
			}
			lengthBytes[i] = frameBuf.readByte(); // <0 意味着最高位为1，长度还未读完
			if (lengthBytes[i] < 0) {
				i++;
				continue;
			}
			int length = CodedInputStream.newInstance(lengthBytes, 0, i + 1 ).readRawVarint32(); // 解析varint32长度
			if (length < 0) {
				throw new CorruptedFrameException("negative length: " + length);
			}
			if (frameBuf.readableBytes() < length) {
				// If the frame ends inside the length, or holds fewer body bytes than the length
				// names, the reader index is reset and nothing is emitted for this frame.
				frameBuf.resetReaderIndex();
			} else {
				// Only the first message is read: the loop stops after it, so any later bytes in
				// the frame are not decoded.
				out.add(frameBuf.readBytes(length)); 
			}

			break;
		}
	}

}
