package common.netty.rpc;

import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

/**
 * Controller of one TCP call: RpcObserver copies the response's error text (null when the call
 * succeeded) and error code onto it.
 */
public class PreRpcController implements RpcController {
	private String errorText;
	private String errorCode;

	/**
	 * Clears both fields, so a reused controller does not report the previous call's failure.
	 */
	@Override
	public void reset() {
		errorText = null;
		errorCode = null;
	}

	@Override
	public boolean failed() {
		// Failure is judged by the error text alone. A code with null text still counts as
		// success.
		return errorText != null;
	}

	@Override
	public String errorText() {
		return errorText;
	}

	/**
	 * Cancelling does nothing, and isCanceled is always false.
	 */
	@Override
	public void startCancel() {
	}

	@Override
	public void setFailed(String reason) {
		errorText = reason;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void notifyOnCancel(RpcCallback<Object> callback) {
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
