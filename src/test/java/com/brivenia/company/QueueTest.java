/*
 * Robolectric tests of the company's queue screen for job fair 1, with the backend's enterQueue,
 * leaveQueue and endInterview calls standing in for a student's app. setUp logs in, connects
 * pushes and empties the queue, remembering which of students 1 to 3 it took out; tearDown pauses
 * the screen, removes student 3 and re-enters those students in ascending id order. Each test taps
 * views and uses waitFor for what the screen shows once an answer or push arrives.
 */
package com.brivenia.company;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenia.common.net.CloudUserAppService;
import com.brivenia.common.net.SocketCallBack;

import com.brivenia.common.util.CryptUtil;
import com.brivenia.common.util.Tools;
import com.brivenia.company.activity.home.EvaluateActivity;
import com.brivenia.company.activity.home.MianshiActivity;
import com.brivenia.company.activity.home.QueueActivity;
import com.brivenia.company.util.NoDoubleClickUtils;

import info.sep.modules.app.user.rpc.CloudUserApp;

import io.techery.properratingbar.ProperRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5, 6 and 10 on fair 1, whose queue these tests empty first and fill again afterwards:
 * student 3 (already interviewed there, so no new application) joins it.
 */
public class QueueTest extends AppTestCase {
    /**
     * Students that setUp found queued and took out; tearDown enters each again.
     */
    private final List<Long> queued = new ArrayList<>();
    /**
     * Kept so tearDown can pause the screen; stays null in tests that never call openQueue.
     */
    private ActivityController<QueueActivity> queueScreen;

