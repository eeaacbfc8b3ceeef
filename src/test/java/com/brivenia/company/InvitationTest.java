/*
 * Drives the invitation, interview room, resume box and resume detail screens under Robolectric
 * against the test backend. Each test logs in through the login screen, builds the screen it
 * needs, then follows the activities the app asks to start by way of next and started. The list
 * helpers work together: rows finds the pull-to-refresh list, names reads each row's name text,
 * and row and choose turn a name back into an adapter position. tap and choose call
 * NoDoubleClickUtils.initLastClickTime before clicking, so each tap starts from a fresh click
 * time.
 */
package com.brivenia.company;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenia.common.net.bean.BeanInvitationMianshi;
import com.brivenia.company.activity.LoginActivity;
import com.brivenia.company.activity.MainActivity;
import com.brivenia.company.activity.home.EvaluateActivity;
import com.brivenia.company.activity.home.InvitationResumeDetailActivity;
import com.brivenia.company.activity.home.MianshiActivity;
import com.brivenia.company.activity.home.MianshiWaitActivity;
import com.brivenia.company.activity.home.TabHomeActivity;
import com.brivenia.company.activity.resume.ResumeChooseJobActivity;
import com.brivenia.company.activity.resume.ResumeChooseZhaopinhuiActivity;
import com.brivenia.company.activity.resume.ResumeDetailActivity;
import com.brivenia.company.activity.resume.ResumeDetailZhaopinhuiActivity;
import com.brivenia.company.activity.resume.TabResumeActivity;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 9 (and 6 from an invitation): the day's invitations and their interview room, the resume box, resume details. */
public class InvitationTest extends AppTestCase {

    @Test
    public void studentEnteringTheRoomOpensTheInterview() {
        // Opens the day view of the invitations, picks the student 李娜 from tomorrow's list, and
        // follows the detail screen into the waiting room. It then has the backend push the
        // student into room 7, so the interview screen opens. The test then covers the student
        // leaving and the company's evaluation.
        login();
        TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
        home.findViewById(R.id.radio1).performClick();
        // After radio1 is clicked, the view of the second fragment held by the fragment manager is
        // taken as the day list.
        View day = home.getSupportFragmentManager().getFragments().get(1).getView();
        ((ViewGroup) day.findViewById(R.id.btnLayout)).getChildAt(6).performClick(); // tomorrow
        // Seeing 刘洋 shows that the day's list has arrived, so the row looked up next exists.
        waitFor(() -> names(day).contains("刘洋"));
        choose(day, "李娜");
        InvitationResumeDetailActivity detail = next(InvitationResumeDetailActivity.class);
        // The detail screen's web view has loaded the page for resume 2.
        assertTrue(url(detail).endsWith("/resume/2.html"));
        detail.findViewById(R.id.btn_enter_interview).performClick();
        next(MianshiWaitActivity.class);
        // a later round trip on the same connection: the room's answer came first, the student is not in
        PullToRefreshListView list = day.findViewById(R.id.listview);
        list.pullDownToRefresh();
        // The header row reads 下拉刷新 again once the refresh round trip has finished. Only after
        // that does the test check that no activity was started.
        waitFor(() -> "下拉刷新".equals(((TextView) row(day, 0)).getText().toString()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Ties the WebSocket to this login, so the backend's push for room 7 reaches the app.
        connectPushes();
        backend.enterRoom(7);
        // Camera and microphone are granted before next builds the interview screen, so that
        // screen starts with both permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MianshiActivity mianshi = next(MianshiActivity.class);
        BeanInvitationMianshi bean = (BeanInvitationMianshi) mianshi.getIntent().getSerializableExtra("BeanInvitationMianshi");
        // The screen's extras carry the invitation id 7, and a channel id made from it,
        // invitation-7.
        assertEquals(7, bean.invitationId);
        assertEquals("invitation-7", bean.channelId);
        // job 6 on an invitation: the student leaves, the company ends it and evaluates the interview it started
        backend.endRoom(7);
        // Waits for the student-left text that follows the endRoom push before ending the
        // interview.
        waitFor(() -> "学生已经退出面试".equals(text(mianshi.getWindow().getDecorView(), R.id.txt_student_state)));
        tap(mianshi.findViewById(R.id.btn_endInterview));
        // Confirms the end through the ok button of the dialog that the end button opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        View evaluate = next(EvaluateActivity.class).getWindow().getDecorView();
        // The student name arrives asynchronously, so the test waits for it. The job name is then
        // read without waiting.
        waitFor(() -> "李娜".equals(text(evaluate, R.id.txt_student_name)));
        assertEquals("UI设计师", text(evaluate, R.id.txt_job_name));
    }

    @Test
    public void refusedInvitationCannotBeInterviewed() {
        login();
        Intent intent = new Intent().putExtra("InvitationId", 4).putExtra("ResumeUrl", "");
        MianshiWaitActivity wait = Robolectric.buildActivity(MianshiWaitActivity.class, intent).setup().get();
        waitFor(() -> "该邀约不能面试".equals(text(wait.getWindow().getDecorView(), R.id.txt_wait)));
    }

    @Test
    public void boxFiltersByStateAndJob() {
        View box = openBox();
        box.findViewById(R.id.btn_state_2).performClick();
        waitFor(() -> names(box).equals(Arrays.asList("王芳", "李娜")));
        tap(box.findViewById(R.id.layout_zhaopinhui_name));
        ResumeChooseJobActivity jobs = next(ResumeChooseJobActivity.class);
        View list = jobs.getWindow().getDecorView();
        waitFor(() -> names(list).equals(Arrays.asList("Java开发工程师", "产品经理", "UI设计师", "销售代表")));
        choose(list, "UI设计师");
        assertTrue(jobs.isFinishing());
        assertEquals("UI设计师", text(box, R.id.txt_job_name));
        waitFor(() -> names(box).equals(Arrays.asList("李娜")));
    }

    @Test
    public void pullingUpPastTheLastPageKeepsTheRows() {
        login();
        ActivityController<TabResumeActivity> screen = Robolectric.buildActivity(TabResumeActivity.class).setup();
        View box = screen.get().getWindow().getDecorView();
        box.findViewById(R.id.btn_state_2).performClick();
        // Waits for both state-2 rows before pulling up, so the pull asks for the page after them.
        waitFor(() -> names(box).size() == 2);
        ((PullToRefreshListView) box.findViewById(R.id.resume_listview)).pullUpToRefresh();
        // Pulling up past the last page gives the toast 没有更多了 and leaves the two rows as they
        // were.
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("王芳", "李娜"), names(box));
        // back on the box, it loads from the first page again, not the page it stopped at
        ShadowToast.reset();
        screen.pause().resume();
        // 50 ticks give 1 second of main-looper time, and at least 1 second of real time for the
        // network threads. No toast means the reload asked for the first page.
        for (int i = 0; i < 50; i++) tick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("王芳", "李娜"), names(box));
    }

