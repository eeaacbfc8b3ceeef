/*
 * Stands in for the real backend (which can't be had here): CloudZphAppService of the replacement
 * server (job fair list and detail, the fair's interview queue, interviews, feedback).
 */
package backend;

import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.zph.rpc.CloudZphApp;

import java.util.List;
import java.util.Map;

import static backend.Store.fill;
import static backend.Store.map;
import static backend.Store.num;

class ZphService extends CloudZphApp.CloudZphAppService {
    private final Backend b;

    ZphService(Backend b) {
        this.b = b;
    }

    /** State 0 lists every fair, any other state the fairs in it. */
    @Override
    public void getZphList(RpcController c, CloudZphApp.ZphListReqInfo r, RpcCallback<CloudZphApp.ZphListResInfoList> done) {
        List<Map<String, String>> page = Store.page(b.db.where("zph", z -> r.getState() == 0 || num(z, "state") == r.getState()),
                r.getPage(), r.getPageSize());
        CloudZphApp.ZphListResInfoList.Builder res = CloudZphApp.ZphListResInfoList.newBuilder().setTotal(page.size());
        for (Map<String, String> z : page) res.addZphDetailResInfo(fill(CloudZphApp.ZphDetailResInfo.newBuilder(), z));
        done.run(res.build());
    }

    @Override
    public void getZphDetail(RpcController c, CloudZphApp.ZphDetailReqInfo r, RpcCallback<CloudZphApp.ZphDetailResInfo> done) {
        done.run(fill(CloudZphApp.ZphDetailResInfo.newBuilder(), zph(r.getId())).build());
    }

    private Map<String, String> zph(long id) {
        return b.db.get("zph", "zhaopinhuiId", id, "招聘会不存在");
    }

    /**
     * The fair's queue: its state and length and, unless it is paused (queueState 1), the first
     * student in it with the video channel.
     */
    @Override
    public void getQueueInfo(RpcController c, CloudZphApp.QueueInfoReq r, RpcCallback<CloudZphApp.QueueInfoRes> done) {
        Map<String, String> zph = zph(r.getZhaopinghuiId());
        if (num(zph, "checkState") != 1) throw new Backend.Fail("9999", "未通过审核，无法进入招聘会");
        List<Map<String, String>> queue = b.db.where("queue", q -> q.get("zhaopinhuiId").equals(zph.get("zhaopinhuiId")));
        CloudZphApp.QueueInfoRes.Builder res = fill(CloudZphApp.QueueInfoRes.newBuilder(), zph,
                map("appId", b.company().get("appId"), "queueCount", queue.size()));
        if (!queue.isEmpty() && num(zph, "queueState") != 1) {
            Map<String, String> q = queue.get(0);
            Map<String, String> st = b.db.find("student", "studentId", q.get("studentId"));
            res.setChannelId(channel(q));
            res.setResumeInfo(fill(CloudZphApp.ResumeInfo.newBuilder(), st, b.db.find("apply", "applyId", q.get("applyId")), q,
                    map("studentName", st.get("student"))));
        }
        done.run(res.build());
    }

    static String channel(Map<String, String> q) {
        return "zph-" + q.get("zhaopinhuiId") + "-" + q.get("queueId");
    }

    /** Pauses or resumes the fair's queue: the fair keeps the queueState sent. */
    @Override
    public void changeState(RpcController c, CloudZphApp.ChangeStateReq r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        zph(r.getZhaopinhuiId()).put("queueState", String.valueOf(r.getQueueState()));
        done.run(UserService.ok("修改成功"));
    }

    /** Starts the video interview with a queued student; the company's connections hear of it. */
    @Override
    public void interview(RpcController c, CloudZphApp.InterviewRequest r, RpcCallback<CloudZphApp.InterviewResponse> done) {
        Map<String, String> q = queued(r.getZhaopinghuiId(), r.getStudentId());
        q.put("interviewing", "1");
        b.pushAll(Backend.PUSH, "interview", map("zhaopinghuiId", r.getZhaopinghuiId(), "studentId", r.getStudentId(),
                "appId", r.getAppId(), "channelId", r.getChannelId(), "applyId", r.getApplyId()));
        done.run(CloudZphApp.InterviewResponse.newBuilder().setReuslt("0").setResultMsg("开始面试成功").build());
    }

    private Map<String, String> queued(long zphId, long studentId) {
        Map<String, String> q = b.queued(zphId, studentId);
        if (q == null) throw new Backend.Fail("9999", "该学生不在队列中");
        return q;
    }

    /** Ends the interview: the student leaves the queue, the application gets sign state and memo. */
    @Override
    public void endInterview(RpcController c, CloudZphApp.DelQueueReq r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        Map<String, String> q = queued(r.getZhaopinhuiId(), r.getStudentId());
        close(q, r.getApplyJobInfo().getSignState(), r.getApplyJobInfo().getMemorandum());
        done.run(UserService.ok("面试结束"));
    }

    /** Turns a queued student down: out of the queue, the application marked unsuitable (0). */
    @Override
    public void rejectResume(RpcController c, CloudZphApp.RejectResumeReq r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        close(queued(r.getZhaopinhuiId(), r.getStudentId()), 0, r.getDescription());
        done.run(UserService.ok("已拒绝"));
    }

    private void close(Map<String, String> q, long signState, String memorandum) {
        b.db.table("queue").remove(q);
        Map<String, String> a = b.db.get("apply", "applyId", q.get("applyId"), "投递不存在");
        a.put("state", "1");
        a.put("signState", String.valueOf(signState));
        a.put("memorandum", memorandum);
        a.put("time", Store.now());
    }

    @Override
    public void feedBack(RpcController c, CloudZphApp.FeedBackRequest r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        if (r.getText().trim().isEmpty()) throw new Backend.Fail("9999", "反馈内容不能为空");
        b.db.insert("feedback", "feedbackId", "text", r.getText(), "time", Store.now());
        done.run(UserService.ok("反馈成功"));
    }
}
