/*
 * Runs a company-side video interview with one candidate, with the candidate's resume in a web
 * view and a memo box beside the video. It starts from one of two intent extras. An invitation
 * bean starts the interview through the normalcy service and keeps the returned interview id,
 * while queue info reports the interview through the zph service; either one supplies the app id,
 * channel and resume URL. Once audio and camera permissions are held, the RTC engine is created,
 * local video is attached and the channel is joined. Engine callbacks attach, hide or clear the
 * remote view on the main thread. Ending the interview, by button or back key, sends the dialog's
 * choice and the memo to the service that matched the start; a successful reply closes the screen
 * and opens EvaluateActivity.
 */
package com.brivenia.company.activity.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivenia.common.net.CloudNormalcyAppService;
import com.brivenia.common.net.CloudNormalcyPushServiceImpl;
import com.brivenia.common.net.CloudNormalcyPushServiceListener;
import com.brivenia.common.net.CloudPushAppServiceImpl;
import com.brivenia.common.net.CloudPushAppServiceListener;
import com.brivenia.common.net.CloudZphAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.net.bean.BeanInvitationMianshi;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;
import info.sep.modules.app.normalcy.rpc.CloudNormalcyPushApp;
import info.sep.modules.app.zph.rpc.CloudPushApp;
import info.sep.modules.app.zph.rpc.CloudZphApp;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MianshiActivity extends BaseActivity {

    private static final String LOG_TAG = MianshiActivity.class.getSimpleName();

    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;

    private static final int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;

    /**
     * Stays null until both permissions are held and initAgoraEngineAndJoinChannel runs, and is
     * set back to null in onDestroy; leaveChannel guards against that null.
     */
    private RtcEngine mRtcEngine;

    private ViewGroup mPreview;
    private ViewGroup mSubscriberView;
    private TextView mTxtStudentState;
    private RelativeLayout layoutVideo;
    /**
     * Set only on the queue path and null on the invitation path; clickEndInterview uses that
     * nullness to pick which service ends the interview.
     */
    private CloudZphApp.QueueInfoRes mQueueInfoRes;
    private String mAppId = "";
    private String mChannelId = "";
    private String mResumeUrl = "";
    private EditText mEditMemorandum;

    /**
     * Only the start reply on the invitation path sets this. The normalcy end request and the
     * evaluation screen read it later.
     */
    private int interviewId = 0;
    private BeanInvitationMianshi mBeanInvitationMianshi;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_mianshi);

        // The invitation extra wins when present. Otherwise the queue info extra is read and
        // dereferenced, so one of the two is required.
        if (getIntent().getSerializableExtra("BeanInvitationMianshi") != null) {
            mBeanInvitationMianshi = (BeanInvitationMianshi) getIntent().getSerializableExtra("BeanInvitationMianshi");

            mAppId = mBeanInvitationMianshi.appId;
            mChannelId = mBeanInvitationMianshi.channelId;
            mResumeUrl = mBeanInvitationMianshi.resumeUrl;

            //普通网聘会开始面试请求
            CloudNormalcyPushServiceImpl.addListener(normalcyListener);

            // Only the success reply stores the interview id; error and system replies just show
            // their message and leave interviewId unchanged.
            CloudNormalcyAppService.getInstance().startNormalcyInterview(MianshiActivity.this, MyApplication.getmToken(), mBeanInvitationMianshi.invitationId, new SocketCallBack<CloudNormalcyApp.NormalcyStartInterviewRes>() {
                @Override
                public void callBack(CloudNormalcyApp.NormalcyStartInterviewRes result) {
                    interviewId = result.getInterviewId();
                }

                @Override
                public void callBackError(String msg) {
                    Tools.showToast(MianshiActivity.this, msg);
                }

                @Override
                public void callSystem(String msg) {
                    Tools.showToast(MianshiActivity.this, msg);
                }
            });
        } else {

            mQueueInfoRes = (CloudZphApp.QueueInfoRes) getIntent().getSerializableExtra("QueueInfoRes");

            mAppId = mQueueInfoRes.getAppId();
            mChannelId = mQueueInfoRes.getChannelId();
            mResumeUrl = mQueueInfoRes.getResumeInfo().getResumeUrl();

            // Only the listener for the current path is added here, but onDestroy removes both.
            CloudPushAppServiceImpl.addListener(listener);

            // The null callback means no reply to this report is handled on this screen.
            CloudZphAppService.getInstance().interview(MianshiActivity.this, MyApplication.getmToken(),
                    mQueueInfoRes.getZhaopinhuiId(), mQueueInfoRes.getResumeInfo().getStudentId(),
                    mQueueInfoRes.getAppId(), mQueueInfoRes.getChannelId(), mQueueInfoRes.getResumeInfo().getApplyId(), null);

        }
        // initView must run before the engine starts, because setupLocalVideo skips attaching the
        // local view when mPreview is still null.
        initView();

        // Ask for permissions at runtime.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO) &&
                checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA)) {
            initAgoraEngineAndJoinChannel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before layout the width reads as 0, so the height is set after a one-second delay. For a
        // width of 960 the height becomes 960 * 360 / 480 = 720, giving a 4:3 box. Each resume
        // posts the resize again.
        layoutVideo.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = layoutVideo.getWidth();
                int height = width * 360 / 480;
                layoutVideo.getLayoutParams().height = height;
                layoutVideo.requestLayout();
            }
        }, 1000);
    }

    /**
     * A push saying the queue interview ended only updates the status text; the screen stays open
     * until the user ends it through the dialog.
     */
    private CloudPushAppServiceListener listener = new CloudPushAppServiceListener() {
        @Override
        public void endInterview(CloudPushApp.EndInterviewRequest req) {
            // Views may only be changed on the main thread, so the text update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTxtStudentState.setText("学生已经退出面试");
                }
            });
        }
    };

    /**
     * Same handling for the invitation path's end push: the status text changes and nothing else.
     */
    private CloudNormalcyPushServiceListener normalcyListener = new CloudNormalcyPushServiceListener() {
        @Override
        public void normalcyEndInterview(CloudNormalcyPushApp.NormalcyInterviewReq normalcyInterviewReq) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTxtStudentState.setText("学生已经退出面试");
                }
            });
        }
    };


    /**
     * Once the user grants the permission asked for, the next one is checked, and with both held
     * the engine starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request names a single permission, so grantResults[0] is its answer. A denial stops
        // the chain here and the engine is never started on this screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)
                && checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA)) {
            initAgoraEngineAndJoinChannel();
        }
    }

    /**
     * Returns true only if the permission is already held. Otherwise it asks for it and returns
     * false right away; onRequestPermissionsResult goes on with the user's answer.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }


    private void initView() {
        mPreview = (ViewGroup) findViewById(R.id.preview_view);
        mSubscriberView = (ViewGroup) findViewById(R.id.subscriber_view);
        mTxtStudentState = (TextView) findViewById(R.id.txt_student_state);
        layoutVideo = (RelativeLayout) findViewById(R.id.layout_video);
        // The end button and the back key both open the same end dialog.
        findViewById(R.id.btn_endInterview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEndInterview();
            }
        });

        final Button btnJianli = (Button) findViewById(R.id.btn_jianli);
        final Button btnMemorandum = (Button) findViewById(R.id.btn_memorandum);
        final View layout_jianli = findViewById(R.id.layout_jianli);
        final View layout_memorandum = findViewById(R.id.layout_memorandum);
        // The two tab buttons switch which panel is visible. Each click restyles both buttons so
        // that only one looks selected.
        btnJianli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnJianli.setBackgroundResource(R.drawable.btn_sign_select);
                btnJianli.setTextColor(getResources().getColor(R.color.blue_main));
                layout_jianli.setVisibility(View.VISIBLE);
                layout_memorandum.setVisibility(View.GONE);
                btnMemorandum.setBackgroundResource(R.color.white);
                btnMemorandum.setTextColor(getResources().getColor(R.color.text_normal));
            }
        });

        btnMemorandum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMemorandum.setBackgroundResource(R.drawable.btn_sign_select);
                btnMemorandum.setTextColor(getResources().getColor(R.color.blue_main));
                layout_memorandum.setVisibility(View.VISIBLE);
                layout_jianli.setVisibility(View.GONE);
                btnJianli.setBackgroundResource(R.color.white);
                btnJianli.setTextColor(getResources().getColor(R.color.text_normal));
            }
        });

        mEditMemorandum = (EditText) findViewById(R.id.edit_memorandum);
        // Filters run in array order: the emoji check can reject an insertion before the
        // 200-character cap applies.
        mEditMemorandum.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(200)});

        WebView mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Zoom and wide-viewport settings are applied only to URLs without "pdfjs"; JavaScript is
        // enabled for every URL.
        if (!mResumeUrl.contains("pdfjs")) {
            webSettings.setSupportZoom(true); //支持缩放
            webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件

            // 设定支持viewport
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
        mWebView.loadUrl(mResumeUrl);
    }

    /**
     * The order matters because each later step calls into the engine that initializeAgoraEngine
     * creates.
     */
    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine(mAppId);
        setupVideoProfile();
        setupLocalVideo();
        joinChannel("", mChannelId);
    }

    private void initializeAgoraEngine(String appId) {
        // mRtcEventHandler is a field initializer, so it is already set when onCreate reaches this
        // call.
        mRtcEngine = RtcEngine.create(this, appId, mRtcEventHandler);
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
    }


    private void setupVideoProfile() {
        mRtcEngine.enableVideo();


        mRtcEngine.setVideoProfile(32, false);
    }

    private void setupLocalVideo() {
        SurfaceView surface = RtcEngine.CreateRendererView(this);
        // Places this surface above the remote SurfaceView so the local preview is drawn on top.
        surface.setZOrderMediaOverlay(true);

        if (mPreview != null) {
            mPreview.removeAllViews();
            mPreview.addView(surface);
            mRtcEngine.setupLocalVideo(new VideoCanvas(surface, 2, 0));
        }
    }

    private void joinChannel(String token, String channelName) {
        mRtcEngine.joinChannel(token, channelName, "Extra Optional Data", 0); // if you do not specify the uid, we will generate the uid for you
    }


    /**
     * Clearing the container first keeps only one remote view, so a second remote user replaces
     * the first. The uid tag lets onRemoteUserVideoMuted check that a mute event belongs to the
     * shown view.
     */
    private void setupRemoteVideo(int uid) {
        if (mSubscriberView != null) {
            mSubscriberView.removeAllViews();
            SurfaceView surface = RtcEngine.CreateRendererView(this);
            mSubscriberView.addView(surface);
            mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, 2, uid));
            surface.setTag(uid);

            // This runs each time a remote user's first frame is decoded, not once per session.
            mRtcEngine.startPreview();
        }
    }

    private void leaveChannel() {
        if (mRtcEngine != null) mRtcEngine.leaveChannel();
    }


    private void onRemoteUserLeft() {
        // Any remote user going offline clears the view, whatever its uid.
        mSubscriberView.removeAllViews();
        mTxtStudentState.setText("学生已经退出面试");
    }

    private void onRemoteUserVideoMuted(int uid, boolean muted) {
        SurfaceView surfaceView = (SurfaceView) mSubscriberView.getChildAt(0);
        // no remote view yet when the remote side mutes before its first frame
        if (surfaceView == null) {
            return;
        }

        Object tag = surfaceView.getTag();
        // The cast unboxes the tag, so this compares int values, not references.
        if (tag != null && (Integer) tag == uid) {
            surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Each engine callback hops to the main thread before touching views.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft();
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserVideoMuted(uid, muted);
                }
            });
        }
    };


    /**
     * Safe to call from any thread, since the toast is always shown from a posted runnable.
     */
    private final void showLongToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MianshiActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * If the pattern finds a match anywhere in the inserted text, the whole insertion is dropped.
     * Pasting "ok" followed by one matching symbol inserts nothing.
     */
    private InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            // Returning null keeps the inserted text as typed.
            return null;
        }
    };


    /**
     * The default of 1 matches radio1; each opening of the dialog starts from it again, as its
     * fresh layout does.
     */
    private long mSignState = 1;

    private void clickEndInterview() {
        mSignState = 1;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_end_interview, null);
        builder.setView(view);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        // Maps radio1 to 1, radio2 to 0, radio3 to 2 and radio4 to 3. Any other id leaves the
        // previous value.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        mSignState = 1;
                        break;

                    case R.id.radio2:
                        mSignState = 0;
                        break;

                    case R.id.radio3:
                        mSignState = 2;
                        break;

                    case R.id.radio4:
                        mSignState = 3;
                        break;

                    default:
                        break;
                }
            }
        });

        // The buttons below are wired to this dialog after it is created, so they can close it.
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click the helper reports as repeated is ignored, so one confirm sends only one
                // end request.
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return;
                }
                // The dialog closes before the request is sent. On an error reply the screen stays
                // open and the user can reopen the dialog.
                dialog.cancel();

                // The memo is read when the user confirms, so edits made up to that moment are
                // sent.
                String memorandum = mEditMemorandum.getText().toString();

                if (mQueueInfoRes != null) {
                    long studentId = mQueueInfoRes.getResumeInfo().getStudentId();
                    long queueId = mQueueInfoRes.getResumeInfo().getQueueId();

                    // The queue path sends the sign state as a long inside the apply-job info,
                    // together with the memo and the apply id.
                    CloudZphApp.ApplyJobInfo.Builder applyJobInfo = CloudZphApp.ApplyJobInfo.newBuilder();
                    applyJobInfo.setSignState(mSignState);
                    applyJobInfo.setMemorandum(memorandum);
                    applyJobInfo.setApplyId(mQueueInfoRes.getResumeInfo().getApplyId());

                    // On success the screen finishes and the evaluation opens with the apply id
                    // and the fair id narrowed to int.
                    CloudZphAppService.getInstance().endInterview(MianshiActivity.this, MyApplication.getmToken(), mQueueInfoRes.getZhaopinhuiId(), studentId, queueId, applyJobInfo.build(), new SocketCallBack<RpcCommonMsg.CommonResult>() {
                        @Override
                        public void callBack(RpcCommonMsg.CommonResult commonResult) {
                            finish();
                            //0-校园招聘，1=网聘会
                            EvaluateActivity.openActivity(MianshiActivity.this, CloudNormalcyApp.EvaluateType.ZPH_VALUE, (int)mQueueInfoRes.getResumeInfo().getApplyId(), (int) mQueueInfoRes.getZhaopinhuiId());

                        }

                        @Override
                        public void callBackError(String msg) {
                            Tools.showToast(MianshiActivity.this, msg);
                        }

                        @Override
                        public void callSystem(String msg) {
                            Tools.showToast(MianshiActivity.this, msg);

                        }
                    });
                } else {
                    // The invitation path sends the sign state narrowed to int, along with the
                    // interview id stored from the start reply.
                    CloudNormalcyAppService.getInstance().endNormalcyInterview(MianshiActivity.this, MyApplication.getmToken(), mBeanInvitationMianshi.invitationId, memorandum, (int) mSignState,
                            interviewId, new SocketCallBack<RpcCommonMsg.CommonResult>() {
                                @Override
                                public void callBack(RpcCommonMsg.CommonResult commonResult) {
                                    finish();
                                    // The first argument selects the online fair evaluation.
                                    // It is given interviewId, which may still be 0 if the start
                                    // reply never came.
                                    EvaluateActivity.openActivity(MianshiActivity.this, CloudNormalcyApp.EvaluateType.NORMALCY_VALUE, interviewId, 0);
                                }

                                @Override
                                public void callBackError(String msg) {
                                    Tools.showToast(MianshiActivity.this, msg);
                                }

                                @Override
                                public void callSystem(String msg) {
                                    Tools.showToast(MianshiActivity.this, msg);
                                }
                            });
                }
            }
        });

        // Back presses and outside touches cannot dismiss the dialog, so only its cancel and OK
        // buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back here means the activity never closes directly; leaving always goes
        // through the end dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            clickEndInterview();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The channel is left before the static engine is destroyed, and the field is then
        // cleared.
        leaveChannel();
        RtcEngine.destroy();
        mRtcEngine = null;

        // Both push listeners are removed whichever path was used, so neither can update this
        // screen's views after destruction.
        CloudPushAppServiceImpl.removeListener(listener);
        CloudNormalcyPushServiceImpl.removeListener(normalcyListener);
    }
}
