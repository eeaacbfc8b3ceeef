/*
 * Observer tied to one RPC call: when notified with an RpcResponse it copies the error text and
 * code into the controller, parses the response bytes into the caller's message type, runs the
 * callback and then unregisters itself from the Observable that notified it.
 */
package common.netty.rpc;

import com.brivenia.common.util.MyLog;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import java.util.Observable;
import java.util.Observer;

public class RpcObserver implements Observer{

	private String uuid;
	private Message responseType;
	private PreRpcController controller;
	private RpcCallback callback;
	
	
	public RpcObserver(String uuid, Message responseType, PreRpcController controller, RpcCallback callback) {
		super();
		this.uuid = uuid;
		this.responseType = responseType;
		this.controller = controller;
		this.callback = callback;
	}
	public String getUuid() {
		return uuid;
	}
	public Message getResponseType() {
		return responseType;
	}
	public RpcController getController() {
		return controller;
	}
	
	@Override
	public void update(Observable o, Object obj) {
		try {
			Message message = null;
			// Any other notification object is ignored, and the observer stays registered.
			if (obj instanceof PreRpc.RpcResponse) {
				PreRpc.RpcResponse response = (PreRpc.RpcResponse) obj;
				controller.setFailed(response.hasErrorMessage() ? response.getErrorMessage() : null);
				controller.setErrorCode(response.getErrorCode());
				// responseType is only a prototype whose empty builder parses the bytes. With no
				// response field the callback gets null, and a parse failure skips both the
				// callback and the unregistering.
				message = response.hasResponse() ? responseType.newBuilderForType().mergeFrom(response.getResponse()).build() : null;
				
				callback.run(message);
				o.deleteObserver(this);
			}
		} catch (InvalidProtocolBufferException e) {
			MyLog.e("RpcObserver", "线程中断:" + e.getMessage());
		}
	}

}
