package info.sep.common.netty.rpc;

import com.google.protobuf.Message;

/**
 * Handler run by UnBlockingRpcCallback with a non-null response message.
 */
public interface RightRpcCallbackRunable<R extends Message> {
	
	/**
	 * This method is invoked by callback. Implement business logic here
	 * @param msg
	 */
	public void callbackRun(R msg);
	
}
