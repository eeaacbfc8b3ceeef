/*
 * Stands in for the real backend (which can't be had here): a small replacement server on
 * 127.0.0.1. TCP RPC (varint32 length + common.netty.rpc.PreRpc.PreMessage) serves the app's
 * CloudUserAppService, CloudZphAppService and CloudNormalcyAppService calls; a WebSocket at
 * /websocket (binary frames, varint32 length + info.sep PreMessage) takes tokenAuth and carries the
 * pushes. The work is done on the tables of data.txt, in memory. Backend.start(tcpPort, wsPort)
 * starts it (0 = a free port); main starts it with a console for what a student's app would do.
 */
package backend;

import com.brivenia.common.util.ErrorCode;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.MethodDescriptor;
import com.google.protobuf.Descriptors.ServiceDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Service;

import common.netty.rpc.PreRpc;
import info.sep.modules.app.normalcy.rpc.CloudNormalcyPushApp;
import info.sep.modules.app.zph.rpc.CloudPushApp;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static backend.Store.map;
import static backend.Store.num;

public class Backend {
    static final String HOST = "127.0.0.1";
    static final ServiceDescriptor PUSH = CloudPushApp.getDescriptor().findServiceByName("CloudPushAppService");
    static final ServiceDescriptor NORMALCY_PUSH = CloudNormalcyPushApp.getDescriptor().findServiceByName("CloudNormalcyPushService");

    final Store db;
    private final Map<String, Service> services = new HashMap<>();
    /** token -> login; a token not here is unknown or logged out. */
    private final Map<String, Session> sessions = new HashMap<>();
    /** WebSocket connections that tokenAuth tied to a login; pushes go to these. */
    private final Map<Channel, Session> online = new ConcurrentHashMap<>();
    private final EventLoopGroup group = new NioEventLoopGroup();
    private Channel tcp;
    private Channel ws;
    /** The WebSocket connection of the call being served, null over TCP. */
    Channel caller;

    static class Session {
        final String token = UUID.randomUUID().toString().replace("-", "");
        final String account;
        final String device;

        Session(String account, String device) {
            this.account = account;
            this.device = device == null ? "" : device;
        }
    }

    /** An error answer: the RpcResponse gets errorCode and errorMessage and no response bytes. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }

        Fail(ErrorCode e) {
            this(e.getCode(), e.getMsg());
        }
    }

    public static Backend start(int tcpPort, int wsPort) throws Exception {
        return new Backend(tcpPort, wsPort);
    }

    private Backend(int tcpPort, int wsPort) throws Exception {
        synchronized (this) {
            try {
                tcp = bind(tcpPort, ch -> ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                        new ProtobufDecoder(PreRpc.PreMessage.getDefaultInstance()),
                        new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(), new TcpHandler()));
                ws = bind(wsPort, ch -> ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                        new WebSocketServerProtocolHandler("/websocket"), new WsHandler()));
                try (InputStream in = Backend.class.getResourceAsStream("data.txt")) {
                    db = new Store(in, "http://" + HOST + ":" + getWsPort());
                }
                for (Service s : new Service[]{new UserService(this), new ZphService(this), new NormalcyService(this)}) {
                    services.put(s.getDescriptorForType().getName(), s);
                    services.put(s.getDescriptorForType().getFullName(), s);
                }
            } catch (Exception e) {
                group.shutdownGracefully();
                throw e;
            }
        }
    }

    private Channel bind(int port, Consumer<SocketChannel> init) throws InterruptedException {
        return new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        init.accept(ch);
                    }
                }).bind(HOST, port).sync().channel();
    }

    public int getTcpPort() {
        return ((InetSocketAddress) tcp.localAddress()).getPort();
    }

    public int getWsPort() {
        return ((InetSocketAddress) ws.localAddress()).getPort();
    }

    /** WebSocket connections tied to a login by tokenAuth. */
    public int online() {
        return online.size();
    }

