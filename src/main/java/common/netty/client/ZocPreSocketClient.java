/*
 * Holds one Netty connection to the RPC server and sends wrapped protobuf requests over it. The
 * constructor only configures the bootstrap and resolves the host. Connecting happens lazily
 * inside request whenever no active channel exists. Each request runs on the network pool,
 * registers its callback with the shared RpcObservable under a fresh UUID, connects if needed and
 * writes an RpcRequest. Replies and errors come back to the same observable through ClientHandler,
 * and a failed connect sends null there.
 */
package common.netty.client;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcChannel;
import com.google.protobuf.RpcController;

import common.ThreadUtil;
import common.netty.rpc.PreRpc;
import common.netty.rpc.RpcObservable;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetAddress;
import java.util.UUID;

public class ZocPreSocketClient implements RpcChannel {
    private InetAddress address;
    private String host;
    private int port;

    private EventLoopGroup group;
    private Bootstrap bootstrap;
    private ChannelFuture future;
    private RpcObservable observable;


    /**
     * A host that cannot be resolved yet is printed and left to connect, which resolves it again;
     * the bootstrap is built first either way.
     */
    public ZocPreSocketClient(String host, int port, int timeout, RpcObservable observable) {
        try {
            this.host = host;
            this.port = port;
            this.observable = observable;
            group = new NioEventLoopGroup();
            bootstrap = new Bootstrap();
            bootstrap.group(group);
            bootstrap.channel(NioSocketChannel.class);
            // TCP_NODELAY sends each small RPC frame at once instead of holding it to batch with
            // others. A connect attempt gives up after 10000 ms.
            bootstrap.option(ChannelOption.TCP_NODELAY, true);
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000);
            bootstrap.handler(new ClientInitializer(timeout, observable));
            address = InetAddress.getByName(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks in sync until the attempt ends. A failure throws there and is printed, and the
     * listener also sends null to the observable.
     */
    public void connect() {
        try {
            // An unresolved host fails the future, which the listener reports like any failed
            // connection.
            future = address != null ? bootstrap.connect(address, port) : bootstrap.connect(host, port);
            future.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    if (!future.isSuccess()) {
                        observable.callback(null);
                    }
                }
            });
            future.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False before the first connect and after the channel closes, and that is what makes request
     * reconnect.
     */
    public boolean isActive() {
        return future != null && future.channel().isActive();
    }

    /**
     * Needs an earlier connect, because it reads the channel from future. It also shuts down the
     * event loop group, so this client cannot connect again afterwards.
     */
    public void close() {
        future.channel().close();
        group.shutdownGracefully();
    }

    @Override
    public void callMethod(Descriptors.MethodDescriptor method, RpcController controller, Message request, Message responsePrototype, RpcCallback<Message> done) {

    }

    public void request(final Message msg, final RpcObservable.MessageCallback callback, final String serviceName, final String methodName) {
        ThreadUtil.networkExecute(new Runnable() {
            @Override
            public void run() {
                // The callback is stored before the write, so it is already in place by the time a
                // reply carrying this UUID can arrive.
                String uuid = UUID.randomUUID().toString();
                observable.addCallback(uuid, callback);
                PreRpc.RpcRequest rpcRequest = PreRpc.RpcRequest.newBuilder()
                        .setServiceName(serviceName)
                        .setMethodName(methodName)
                        .setUuid(uuid)
                        .setRequest(msg.toByteString())
                        .setOsType(1)
                        .build();
                // This runs on the network pool, so the blocking connect holds that worker thread
                // and not the caller's.
                if (!isActive()) {
                    connect();
                }
                // Skips the write only when no connect attempt has assigned future.
                if (future != null) {
                    future.channel().writeAndFlush(rpcRequest);
                }

            }
        });

    }
}
