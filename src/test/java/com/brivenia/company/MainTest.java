/*
 * Covers the main screen after login: its tabs, the update offer, the Me tab's company info,
 * feedback, version check and logout. It also covers a second login elsewhere, notification
 * clicks, token expiry with automatic re-login, WebSocket reconnection, and the timing out of
 * stale RPC calls. login builds MainActivity with next. meTab builds the Me tab's activity from
 * the tab spec's intent. updateDialog waits for the update dialog to be shown. Some tests act on
 * the shared static backend directly, through online, login, stop and start.
 */
package com.brivenia.company;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.brivenia.common.util.CryptUtil;
import com.brivenia.common.util.Tools;
import com.brivenia.company.activity.LoginActivity;
import com.brivenia.company.activity.MainActivity;
import com.brivenia.company.activity.home.QueueActivity;
import com.brivenia.company.activity.me.TabMeActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import info.sep.common.netty.client.WebSocketClient;
import info.sep.common.netty.rpc.PreRpcController;
import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.common.netty.rpc.RpcObser;
import info.sep.common.netty.rpc.RpcObservable;
import info.sep.common.netty.rpc.RpcSingleton;
import info.sep.common.netty.rpc.UnBlockingRpcCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Main tabs, the Me tab, pushes and notifications, and the connection upkeep. */
public class MainTest extends AppTestCase {
    /**
     * The company name the backend returns. Seeing it shows that the Me tab has loaded.
     */
    private static final String COMPANY = "布瑞维尼亚科技有限公司";

