/*
 * Tracks one outstanding client call by uuid and turns what the observable delivers into a
 * callback run. A server RpcResponse copies the error message and error code onto the controller,
 * parses any response bytes with the responseType prototype, runs the callback and unregisters the
 * observer. A "timeout" string marks the controller failed, runs the callback with null only for
 * non-blocking callbacks, and unregisters.
 */
package info.sep.common.netty.rpc;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import java.util.Observable;
import java.util.Observer;

public class RpcObser implements Observer {
	/**
	 * Bucket key into the shared time-to-uuid map used by cache cleanup; it must be set before a
	 * non-blocking call is registered, since that map rejects null keys.
	 */
	private Long time;
	private String uuid;
	private Message responseType;
	private PreRpcController controller;
	private RpcCallback callback;

	public RpcObser(String uuid, Message responseType, PreRpcController controller, RpcCallback callback) {
		this.uuid = uuid;
		this.responseType = responseType;
		this.controller = controller;
		this.callback = callback;
	}

	public RpcController getController() {
		return controller;
	}

	public void setController(PreRpcController controller) {
		this.controller = controller;
	}

	public Message getResponseType() {
		return responseType;
	}

	public void setResponseType(Message responseType) {
		this.responseType = responseType;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public RpcCallback getCallback() {
		return callback;
	}

	public void setCallback(RpcCallback callback) {
		this.callback = callback;
	}

	// 传递参数是服务器传递过来的数据Response
	@Override
	public void update(Observable o, Object obj) {
		try {
			Message message = null;
			if (obj instanceof PreRpc.RpcResponse) {
				PreRpc.RpcResponse response = (PreRpc.RpcResponse) obj;

				controller.setFailed(response.hasErrorMessage() ? response.getErrorMessage() : null);
				// A missing or blank code becomes null, so " E1 " is stored as "E1" and "  " as
				// null.
				controller.setErrorCode(
						(response.getErrorCode() == null || trim(response.getErrorCode()).equals("")) ? null : (trim(response.getErrorCode())));

				// get response returned bye call method
				message = response.hasResponse()
						? responseType.newBuilderForType().mergeFrom(response.getResponse()).build() : message;

				callback.run(message);
				o.deleteObserver(this);
			}
			if (obj instanceof String) {
				String str = (String) obj;
				if ("timeout".equals(str)) {
					controller.setFailed("已超时，被清理");
					if (callback instanceof UnBlockingRpcCallback) {
						callback.run(null);
					}
					o.deleteObserver(this);
				}
			}

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}
}
