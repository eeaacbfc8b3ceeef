/*
 * Unwraps the PreMessage envelope. Its type chooses the protobuf class used to parse the inner
 * bytes, and the parsed message goes on to the next handler. Type 0 yields RpcRequest and type 1
 * yields RpcResponse. Any other type throws DecodeException, which then moves along the pipeline
 * as an exception.
 */
package common.netty;

import common.exception.DecodeException;
import common.netty.rpc.PreRpc;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

public class PreM2MDecoder extends MessageToMessageDecoder<PreRpc.PreMessage> {

    @Override
    protected void decode(ChannelHandlerContext channelHandlerContext, PreRpc.PreMessage preMessage, List<Object> list) throws Exception {
        int msgType = preMessage.getType();
        switch (msgType) {
            case 0:
                PreRpc.RpcRequest request = PreRpc.RpcRequest.parseFrom(preMessage.getMinaRpc());
                list.add(request);
                break;
            case 1:
                PreRpc.RpcResponse response = PreRpc.RpcResponse.parseFrom(preMessage.getMinaRpc());
                list.add(response);
                break;
            default:
                throw new DecodeException("m2m解码错误,未定义的msgtype！");
        }
    }
}
