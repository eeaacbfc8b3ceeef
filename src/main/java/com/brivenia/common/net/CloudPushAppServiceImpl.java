/*
 * Receives push notices from the server over protobuf RPC (entering or leaving a queue, going
 * offline, and an interview starting or ending). Each handler logs the request and forwards it to
 * every registered CloudPushAppServiceListener in registration order. Only then does it answer
 * through done with a fixed success reply. Listeners live in one static list, so registering on
 * the class reaches every instance. The reply is built without looking at what the listeners did;
 * if a listener throws, the loop stops and done.run is not reached for that call.
 */
package com.brivenia.common.net;

import com.brivenia.common.util.MyLog;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.zph.rpc.CloudPushApp;
import info.sep.modules.app.zph.rpc.CloudZphApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudPushAppServiceImpl extends CloudPushApp.CloudPushAppService {

    /**
     * Static and shared by all instances; copy-on-write, so add/remove may run on another thread
     * while a notice is being dispatched.
     */
    private static  List<CloudPushAppServiceListener> sListenerList = new CopyOnWriteArrayList<>();

    /**
     * Appends without a duplicate check, so a listener added twice is called twice for every
     * notice.
     */
    public static void addListener(CloudPushAppServiceListener cloudPushAppServiceListener) {
        sListenerList.add(cloudPushAppServiceListener);
    }


    /**
     * Removes only the first matching entry, matched by equals, which this listener type inherits
     * from Object. Callers must therefore pass the same reference they added.
     */
    public static void removeListener(CloudPushAppServiceListener cloudPushAppServiceListener){
        sListenerList.remove(cloudPushAppServiceListener);
    }

    @Override
    public void leaveQueueNotice(RpcController controller, CloudPushApp.QueueReq request, RpcCallback<RpcCommonMsg.CommonResult> done) {
        MyLog.e("CloudPushAppServiceImpl","leaveQueueNotice");
        MyLog.e("CloudPushAppServiceImpl", request.toString());
        // The size check only skips an empty loop. The for-each runs over a snapshot of the list,
        // so a listener removed by another thread mid-dispatch still gets this notice.
        if (sListenerList.size()>0){
            for (CloudPushAppServiceListener cloudPushAppServiceListener : sListenerList){
                cloudPushAppServiceListener.leaveQueueNotice(request);
            }
        }

        RpcCommonMsg.CommonResult.Builder builder = RpcCommonMsg.CommonResult.newBuilder();
        // Status is always 0 here and is sent once every listener has returned.
        builder.setStatus(0);
        builder.setMessage("离开队列成功");
        done.run(builder.build());
    }

    @Override
    public void enterQueueNotice(RpcController controller, CloudPushApp.QueueReq request, RpcCallback<RpcCommonMsg.CommonResult> done) {
        MyLog.e("CloudPushAppServiceImpl", "enterQueueNotice");
        MyLog.e("CloudPushAppServiceImpl",request.toString());
        if (sListenerList.size()>0){
            for (CloudPushAppServiceListener cloudPushAppServiceListener : sListenerList){
                cloudPushAppServiceListener.enterQueueNotice(request);
            }
        }


        RpcCommonMsg.CommonResult.Builder builder = RpcCommonMsg.CommonResult.newBuilder();
        builder.setStatus(0);
        builder.setMessage("进入队列成功");
        done.run(builder.build());
    }

    @Override
    public void offlineNotice(RpcController controller, RpcCommonMsg.CommonToken request, RpcCallback<RpcCommonMsg.CommonResult> done) {
        MyLog.e("CloudPushAppServiceImpl", "offlineNotice");
        MyLog.e("CloudPushAppServiceImpl", request.toString());
        if (sListenerList.size()>0){
            for (CloudPushAppServiceListener cloudPushAppServiceListener : sListenerList){
                // Listeners get no argument; the token in the request is only logged above.
                cloudPushAppServiceListener.offlineNotice();
            }
        }

        RpcCommonMsg.CommonResult.Builder builder = RpcCommonMsg.CommonResult.newBuilder();
        builder.setStatus(0);
        builder.setMessage("退出登录成功");
        done.run(builder.build());
    }

    @Override
    public void interview(RpcController controller, CloudZphApp.InterviewRequest request, RpcCallback<CloudZphApp.InterviewResponse> done) {
        MyLog.e("CloudPushAppServiceImpl", "interview");
        MyLog.e("CloudPushAppServiceImpl", request.toString());
        if (sListenerList.size()>0){
            for (CloudPushAppServiceListener cloudPushAppServiceListener : sListenerList){
                cloudPushAppServiceListener.interview(request);
            }
        }

        CloudZphApp.InterviewResponse.Builder builder = CloudZphApp.InterviewResponse.newBuilder();
        // InterviewResponse carries its result as the string "0" via setReuslt, unlike the int
        // status of CommonResult in the queue and offline replies.
        builder.setReuslt("0");
        builder.setResultMsg("开始面试成功");
        done.run(builder.build());
    }

    @Override
    public void endInterview(RpcController controller, CloudPushApp.EndInterviewRequest request, RpcCallback<CloudZphApp.InterviewResponse> done) {
        MyLog.e("CloudPushAppServiceImpl", "endInterview");
        MyLog.e("CloudPushAppServiceImpl",request.toString());
        if (sListenerList.size()>0){
            for (CloudPushAppServiceListener cloudPushAppServiceListener : sListenerList){
                cloudPushAppServiceListener.endInterview(request);
            }
        }

        CloudZphApp.InterviewResponse.Builder builder = CloudZphApp.InterviewResponse.newBuilder();
        builder.setReuslt("0");
        builder.setResultMsg("结束面试成功");
        done.run(builder.build());
    }
}
