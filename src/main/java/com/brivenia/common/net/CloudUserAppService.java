/*
 * Client calls for the user-account RPCs: login, profile, logout, question-bank and apply-box
 * lists, app version and token check. Each socket method fills a generated protobuf builder and
 * sends it with buildPartial, so proto2 required-field checks are skipped. It hands requestSocket
 * the service name and a method name string. The response comes back asynchronously in a
 * MessageCallback, where checkError decides whether the payload is parsed into the typed message
 * for socketCallBack. One instance is created lazily through getInstance and reused.
 */
package com.brivenia.common.net;

import android.content.Context;

import com.google.protobuf.Service;

import common.netty.rpc.PreRpc;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.common.netty.rpc.RpcSingleton;
import info.sep.modules.app.user.rpc.CloudUserApp;

/**
 * Client for the CloudUserAppService RPCs; most calls go through requestSocket by method name,
 * tokenAuth alone goes through the WebSocket stub.
 */
public class CloudUserAppService extends BaseService {

    /**
     * Created on the first getInstance call; later calls return this same object.
     */
    private static CloudUserAppService instance;

    public static CloudUserAppService getInstance() {
        if (null == instance) {
            instance = new CloudUserAppService();
        }
        return instance;
    }

    /**
     * Service name sent with every requestSocket call; it has to match the name the server
     * registers.
     */
    private String getServiceName() {
        return "CloudUserAppService";
    }

    /**
     * Builds a fresh stub on each call around the WebSocket client held in RpcSingleton.msg, so it
     * picks up whatever client is set there at call time; only tokenAuth uses it.
     */
    private Service getWebService() {
        return CloudUserApp.CloudUserAppService.newStub(RpcSingleton.msg.getWebSocketClient());
    }

