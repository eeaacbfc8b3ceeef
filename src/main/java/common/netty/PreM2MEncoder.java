/*
 * Wraps each outgoing protobuf message in a PreMessage envelope, the reverse of PreM2MDecoder.
 * RpcRequest is tagged type 0, RpcResponse type 1, and the message's serialized bytes become the
 * payload.
 */
package common.netty;

import com.google.protobuf.Message;

import common.netty.rpc.PreRpc;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

public class PreM2MEncoder extends MessageToMessageEncoder<Message> {

    @Override
    protected void encode(ChannelHandlerContext ctx, Message msg, List<Object> out) throws Exception {

        PreRpc.PreMessage.Builder preMessageBuilder = PreRpc.PreMessage.newBuilder();
        // A message of neither class leaves the type unset, so the receiver sees the schema's
        // default.
        if (msg instanceof PreRpc.RpcRequest) {
            preMessageBuilder.setType(0);
        }
        if (msg instanceof PreRpc.RpcResponse) {
            preMessageBuilder.setType(1);
        }
        preMessageBuilder.setMinaRpc(msg.toByteString());
        out.add(preMessageBuilder.build());
    }
}
