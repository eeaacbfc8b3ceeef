/*
 * Waiting screen for an online interview invitation. On creation it reads the invitation id and
 * resume URL, subscribes to interview push events and asks the server to enter the room. Two
 * signals are needed before the interview opens: the enter reply and the student being present,
 * which comes from the reply state or a later push. openMianshi runs after each signal and starts
 * the interview screen once both are set. Leaving without opening the interview unsubscribes and
 * sends a leave-room request.
 */
package com.brivenia.company.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenia.common.net.CloudNormalcyAppService;
import com.brivenia.common.net.CloudNormalcyPushServiceImpl;
import com.brivenia.common.net.CloudNormalcyPushServiceListener;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.net.bean.BeanInvitationMianshi;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;

import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;
import info.sep.modules.app.normalcy.rpc.CloudNormalcyPushApp;

/**
 * 网聘面试等候：进入面试间，等学生进入后打开面试页；不进入面试而离开时退出面试间
 */
public class MianshiWaitActivity extends BaseActivity {
    /**
     * Collects the invitation id, resume URL, app id and channel id, then goes to the interview
     * screen as one extra.
     */
    private BeanInvitationMianshi mBean = new BeanInvitationMianshi();
    private TextView mTxtWait;
    /** 进入面试间的应答已到 */
    private boolean mEntered = false;
    /** 学生已在面试间 */
    private boolean mStudentIn = false;
    /**
     * Set once the interview screen is launched, which blocks a second launch and stops onDestroy
     * from leaving the room.
     */
    private boolean mInterview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mianshi_wait);
        // The launching intent must carry extras with "InvitationId" and "ResumeUrl", because
        // getExtras is read without a null check.
        mBean.invitationId = getIntent().getExtras().getInt("InvitationId");
        mBean.resumeUrl = getIntent().getExtras().getString("ResumeUrl");

        LinearLayout btnBack = (LinearLayout) findViewById(R.id.layout_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(getString(R.string.title_mianshi_wait));
        mTxtWait = (TextView) findViewById(R.id.txt_wait);

        // Subscribing before the enter request means a student-joined push that arrives before the
        // reply is still recorded in mStudentIn.
        CloudNormalcyPushServiceImpl.addListener(listener);
        CloudNormalcyAppService.getInstance().enterNormalcyRoom(this, MyApplication.getmToken(), mBean.invitationId, new SocketCallBack<CloudNormalcyApp.NormalcyEnterRoomRes>() {
            @Override
            public void callBack(CloudNormalcyApp.NormalcyEnterRoomRes result) {
                mBean.appId = result.getAppId();
                mBean.channelId = result.getChannelId();
                mEntered = true;
                // The OR keeps a true value set earlier by a push; a reply state of 1 means the
                // student is already inside.
                mStudentIn = mStudentIn || result.getState() == 1;
                openMianshi();
            }

            @Override
            public void callBackError(String msg) {
                // A failed enter request stays on this screen and shows the message in place of
                // the waiting text.
                mTxtWait.setText(msg);
            }

            @Override
            public void callSystem(String msg) {
                mTxtWait.setText(msg);
            }
        });
    }

    private CloudNormalcyPushServiceListener listener = new CloudNormalcyPushServiceListener() {
        @Override
        public void normalcyStateChange(final CloudNormalcyPushApp.NormalcyAppChangeStateReq request) {
            // Flags and the activity switch are changed on the main thread, where openMianshi is
            // also called from the enter reply.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 1 学生已进入面试间
                    if (request.getInvitationId() == mBean.invitationId && request.getState() == 1) {
                        mStudentIn = true;
                        openMianshi();
                    }
                }
            });
        }
    };

    private void openMianshi() {
        // If the reply arrived but no push yet, the check fails; when the push then sets
        // mStudentIn, the same check passes and mInterview stops any repeat.
        if (mEntered && mStudentIn && !mInterview) {
            mInterview = true;
            // This screen closes before the interview starts, which triggers onDestroy with
            // mInterview already true.
            finish();
            Intent intent = new Intent(this, MianshiActivity.class);
            intent.putExtra("BeanInvitationMianshi", mBean);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CloudNormalcyPushServiceImpl.removeListener(listener);
        // Only a visit that never opened the interview gives up the room, because the interview
        // screen keeps using it.
        if (!mInterview) {
            CloudNormalcyAppService.getInstance().leaveNormalcyRoom(this, MyApplication.getmToken(), mBean.invitationId, null);
        }
    }
}
