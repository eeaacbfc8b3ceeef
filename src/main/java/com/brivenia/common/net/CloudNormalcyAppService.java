/*
 * Client wrapper for one remote service, the methods of which mirror one remote call each and
 * differ only in request fields, method name string and response type. Every reply first passes
 * checkError, so lost network, empty bodies and server error text reach callBackError, and only a
 * remaining body is parsed with the response type's parseFrom. Parsing and the caller's callBack
 * run on the thread requestSocket delivers on, which is the main thread on every path but a failed
 * re-login. Token expiry is handled in BaseService, which logs in again and resends before any
 * handler here sees the reply. Request building happens on the caller's thread, so a builder
 * exception is thrown straight back to the caller and nothing is sent.
 */
package com.brivenia.common.net;

import android.content.Context;
import android.text.TextUtils;

import common.netty.rpc.PreRpc;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

/**
 * Wraps the CloudNormalcyAppService RPC methods. Each method builds the request, sends it through
 * requestSocket and parses the response body into the expected message type before handing it to the
 * SocketCallBack.
 */
public class CloudNormalcyAppService extends BaseService {

    /**
     * Created on the first getInstance call and then reused. The class has no fields of its own
     * besides this one, so one instance serves every caller.
     */
    private static CloudNormalcyAppService instance = null;

    public static CloudNormalcyAppService getInstance() {
        if (null == instance) {
            instance = new CloudNormalcyAppService();
        }
        return instance;
    }

    /**
     * Passed as serviceName with every request; together with each method's own name string it is
     * what RequestZOS.request receives to address the call.
     */
    private String getServiceName() {
        return "CloudNormalcyAppService";
    }