    @Test
    public void fairResumesFollowTheChosenFair() {
        View box = openBox();
        box.findViewById(R.id.radio1).performClick();
        // One tick runs the work posted by the click before the wait starts polling.
        tick();
        waitFor(() -> "2025春季网络双选会".equals(text(box, R.id.txt_zhaopinhui_name)));
        tap(box.findViewById(R.id.layout_zhaopinhui_name));
        View fairs = next(ResumeChooseZhaopinhuiActivity.class).getWindow().getDecorView();
        waitFor(() -> names(fairs).equals(Arrays.asList("2025春季网络双选会", "互联网行业专场招聘会", "秋季校园招聘会")));
        choose(fairs, "秋季校园招聘会");
        waitFor(() -> names(box).equals(Arrays.asList("王芳", "刘洋", "陈静", "赵磊")));
        // row builds 赵磊's row view through the adapter, and tap clicks that view itself, not the
        // list item.
        tap(row(box, "赵磊"));
        ResumeDetailZhaopinhuiActivity detail = next(ResumeDetailZhaopinhuiActivity.class);
        assertTrue(url(detail).endsWith("/resume/6.html"));
        detail.findViewById(R.id.btn_memorandum).performClick();
        assertEquals("需二面", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
    }

    @Test
    public void offlineFairResumesHaveNoMemo() {
        View box = openBox();
        box.findViewById(R.id.radio2).performClick();
        tick();
        waitFor(() -> names(box).equals(Arrays.asList("李娜", "刘洋")));
        tap(box.findViewById(R.id.layout_zhaopinhui_name));
        View fairs = next(ResumeChooseZhaopinhuiActivity.class).getWindow().getDecorView();
        // The picker is only checked, not chosen from. The next tap is on a row in the box, which
        // is still showing the offline list.
        waitFor(() -> names(fairs).equals(Arrays.asList("线下宣讲会")));
        tap(row(box, "李娜"));
        ResumeDetailZhaopinhuiActivity detail = next(ResumeDetailZhaopinhuiActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_memorandum).getVisibility());
    }