    /**
     * * 方法名称：accountLogin
     * 描述：登录
     *
     * @param context
     * @param account
     * @param password
     * @return：void
     */
    public void accountLogin(Context context, String account, String password, String deviceToken, final SocketCallBack<CloudUserApp.TokenAndImgPre> socketCallBack) {
        CloudUserApp.AccountLoginInfo.Builder builder = CloudUserApp.AccountLoginInfo.newBuilder();
        // Generated protobuf string setters throw NullPointerException on null, so a null account,
        // password or deviceToken fails here, before any request is sent.
        builder.setAccount(account);
        builder.setPassword(password);
        builder.setDeviceToken(deviceToken);
        // The method name string is sent alongside the service name and is what distinguishes this
        // call from the other requestSocket calls in this class.
        requestSocket(context, getServiceName(), builder.buildPartial(), "accountLogin", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                // When checkError returns true nothing further happens here; whatever the caller
                // hears about that error comes from checkError itself.
                if (!checkError(msg, socketCallBack)) {
                    try {
                        // If parsing fails the exception is printed and the caller gets
                        // callBackError.
                        socketCallBack.callBack(CloudUserApp.TokenAndImgPre.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * * 方法名称：getPersonalCenterInfo
     * 描述：获取个人信息
     *
     * @param context
     * @param token
     * @return：void
     */
    public void getPersonalCenterInfo(Context context, String token, final SocketCallBack<CloudUserApp.PersonalCenter> socketCallBack) {
        // The request is the shared CommonToken message, carrying only the token.
        RpcCommonMsg.CommonToken.Builder builder = RpcCommonMsg.CommonToken.newBuilder();
        builder.setToken(token);
        requestSocket(context, getServiceName(), builder.buildPartial(), "getPersonalCenterInfo", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudUserApp.PersonalCenter.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }


    /**
     * * 方法名称：logout
     * 描述：用户退出登录
     *
     * @param context
     * @param token
     * @param socketCallBack
     * @return：void
     */
    public void logout(Context context, String token, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        // Uses the same CommonToken request as getPersonalCenterInfo; only the method name string
        // differs.
        RpcCommonMsg.CommonToken.Builder builder = RpcCommonMsg.CommonToken.newBuilder();
        builder.setToken(token);
        requestSocket(context, getServiceName(), builder.buildPartial(), "logout", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        // A successful logout reply is a CommonResult; its status and message are
                        // passed to the caller unread.
                        socketCallBack.callBack(RpcCommonMsg.CommonResult.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * * 方法名称：getZphTextList
     * 描述：获取题库列表
     *
     * @param context
     * @param token
     * @param socketCallBack
     * @return：void
     */
    public void getZphTextList(Context context, String token, int page, int pageSize, final SocketCallBack<CloudUserApp.ZphTextListResInfo> socketCallBack) {
        CloudUserApp.ZphTextListReqInfo.Builder builder = CloudUserApp.ZphTextListReqInfo.newBuilder();
        builder.setToken(token);
        // page and pageSize go out as given, with no range check here, so zero or negative values
        // are sent unchanged.
        builder.setPage(page);
        builder.setPageSize(pageSize);
        requestSocket(context, getServiceName(), builder.buildPartial(), "getZphTextList", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                // Same checkError-then-parse pattern as the other socket calls; the page of
                // results is handed over whole as ZphTextListResInfo.
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudUserApp.ZphTextListResInfo.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * * 方法名称：getApplyBox
     * 描述：投递箱信息获取
     *
     * @param context
     * @param token
     * @param page
     * @param pageSize
     * @param signState
     * @param state
     * @param socketCallBack
     * @return：void
     */
    public void getApplyBox(Context context, String token, int page, int pageSize, int signState, int state, long zhaopinhuiId, final SocketCallBack<CloudUserApp.ApplyListResInfo> socketCallBack) {
        // All filters are copied into ApplyReqInfo as given; signState and state are plain ints
        // with no local validation, and zhaopinhuiId is a long.
        CloudUserApp.ApplyReqInfo.Builder builder = CloudUserApp.ApplyReqInfo.newBuilder();
        builder.setToken(token);
        builder.setPage(page);
        builder.setPageSize(pageSize);
        builder.setSignState(signState);
        builder.setState(state);
        builder.setZhaopinhuiId(zhaopinhuiId);
        requestSocket(context, getServiceName(), builder.buildPartial(), "getApplyBox", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudUserApp.ApplyListResInfo.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * * 方法名称：tokenAuth
     * 描述：token 验证
     *
     * @param context
     * @param token
     * @param webSocketCallBack
     * @return：void
     */
    public void tokenAuth(Context context, String token, final WebSocketCallBack<RpcCommonMsg.CommonResult> webSocketCallBack) {
        // Uses WebSocketCallBack and passes it straight to requestWebSocket, so response parsing and
        // error routing happen there rather than in a MessageCallback here.
        CloudUserApp.TokenAuthReq.Builder builder = CloudUserApp.TokenAuthReq.newBuilder();
        // Only the token is set on TokenAuthReq, a different message from the CommonToken used by
        // the socket calls.
        builder.setToken(token);
        requestWebSocket(context, getWebService(), builder.buildPartial(), "tokenAuth", webSocketCallBack);
    }

    /**
     * * 方法名称：getOfflineApplyBox
     * 描述：获取离线投递箱信息
     *
     * @param context
     * @param token
     * @param page
     * @param pageSize
     * @param zhaopinhuiId
     * @param socketCallBack
     * @return：void
     */
    public void getOfflineApplyBox(Context context, String token, int page, int pageSize, long zhaopinhuiId, final SocketCallBack<CloudUserApp.ApplyListResInfo> socketCallBack) {
        // Unlike getApplyBox, no signState or state is sent, yet the reply is parsed into the same
        // ApplyListResInfo, so the caller receives the same message type from both.
        CloudUserApp.OfflineApplyReqInfo.Builder builder = CloudUserApp.OfflineApplyReqInfo.newBuilder();
        builder.setToken(token);
        builder.setPage(page);
        builder.setPageSize(pageSize);
        builder.setZhaopinhuiId(zhaopinhuiId);
        requestSocket(context, getServiceName(), builder.buildPartial(), "getOfflineApplyBox", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudUserApp.ApplyListResInfo.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * * 方法名称：getOfflineZphTextList
     * 描述：离线就业方案下载
     *
     * @param context
     * @param token
     * @param page
     * @param pageSize
     * @param socketCallBack
     * @return：void
     */
    public void getOfflineZphTextList(Context context, String token, int page, int pageSize, final SocketCallBack<CloudUserApp.ZphTextListResInfo> socketCallBack) {
        // Sends the same ZphTextListReqInfo as getZphTextList and parses the same
        // ZphTextListResInfo; only the method name string separates the two calls.
        CloudUserApp.ZphTextListReqInfo.Builder builder = CloudUserApp.ZphTextListReqInfo.newBuilder();
        builder.setToken(token);
        builder.setPage(page);
        builder.setPageSize(pageSize);
        requestSocket(context, getServiceName(), builder.buildPartial(), "getOfflineZphTextList", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudUserApp.ZphTextListResInfo.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * Takes no token, unlike the other calls in this class.
     */
    public void getAppVersion(Context context,final SocketCallBack<CloudUserApp.VersionInfo> socketCallBack){
        CloudUserApp.VersionReqInfo.Builder builder = CloudUserApp.VersionReqInfo.newBuilder();
        // The version type is always sent as 0; callers cannot choose another value.
        builder.setType(0);
        requestSocket(context, getServiceName(), builder.buildPartial(), "getAppVersion", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)){
                    try{
                        // The reply arrives as VersionInfo and is passed on as is; any comparison
                        // with the installed version is up to the caller.
                        socketCallBack.callBack(CloudUserApp.VersionInfo.parseFrom(msg.getResponse()));
                    }catch (Exception e){
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }
}
