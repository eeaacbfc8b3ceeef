/*
 * Serves one incoming RPC request on the server side: it loads the service implementation named in
 * the request, decodes the request bytes into that method's request type, calls the method and
 * writes back an RpcResponse carrying the same uuid. The reply holds either the response bytes or
 * the controller's error text and code. If one of the caught exceptions occurs, it is printed and
 * no reply is written for that request.
 */
package info.sep.common.netty.rpc;

import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Service;

import io.netty.channel.ChannelHandlerContext;

public class RequestHandlerRunnable implements Runnable {
	private final String PACKAGE_PREFIX;
	private final String SUFFIX;
	private ChannelHandlerContext ctx;
	private PreRpc.RpcRequest request;

	public RequestHandlerRunnable(ChannelHandlerContext ctx, PreRpc.RpcRequest request) {
		this.PACKAGE_PREFIX = "com.brivenia.common.net.";
		this.SUFFIX = "Impl";
		this.ctx = ctx;
		this.request = request;

	}

	@Override
	public void run() {

		try {
			String uuid = request.getUuid();
			String serviceName = request.getServiceName();
			String methodName = request.getMethodName();
			PreRpcController controller = new PreRpcController();

			@SuppressWarnings("unchecked")
			PreRpcCallback<Message> callback = new PreRpcCallback<Message>();

			// The class name is the prefix, then the service name, then "Impl"; for example "Foo"
			// gives "com.brivenia.common.net.FooImpl".
			String className = PACKAGE_PREFIX + serviceName + SUFFIX;
			// Loading without initialization and then checking the Service type turns a
			// non-service class into the same ClassNotFoundException handled below.
			Class<?> klass = Class.forName(className, false, RequestHandlerRunnable.class.getClassLoader());
			if (!Service.class.isAssignableFrom(klass)) {
				throw new ClassNotFoundException(className);
			}
			// newInstance needs an accessible no-argument constructor; otherwise the instantiation
			// or access exception is printed.
			Service proService = (Service) klass.newInstance();
			Descriptors.MethodDescriptor methodDescriptor = proService.getDescriptorForType().findMethodByName(methodName);

			Message.Builder builder = proService.getRequestPrototype(methodDescriptor).newBuilderForType();
			Message methodRequest = builder.mergeFrom(request.getRequest()).build();
			proService.callMethod(methodDescriptor, controller, methodRequest, callback);

			// Waits up to 100 seconds; a null result, from a timeout or a null response, is
			// reported as an error taken from the controller.
			Message callbackMsg = callback.get(100);

			PreRpc.RpcResponse.Builder resBuilder = PreRpc.RpcResponse.newBuilder();
			resBuilder.setUuid(uuid);
			if (callbackMsg == null) {
				resBuilder.setErrorMessage(controller.errorText());
				resBuilder.setErrorCode(controller.getErrorCode());
			} else {
				resBuilder.setResponse(callbackMsg.toByteString());
			}

			ctx.writeAndFlush(resBuilder.build());

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

}
