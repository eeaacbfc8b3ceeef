/*
 * Sends protobuf RPC requests for the service wrappers and returns the results on the main thread.
 * requestSocket checks connectivity and sends through RequestZOS. On a token-expired reply it logs
 * in again with the saved credentials and resends, so callers only see the final answer.
 * Subclasses then pass each response to checkError, which reports null or empty-body responses to
 * the SocketCallBack and tells the caller whether to parse. requestWebSocket is a separate path:
 * it sends through Sender.rpc only once the WebSocket handshake is complete, and it reports to a
 * WebSocketCallBack. The static mainHandler and tokenRetryCount are shared by every subclass and
 * every request.
 */
package com.brivenia.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.brivenia.common.util.ErrorCode;
import com.brivenia.common.util.MyLog;
import com.brivenia.common.util.Tools;
import com.brivenia.company.MyApplication;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.Service;

import common.RequestZOS;
import common.netty.rpc.PreRpc;
import common.netty.rpc.RpcObservable;

import info.sep.common.exception.RpcException;
import info.sep.common.netty.client.WebSocketClient;
import info.sep.common.netty.rpc.DefErrRpcCBRunable;
import info.sep.common.netty.rpc.PreRpcController;
import info.sep.common.netty.rpc.RightRpcCallbackRunable;
import info.sep.common.netty.rpc.RpcSingleton;
import info.sep.common.netty.rpc.Sender;
import info.sep.modules.app.user.rpc.CloudUserApp;

/**
 * Socket公共方法，用来回调
 */

public class BaseService {

    /**
     * Bound to the main looper, so every post and postDelayed in this class runs on the UI thread,
     * in the order posted. Being static, one handler serves all subclasses.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Counts token-expired (5004) retries in a row; any other response, or a 5004 past the limit
     * that goes on to the callback, resets it.
     */
    private static int tokenRetryCount = 0;

    /**
     * Receives the raw RpcResponse from requestSocket. Every path posts it to the main thread
     * except a failed re-login, which calls it directly from the login's error callback.
     */
    public interface MessageCallback {
        public void result(final PreRpc.RpcResponse msg);
    }