    public void stop() {
        tcp.close().syncUninterruptibly();
        ws.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    private class TcpHandler extends SimpleChannelInboundHandler<PreRpc.PreMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, PreRpc.PreMessage pm) throws Exception {
            if (pm.getType() != 0) return;
            PreRpc.RpcRequest q = PreRpc.RpcRequest.parseFrom(pm.getMinaRpc());
            Message r = answer(PreRpc.RpcResponse.newBuilder(), q.getUuid(), q.getServiceName(), q.getMethodName(), q.getRequest(), null);
            ctx.writeAndFlush(PreRpc.PreMessage.newBuilder().setType(1).setMinaRpc(r.toByteString()).build());
        }
    }

    private class WsHandler extends SimpleChannelInboundHandler<BinaryWebSocketFrame> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, BinaryWebSocketFrame f) throws Exception {
            info.sep.common.netty.rpc.PreRpc.PreMessage pm =
                    info.sep.common.netty.rpc.PreRpc.PreMessage.parseDelimitedFrom(new ByteBufInputStream(f.content()));
            // type 1 is the app's answer to a push: nothing to do
            if (pm == null || pm.getType() != 0) return;
            info.sep.common.netty.rpc.PreRpc.RpcRequest q = info.sep.common.netty.rpc.PreRpc.RpcRequest.parseFrom(pm.getMinaRpc());
            send(ctx.channel(), 1, answer(info.sep.common.netty.rpc.PreRpc.RpcResponse.newBuilder(), q.getUuid(),
                    q.getServiceName(), q.getMethodName(), q.getRequest(), ctx.channel()));
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            online.remove(ctx.channel());
        }
    }

    /** One frame: varint32 length + PreMessage of type (0 request, 1 response) wrapping m. */
    private static void send(Channel ch, int type, Message m) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            info.sep.common.netty.rpc.PreRpc.PreMessage.newBuilder().setType(type).setMinaRpc(m.toByteString()).build().writeDelimitedTo(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ch.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(out.toByteArray())));
    }

    /** The RpcResponse (of rb's type) to one request: the answer's bytes, or the error. */
    private Message answer(Message.Builder rb, String uuid, String service, String method, ByteString body, Channel ch) {
        Map<String, Object> r = map("uuid", uuid);
        try {
            r.put("response", call(service, method, body, ch));
        } catch (Fail f) {
            r.put("errorCode", f.code);
            r.put("errorMessage", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r.put("errorCode", ErrorCode.SERVER_ERROR.getCode());
            r.put("errorMessage", ErrorCode.SERVER_ERROR.getMsg());
        }
        return Store.fill(rb, r).build();
    }

    /** Finds the method by name, parses the request, checks its token if it has one, and calls it. */
    private synchronized ByteString call(String service, String method, ByteString body, Channel ch) {
        Service s = services.get(service);
        MethodDescriptor md = s == null ? null : s.getDescriptorForType().findMethodByName(method);
        if (md == null) throw new Fail(ErrorCode.SERVER_ERROR.getCode(), "没有此方法：" + service + "." + method);
        Message req;
        try {
            req = s.getRequestPrototype(md).newBuilderForType().mergeFrom(body).build();
        } catch (InvalidProtocolBufferException e) {
            throw new Fail(ErrorCode.SERVER_ERROR.getCode(), "请求无法解析");
        }
        FieldDescriptor token = md.getInputType().findFieldByName("token");
        if (token != null) session((String) req.getField(token));
        Message[] out = new Message[1];
        caller = ch;
        try {
            s.callMethod(md, null, req, m -> out[0] = m);
        } finally {
            caller = null;
        }
        return out[0].toByteString();
    }

    /** The login of token: 5003 when it is empty, 5004 when it is unknown or logged out. */
    Session session(String token) {
        if (token == null || token.isEmpty()) throw new Fail(ErrorCode.TOKEN_IS_EMPTY);
        Session s = sessions.get(token);
        if (s == null) throw new Fail(ErrorCode.TOKEN_IS_INVALIDATION);
        return s;
    }

    Map<String, String> company() {
        return db.table("company").get(0);
    }

    /**
     * Logs account in with password (lowercase hex MD5, as the app sends it) from device and
     * returns the new token. An account keeps one login: earlier tokens stop working, and
     * connections tied from another device get offlineNotice and are untied.
     */
    public synchronized String login(String account, String password, String device) {
        Map<String, String> c = db.find("company", "account", account);
        if (c == null || account.isEmpty()) throw new Fail(ErrorCode.USER_NOT_EXIST);
        if (!c.get("password").equalsIgnoreCase(password)) throw new Fail(ErrorCode.PASSWORD_ERROR);
        Session s = new Session(account, device);
        sessions.values().removeIf(old -> old.account.equals(account));
        for (Map.Entry<Channel, Session> e : online.entrySet()) {
            if (e.getValue().account.equals(account) && !e.getValue().device.equals(s.device)) {
                online.remove(e.getKey());
                push(e.getKey(), PUSH, "offlineNotice", map("token", e.getValue().token));
            }
        }
        sessions.put(s.token, s);
        return s.token;
    }

    /** tokenAuth: the connection gets the pushes of the token's company. */
    void tie(Channel ch, String token) {
        online.put(ch, session(token));
    }

    void logout(String token) {
        Session s = sessions.remove(token);
        online.values().removeIf(o -> o.account.equals(s.account) && o.device.equals(s.device));
    }

    /** Sends service.method with a request filled from fields to every tied connection. */
    void pushAll(ServiceDescriptor service, String method, Map<String, ?> fields) {
        for (Channel ch : online.keySet()) push(ch, service, method, fields);
    }

    private static void push(Channel ch, ServiceDescriptor service, String method, Map<String, ?> fields) {
        MethodDescriptor md = service.findMethodByName(method);
        Message req = Store.fill(DynamicMessage.newBuilder(md.getInputType()), fields).build();
        send(ch, 0, info.sep.common.netty.rpc.PreRpc.RpcRequest.newBuilder().setServiceName(service.getName())
                .setMethodName(method).setUuid(UUID.randomUUID().toString()).setRequest(req.toByteString()).build());
    }

    // ---- what a student's app would do; each changes the data and pushes the notice ----

    /** A student joins the queue of a running job fair (applying to it first if need be). */
    public synchronized void enterQueue(long zphId, long studentId) {
        Map<String, String> zph = db.get("zph", "zhaopinhuiId", zphId, "招聘会不存在");
        Map<String, String> student = db.get("student", "studentId", studentId, "学生不存在");
        if (num(zph, "state") != 1) throw new Fail("9999", "招聘会不在进行中");
        if (queued(zphId, studentId) != null) throw new Fail("9999", "已在队列中");
        Map<String, String> apply = apply(zphId, studentId);
        if (apply == null) {
            apply = db.insert("apply", "applyId", "zhaopinhuiId", zphId, "studentId", studentId,
                    "jobName", db.table("job").get(0).get("jobName"), "resumeType", 0, "state", 0, "signState", -1,
                    "memorandum", "", "time", Store.now());
        }
        Map<String, String> q = db.insert("queue", "queueId", "zhaopinhuiId", zphId, "studentId", studentId,
                "applyId", apply.get("applyId"), "interviewing", 0);
        pushAll(PUSH, "enterQueueNotice", queueNotice(q, student));
    }

    /** A student leaves a job fair's queue. */
    public synchronized void leaveQueue(long zphId, long studentId) {
        Map<String, String> q = queued(zphId, studentId);
        if (q == null) throw new Fail("9999", "不在队列中");
        db.table("queue").remove(q);
        pushAll(PUSH, "leaveQueueNotice", queueNotice(q, db.find("student", "studentId", studentId)));
    }

    /** A student ends (leaves) the job fair video interview the company started. */
    public synchronized void endInterview(long zphId, long studentId) {
        Map<String, String> q = queued(zphId, studentId);
        if (q == null || num(q, "interviewing") != 1) throw new Fail("9999", "没有进行中的面试");
        q.put("interviewing", "0");
        pushAll(PUSH, "endInterview", q);
    }

    /** A student comes into the room of an invitation (normalcy) interview. */
    public synchronized void enterRoom(int invitationId) {
        Map<String, String> inv = db.get("invitation", "invitationId", invitationId, "邀约不存在");
        int state = num(inv, "state");
        if (state != 1 && state != 2) throw new Fail("9999", "该邀约不能面试");
        inv.put("studentInRoom", "1");
        pushAll(NORMALCY_PUSH, "normalcyStateChange", room(inv));
    }

    /** A student ends an invitation interview (leaves its room). */
    public synchronized void endRoom(int invitationId) {
        Map<String, String> inv = db.get("invitation", "invitationId", invitationId, "邀约不存在");
        if (num(inv, "studentInRoom") != 1) throw new Fail("9999", "学生不在面试间");
        inv.put("studentInRoom", "0");
        Map<String, Object> m = map("invitationId", invitationId, "state", 0);
        List<Map<String, String>> open = db.where("interview",
                i -> i.get("invitationId").equals(String.valueOf(invitationId)) && i.get("endTime").isEmpty());
        if (!open.isEmpty()) m.put("interviewId", open.get(open.size() - 1).get("interviewId"));
        pushAll(NORMALCY_PUSH, "normalcyEndInterview", m);
    }

    Map<String, String> queued(long zphId, long studentId) {
        for (Map<String, String> q : db.table("queue")) {
            if (num(q, "zhaopinhuiId") == zphId && num(q, "studentId") == studentId) return q;
        }
        return null;
    }

    Map<String, String> apply(long zphId, long studentId) {
        for (Map<String, String> a : db.table("apply")) {
            if (num(a, "zhaopinhuiId") == zphId && num(a, "studentId") == studentId) return a;
        }
        return null;
    }

    private Map<String, Object> queueNotice(Map<String, String> q, Map<String, String> student) {
        Map<String, Object> m = new HashMap<>(student);
        m.putAll(q);
        m.put("queueCount", db.where("queue", o -> o.get("zhaopinhuiId").equals(q.get("zhaopinhuiId"))).size());
        return m;
    }

    /** An invitation's room: its row, the student, and the video channel both sides join. */
    Map<String, Object> room(Map<String, String> inv) {
        Map<String, Object> m = new HashMap<>(db.find("student", "studentId", inv.get("studentId")));
        m.putAll(inv);
        m.put("appId", company().get("appId"));
        m.put("channelId", "invitation-" + inv.get("invitationId"));
        m.put("state", inv.getOrDefault("studentInRoom", "0"));
        return m;
    }

    /** Starts on ports from args (default 9090 and 8080) and reads console commands. */
    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 9090, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("backend: tcp " + HOST + ":" + b.getTcpPort() + ", ws://" + HOST + ":" + b.getWsPort() + "/websocket");
        System.out.println("commands: enter|leave|end <zphId> <studentId>, room|endroom <invitationId>, login <account> <password>, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] w = line.trim().split("\\s+");
            try {
                switch (w[0]) {
                    case "enter": b.enterQueue(Long.parseLong(w[1]), Long.parseLong(w[2])); break;
                    case "leave": b.leaveQueue(Long.parseLong(w[1]), Long.parseLong(w[2])); break;
                    case "end": b.endInterview(Long.parseLong(w[1]), Long.parseLong(w[2])); break;
                    case "room": b.enterRoom(Integer.parseInt(w[1])); break;
                    case "endroom": b.endRoom(Integer.parseInt(w[1])); break;
                    case "login": b.login(w[1], com.brivenia.common.util.CryptUtil.MD5(w[2]), "console"); break;
                    case "": continue;
                    default: System.out.println("unknown command"); continue;
                }
                System.out.println("ok");
            } catch (Fail | IndexOutOfBoundsException | NumberFormatException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        b.stop();
    }
}
