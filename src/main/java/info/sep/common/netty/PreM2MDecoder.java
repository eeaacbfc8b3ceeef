/*
 * Unwraps the PreMessage envelope: type 0 holds a serialized RpcRequest, type 1 an RpcResponse,
 * and the parsed message goes to the next inbound handler. These codes must match the ones
 * PreM2MEncoder sets.
 */
package info.sep.common.netty;

import info.sep.common.exception.DecodeException;
import info.sep.common.netty.rpc.PreRpc;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * 将PreMessage包装的RpcRequest或者RpcResponse解码出来
 */
public class PreM2MDecoder extends MessageToMessageDecoder<PreRpc.PreMessage> {

	@Override
	protected void decode(ChannelHandlerContext ctx, PreRpc.PreMessage msg, List<Object> out)
			throws Exception {
		int msgType=msg.getType();
		switch (msgType) {
		case 0: // RpcRequest
			PreRpc.RpcRequest request = PreRpc.RpcRequest.parseFrom(msg.getMinaRpc());
			out.add(request);
			break;
		case 1: // RpcResponse
			PreRpc.RpcResponse response =PreRpc.RpcResponse.parseFrom(msg.getMinaRpc());
			out.add(response);
			break;
		// Any other type throws, and nothing is passed on.
		default:
			throw new DecodeException("m2m解码错误,未定义的msgtype！");
		}
	}

}
