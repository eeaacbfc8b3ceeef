/*
 * Default success handler for non-blocking calls; it ignores the response message.
 */
package info.sep.common.netty.rpc;

import com.google.protobuf.Message;

@SuppressWarnings("unchecked")
public class DefRightRpcCBRunable<R extends Message> implements RightRpcCallbackRunable<R> {

	@Override
	public void callbackRun(R msg) {
	}

}