    @Before
    public void setUp() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // backend.login keeps one login per account, so any earlier token for ACCOUNT stops
        // working from here on.
        MyApplication.setToken(backend.login(ACCOUNT, CryptUtil.MD5(PASSWORD), Tools.getPreferences(app, "CONFIG_DEVICETOKEN")));
        connectPushes();
        for (long student = 1; student <= 3; student++) {
            if (leave(student)) queued.add(student);
        }
        // Granted up front so the interview screen need not ask; studentLeavingTheInterviewIsShown
        // denies them again to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // off screen, so its push listener no longer reloads
        if (queueScreen != null) queueScreen.pause();
        leave(3);
        for (long student : queued) backend.enterQueue(1, student);
    }

    /**
     * leaveQueue throws when the student is not in fair 1's queue; that case becomes false instead
     * of failing setUp or tearDown.
     */
    private static boolean leave(long student) {
        try {
            backend.leaveQueue(1, student);
            return true;
        } catch (RuntimeException notQueued) {
            return false;
        }
    }

    @Test
    public void joiningStudentIsRejectedThenInterviewedAndEvaluated() {
        QueueActivity queue = openQueue();
        assertEquals("暂无学生排队", shown(queue, R.id.txt_student_info));
        backend.enterQueue(1, 3);
        // The student appears only when the enter-queue push reaches the screen, hence a wait
        // rather than an assert.
        waitFor(() -> shown(queue, R.id.txt_student_info).startsWith("王芳 / 河海大学"));
        assertEquals("排队人数：1", shown(queue, R.id.txt_queue_count));
        // Rejecting asks for confirmation in a dialog; the toast is checked only after the head
        // student is gone.
        tap(queue.findViewById(R.id.btn_reject));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitFor(() -> shown(queue, R.id.txt_student_info).equals("暂无学生排队"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        backend.enterQueue(1, 3);
        waitFor(() -> shown(queue, R.id.txt_student_info).startsWith("王芳"));
        tap(queue.findViewById(R.id.btn_interview));
        MianshiActivity mianshi = next(MianshiActivity.class);
        type(mianshi, R.id.edit_memorandum, "作品集不错");
        // a choice dropped with the cancelled dialog is not sent from the next one, which shows the default
        tap(mianshi.findViewById(R.id.btn_endInterview));
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup)).check(R.id.radio2);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        tap(mianshi.findViewById(R.id.btn_endInterview));
        // Confirming now, with the default choice, moves on to the evaluation screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        EvaluateActivity evaluate = next(EvaluateActivity.class);
        waitFor(() -> shown(evaluate, R.id.txt_student_name).equals("王芳"));
        // Child 3 of each rating bar is its fourth star, so item 2 then reads 4 points.
        for (int id : new int[]{R.id.rating_score_1, R.id.rating_score_2, R.id.rating_score_3}) {
            ((ProperRatingBar) evaluate.findViewById(id)).getChildAt(3).performClick();
        }
        assertEquals("4分", shown(evaluate, R.id.txt_rating_value_2));
        tap(evaluate.findViewById(R.id.btn_evaluate));
        // dialogMessage is null while the latest dialog has no message view, so polling goes on
        // until the thanks dialog shows.
        waitFor(() -> "感谢您的用心评价！".equals(dialogMessage()));
        assertTrue(signed(1).contains("王芳"));
    }

    @Test
    public void pausedQueueHidesItsHeadStudent() {
        // Queued before the screen opens, so the student arrives with the first load rather than
        // by push.
        backend.enterQueue(1, 3);
        QueueActivity queue = openQueue();
        waitFor(() -> queue.findViewById(R.id.layout_student).getVisibility() == View.VISIBLE);
        tap(queue.findViewById(R.id.btn_change_state));
        // Pausing hides the head student and turns the button into resume; a second tap restores
        // both.
        waitFor(() -> shown(queue, R.id.txt_queue_state).equals("队列状态：已暂停"));
        assertEquals(View.GONE, queue.findViewById(R.id.layout_student).getVisibility());
        assertEquals("恢复排队", shown(queue, R.id.btn_change_state));
        tap(queue.findViewById(R.id.btn_change_state));
        waitFor(() -> queue.findViewById(R.id.layout_student).getVisibility() == View.VISIBLE);
        assertEquals("队列状态：排队中", shown(queue, R.id.txt_queue_state));
    }

    @Test
    public void studentLeavingTheInterviewIsShown() {
        backend.enterQueue(1, 3);
        QueueActivity queue = openQueue();
        waitFor(() -> shown(queue, R.id.txt_student_info).startsWith("王芳"));
        // Denied just before the interview opens, so the interview screen must request them and
        // the request can be answered below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        tap(queue.findViewById(R.id.btn_interview));
        MianshiActivity mianshi = next(MianshiActivity.class);
        // asked at the start, the user grants the camera and microphone: the video starts
        ShadowActivity.PermissionsRequest asked = shadowOf(mianshi).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A hand-made grant result starts the video, which adds one view to the preview.
        mianshi.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, ((ViewGroup) mianshi.findViewById(R.id.preview_view)).getChildCount());
        // the student ends it once the company's interview call has started it
        waitFor(() -> {
            try {
                // Throws until the backend marks the queue row as interviewing, so it is retried
                // until the start has gone through; it then pushes the end notice.
                backend.endInterview(1, 3);
                return true;
            } catch (RuntimeException notStarted) {
                return false;
            }
        });
        waitFor(() -> shown(mianshi, R.id.txt_student_state).equals("学生已经退出面试"));
    }

    @Test
    public void evaluationWithAnUnratedItemIsRefused() {
        Intent intent = new Intent().putExtra("evaluateType", 0).putExtra("interviewId", 3).putExtra("zhaopinhuiId", 1);
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
        waitFor(() -> shown(evaluate, R.id.txt_student_name).equals("王芳"));
        ((ProperRatingBar) evaluate.findViewById(R.id.rating_score_1)).getChildAt(4).performClick();
        ((ProperRatingBar) evaluate.findViewById(R.id.rating_score_3)).getChildAt(4).performClick();
        // Item 2 was left unrated, so submitting is refused with a toast.
        tap(evaluate.findViewById(R.id.btn_evaluate));
        assertEquals("有评价项未选择，请完成评价后重新提交", ShadowToast.getTextOfLatestToast());
    }

    private QueueActivity openQueue() {
        queueScreen = Robolectric.buildActivity(QueueActivity.class, new Intent().putExtra("zhaopinhuiId", 1L)).setup();
        QueueActivity queue = queueScreen.get();
        // The count text shows once the first load has answered, so callers start from a loaded
        // screen.
        waitFor(() -> shown(queue, R.id.txt_queue_count).startsWith("排队人数"));
        return queue;
    }

    private static String shown(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void tap(View view) {
        // Resetting the last click time before every click keeps back-to-back taps from being
        // taken as one double click.
        NoDoubleClickUtils.initLastClickTime();
        view.performClick();
    }

    /** The students in fair 1's resume box with this sign state, as the box asks for them. */
    private static List<String> signed(int signState) {
        // A concurrent list and a one-element flag let the callback fill results from whatever
        // thread it runs on; the error callbacks leave the flag unset.
        List<String> names = new CopyOnWriteArrayList<>();
        boolean[] answered = {false};
        CloudUserAppService.getInstance().getApplyBox(RuntimeEnvironment.getApplication(), MyApplication.getmToken(), 0, 10, signState, 1, 1,
                new SocketCallBack<CloudUserApp.ApplyListResInfo>() {
                    public void callBack(CloudUserApp.ApplyListResInfo result) {
                        for (CloudUserApp.ApplyInfo apply : result.getApplyInfosList()) names.add(apply.getStudent());
                        answered[0] = true;
                    }

                    public void callBackError(String error) {
                    }

                    public void callSystem(String info) {
                    }
                });
        waitFor(() -> answered[0]);
        return names;
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }
}
