/*
 * Queue screen for one job fair. getData reads the queue count, the paused or running state and
 * the first student's resume, then fills the views and caches the reply in mQueueInfoRes. It
 * reloads on every resume and, while the screen is in the foreground, on each enter-queue or
 * leave-queue push. Toggling the queue, rejecting the first student and opening an interview all
 * use the cached reply, and the first two reload once the server answers.
 */
package com.brivenia.company.activity.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenia.common.net.CloudPushAppServiceImpl;
import com.brivenia.common.net.CloudPushAppServiceListener;
import com.brivenia.common.net.CloudZphAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.util.DisplayImageOptions;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.zph.rpc.CloudPushApp;
import info.sep.modules.app.zph.rpc.CloudZphApp;

/**
 * 招聘会排队：队首学生和简历、排队人数、队列状态；暂停/恢复队列、拒绝队首学生、开始面试。
 * 显示期间监听进出队列的推送并重新读取队列。
 */
public class QueueActivity extends BaseActivity {
    /**
     * Missing from the intent, this becomes 0 and is sent as-is in every request.
     */
    private long mZhaopinhuiId;
    /**
     * Null until the first getData reply arrives; after that it holds the last reply shown on
     * screen.
     */
    private CloudZphApp.QueueInfoRes mQueueInfoRes;

    private TextView mTxtQueueCount;
    private TextView mTxtQueueState;
    private TextView mTxtStudent;
    private View mLayoutStudent;
    private WebView mWebView;
    private Button mBtnChangeState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        mZhaopinhuiId = getIntent().getLongExtra("zhaopinhuiId", 0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing in onResume and unsubscribing in onPause limits push reloads to the
        // foreground; the getData call also refreshes the screen when returning from an interview.
        CloudPushAppServiceImpl.addListener(listener);
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CloudPushAppServiceImpl.removeListener(listener);
    }

    private CloudPushAppServiceListener listener = new CloudPushAppServiceListener() {
        @Override
        public void enterQueueNotice(CloudPushApp.QueueReq request) {
            // Any queue change triggers a full reload; the request contents are not read.
            reload();
        }

        @Override
        public void leaveQueueNotice(CloudPushApp.QueueReq request) {
            reload();
        }

        private void reload() {
            // Push callbacks hop to the main thread before starting the request whose reply
            // updates views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            });
        }
    };

