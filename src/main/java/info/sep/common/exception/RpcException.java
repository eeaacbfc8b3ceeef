package info.sep.common.exception;

/**
 * Thrown by Sender when a WebSocket RPC call cannot be made or waited for.
 */
public class RpcException extends Exception {

	/**
	 * Carries a message only; the underlying cause is not chained.
	 */
	public RpcException(String message) {
		super(message);
	}
}