    /**
     * Returns true when the caller must stop and not parse: a missing socketCallBack, a null msg,
     * or a response whose body is empty. False means msg holds a body to parse. Errors are posted
     * rather than called, so callBackError runs only after the current result call has returned.
     */
    public boolean checkError(final PreRpc.RpcResponse msg, final SocketCallBack socketCallBack) {

        if (null != socketCallBack) {
            // A null msg only arrives from requestSocket when the network check failed, so this
            // reports the no-connection text.
            if (null == msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != socketCallBack) {
                            socketCallBack.callBackError("无网络连接，请检查网络后重试");
                        }
                    }
                });
                return true;
            } else if (msg.getResponse().isEmpty()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != socketCallBack) {
                            socketCallBack.callBackError(msg.getErrorMessage());
                        }
                    }
                });
                return true;
            }
            return false;
        }

        // With no socketCallBack there is no one to report to, so this also tells the caller to
        // skip parsing.
        return true;
    }


    /**
     * 请求网络
     */
    protected void requestSocket(final Context context, final String serviceName, final Message request, final String methodName, final MessageCallback callback) {
        MyLog.e("requestSocket", methodName);
        MyLog.e("requestSocket", request.toString());

        // Without a network nothing is sent. The callback later receives null, which checkError
        // turns into the no-connection message.
        if (!isNetworkAvailable(context)) {
            postResult(callback, null);
        } else {
            // The service and method names travel with the request so the RPC layer can pick the
            // remote call. The reply arrives in result below, and each branch hands it to
            // mainHandler before the caller's callback runs, except the failed re-login path.
            RequestZOS.getInstance().request(request, new RpcObservable.MessageCallback() {
                @Override
                public void result(final PreRpc.RpcResponse msg) {

                    // A null RPC result becomes a response with only an error message, so callers
                    // never see null here and checkError reports "没有数据". Like every other
                    // response it reaches the callback through mainHandler.
                    if (null == msg) {
                        PreRpc.RpcResponse.Builder builder = PreRpc.RpcResponse.newBuilder();
                        builder.setErrorMessage("没有数据");
                        PreRpc.RpcResponse emptyMsg = builder.build();
                        MyLog.e("callbackRun success null");
                        postResult(callback, emptyMsg);
                    } else {
                        MyLog.e("callbackRun success", msg.toString());
                        MyLog.e("callbackRun errorMessage", msg.getErrorMessage());

                        //5004：token失效，重新登录后再次请求
                        // Nine retries in a row at most; past that the 5004 response goes on to the
                        // callback like any other.
                        if (msg.getErrorCode().equals(ErrorCode.TOKEN_IS_INVALIDATION.getCode()) && tokenRetryCount < 9) {
                            // Clears the stored token at once. It stays empty until the re-login's
                            // callBack stores the new one.
                            MyApplication.setToken("");
                            tokenRetryCount++;
                            // Re-login waits 1000 ms on the main thread. Trace: the counter starts
                            // at 0, a 5004 makes it 1 and triggers a retry; after nine such
                            // retries it is 9. A tenth 5004 in a row then falls to the else
                            // branch, resets the counter to 0 and reaches the caller. The counter
                            // is static, so concurrent requests share the same budget.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Whatever getPreferences returns for these keys is handed to
                                    // accountLogin unchanged.
                                    String account = Tools.getPreferences(context, "config_account");
                                    String password = Tools.getPreferences(context, "config_password");
                                    String deviceToken = Tools.getPreferences(context, "CONFIG_DEVICETOKEN");
                                    // A failed re-login answers the original request with the
                                    // login's error text.
                                    CloudUserAppService.getInstance().accountLogin(context, account, password, deviceToken, new SocketCallBack<CloudUserApp.TokenAndImgPre>() {
                                        @Override
                                        public void callBack(CloudUserApp.TokenAndImgPre result) {
                                            MyApplication.setToken(result.getToken());
                                            // The resend carries the new token in place of the
                                            // expired one and recurses into requestSocket, so a
                                            // further 5004 takes another retry slot.
                                            Descriptors.FieldDescriptor tokenField = request.getDescriptorForType().findFieldByName("token");
                                            // If the request type has no field named token, the
                                            // request is resent unchanged. buildPartial skips the
                                            // initialization check that build would do, so the
                                            // rebuilt message is sent as it stands.
                                            requestSocket(context, serviceName, tokenField == null ? request
                                                    : request.toBuilder().setField(tokenField, result.getToken()).buildPartial(), methodName, callback);
                                        }

                                        @Override
                                        public void callBackError(String msg) {
                                            if (null != callback) {
                                                // This error response is built and delivered
                                                // directly, not through mainHandler, so it runs on
                                                // whichever thread invokes callBackError.
                                                callback.result(PreRpc.RpcResponse.newBuilder().setErrorMessage(msg).build());
                                            }
                                        }

                                        // A callSystem report from the login is dropped, and the
                                        // original callback is never called on that path.
                                        @Override
                                        public void callSystem(String msg) {

                                        }
                                    });
                                }
                            }, 1000);
                        } else {
                            tokenRetryCount = 0;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        // An exception thrown by the caller's result is printed
                                        // and swallowed, so it never reaches the RPC layer.
                                        try {
                                            callback.result(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }, serviceName, methodName);
        }
    }

    /**
     * Hands the response (null with no network) to the callback on the main thread.
     */
    private void postResult(final MessageCallback callback, final PreRpc.RpcResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback makes the post a no-op; no error is raised.
                if (null != callback) {
                    callback.result(response);
                }
            }
        });
    }

    //检测无法连接状态
    protected void requestWebSocket(final Context context, Service service, final Message request, final String methodName, final WebSocketCallBack
            webSocketCallBack) {
        // Unlike requestSocket, failures here are reported through callSystem with a fixed text, not
        // callBackError.
        if (!isNetworkAvailable(context)) {
            // Unlike requestSocket, which reports no network through callBackError, this path uses
            // callSystem.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != webSocketCallBack) {
                        webSocketCallBack.callSystem("没有网络，请连接网络");
                    }
                }
            });
        } else if (RpcSingleton.msg.getWebSocketClient().getWebSocketClientState() != WebSocketClient.WebSocketClientState.HandshakeComplete) {
            // Reached when the network is up but the WebSocket client has not reached
            // HandshakeComplete. The request is not queued or retried; the caller only gets this
            // message.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != webSocketCallBack) {
                        webSocketCallBack.callSystem("正在连接服务器，请稍后");
                    }
                }
            });
        } else {
            MyLog.e("requestWebSocket", methodName);
            MyLog.e("requestWebSocket", request.toString());
            try {
                // A fresh controller for each call. Failures for this request come back through it
                // to the DefErrRpcCBRunable below.
                PreRpcController controller = new PreRpcController();

                Sender.rpc(service, controller, request, methodName,
                        new RightRpcCallbackRunable<Message>() {
                            @Override
                            public void callbackRun(final Message res) {
                                // A null success result is only logged; webSocketCallBack receives
                                // no call at all in that case.
                                if (null == res) {
                                    MyLog.e("callbackRun success null");
                                } else {
                                    MyLog.e("callbackRun success", res.toString());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != webSocketCallBack) {
                                                try {
                                                    webSocketCallBack.callBack(res);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }, new DefErrRpcCBRunable() {
                            @Override
                            public void callbackRun(final PreRpcController controller) {
                                // Likewise, a null controller is only logged and the caller hears
                                // nothing.
                                if (null == controller) {
                                    MyLog.e("callbackRun controller null");
                                } else {
                                    MyLog.e("callbackRun fail", controller.errorText());
                                    MyLog.e("callbackRun fail", controller.getErrorCode());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != webSocketCallBack) {
                                                webSocketCallBack.callBackError(controller.errorText());
                                            }
                                        }
                                    });

                                }
                            }
                        }
                );

            } catch (RpcException e) {
                // An RpcException thrown while sending is reported through callSystem, like the
                // two pre-checks, rather than callBackError.
                MyLog.e("callbackRun", "网络异常");


                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != webSocketCallBack) {
                            webSocketCallBack.callSystem("网络异常");
                        }
                    }
                });
            }
        }
    }


    /**
     * True only when a ConnectivityManager exists and its active network is both isConnected and
     * in state CONNECTED. A missing manager or no active network gives false. Being static, it can
     * be called without a service instance.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

}