    private void initView() {
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.layout_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(getString(R.string.title_queue));

        mTxtQueueCount = (TextView) findViewById(R.id.txt_queue_count);
        mTxtQueueState = (TextView) findViewById(R.id.txt_queue_state);
        mTxtStudent = (TextView) findViewById(R.id.txt_student_info);
        mLayoutStudent = findViewById(R.id.layout_student);
        mWebView = (WebView) findViewById(R.id.webview);
        // The resume page is loaded into this WebView with JavaScript enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mBtnChangeState = (Button) findViewById(R.id.btn_change_state);

        mBtnChangeState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored before the first reply and for rapid repeats.
                if (mQueueInfoRes != null && !NoDoubleClickUtils.isDoubleClick()) {
                    // The requested state flips the current one: paused state 1 asks for 0 to
                    // resume queuing, and 0 asks for 1 to pause.
                    changeState(mQueueInfoRes.getQueueState() == 1 ? 0 : 1);
                }
            }
        });
        findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReject();
            }
        });
        findViewById(R.id.btn_interview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    Intent intent = new Intent(QueueActivity.this, MianshiActivity.class);
                    // The interview screen receives the whole cached reply, including the first
                    // student's resume info.
                    intent.putExtra("QueueInfoRes", mQueueInfoRes);
                    startActivity(intent);
                }
            }
        });
    }

    private void getData() {
        CloudZphAppService.getInstance().getQueueInfo(this, MyApplication.getmToken(), mZhaopinhuiId, new SocketCallBack<CloudZphApp.QueueInfoRes>() {
            @Override
            public void callBack(CloudZphApp.QueueInfoRes result) {
                // Caching the reply gives the buttons and the reject dialog the same data that is
                // on screen.
                mQueueInfoRes = result;
                mTxtQueueCount.setText("排队人数：" + result.getQueueCount());
                // 0 排队中，1 已暂停
                mTxtQueueState.setText(result.getQueueState() == 1 ? "队列状态：已暂停" : "队列状态：排队中");
                mBtnChangeState.setText(result.getQueueState() == 1 ? "恢复排队" : "暂停排队");
                // With no student waiting, the resume area is hidden and a placeholder is shown
                // instead of student details.
                if (result.hasResumeInfo()) {
                    CloudZphApp.ResumeInfo info = result.getResumeInfo();
                    mLayoutStudent.setVisibility(View.VISIBLE);
                    mTxtStudent.setText(info.getStudentName() + " / " + info.getSchool() + "\n投递职位：" + info.getJobName());
                    // The WebView shows the first student's resume URL.
                    mWebView.loadUrl(info.getResumeUrl());
                } else {
                    mLayoutStudent.setVisibility(View.GONE);
                    mTxtStudent.setText("暂无学生排队");
                }
            }

            @Override
            public void callBackError(String msg) {
                Tools.showToast(QueueActivity.this, msg);
            }

            @Override
            public void callSystem(String msg) {
                Tools.showToast(QueueActivity.this, msg);
            }
        });
    }

    private void changeState(int queueState) {
        CloudZphAppService.getInstance().changeState(this, MyApplication.getmToken(), mZhaopinhuiId, queueState, new SocketCallBack<RpcCommonMsg.CommonResult>() {
            @Override
            public void callBack(RpcCommonMsg.CommonResult result) {
                // After a state change the screen rereads the queue instead of updating the label
                // locally, so text and button follow the server.
                getData();
            }

            @Override
            public void callBackError(String msg) {
                Tools.showToast(QueueActivity.this, msg);
            }

            @Override
            public void callSystem(String msg) {
                Tools.showToast(QueueActivity.this, msg);
            }
        });
    }

    /**
     * 与简历详情的“不合适”对话框相同的原因选择，拒绝队首学生
     */
    private void showReject() {
        // The reject dialog acts on the first student from the last reply, which can differ from
        // the live queue if a push has not reloaded yet.
        final CloudZphApp.ResumeInfo info = mQueueInfoRes.getResumeInfo();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_inappropriate, null);
        // The dialog uses the same layout for reason selection as the resume detail's unsuitable
        // dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        ((TextView) view.findViewById(R.id.txt_job_name)).setText("投递职位：" + info.getJobName());
        ((TextView) view.findViewById(R.id.txt_student_info)).setText(info.getStudentName() + "\n" + info.getSchool());
        ImageLoader.getInstance().displayImage(info.getHeadImage(), (ImageView) view.findViewById(R.id.img_student_icon),
                DisplayImageOptions.StudentDisplayImageOptions());
        final TextView txtError = (TextView) view.findViewById(R.id.txt_error);
        final EditText editRefuse = (EditText) view.findViewById(R.id.edit_refuse);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first reason is the default, which also covers no radio button being
                // checked.
                String description = "不合适职位要求";
                int checkedId = radioGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.radio2) {
                    description = "职位已经招满";
                } else if (checkedId == R.id.radio3) {
                    // The third option uses the typed text; left empty, it shows an error and
                    // keeps the dialog open.
                    description = editRefuse.getText().toString();
                    if (TextUtils.isEmpty(description)) {
                        txtError.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // The dialog closes before the request is sent, so a failure is reported only as a
                // toast.
                dialog.cancel();
                // Rejection needs both the student id and the queue id from the cached resume
                // info.
                CloudZphAppService.getInstance().rejectResume(QueueActivity.this, MyApplication.getmToken(), mZhaopinhuiId,
                        info.getStudentId(), info.getQueueId(), description, new SocketCallBack<RpcCommonMsg.CommonResult>() {
                            @Override
                            public void callBack(RpcCommonMsg.CommonResult result) {
                                Tools.showToast(QueueActivity.this, "提交成功");
                                // A successful rejection reloads the queue so the next student
                                // moves up.
                                getData();
                            }

                            @Override
                            public void callBackError(String msg) {
                                Tools.showToast(QueueActivity.this, msg);
                            }

                            @Override
                            public void callSystem(String msg) {
                                Tools.showToast(QueueActivity.this, msg);
                            }
                        });
            }
        });
        // Because it can't be cancelled, the dialog closes only through the cancel button or a
        // valid OK.
        dialog.setCancelable(false);
        dialog.show();
    }
}