    /**
     * Requests one page of the apply list. page, pageSize and time are sent as given, with no
     * range checks here, and the reply is parsed as NormalcyInvitationListRes, not a type named
     * after the request.
     */
    public void getNormalApplyList(Context context, String token, int page, int pageSize, long time, final SocketCallBack<CloudNormalcyApp.NormalcyInvitationListRes> socketCallBack) {
        CloudNormalcyApp.NormalcyApplyListReq.Builder builder = CloudNormalcyApp.NormalcyApplyListReq.newBuilder();


        // Protobuf string setters throw on null, so token, and every other String argument in this
        // class, must be non-null or the call fails before anything is sent.
        builder.setToken(token);
        builder.setPage(page);
        builder.setPageSize(pageSize);
        builder.setTime(time);

        // buildPartial skips the initialization check that build would do, so the request goes out
        // exactly as filled here. The same holds for every method below.
        requestSocket(context,getServiceName(), builder.buildPartial(), "getNormalApplyList", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        // A body that does not parse as the expected type is printed and reported
                        // through callBackError.
                        socketCallBack.callBack(CloudNormalcyApp.NormalcyInvitationListRes.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        // The catch also covers the caller's own callBack: an exception thrown
                        // there is reported with the same parse-failure text, and callBackError is
                        // then called on the same callback.
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * state goes straight into the request. A null state makes the protobuf setter throw, so no
     * request is sent.
     */
    public void getNormalcyResumeBox(Context context, String token, int page, int pageSize, int jobId, CloudNormalcyApp.InvitationState state, final SocketCallBack<CloudNormalcyApp.NormalcyResumeBoxRes> socketCallBack) {
        CloudNormalcyApp.NormalcyResumeBoxReq.Builder builder = CloudNormalcyApp.NormalcyResumeBoxReq.newBuilder();

        builder.setToken(token);
        builder.setPage(page);
        builder.setPageSize(pageSize);
        builder.setJobId(jobId);
        builder.setState(state);


        requestSocket(context,getServiceName(), builder.buildPartial(), "getNormalcyResumeBox", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudNormalcyApp.NormalcyResumeBoxRes.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * Looks up one invitation by invitationId. The reply is parsed as NormalcyResumeInviteRes.
     */
    public void getNormalResumeInvite(Context context, String token, int invitationId, final SocketCallBack<CloudNormalcyApp.NormalcyResumeInviteRes> socketCallBack) {
        CloudNormalcyApp.NormalcyResumeInviteReq.Builder builder = CloudNormalcyApp.NormalcyResumeInviteReq.newBuilder();

        builder.setToken(token);
        builder.setInvitationId(invitationId);

        requestSocket(context,getServiceName(), builder.buildPartial(), "getNormalResumeInvite", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudNormalcyApp.NormalcyResumeInviteRes.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * Enter and leave both send a NormalcyRoomReq with the same two fields. Only the method name
     * and the reply type differ: NormalcyEnterRoomRes here, CommonResult for leaving.
     */
    public void enterNormalcyRoom(Context context, String token, int invitationId, final SocketCallBack<CloudNormalcyApp.NormalcyEnterRoomRes> socketCallBack) {
        CloudNormalcyApp.NormalcyRoomReq.Builder builder = CloudNormalcyApp.NormalcyRoomReq.newBuilder();

        builder.setToken(token);
        builder.setInvitationId(invitationId);

        requestSocket(context,getServiceName(), builder.buildPartial(), "enterNormalcyRoom", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudNormalcyApp.NormalcyEnterRoomRes.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * The reply is a CommonResult that is handed on without its status being read, so a failure
     * status still arrives through callBack, not callBackError.
     */
    public void leaveNormalcyRoom(Context context, String token, int invitationId, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        CloudNormalcyApp.NormalcyRoomReq.Builder builder = CloudNormalcyApp.NormalcyRoomReq.newBuilder();

        builder.setToken(token);
        builder.setInvitationId(invitationId);

        requestSocket(context,getServiceName(), builder.buildPartial(), "leaveNormalcyRoom", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        if (null != socketCallBack) {
                            socketCallBack.callBack(RpcCommonMsg.CommonResult.parseFrom(msg.getResponse()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * Starts the interview for invitationId. The reply is parsed as NormalcyStartInterviewRes,
     * from which the caller reads whatever the server returns for the started interview.
     */
    public void startNormalcyInterview(Context context, String token, int invitationId, final SocketCallBack<CloudNormalcyApp.NormalcyStartInterviewRes> socketCallBack) {
        CloudNormalcyApp.NormalcyStartInterviewReq.Builder builder = CloudNormalcyApp.NormalcyStartInterviewReq.newBuilder();

        builder.setToken(token);
        builder.setInvitationId(invitationId);

        requestSocket(context,getServiceName(), builder.buildPartial(), "startNormalcyInterview", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        if (null == msg) {
                            return;
                        }

                        if (null != socketCallBack) {
                            socketCallBack.callBack(CloudNormalcyApp.NormalcyStartInterviewRes.parseFrom(msg.getResponse()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * Sends interviewId, invitationId, memorandum, token and signState together. memorandum must
     * be non-null like the token.
     */
    public void endNormalcyInterview(Context context, String token, int invitationId, String memorandum, int signState, int interviewId, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        CloudNormalcyApp.NormalcyEndInterviewReq.Builder builder = CloudNormalcyApp.NormalcyEndInterviewReq.newBuilder();
        builder.setInterviewId(interviewId);
        builder.setInvitationId(invitationId);
        builder.setMemorandum(memorandum);
        builder.setToken(token);
        // SignState.valueOf returns null for a number with no matching constant, and setSignState
        // then throws. The caller therefore gets an exception and no request is made.
        builder.setSignState(CloudNormalcyApp.NormalcyEndInterviewReq.SignState.valueOf(signState));

        requestSocket(context, getServiceName(), builder.buildPartial(), "endNormalcyInterview", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        // As with the other CommonResult replies, the status and message are not
                        // checked here; callers decide what a status means.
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
     * Rejects the invitation with a free-text description. description must be non-null, and the
     * server's verdict comes back as a CommonResult.
     */
    public void rejectNormalcyApply(Context context, String token, int invitationId, String description, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        CloudNormalcyApp.NormalcyRejectReq.Builder builder = CloudNormalcyApp.NormalcyRejectReq.newBuilder();

        builder.setToken(token);
        builder.setInvitationId(invitationId);
        builder.setDescription(description);

        requestSocket(context,getServiceName(), builder.buildPartial(), "rejectNormalcyApply", new MessageCallback() {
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
     * Every field is set on each call, so all three strings must be non-null. inviteDate is a long
     * sent unchanged, with no conversion here.
     */
    public void addOrUpdateNormalcyApply(Context context, String token, int invitationId, String contactName, String contactPhone, String description, long inviteDate, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        CloudNormalcyApp.NormalcyInvitationInfoReq.Builder builder = CloudNormalcyApp.NormalcyInvitationInfoReq.newBuilder();

        builder.setToken(token);
        builder.setInvitationId(invitationId);
        builder.setContactName(contactName);
        builder.setContactPhone(contactPhone);
        builder.setDescription(description);
        builder.setInviteDate(inviteDate);

        requestSocket(context,getServiceName(), builder.buildPartial(), "addOrUpdateNormalcyApply", new MessageCallback() {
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
     * Pages through the job list with page and pageSize as given. The reply is parsed as
     * NormalcyJobListRes.
     */
    public void getNormalcyJobList(Context context, String token, int page, int pageSize, final SocketCallBack<CloudNormalcyApp.NormalcyJobListRes> socketCallBack) {
        CloudNormalcyApp.NormalcyJobListReq.Builder builder = CloudNormalcyApp.NormalcyJobListReq.newBuilder();

        builder.setToken(token);
        builder.setPage(page);
        builder.setPageSize(pageSize);

        requestSocket(context,getServiceName(), builder.buildPartial(), "getNormalcyJobList", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudNormalcyApp.NormalcyJobListRes.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * An empty or null token sends nothing and never calls socketCallBack, so a caller waiting on
     * it gets no answer.
     */
    public void keepToken(final Context context, final String token, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        if (!TextUtils.isEmpty(token)) {
            CloudNormalcyApp.keepTokenReq.Builder builder = CloudNormalcyApp.keepTokenReq.newBuilder();

            builder.setToken(token);

            requestSocket(context,getServiceName(), builder.buildPartial(), "keepToken", new MessageCallback() {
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
    }

    public void getEvaluateInfo(final Context context,final String token,final int evaluateType,final int interviewId,final int zhaopinhuiId,final SocketCallBack<CloudNormalcyApp.EvaluateInfo> socketCallBack) {
        CloudNormalcyApp.EvaluateInfoReq.Builder builder = CloudNormalcyApp.EvaluateInfoReq.newBuilder();

        builder.setToken(token);
        // EvaluateType.valueOf yields null for an unknown number, and the setter then throws
        // before sending. The same holds in evaluateStudent.
        builder.setEvaluateType(CloudNormalcyApp.EvaluateType.valueOf(evaluateType));
        builder.setInterviewId(interviewId);
        builder.setZhaopinhuiId(zhaopinhuiId);

        requestSocket(context,getServiceName(), builder.buildPartial(), "getEvaluateInfo", new MessageCallback() {
            @Override
            public void result(PreRpc.RpcResponse msg) {
                if (!checkError(msg, socketCallBack)) {
                    try {
                        socketCallBack.callBack(CloudNormalcyApp.EvaluateInfo.parseFrom(msg.getResponse()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        socketCallBack.callBackError("数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * The argument order differs from getEvaluateInfo: here zhaopinhuiId comes before
     * evaluateType. Both are ints, so a swapped call still compiles. The three scores are sent
     * exactly as passed, with no range check.
     */
    public void evaluateStudent(final Context context,final String token,final int zhaopinhuiId,final int evaluateType,final int interviewId, final int scoreStation, final int scoreExpression, final int scoreAttitude, final SocketCallBack<RpcCommonMsg.CommonResult> socketCallBack) {
        CloudNormalcyApp.EvaluateReq.Builder builder = CloudNormalcyApp.EvaluateReq.newBuilder();

        builder.setToken(token);
        builder.setEvaluateType(CloudNormalcyApp.EvaluateType.valueOf(evaluateType));
        builder.setInterviewId(interviewId);
        builder.setScoreStation(scoreStation);
        builder.setScoreExpression(scoreExpression);
        builder.setScoreAttitude(scoreAttitude);
        builder.setZhaopinhuiId(zhaopinhuiId);

        requestSocket(context,getServiceName(), builder.buildPartial(), "evaluateStudent", new MessageCallback() {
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
}