    @Test
    public void tabsSwitchAndUpdateIsOffered() {
        MainActivity main = login();
        meTab(main);
        assertEquals("me", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
        // The Me tab's label takes the btn_text_focus color once that tab is selected.
        assertEquals(main.getResources().getColor(R.color.btn_text_focus),
                ((TextView) main.findViewById(R.id.id_tab_me_txt)).getCurrentTextColor());
        main.findViewById(R.id.id_tab_home).performClick();
        assertEquals("home", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
        // The update dialog that opened at start offers version 1.1.
        assertEquals("1.1", text(updateDialog(0).getWindow().getDecorView(), R.id.dialog_message1));
        // closed, it stops its keep-token timer
        long timers = timerThreads();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // The Timer- thread count is taken while the first MainActivity is still alive. A second
        // one is then built and destroyed, and the wait passes once the count falls back to that
        // value.
        waitFor(() -> timerThreads() == timers);
    }

    private static long timerThreads() {
        // java.util.Timer names its threads starting with Timer- by default, so this counts the
        // live timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void meShowsCompanyTakesFeedbackChecksVersionAndLogsOut() {
        MainActivity main = login();
        Activity me = meTab(main);
        waitFor(() -> text(me.getWindow().getDecorView(), R.id.txt_company_name).equals(COMPANY));
        me.findViewById(R.id.btn_feedback).performClick();
        // Feedback with an empty text is refused at once with a toast, so there is nothing to wait
        // for.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(me, R.id.edit_feedback, "面试很顺利");
        me.findViewById(R.id.btn_feedback).performClick();
        // Waits for the toast the app shows once the feedback round trip has finished.
        waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // the update offered at start is postponed; the version button still shows it
        updateDialog(0).findViewById(R.id.btn_cancel).performClick();
        // The number of dialogs shown so far, so updateDialog waits for a newer dialog rather than
        // returning the earlier one.
        int shown = ShadowDialog.getShownDialogs().size();
        me.findViewById(R.id.btn_version).performClick();
        assertEquals("1.1", text(updateDialog(shown).getWindow().getDecorView(), R.id.dialog_message1));
        me.findViewById(R.id.btn_logout).performClick();
        next(LoginActivity.class);
        // Logout leaves the token as an empty string.
        assertEquals("", MyApplication.getmToken());
    }

    @Test
    public void secondLoginElsewhereSendsBackToLogin() {
        // The online count is read before login, so a larger count later shows that this login is
        // registered with the backend.
        int tied = backend.online();
        login();
        waitFor(() -> backend.online() > tied);
        // Logs the same account in from another device id, using the MD5 of the password. The app
        // then returns to login, shows 账号在其他设备登录 and clears the saved account.
        backend.login(ACCOUNT, CryptUtil.MD5(PASSWORD), "another-phone");
        next(LoginActivity.class);
        assertEquals("账号在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", Tools.getPreferences(RuntimeEnvironment.getApplication(), "config_account"));
    }

    @Test
    public void notificationClickOpensQueueOrResumeTab() {
        login();
        UMessage msg = new UMessage();
        // Message 0 with fair id 1 opens MainActivity and then QueueActivity. Message 1 opens
        // MainActivity on the discuss tab.
        msg.extra.put("message", "0");
        msg.extra.put("zhaopinhuiId", "1");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickNotification(msg);
        next(MainActivity.class);
        // getLongExtra returns its default, 0, when the extra is missing or is not a long, so
        // getting 1L shows the fair id was passed as a long.
        assertEquals(1L, started(QueueActivity.class).getLongExtra("zhaopinhuiId", 0));
        msg.extra.put("message", "1");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickNotification(msg);
        TabHost tabs = next(MainActivity.class).findViewById(R.id.tabhost);
        waitFor(() -> "discuss".equals(tabs.getCurrentTabTag()));
    }

    @Test
    public void expiredTokenLogsInAgainAndRepeatsCall() {
        MainActivity main = login();
        // every expiry logs in again, not only the first few of the process
        for (int i = 0; i < 10; i++) {
            MyApplication.setToken("expired");
            Tools.savePreferences(main, "config_name", "");
            Activity me = meTab(main);
            waitFor(() -> text(me.getWindow().getDecorView(), R.id.txt_company_name).equals(COMPANY));
            // After each round the token is new: it is non-empty and no longer expired.
            assertFalse(MyApplication.getmToken().isEmpty());
            assertNotEquals("expired", MyApplication.getmToken());
        }
        // a refused re-login answers the call with its error
        Tools.savePreferences(main, "config_password", CryptUtil.MD5("wrong-pass"));
        MyApplication.setToken("expired");
        meTab(main);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webSocketReconnectsAndAuthenticatesAgain() throws Exception {
        login();
        WebSocketClient client = RpcSingleton.msg.getWebSocketClient();
        // Waits until the app's own observer is registered on the client.
        waitFor(() -> client.countObservers() > 0);
        // added after the app's observer, so told before it: the count is taken before it authenticates
        List<Integer> states = new CopyOnWriteArrayList<>();
        int[] tiedAtHandshake = {-1};
        // Records each notified state together with the backend's online count at that moment.
        Observer observer = (o, arg) -> {
            states.add((Integer) arg);
            tiedAtHandshake[0] = backend.online();
        };
        client.addObserver(observer);
        try {
            waitFor(() -> states.contains(1));
            client.close();
            // After close, the wait passes once a 0 is recorded and a 1 comes after the first 0.
            waitFor(() -> states.indexOf(0) >= 0 && states.lastIndexOf(1) > states.indexOf(0));
            // The online count rises above the value taken at the last notification, so the client
            // authenticated again after it.
            waitFor(() -> backend.online() > tiedAtHandshake[0]);
            // the server is down when it reconnects: it keeps trying until the server is back
            int tcpPort = backend.getTcpPort(), wsPort = backend.getWsPort();
            client.close();
            backend.stop();
            // 300 ticks give about 6 seconds of looper time, and at least 6 seconds of real time,
            // with the server down.
            for (int i = 0; i < 300; i++) tick();
            // Reassigns the shared static backend, so later tests use the restarted one.
            backend = Backend.start(tcpPort, wsPort);
            waitFor(() -> client.getWebSocketClientState() == WebSocketClient.WebSocketClientState.HandshakeComplete);
        } finally {
            // The observer is removed in finally, so it never stays on the shared client after
            // this test.
            client.deleteObserver(observer);
        }
    }

    @Test
    public void expiredNonBlockingCallsAreAllTimedOut() {
        RpcObservable observable = RpcSingleton.msg.getObservable();
        List<String> timedOut = new CopyOnWriteArrayList<>();
        for (String uuid : new String[]{"call-1", "call-2", "call-3"}) {
            PreRpcController controller = new PreRpcController();
            // Each callback's second argument adds its call's uuid to timedOut, which is what the
            // test counts.
            UnBlockingRpcCallback<RpcCommonMsg.CommonResult> callback = new UnBlockingRpcCallback<>(null, c -> timedOut.add(uuid));
            callback.setController(controller);
            RpcObser call = new RpcObser(uuid, RpcCommonMsg.CommonResult.getDefaultInstance(), controller, callback);
            // Each call is timestamped 3 × 60 × 1000 = 180000 ms in the past. cleanCache is
            // expected to time out all three before it returns, because the count is checked right
            // after it.
            call.setTime(System.currentTimeMillis() - 3 * 60 * 1000);
            observable.addObserver(call);
        }
        observable.cleanCache();
        assertEquals(3, timedOut.size());
    }

    private static MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_account, ACCOUNT);
        type(login, R.id.edit_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return next(MainActivity.class);
    }

    /** Taps the Me tab and starts what the tab host holds for it (Robolectric's TabHost starts none). */
    private static Activity meTab(MainActivity main) {
        main.findViewById(R.id.id_tab_me).performClick();
        // Gets the content intent of the current tab spec through Robolectric's shadows, and
        // checks that it targets TabMeActivity before building it.
        Intent intent = shadowOf(shadowOf((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(TabMeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TabMeActivity.class, intent).setup().get();
    }

    /** The update dialog shown after the first `shown` dialogs. */
    private static Dialog updateDialog(int shown) {
        // The update dialog is taken to be a newer dialog whose layout has dialog_message1, so
        // unrelated dialogs do not satisfy the wait.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message1) != null);
        return ShadowDialog.getLatestDialog();
    }
}
