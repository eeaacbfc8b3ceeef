/*
 * Receives server pushes about normalcy state changes and interview ends, and fans each request
 * out to every registered listener. Both handlers answer the server with status 0 and message 成功,
 * whatever the listeners do with the request. Nothing here switches threads, so listeners run on
 * the thread the RPC framework uses to call these methods.
 */
package com.brivenia.common.net;

import com.brivenia.common.util.MyLog;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.normalcy.rpc.CloudNormalcyPushApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*****************************************
 * 被动接受服务器推送
 */

public class CloudNormalcyPushServiceImpl extends CloudNormalcyPushApp.CloudNormalcyPushService{

    /**
     * Static, copy-on-write listener list. Listeners must be removed when their owner goes away,
     * or they stay referenced and keep getting called. Adding or removing during a dispatch loop
     * is safe.
     */
    private static List<CloudNormalcyPushServiceListener> sListenerList = new CopyOnWriteArrayList<CloudNormalcyPushServiceListener>();

    /**
     * Duplicates are allowed. A listener added twice is called twice per push, and one
     * removeListener call drops only the first copy.
     */
    public static void addListener(CloudNormalcyPushServiceListener listener) {
        sListenerList.add(listener);
    }

    public static void removeListener(CloudNormalcyPushServiceListener listener) {
        sListenerList.remove(listener);
    }

    /**
     * 状态变化推送，先通知监听者再应答
     */
    @Override
    public void normalcyStateChange(RpcController controller,
                                    CloudNormalcyPushApp.NormalcyAppChangeStateReq request,
                                    RpcCallback<RpcCommonMsg.CommonResult> done) {
        MyLog.e("CloudNormalcyPushServiceImpl", "normalcyStateChange");
        MyLog.e("CloudNormalcyPushServiceImpl", request.toString());

        RpcCommonMsg.CommonResult.Builder result = RpcCommonMsg.CommonResult.newBuilder();
        result.setStatus(0);
        result.setMessage("成功");


        if (sListenerList.size() > 0) {

            for (CloudNormalcyPushServiceListener listener : sListenerList) {
                listener.normalcyStateChange(request);
            }
        }

        // Runs only after every listener has returned. An exception from a listener propagates,
        // and then this reply is never sent.
        done.run(result.build());
    }

    /**
     * 面试结束推送，先应答再通知监听者
     */
    @Override
    public void normalcyEndInterview(RpcController controller,
                                     CloudNormalcyPushApp.NormalcyInterviewReq request,
                                     RpcCallback<RpcCommonMsg.CommonResult> done) {
        MyLog.e("CloudNormalcyPushServiceImpl", "normalcyEndInterview");
        MyLog.e("CloudNormalcyPushServiceImpl", request.toString());

        RpcCommonMsg.CommonResult.Builder result = RpcCommonMsg.CommonResult.newBuilder();
        result.setStatus(0);
        result.setMessage("成功");

        // The reply is sent first, so an exception from a listener here cannot stop the
        // acknowledgement.
        done.run(result.build());

        if (sListenerList.size() > 0) {

            for (CloudNormalcyPushServiceListener listener : sListenerList) {
                listener.normalcyEndInterview(request);
            }
        }
    }

}
