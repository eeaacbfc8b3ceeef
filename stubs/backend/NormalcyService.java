/*
 * Stands in for the real backend (which can't be had here): CloudNormalcyAppService of the
 * replacement server (everyday invitations and their resume box, interview rooms and interviews,
 * jobs, evaluations, keepToken).
 */
package backend;

import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.fill;
import static backend.Store.map;
import static backend.Store.num;

class NormalcyService extends CloudNormalcyApp.CloudNormalcyAppService {
    private final Backend b;

    NormalcyService(Backend b) {
        this.b = b;
    }

    private Map<String, String> invitation(int id) {
        return b.db.get("invitation", "invitationId", id, "邀约不存在");
    }

    /** An invitation as the lists show it: its row, its student and its job. */
    private Map<String, String> view(Map<String, String> inv) {
        Map<String, String> m = new HashMap<>(b.db.find("student", "studentId", inv.get("studentId")));
        m.putAll(b.db.find("job", "jobId", inv.get("jobId")));
        m.putAll(inv);
        return m;
    }

    /** The interviews on the day of time (every planned one when time is 0), earliest first. */
    @Override
    public void getNormalApplyList(RpcController c, CloudNormalcyApp.NormalcyApplyListReq r, RpcCallback<CloudNormalcyApp.NormalcyInvitationListRes> done) {
        String day = r.getTime() == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(r.getTime()));
        List<Map<String, String>> all = b.db.where("invitation", i -> !i.get("time").isEmpty() && i.get("time").startsWith(day));
        all.sort(Comparator.comparing(i -> i.get("time")));
        List<Map<String, String>> page = Store.page(all, r.getPage(), r.getPageSize());
        CloudNormalcyApp.NormalcyInvitationListRes.Builder res = CloudNormalcyApp.NormalcyInvitationListRes.newBuilder().setTotal(page.size());
        for (Map<String, String> i : page) res.addNormalcyInvitations(fill(CloudNormalcyApp.NormalcyInvitation.newBuilder(), view(i)));
        done.run(res.build());
    }

    /** Invitations in one state, of one job (all jobs for a jobId below 1). */
    @Override
    public void getNormalcyResumeBox(RpcController c, CloudNormalcyApp.NormalcyResumeBoxReq r, RpcCallback<CloudNormalcyApp.NormalcyResumeBoxRes> done) {
        List<Map<String, String>> page = Store.page(b.db.where("invitation", i -> num(i, "state") == r.getState().getNumber()
                && (r.getJobId() < 1 || num(i, "jobId") == r.getJobId())), r.getPage(), r.getPageSize());
        CloudNormalcyApp.NormalcyResumeBoxRes.Builder res = CloudNormalcyApp.NormalcyResumeBoxRes.newBuilder().setTotal(page.size());
        for (Map<String, String> i : page) res.addNormalcyResumes(fill(CloudNormalcyApp.NormalcyResume.newBuilder(), view(i)));
        done.run(res.build());
    }

    /** The invitation's interview time and contact; the company's contact until it is sent. */
    @Override
    public void getNormalResumeInvite(RpcController c, CloudNormalcyApp.NormalcyResumeInviteReq r, RpcCallback<CloudNormalcyApp.NormalcyResumeInviteRes> done) {
        done.run(fill(CloudNormalcyApp.NormalcyResumeInviteRes.newBuilder(), b.company(), invitation(r.getInvitationId())).build());
    }

    /** Sends or changes the invitation: an undecided one becomes "inviting", an accepted one stays. */
    @Override
    public void addOrUpdateNormalcyApply(RpcController c, CloudNormalcyApp.NormalcyInvitationInfoReq r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        Map<String, String> inv = invitation(r.getInvitationId());
        if (r.getInviteDate() <= 0) throw new Backend.Fail("9999", "请选择面试时间");
        inv.put("time", new SimpleDateFormat(Store.TIME).format(new Date(r.getInviteDate())));
        inv.put("contactName", r.getContactName());
        inv.put("contactPhone", r.getContactPhone());
        inv.put("description", r.getDescription());
        if (num(inv, "state") != CloudNormalcyApp.InvitationState.ACCEPT_VALUE) {
            inv.put("state", String.valueOf(CloudNormalcyApp.InvitationState.INVITING_VALUE));
        }
        done.run(UserService.ok("邀约成功"));
    }

    @Override
    public void rejectNormalcyApply(RpcController c, CloudNormalcyApp.NormalcyRejectReq r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        Map<String, String> inv = invitation(r.getInvitationId());
        inv.put("state", String.valueOf(CloudNormalcyApp.InvitationState.INAPOSITE_VALUE));
        inv.put("rejectReason", r.getDescription());
        done.run(UserService.ok("已标记为不合适"));
    }

    /** The company comes into the room; state 1 says the student is already there. */
    @Override
    public void enterNormalcyRoom(RpcController c, CloudNormalcyApp.NormalcyRoomReq r, RpcCallback<CloudNormalcyApp.NormalcyEnterRoomRes> done) {
        Map<String, String> inv = open(r.getInvitationId());
        inv.put("companyInRoom", "1");
        done.run(fill(CloudNormalcyApp.NormalcyEnterRoomRes.newBuilder(), b.room(inv)).build());
    }

    private Map<String, String> open(int id) {
        Map<String, String> inv = invitation(id);
        int state = num(inv, "state");
        if (state != CloudNormalcyApp.InvitationState.INVITING_VALUE && state != CloudNormalcyApp.InvitationState.ACCEPT_VALUE) {
            throw new Backend.Fail("9999", "该邀约不能面试");
        }
        return inv;
    }

    @Override
    public void leaveNormalcyRoom(RpcController c, CloudNormalcyApp.NormalcyRoomReq r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        invitation(r.getInvitationId()).put("companyInRoom", "0");
        done.run(UserService.ok("已离开面试间"));
    }

    @Override
    public void startNormalcyInterview(RpcController c, CloudNormalcyApp.NormalcyStartInterviewReq r, RpcCallback<CloudNormalcyApp.NormalcyStartInterviewRes> done) {
        Map<String, String> inv = view(open(r.getInvitationId()));
        Map<String, String> i = b.db.insert("interview", "interviewId", "invitationId", r.getInvitationId(),
                "studentId", inv.get("studentId"), "jobName", inv.get("jobName"), "startTime", Store.now(), "endTime", "");
        done.run(CloudNormalcyApp.NormalcyStartInterviewRes.newBuilder().setInterviewId(num(i, "interviewId")).build());
    }

    /** Ends the interview (the latest open one of the invitation when interviewId is 0). */
    @Override
    public void endNormalcyInterview(RpcController c, CloudNormalcyApp.NormalcyEndInterviewReq r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        Map<String, String> inv = invitation(r.getInvitationId());
        List<Map<String, String>> open = b.db.where("interview", i -> i.get("invitationId").equals(inv.get("invitationId"))
                && i.get("endTime").isEmpty() && (r.getInterviewId() == 0 || num(i, "interviewId") == r.getInterviewId()));
        if (open.isEmpty()) throw new Backend.Fail("9999", "面试不存在或已结束");
        Map<String, String> i = open.get(open.size() - 1);
        i.put("endTime", Store.now());
        i.put("memorandum", r.getMemorandum());
        i.put("signState", String.valueOf(r.getSignState().getNumber()));
        inv.put("companyInRoom", "0");
        inv.put("studentInRoom", "0");
        done.run(UserService.ok("面试结束"));
    }

    @Override
    public void getNormalcyJobList(RpcController c, CloudNormalcyApp.NormalcyJobListReq r, RpcCallback<CloudNormalcyApp.NormalcyJobListRes> done) {
        List<Map<String, String>> page = Store.page(b.db.table("job"), r.getPage(), r.getPageSize());
        CloudNormalcyApp.NormalcyJobListRes.Builder res = CloudNormalcyApp.NormalcyJobListRes.newBuilder().setTotal(page.size());
        for (Map<String, String> j : page) res.addJobInfos(fill(CloudNormalcyApp.NormalcyJobInfo.newBuilder(), j));
        done.run(res.build());
    }

    @Override
    public void keepToken(RpcController c, CloudNormalcyApp.keepTokenReq r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        done.run(UserService.ok("token有效"));
    }

    /** The interviewed row: a fair's application (its applyId as interviewId) or an interview. */
    private Map<String, String> interviewed(CloudNormalcyApp.EvaluateType type, int interviewId) {
        return type == CloudNormalcyApp.EvaluateType.ZPH ? b.db.get("apply", "applyId", interviewId, "面试不存在")
                : b.db.get("interview", "interviewId", interviewId, "面试不存在");
    }

    @Override
    public void getEvaluateInfo(RpcController c, CloudNormalcyApp.EvaluateInfoReq r, RpcCallback<CloudNormalcyApp.EvaluateInfo> done) {
        Map<String, String> row = interviewed(r.getEvaluateType(), r.getInterviewId());
        Map<String, String> st = b.db.find("student", "studentId", row.get("studentId"));
        done.run(fill(CloudNormalcyApp.EvaluateInfo.newBuilder(), st, row,
                map("studentHead", st.get("headImage"), "studentName", st.get("student"))).build());
    }

    /** Keeps the three scores (each 1 or more) on the interviewed row. */
    @Override
    public void evaluateStudent(RpcController c, CloudNormalcyApp.EvaluateReq r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        Map<String, String> row = interviewed(r.getEvaluateType(), r.getInterviewId());
        if (r.getScoreStation() < 1 || r.getScoreExpression() < 1 || r.getScoreAttitude() < 1) {
            throw new Backend.Fail("9999", "有评价项未选择");
        }
        row.put("scoreStation", String.valueOf(r.getScoreStation()));
        row.put("scoreExpression", String.valueOf(r.getScoreExpression()));
        row.put("scoreAttitude", String.valueOf(r.getScoreAttitude()));
        done.run(UserService.ok("评价成功"));
    }
}
