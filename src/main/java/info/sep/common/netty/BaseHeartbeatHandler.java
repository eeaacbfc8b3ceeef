/*
 * Sits in a Netty pipeline and dispatches each IdleStateEvent, by its state, to one of three
 * protected hooks for subclasses to fill in.
 */
package info.sep.common.netty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Turns the IdleStateHandler's events into the three idle hooks; each does nothing unless a
 * subclass overrides it.
 */
public class BaseHeartbeatHandler extends ChannelInboundHandlerAdapter {

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		// Any other user event goes to the superclass, which passes it to the next handler, so
		// events meant for later handlers still reach them.
		if (!(evt instanceof IdleStateEvent)) {
			super.userEventTriggered(ctx, evt);
			return;
		}
		// An idle event is handled here and not forwarded, so handlers further along the pipeline
		// never see it.
		switch (((IdleStateEvent) evt).state()) {
		case READER_IDLE:
			handleReaderIdle(ctx);
			break;
		case WRITER_IDLE:
			handleWriterIdle(ctx);
			break;
		case ALL_IDLE:
			handleAllIdle(ctx);
			break;
		}
	}

	protected void handleReaderIdle(ChannelHandlerContext ctx) {
	}

	protected void handleWriterIdle(ChannelHandlerContext ctx) {
	}

	protected void handleAllIdle(ChannelHandlerContext ctx) {
	}
}
