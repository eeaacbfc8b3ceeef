/*
 * Shows one resume, passed in as a serialized NormalcyResume, in a WebView with its invitation
 * state, and lets the company send or edit an interview invitation or mark the applicant
 * unsuitable. onCreate reads the bean, builds the views and the state label, then asks the server
 * for the current invitation details, which arrive asynchronously into mNormalcyResumeInviteRes.
 * The invitation dialog is filled from that cached response and will not open while it is null, so
 * it relies on getData having succeeded. Both dialogs submit through CloudNormalcyAppService and,
 * on success, refetch the details and redraw the state label locally rather than reloading the
 * bean.
 */
package com.brivenia.company.activity.resume;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenia.common.net.CloudNormalcyAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.util.MyLog;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.util.DisplayImageOptions;
import com.brivenia.company.view.TimePickerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

public class ResumeDetailActivity extends BaseActivity {
    /**
     * Resume given by openActivity; its invitation id keys every server call, and its state is
     * read at creation and after each invitation submit but is never reassigned.
     */
    private CloudNormalcyApp.NormalcyResume mBean;
    private TextView txtState;
    /**
     * Row holding the invite and unsuitable buttons; initStateView hides it for every handled
     * state except the unprocessed one.
     */
    private View layoutBtn;
    /**
     * Reopens the invitation dialog for editing; initStateView makes it visible only in the
     * inviting and accepted states.
     */
    private Button btnEdit;
    /**
     * Confirm button of the most recently opened invitation dialog; textWatcher toggles it, so it
     * has to be assigned before the user can edit a watched field.
     */
    private Button btnOk;
    /**
     * The extras key written here must match the one onCreate reads back, and the bean travels by
     * Java serialization.
     */
    public static void openActivity(Context context, CloudNormalcyApp.NormalcyResume bean) {
        Intent intent = new Intent(context, ResumeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mBean",bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resume_detail);
        // Every later step dereferences mBean, so the screen depends on being started through
        // openActivity.
        mBean = (CloudNormalcyApp.NormalcyResume) getIntent().getExtras().getSerializable("mBean");
        // Views are built from the bean first; getData only fills the cache for the invitation
        // dialog, so a tap before its response arrives shows the failure toast.
        initView();

        getData();
    }

    private void initTitle() {
        LinearLayout btnBack =  findViewById(R.id.layout_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(getString(R.string.title_resume_detail));
    }
    private void initView(){
        initTitle();

        // JavaScript is enabled for every URL; pinch zoom, wide viewport and overview fitting are
        // applied only when the URL does not contain "pdfjs", which otherwise keeps the default
        // settings.
        WebView mWebView=findViewById(R.id.webview);
        WebSettings webSettings=mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if(!mBean.getResumeUrl().contains("pdfjs")){
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
        mWebView.loadUrl(mBean.getResumeUrl());


        txtState = findViewById(R.id.txt_state_text);
        layoutBtn = findViewById(R.id.layout_btn);
        btnEdit = findViewById(R.id.btn_edit);
        Button btnInvitation = findViewById(R.id.btn_invitation);
        Button btnInappropriate = findViewById(R.id.btn_inappropriate);

        // Invite and edit open the same dialog; it switches to its edit title when the cached
        // details already carry a time.
        btnInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInvitationDialog();
            }
        });
        btnInappropriate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInappropriate();
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInvitationDialog();
            }
        });
        // Uses the enum's numeric value so the switch in initStateView can match the generated
        // *_VALUE constants.
        initStateView(mBean.getState().getNumber());
    }

    /**
     * Maps a state number to label text, colour and button visibility. The unprocessed case sets
     * only the text and keeps the layout's colour and buttons; an unmatched number changes
     * nothing. Rejected and unsuitable hide the action row but leave the edit button as it was.
     */
    private void initStateView(int state){
        switch (state){
            case CloudNormalcyApp.InvitationState.UNDIPOSED_VALUE:
                txtState.setText("未处理");
                break;
            case CloudNormalcyApp.InvitationState.INVITING_VALUE:
                txtState.setText("邀约中");
                txtState.setTextColor(getResources().getColor(R.color.signstate_2));
                layoutBtn.setVisibility(View.GONE);
                btnEdit.setVisibility(View.VISIBLE);
                break;
            case CloudNormalcyApp.InvitationState.ACCEPT_VALUE:
                txtState.setText("接受邀约");
                txtState.setTextColor(getResources().getColor(R.color.signstate_1));
                layoutBtn.setVisibility(View.GONE);
                btnEdit.setVisibility(View.VISIBLE);
                break;
            case CloudNormalcyApp.InvitationState.REJECT_VALUE:
                txtState.setText("拒绝邀约");
                txtState.setTextColor(getResources().getColor(R.color.signstate_0));
                layoutBtn.setVisibility(View.GONE);
                break;
            case CloudNormalcyApp.InvitationState.INAPOSITE_VALUE:
                txtState.setText("不合适");
                txtState.setTextColor(getResources().getColor(R.color.black));
                layoutBtn.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Read only by showInvitationDialog, which refuses to open while this is null.
     */
    private CloudNormalcyApp.NormalcyResumeInviteRes mNormalcyResumeInviteRes;
    /**
     * Caches the invitation details for the dialog. An error clears them, so the dialog is not
     * filled from stale details.
     */
    private void getData() {
        // Keyed by the app token and the bean's invitation id; each response replaces the cache
        // wholesale, so a refetch after a submit decides what the next dialog opening shows.
        CloudNormalcyAppService.getInstance()
                .getNormalResumeInvite(ResumeDetailActivity.this, MyApplication.getmToken(), mBean.getInvitationId(),new SocketCallBack<CloudNormalcyApp.NormalcyResumeInviteRes>() {
                    @Override
                    public void callBack(CloudNormalcyApp.NormalcyResumeInviteRes result) {
                        mNormalcyResumeInviteRes = result;
                    }

                    @Override
                    public void callBackError(String msg) {
                        mNormalcyResumeInviteRes = null;
                    }

                    @Override
                    public void callSystem(String msg) {
                        mNormalcyResumeInviteRes = null;
                    }
                });
    }
    /**
     * Widgets of the open invitation dialog, rebound on each opening; the Def strings hold the
     * values the dialog was prefilled with, used to tell whether anything changed.
     */
    private EditText editTime;
    private EditText editContactName;
    private EditText editContactPhone;
    private EditText editDescription;
    private String timeDef;
    private String contactNameDef;
    private String contactPhoneDef;
    private String descriptionDef;
    /**
     * One watcher shared by all four fields, so an edit to any field re-evaluates all of them.
     * Confirm is enabled only when time, name and phone are non-empty and at least one of the four
     * fields differs from its prefilled value. Example: editing only the description leaves the
     * required fields filled and makes description differ from descriptionDef, so Confirm enables;
     * undoing that edit disables it again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String time =editTime.getText().toString();
            String contactName =editContactName.getText().toString();
            String contactPhone =editContactPhone.getText().toString();
            String description =editDescription.getText().toString();
            // Description is optional, so only the other three fields are checked for emptiness.
            if(TextUtils.isEmpty(time)||TextUtils.isEmpty(contactName)||TextUtils.isEmpty(contactPhone)) {
                btnOk.setEnabled(false);
                btnOk.setBackgroundResource(R.drawable.btn_bg_2_disable);
            }else{
                if(time.equals(timeDef)&&contactName.equals(contactNameDef)&&contactPhone.equals(contactPhoneDef)&&description.equals(descriptionDef)){
                    btnOk.setEnabled(false);
                    btnOk.setBackgroundResource(R.drawable.btn_bg_2_disable);
                }else{
                    btnOk.setEnabled(true);
                    btnOk.setBackgroundResource(R.drawable.btn_area_bg_select);
                }
            }
        }
    };

    /**
     * Opens the invitation form prefilled from the cached details, or only shows a failure toast
     * when there are none. On confirm it validates the fields in a fixed order, stops at the first
     * failure with an inline message, and otherwise sends the invitation.
     */
    private void showInvitationDialog() {
        if(mNormalcyResumeInviteRes == null){
            Tools.showToast(ResumeDetailActivity.this,"获取邀约详情失败");
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_invitation, null);
            builder.setView(view);

            editTime = view.findViewById(R.id.edit_time);
            // The time is chosen through the picker, whose parts are written as yyyy-MM-dd HH:mm
            // with two-digit padding, the same pattern the confirm handler parses; for example
            // month 3, day 7, hour 9, minute 5 give "-03-07 09:05" after the year.
            editTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TimePickerDialog dialog = new TimePickerDialog(ResumeDetailActivity.this);
                    dialog.setListener(new TimePickerDialog.TimePickerDialogInterface() {
                        @Override
                        public void positiveListener() {
                            String time = dialog.getYear() + "-" + formatNum(dialog.getMonth()) + "-" + formatNum(dialog.getDay())
                                    + " " + formatNum(dialog.getHour()) + ":" + formatNum(dialog.getMinute());
                            editTime.setText(time);
                        }

                        @Override
                        public void negativeListener() {

                        }
                    });
                    dialog.showDateAndTimePickerDialog();
                }
            });
            final TextView txtTimeError = view.findViewById(R.id.txt_time_error);
            editContactName = view.findViewById(R.id.edit_contactName);
            final TextView txtContactNameError = view.findViewById(R.id.txt_contactName_error);
            editContactPhone = view.findViewById(R.id.edit_contactPhone);
            final TextView txtContactPhoneError = view.findViewById(R.id.txt_contactPhone_error);
            editDescription = view.findViewById(R.id.edit_description);

            TextView txtTitle = view.findViewById(R.id.txt_title);

            // A non-empty stored time means an invitation already exists, so the title switches to
            // the edit text; otherwise the layout's title stays.
            String time = mNormalcyResumeInviteRes.getTime();
            if(!TextUtils.isEmpty(time)){
                txtTitle.setText("修改邀约信息");
            }
            // formatDate cuts the last three characters so the server time matches the picker's
            // minute-precision format and compares equal to an unedited field.
            timeDef = formatDate(time);
            // Each field is filled before its watcher is attached, so prefilling does not run the
            // enable check; Confirm starts in whatever state the layout gives it.
            editTime.setText(timeDef);
            editTime.addTextChangedListener(textWatcher);

            contactNameDef = mNormalcyResumeInviteRes.getContactName();
            editContactName.setText(contactNameDef);
            editContactName.addTextChangedListener(textWatcher);

            contactPhoneDef = mNormalcyResumeInviteRes.getContactPhone();
            editContactPhone.setText(contactPhoneDef);
            editContactPhone.addTextChangedListener(textWatcher);

            descriptionDef = mNormalcyResumeInviteRes.getDescription();
            editDescription.setText(descriptionDef);
            editDescription.addTextChangedListener(textWatcher);
            final AlertDialog dialog = builder.create();
            Button btnCancel = view.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            btnOk = view.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int invitationId = mBean.getInvitationId();

                    String time = editTime.getText().toString();
                    if (TextUtils.isEmpty(time)) {
                        txtTimeError.setVisibility(View.VISIBLE);
                        txtTimeError.setText("请选择面试时间");
                        return;
                    } else {
                        txtTimeError.setVisibility(View.GONE);
                    }
                    // Parsed with the same pattern the picker writes and sent to the server as the
                    // interview time.
                    long inviteDate = Tools.stringDateToLong(time,"yyyy-MM-dd HH:mm");

                    String contactName = editContactName.getText().toString();
                    if (TextUtils.isEmpty(contactName)) {
                        txtContactNameError.setVisibility(View.VISIBLE);
                        txtContactNameError.setText("请输入姓名");
                        return;
                    } else if (contactName.length() < 2 || contactName.length() > 15) {
                        txtContactNameError.setVisibility(View.VISIBLE);
                        txtContactNameError.setText("姓名为2-15字");
                        return;
                    } else {
                        txtContactNameError.setVisibility(View.GONE);
                    }
                    String contactPhone = editContactPhone.getText().toString();
                    if (TextUtils.isEmpty(contactPhone)) {
                        txtContactPhoneError.setVisibility(View.VISIBLE);
                        txtContactPhoneError.setText("请输入手机号码");
                        return;
                    } else if (!Tools.isMobileNO(contactPhone)) {
                        txtContactPhoneError.setVisibility(View.VISIBLE);
                        txtContactPhoneError.setText("手机号码格式错误");
                        return;
                    } else {
                        txtContactPhoneError.setVisibility(View.GONE);
                    }
                    String description = editDescription.getText().toString();


                    // The dialog is closed right after this request is sent, before its result
                    // arrives; failures are reported only as a toast.
                    CloudNormalcyAppService.getInstance()
                            .addOrUpdateNormalcyApply(ResumeDetailActivity.this, MyApplication.getmToken(),
                                    invitationId, contactName, contactPhone, description, inviteDate, new SocketCallBack<RpcCommonMsg.CommonResult>() {
                                        @Override
                                        public void callBack(RpcCommonMsg.CommonResult result) {
                                            Tools.showToast(ResumeDetailActivity.this, "提交成功");
                                            getData();
                                            // An accepted invitation keeps its accepted label
                                            // after an edit; anything else is shown as inviting.
                                            // This reads the bean's state from launch, not the
                                            // state drawn after earlier submits.
                                            if (mBean.getState().getNumber() != CloudNormalcyApp.InvitationState.ACCEPT_VALUE) {
                                                initStateView(CloudNormalcyApp.InvitationState.INVITING_VALUE);
                                            }
                                        }

                                        @Override
                                        public void callBackError(String msg) {
                                            Tools.showToast(ResumeDetailActivity.this, msg);
                                        }

                                        @Override
                                        public void callSystem(String msg) {
                                            Tools.showToast(ResumeDetailActivity.this, msg);
                                        }
                                    });
                    dialog.cancel();
                }
            });
            // Back and outside touches do not dismiss it, so only the two buttons close the
            // dialog.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    /**
     * Pads to two digits: 5 becomes "05", 12 stays "12".
     */
    private String formatNum(int num) {
        if (num < 10)
            return "0" + num;
        return num + "";
    }
    /**
     * Null or empty becomes an empty string; longer than three characters loses its last three, so
     * "09:05:30" becomes "09:05"; three or fewer characters are returned unchanged.
     */
    private String formatDate(String date){
        if(TextUtils.isEmpty(date)){
            date = "";
        }else{
            if(date.length()>3) {
                date = date.substring(0, date.length() - 3);
            }
        }
        return date;
    }
    /**
     * These fields persist across dialog openings; both are reset on each open, matching the
     * radio group's layout default.
     */
    private int descriptionType = 1;//1.不合适职位要求 2.职位已经招满 3.自定义原因
    private String description = "不合适职位要求";//拒绝原因
    /**
     * Shows the applicant summary and a reason picker, then sends the rejection. Reasons 1 and 2
     * send fixed text; reason 3 sends the custom text reread at confirm time, and empty custom
     * text shows the error and keeps the dialog open.
     */
    private void showInappropriate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_inappropriate, null);
        builder.setView(view);
        TextView txtJobName = view.findViewById(R.id.txt_job_name);
        txtJobName.setText("投递职位："+mBean.getJobName());
        TextView txtStudentInfo = view.findViewById(R.id.txt_student_info);
        // Name and sex on the first line, then school, special and xueli on the second, joined
        // with " / ".
        txtStudentInfo.setText(mBean.getStudent()+" / "+mBean.getSex()+"\n"+mBean.getSchool()+" / "+
                mBean.getSpecial()+" / "+mBean.getXueli());
        ImageView studentIcon = view.findViewById(R.id.img_student_icon);
        // The avatar is loaded asynchronously by Universal Image Loader with the student display
        // options.
        ImageLoader.getInstance().displayImage(mBean.getHeadImage(), studentIcon, DisplayImageOptions.StudentDisplayImageOptions());
        final TextView txtError = view.findViewById(R.id.txt_error);
        description = "不合适职位要求";
        descriptionType = 1;
        final EditText editRefuse = view.findViewById(R.id.edit_refuse);
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId){
                    case R.id.radio1:
                        description = "不合适职位要求";
                        descriptionType = 1;
                        txtError.setVisibility(View.GONE);
                        break;
                    case R.id.radio2:
                        description = "职位已经招满";
                        descriptionType = 2;
                        txtError.setVisibility(View.GONE);
                        break;
                    case R.id.radio3:
                        // This only snapshots the text at the moment of selection; the confirm
                        // handler reads the field again before sending.
                        description = editRefuse.getText().toString();
                        descriptionType = 3;
                        break;
                }
            }
        });
        final AlertDialog dialog = builder.create();
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(descriptionType == 3){
                    description = editRefuse.getText().toString();
                    if(TextUtils.isEmpty(description)){
                        txtError.setVisibility(View.VISIBLE);
                        return;
                    }else{
                        txtError.setVisibility(View.GONE);
                    }
                }
                // Logs the final reason at error level before sending.
                MyLog.e("description",description);
                // Closed before the request is sent, so the outcome is reported only by toast.
                dialog.cancel();

                int invitationId = mBean.getInvitationId();
                CloudNormalcyAppService.getInstance()
                        .rejectNormalcyApply(ResumeDetailActivity.this, MyApplication.getmToken(), invitationId, description,new SocketCallBack<RpcCommonMsg.CommonResult>() {
                            @Override
                            public void callBack(RpcCommonMsg.CommonResult result) {
                                Tools.showToast(ResumeDetailActivity.this,"提交成功");
                                getData();
                                // On success the label is set to unsuitable at once, without
                                // waiting for the refetch.
                                initStateView(CloudNormalcyApp.InvitationState.INAPOSITE_VALUE);
                            }

                            @Override
                            public void callBackError(String msg) {
                                Tools.showToast(ResumeDetailActivity.this,msg);
                            }

                            @Override
                            public void callSystem(String msg) {
                                Tools.showToast(ResumeDetailActivity.this,msg);
                            }
                        });

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}
