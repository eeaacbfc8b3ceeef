/*
 * RpcChannel that carries protobuf calls over one WebSocket connection. connect blocks until the
 * handshake completes or 50 polls pass, and callMethod tags each request with a random uuid and
 * registers an observer for its response. Failures schedule a reconnect 3 s later. The state moves
 * NotConnect, Connect, HandshakeComplete, and returns to NotConnect on close. Observers of this
 * object receive 1 when the handshake completes and 0 when the link is reported down.
 */
package info.sep.common.netty.client;

import com.brivenia.common.util.MyLog;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcChannel;
import com.google.protobuf.RpcController;

import info.sep.common.netty.rpc.PreRpc;
import info.sep.common.netty.rpc.PreRpcController;
import info.sep.common.netty.rpc.RpcObser;
import info.sep.common.netty.rpc.RpcSingleton;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Observable;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class WebSocketClient extends Observable implements RpcChannel{

	/**
	 * These are seconds, passed to WebSocketInitializer as the idle handler's reader-idle and
	 * all-idle times.
	 */
	static final int ReadTimeout=30;
	static final int AllTimeout=20;
	
	public enum WebSocketClientState{
		NotConnect,
		Connect,
		HandshakeComplete,
	}
	
	/**
	 * The URL must carry an explicit port, because connect uses uri.getPort(), which is -1 when
	 * the URL has none.
	 */
	private static String URL = System.getProperty("zos.ws.url", "ws://203.0.113.10:8080/websocket");
	private Channel channel;
	private WebSocketClientHandshaker handshaker;
	private Bootstrap bootstrap = new Bootstrap();
	private EventLoopGroup group = new NioEventLoopGroup(Runtime.getRuntime().availableProcessors());
	private WebSocketClientState webSocketClientState;
	
	public WebSocketClientState getWebSocketClientState() {
		return webSocketClientState;
	}


	public WebSocketClient() {
		bootstrap.group(group);
		bootstrap.channel(NioSocketChannel.class);
		webSocketClientState=WebSocketClientState.NotConnect;
	}


	/**
	 * Blocks the calling thread: a 1 s sleep before connecting, the connect itself, then up to 50
	 * one-second handshake polls. One connect runs at a time: overlapping ones would share the
	 * handshaker field and the bootstrap's handler, so a handshake would break and its close set off more.
	 */
	public void doConnect() {
		synchronized (bootstrap) {
			connect();
		}
	}

	private void connect() {
		try {
			final URI uri = new URI(URL);
			MyLog.e("url", URL);
			// A new handshaker and pipeline initializer are made on every attempt, since a used
			// handshaker would already report its handshake as complete.
			handshaker = WebSocketClientHandshakerFactory.newHandshaker(uri,
					WebSocketVersion.V13, null, false, new DefaultHttpHeaders());
			bootstrap.handler(new WebSocketInitializer(handshaker,ReadTimeout,AllTimeout));

			// A host that cannot be resolved throws here, and that exception is only printed, so
			// no reconnect is scheduled.
			String ipString = InetAddress.getByName(uri.getHost()).getHostAddress();
	        Thread.sleep(1000);
	        
			// sync waits for the connect. On failure the listener schedules a reconnect and sync
			// rethrows the cause, which a catch below prints, so the handshake polls are skipped.
			bootstrap.connect(ipString, uri.getPort()).addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future) throws Exception {
					if (future.isSuccess()) {// 建立连接成功调用的回调
						System.out.println("=====建立连接成功======等待握手======");
						channel = future.channel();
						webSocketClientState=WebSocketClientState.Connect;
					}else {
						System.out.println("=====建立连接失败======10s后重新连接======");
						// A failed connect schedules a reconnect, also when no channel has been
						// made yet.
						disconnect(channel);
					}
				}
			}).sync();

			// 等待handshake返回，最多50次，每次间隔1000ms
			int maxHandshakePolls = 50;
			int i =0;
			// Fifty polls one second apart give the server about 50 s to answer the handshake.
			for (i = 0; i < maxHandshakePolls; i++) {
				if (handshaker.isHandshakeComplete()) {
					System.out.println("=====建立连接成功======握手成功=====");
					webSocketClientState=WebSocketClientState.HandshakeComplete;
					setChanged();// 对象有改变
					// The value 1 tells observers the channel is ready for calls.
					notifyObservers(1);
					break;
				} else {
					System.out.println("等待握手返回...");
					Thread.sleep(1000);
				}
			}		
			if (!handshaker.isHandshakeComplete()) { //设置再次连接
				System.out.println("=====建立连接失败======10s后重新连接======");
				if (channel!=null) {
					disconnect(channel);
				}
			}

		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void close() {
		if (channel!=null && channel.isActive()) {
			channel.close();
			channel=null;
		}
		// The state becomes NotConnect even when the channel was already inactive, so callMethod
		// reports a network error until the next handshake.
		webSocketClientState=WebSocketClientState.NotConnect;
	}

	// Rpc调用
	@Override
	public void callMethod(Descriptors.MethodDescriptor descriptor, RpcController controller,
			Message request, Message responsePrototype, RpcCallback<Message> callback) {
		// 向服务端发起调用，通过uuid的标识获得调用结果
		
		if (webSocketClientState==WebSocketClientState.HandshakeComplete) {
			String uuid = java.util.UUID.randomUUID().toString();
			RpcObser observer = new RpcObser(uuid, responsePrototype, (PreRpcController) controller, callback);
			if (controller instanceof PreRpcController) {
				((PreRpcController) controller).setObserver(observer);
			}
			// The observer is registered before the request is written, so a response cannot
			// arrive before something is listening for it.
			RpcSingleton.msg.getObservable().addObserver(observer);
	
			PreRpc.RpcRequest rpcRequest = PreRpc.RpcRequest.newBuilder()
					.setServiceName(descriptor.getService().getFullName()).setMethodName(descriptor.getName())
					.setUuid(uuid).setRequest(request.toByteString()).setOsType(1).build();
			// On its way out the request is wrapped by PreM2MEncoder, serialized by
			// ProtobufEncoder, and length-prefixed into a binary frame.
			channel.writeAndFlush(rpcRequest);
		}else {
			((PreRpcController)controller).setErrorCode("400");
			((PreRpcController)controller).setFailed("网络错误！");
			callback.run(null);
		}
		

	}
	
	public void ping() {
	    System.out.println("发送心跳");
	    PingWebSocketFrame pingFrame = new PingWebSocketFrame();
	    // A ping frame is neither a protobuf Message nor a ByteBuf, so the custom encoders pass it
	    // by and the WebSocket handler encodes it.
	    channel.writeAndFlush(pingFrame);
	}
	
	public void disconnect(final Channel channel) {
		System.out.println("和服务端断开了,3s后重新连接");
		setChanged();// 对象有改变
		notifyObservers(0);
		// Reconnects 3 s later on a thread of its own (doConnect blocks, which netty refuses on an
		// event loop); notifyObservers(0) first tells observers the link is down. The client's own
		// group schedules it, as channel is null when no connect has succeeded yet.
		group.schedule(new Runnable() {
			
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						doConnect();
					}
				}).start();
			}
		}, 3, TimeUnit.SECONDS);
		
	}
}