    @Test
    public void invitationSentFromTheResumeShowsInTheBox() {
        View box = openBox();
        ResumeDetailActivity detail = openResume(box, "赵磊");
        assertTrue(url(detail).endsWith("/resume/6.html"));
        waitFor(() -> { // tapped until the invitation's details have come and the form opens
            detail.findViewById(R.id.btn_invitation).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The time field opens a dialog. Its positive button is then clicked on the latest dialog,
        // accepting the preset date and time.
        form.findViewById(R.id.edit_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work before the form's time field is read.
        tick();
        // The field holds a four-digit year, then a two-digit month, day, hour and minute, as
        // year-month-day hour:minute.
        assertTrue(text(form, R.id.edit_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(form.findViewById(R.id.btn_ok).isEnabled());
        form.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "邀约中".equals(text(detail.getWindow().getDecorView(), R.id.txt_state_text)));
        box.findViewById(R.id.btn_state_1).performClick();
        waitFor(() -> names(box).contains("赵磊"));
    }

    @Test
    public void rejectingNeedsAReasonThenMarksUnsuitable() {
        ResumeDetailActivity detail = openResume(openBox(), "张伟");
        detail.findViewById(R.id.btn_inappropriate).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With radio3 chosen and the refusal text still empty, ok shows txt_error. Only after
        // 专业不对口 is typed does the second ok submit, and the state becomes 不合适.
        form.findViewById(R.id.radio3).performClick();
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.txt_error).getVisibility());
        ((TextView) form.findViewById(R.id.edit_refuse)).setText("专业不对口");
        form.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "不合适".equals(text(detail.getWindow().getDecorView(), R.id.txt_state_text)));
    }

    private static void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_account, ACCOUNT);
        type(login, R.id.edit_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // started only checks that MainActivity was requested. It is never built here, so its own
        // start-up code does not run in these tests.
        started(MainActivity.class);
    }

    private static View openBox() {
        login();
        // Logs in first, then builds the resume box screen and returns its root view.
        return Robolectric.buildActivity(TabResumeActivity.class).setup().get().getWindow().getDecorView();
    }

    private static ResumeDetailActivity openResume(View box, String name) {
        // Waits until the name is listed, since the row lookup below needs it.
        waitFor(() -> names(box).contains(name));
        tap(row(box, name));
        return next(ResumeDetailActivity.class);
    }

    private static void tap(View view) {
        NoDoubleClickUtils.initLastClickTime();
        view.performClick();
    }

    /** The rows (after the header) of the resume list or the plain list under root. */
    private static ListView rows(View root) {
        View list = root.findViewById(R.id.resume_listview);
        // The resume box has resume_listview, while the day list and the pickers have listview, so
        // the same helpers serve all of them.
        return ((PullToRefreshListView) (list != null ? list : root.findViewById(R.id.listview))).getRefreshableView();
    }

    private static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        // Position 0 is the list's header, so reading starts at 1. With an adapter count of 3, the
        // names come from positions 1 and 2.
        for (int i = 1; i < rows(root).getAdapter().getCount(); i++) {
            names.add(text(row(root, i), R.id.item_txt_name));
        }
        return names;
    }

    private static View row(View root, int position) {
        // Builds a fresh row view for the position with no view to reuse, so its text matches the
        // adapter's current data.
        return rows(root).getAdapter().getView(position, null, rows(root));
    }

    private static View row(View root, String name) {
        // Adds 1 to map a name's index back to its adapter position. A name that is not listed
        // gives -1 + 1 = 0, which is the header row.
        return row(root, names(root).indexOf(name) + 1);
    }

    private static void choose(View root, String name) {
        int p = names(root).indexOf(name) + 1;
        NoDoubleClickUtils.initLastClickTime();
        // Clicks the item with the row built for that position, passing p as both the position and
        // the id.
        rows(root).performItemClick(row(root, p), p, p);
    }

    private static String url(Activity activity) {
        // The webview id names a container whose first child is the WebView. Robolectric's shadow
        // of that WebView records the last URL it loaded.
        return shadowOf((android.webkit.WebView) ((ViewGroup) activity.findViewById(R.id.webview)).getChildAt(0)).getLastLoadedUrl();
    }
}
