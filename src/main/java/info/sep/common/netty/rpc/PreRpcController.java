package info.sep.common.netty.rpc;

import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import java.util.Observer;

/**
 * Controller of one WebSocket call: RpcObser copies the response's error text (null when the call
 * succeeded) and error code onto it; it also holds that observer, so a timed-out blocking call can
 * be cleared.
 */
public class PreRpcController implements RpcController {
	private String errorText;
	private String errorCode;
	/**
	 * reset leaves this in place, so a reused controller still holds its previous call's observer.
	 */
	private Observer observer;

	@Override
	public void reset() {
		// Only the error fields are cleared, so a reused controller does not report an earlier
		// failure.
		errorText = null;
		errorCode = null;
	}

	@Override
	public boolean failed() {
		// Failure is judged by the error text alone. An error code with null text still counts as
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

	public Observer getObserver() {
		return observer;
	}

	public void setObserver(Observer observer) {
		this.observer = observer;
	}
}
