/*
 * Stands in for the real backend (which can't be had here): CloudUserAppService of the replacement
 * server (login, logout, personal centre, tokenAuth, the job fair application boxes, version).
 */
package backend;

import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.user.rpc.CloudUserApp;

import java.util.List;
import java.util.Map;

import static backend.Store.fill;
import static backend.Store.map;
import static backend.Store.num;

class UserService extends CloudUserApp.CloudUserAppService {
    private final Backend b;

    UserService(Backend b) {
        this.b = b;
    }

    static RpcCommonMsg.CommonResult ok(String message) {
        return RpcCommonMsg.CommonResult.newBuilder().setStatus(0).setMessage(message).build();
    }

    @Override
    public void accountLogin(RpcController c, CloudUserApp.AccountLoginInfo r, RpcCallback<CloudUserApp.TokenAndImgPre> done) {
        String token = b.login(r.getAccount(), r.getPassword(), r.getDeviceToken());
        done.run(fill(CloudUserApp.TokenAndImgPre.newBuilder(), b.company()).setToken(token).build());
    }

    @Override
    public void getPersonalCenterInfo(RpcController c, RpcCommonMsg.CommonToken r, RpcCallback<CloudUserApp.PersonalCenter> done) {
        done.run(fill(CloudUserApp.PersonalCenter.newBuilder(), b.company()).build());
    }

    @Override
    public void logout(RpcController c, RpcCommonMsg.CommonToken r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        b.logout(r.getToken());
        done.run(ok("退出登录成功"));
    }

    @Override
    public void tokenAuth(RpcController c, CloudUserApp.TokenAuthReq r, RpcCallback<RpcCommonMsg.CommonResult> done) {
        if (b.caller != null) b.tie(b.caller, r.getToken());
        done.run(ok("认证成功"));
    }

    /** The online job fairs the company took part in (checkState 1). */
    @Override
    public void getZphTextList(RpcController c, CloudUserApp.ZphTextListReqInfo r, RpcCallback<CloudUserApp.ZphTextListResInfo> done) {
        done.run(zphText(0, r));
    }

    @Override
    public void getOfflineZphTextList(RpcController c, CloudUserApp.ZphTextListReqInfo r, RpcCallback<CloudUserApp.ZphTextListResInfo> done) {
        done.run(zphText(1, r));
    }

    private CloudUserApp.ZphTextListResInfo zphText(int offline, CloudUserApp.ZphTextListReqInfo r) {
        List<Map<String, String>> page = Store.page(b.db.where("zph", z -> num(z, "checkState") == 1 && num(z, "offline") == offline),
                r.getPage(), r.getPageSize());
        CloudUserApp.ZphTextListResInfo.Builder res = CloudUserApp.ZphTextListResInfo.newBuilder().setTotal(page.size());
        for (Map<String, String> z : page) res.addZphTextRes(fill(CloudUserApp.ZphTextRes.newBuilder(), z));
        return res.build();
    }

    /** Applications to a fair, by state (1 interviewed, 0 not yet) and signState (-1 any). */
    @Override
    public void getApplyBox(RpcController c, CloudUserApp.ApplyReqInfo r, RpcCallback<CloudUserApp.ApplyListResInfo> done) {
        done.run(applies(b.db.where("apply", a -> num(a, "zhaopinhuiId") == r.getZhaopinhuiId() && num(a, "state") == r.getState()
                && (r.getSignState() == -1 || num(a, "signState") == r.getSignState())), r.getPage(), r.getPageSize()));
    }

    @Override
    public void getOfflineApplyBox(RpcController c, CloudUserApp.OfflineApplyReqInfo r, RpcCallback<CloudUserApp.ApplyListResInfo> done) {
        done.run(applies(b.db.where("apply", a -> num(a, "zhaopinhuiId") == r.getZhaopinhuiId()), r.getPage(), r.getPageSize()));
    }

    private CloudUserApp.ApplyListResInfo applies(List<Map<String, String>> all, int page, int pageSize) {
        List<Map<String, String>> rows = Store.page(all, page, pageSize);
        CloudUserApp.ApplyListResInfo.Builder res = CloudUserApp.ApplyListResInfo.newBuilder().setTotal(rows.size());
        for (Map<String, String> a : rows) {
            Map<String, String> sign = b.db.find("signState", "signState", a.get("signState"));
            res.addApplyInfos(fill(CloudUserApp.ApplyInfo.newBuilder(), b.db.find("student", "studentId", a.get("studentId")),
                    a, sign == null ? map() : sign));
        }
        return res.build();
    }

    @Override
    public void getAppVersion(RpcController c, CloudUserApp.VersionReqInfo r, RpcCallback<CloudUserApp.VersionInfo> done) {
        done.run(fill(CloudUserApp.VersionInfo.newBuilder(), b.db.get("version", "type", r.getType(), "没有此类版本")).build());
    }
}
