/*
 * Client-side entry points for calling a protobuf Service method by name. The blocking form waits
 * up to the given seconds and returns the response, or null on timeout, turning an interrupt into
 * RpcException; the non-blocking form returns at once and later runs the success or error handler.
 */
package info.sep.common.netty.rpc;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.Service;

import info.sep.common.exception.RpcException;

import java.io.IOException;

public class Sender {

	public static Message rpc(Service service, PreRpcController controller, Message request, String methodName, int second) throws RpcException {

		try {
			Descriptors.MethodDescriptor methodDescriptor = service.getDescriptorForType().findMethodByName(methodName);
			Message.Builder builder = service.getRequestPrototype(methodDescriptor).newBuilderForType();
			// Merges the caller's message into a builder of the method's own request type before
			// sending.
			Message methodRequest = builder.mergeFrom(request).build();

			BlockingRpcCallback<Message> callback = new BlockingRpcCallback<Message>();
			callback.setController(controller);

			service.callMethod(methodDescriptor, controller, methodRequest, callback);

			return callback.get(second);
		} catch (IOException e) {
			throw new RpcException(e.getMessage());
		}

	}

	@SuppressWarnings("unchecked")
	public static <R extends Message> void rpc(Service service, PreRpcController controller, Message request, String methodName, RightRpcCallbackRunable<R> rightRun,
			ErrorRpcCallbackRunable<PreRpcController> errRun) throws RpcException {
		try {
			// Null handlers are replaced by the printing error default and the empty success
			// default; the controller is attached so the error handler receives it.
			UnBlockingRpcCallback<R> callback = new UnBlockingRpcCallback<R>(rightRun, errRun);
			callback.setController(controller);

			Descriptors.MethodDescriptor methodDescriptor = service.getDescriptorForType().findMethodByName(methodName);
			Message.Builder builder = service.getRequestPrototype(methodDescriptor).newBuilderForType();
			Message methodRequest = builder.mergeFrom(request).build();
			service.callMethod(methodDescriptor, controller, methodRequest, (RpcCallback) callback);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RpcException(e.getMessage());
		}

	}
}
