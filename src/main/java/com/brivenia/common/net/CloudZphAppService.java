/*
 * Client calls for the job-fair RPCs: list, detail, queue info, queue state change, start and end
 * of an interview, rejecting a resume, and sending feedback. Each method fills a generated
 * protobuf request, always including the token. It sends the request with buildPartial through
 * requestSocket under the service name and a method name string. socketCallBack is answered
 * asynchronously after checkError has passed the response. Four calls reply with a plain
 * CommonResult, whose status the caller must read itself. The single instance is created lazily by
 * getInstance.
 */
package com.brivenia.common.net;

import android.content.Context;

import common.netty.rpc.PreRpc;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.zph.rpc.CloudZphApp;

public class CloudZphAppService extends BaseService {

    /**
     * Set on the first getInstance call and returned by every later one.
     */
    private static CloudZphAppService instance;

    public static CloudZphAppService getInstance() {
        if (null == instance) {
            instance = new CloudZphAppService();
        }
        return instance;
    }

    /**
     * Service name passed to every requestSocket call here.
     */
    private String getServiceName() {
        return "CloudZphAppService";
    }


    /**
     * * 方法名称：getZphList
     * 描述：获取招聘会列表
     *
     * @param context
     * @param token
     * @param page
     * @param pageSize
     * @param state
     * @return：void
     */
    public void getZphList(Context context, String token, int page, int pageSize, int state, final SocketCallBack<CloudZphApp.ZphListResInfoList> socketCallBack) {
        CloudZphApp.ZphListReqInfo.Builder builder = CloudZphApp.ZphListReqInfo.newBuilder();
        builder.setToken(token);
        builder.setPage(page);
        builder.setPageSize(pageSize);
        // state is sent as given, with no local check of its value.
        builder.setState(state);
        requestSocket(context, getServiceName(), builder.buildPartial(), "getZphList", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                // Parse failures, and exceptions from callBack, are printed and reported through
                // callBackError.
                if (!checkError(msg, socketCallBack)) {
                    try {
                        // Parsed as ZphListResInfoList, a list wrapper, so a reply with no entries
                        // still arrives through callBack rather than callBackError.
                        socketCallBack.callBack(CloudZphApp.ZphListResInfoList.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * * 方法名称：getZphDetail
     * 描述：获取招聘会详情
     *
     * @param context
     * @param token
     * @param id
     * @param socketCallBack
     * @return：void
     */
    public void getZphDetail(Context context, String token, long id, final SocketCallBack<CloudZphApp.ZphDetailResInfo> socketCallBack) {
        CloudZphApp.ZphDetailReqInfo.Builder builder = CloudZphApp.ZphDetailReqInfo.newBuilder();
        builder.setToken(token);
        // id is the only key sent besides the token.
        builder.setId(id);
        requestSocket(context, getServiceName(), builder.buildPartial(), "getZphDetail", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudZphApp.ZphDetailResInfo.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * * 方法名称：getQueueInfo
     * 描述：获取招聘会排队信息
     *
     * @param context
     * @param token
     * @param zhaopinhuiId
     * @param socketCallBack
     * @return：void
     */
    public void getQueueInfo(Context context, String token, long zhaopinhuiId, final SocketCallBack<CloudZphApp.QueueInfoRes> socketCallBack) {
        CloudZphApp.QueueInfoReq.Builder builder = CloudZphApp.QueueInfoReq.newBuilder();
        // QueueInfoReq's setter is spelled setZhaopinghuiId, while ChangeStateReq, DelQueueReq and
        // RejectResumeReq use setZhaopinhuiId; each builder must keep its own spelling.
        builder.setZhaopinghuiId(zhaopinhuiId);
        builder.setToken(token);
        requestSocket(context, getServiceName(), builder.buildPartial(), "getQueueInfo", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        // The reply is QueueInfoRes, handed to the caller without inspection.
                        socketCallBack.callBack(CloudZphApp.QueueInfoRes.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }


    /**
     * 方法名称：changeState
     * 描述   ：改变状态接口
     *
     * @param context
     * @param token
     * @param zhaopinhuiId
     * @param queueState
     * @return：void
     */
    public void changeState(Context context, String token, long zhaopinhuiId, int queueState, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        CloudZphApp.ChangeStateReq.Builder builder = CloudZphApp.ChangeStateReq.newBuilder();
        // queueState is passed as a raw int; this method does not restrict it to any set of
        // values.
        builder.setQueueState(queueState);
        builder.setZhaopinhuiId(zhaopinhuiId);
        builder.setToken(token);
        requestSocket(context, getServiceName(), builder.buildPartial(), "changeState", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        // The parsed CommonResult goes to callBack whatever its status field
                        // holds; only checkError or a parse failure routes to callBackError.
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
     * * 方法名称：endInterview
     * 描述：结束排队
     *
     * @param context
     * @param token
     * @param zhaopinhuiId
     * @param studentId
     * @param queueId
     * @param applyJobInfo
     * @param socketCallBack
     * @return：void
     */
    public void endInterview(Context context, String token, long zhaopinhuiId, long studentId, long queueId, CloudZphApp.ApplyJobInfo applyJobInfo, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        // DelQueueReq carries three ids plus the applyJobInfo message; a null applyJobInfo makes
        // the generated setter throw NullPointerException before anything is sent.
        CloudZphApp.DelQueueReq.Builder builder = CloudZphApp.DelQueueReq.newBuilder();
        builder.setQueueId(queueId);
        builder.setStudentId(studentId);
        builder.setZhaopinhuiId(zhaopinhuiId);
        builder.setApplyJobInfo(applyJobInfo);
        builder.setToken(token);
        // The method name string is endInterview while the message is a DelQueueReq; the two are
        // chosen separately, so renaming one does not change the other.
        requestSocket(context, getServiceName(), builder.buildPartial(), "endInterview", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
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
     * * 方法名称：interview
     * 描述：开始面试
     *
     * @param context
     * @param token
     * @param zhaopinhuiId
     * @param studentId
     * @param appId
     * @param channelId
     * @param applyId
     * @param socketCallBack
     * @return：void
     */
    public void interview(Context context, String token, long zhaopinhuiId, long studentId, String appId, String channelId, long applyId,final SocketCallBack<CloudZphApp.InterviewResponse> socketCallBack) {
        // Builds the same InterviewRequest type that CloudPushAppServiceImpl receives in its
        // interview notice, using the setZhaopinghuiId spelling. appId and channelId are strings
        // and, like token, must not be null for the generated setters.
        CloudZphApp.InterviewRequest.Builder builder = CloudZphApp.InterviewRequest.newBuilder();
        builder.setZhaopinghuiId(zhaopinhuiId);
        builder.setStudentId(studentId);
        builder.setAppId(appId);
        builder.setChannelId(channelId);
        builder.setApplyId(applyId);
        builder.setToken(token);
        // Sent as method interview; success arrives as InterviewResponse through callBack, while
        // an error response is left to checkError.
        requestSocket(context, getServiceName(), builder.buildPartial(), "interview", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        // The reply is InterviewResponse, whose result is a string, not the
                        // CommonResult used by endInterview here.
                        socketCallBack.callBack(CloudZphApp.InterviewResponse.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * * 方法名称：rejectResume
     * 描述：滞后简历 的拒绝
     *
     * @param context
     * @param token
     * @param zhaopinhuiId
     * @param studentId
     * @param queueId
     * @param description
     * @param socketCallBack
     * @return：void
     */
    public void rejectResume(Context context, String token, long zhaopinhuiId, long studentId, long queueId, String description, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        CloudZphApp.RejectResumeReq.Builder builder = CloudZphApp.RejectResumeReq.newBuilder();
        builder.setZhaopinhuiId(zhaopinhuiId);
        builder.setQueueId(queueId);
        builder.setStudentId(studentId);
        // description is free text sent as given, alongside the fair, queue and student ids.
        builder.setDescription(description);
        builder.setToken(token);
        requestSocket(context, getServiceName(), builder.buildPartial(), "rejectResume", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        // Same handling as changeState: any CommonResult that parses reaches
                        // callBack.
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
     * * 方法名称：feedBack
     * 描述：app 反馈
     *
     * @param context
     * @param token
     * @param text
     * @param socketCallBack
     * @return：void
     */
    public void feedBack(Context context, String token, String text, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        CloudZphApp.FeedBackRequest.Builder builder = CloudZphApp.FeedBackRequest.newBuilder();
        // text is sent as given; an empty string is still sent, since nothing here checks its
        // length.
        builder.setText(text);
        builder.setToken(token);
        requestSocket(context, getServiceName(), builder.buildPartial(), "feedBack", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        // The feedback result is a CommonResult passed through unread.
                        socketCallBack.callBack(RpcCommonMsg.CommonResult.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }
}
