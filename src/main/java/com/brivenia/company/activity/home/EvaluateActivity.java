/*
 * Shows a screen where a company user scores a student with three star ratings and submits them.
 * openActivity packs the evaluation type, interview id and zhaopinhui id into the intent, and
 * onCreate reads them back before initView. initView wires the rating listeners and at once
 * requests the student's details to fill the header. Each rating listener writes its value into a
 * field that evaluate() later checks and sends, and submission is refused until all three are
 * nonzero. The back key and back area are disabled, so the success dialog is the only place this
 * code calls finish().
 */
package com.brivenia.company.activity.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenia.common.net.CloudNormalcyAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.util.DialogUtil;
import com.brivenia.company.util.DisplayImageOptions;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

import io.techery.properratingbar.ProperRatingBar;
import io.techery.properratingbar.RatingListener;

public class EvaluateActivity extends BaseActivity {
    private ImageView mImgStudent;
    private TextView mTxtStudentName;
    private TextView mTxtSchoolName;
    private TextView mTxtSpecialName;
    private ProperRatingBar mRating1;
    private ProperRatingBar mRating2;
    private ProperRatingBar mRating3;
    private TextView mTxtRatingValue1;
    private TextView mTxtRatingValue2;
    private TextView mTxtRatingValue3;
    private Button mBtnEvaluate;
    private TextView mTxtJobName;

    /**
     * Each score starts at 0, which evaluate() treats as not yet picked; the rating listeners
     * overwrite it with the bar's current rating.
     */
    private int mRatingValue1 = 0;
    private int mRatingValue2 = 0;
    private int mRatingValue3 = 0;

    private int evaluateType;
    private int interviewId;
    private int zhaopinhuiId;

    /**
     * The three values go under bundle keys that onCreate reads back by the same names, so a key
     * must change in both places together.
     */
    public static void openActivity(Context context, int type, int interviewId, int zhaopinhuiId) {
        Intent mIntent = new Intent(context, EvaluateActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("evaluateType", type);
        mBundle.putInt("interviewId", interviewId);
        mBundle.putInt("zhaopinhuiId", zhaopinhuiId);
        mIntent.putExtras(mBundle);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // Without extras the three ids keep their default 0 and are still sent in the info
        // request.
        if (getIntent().getExtras() != null) {
            evaluateType = getIntent().getExtras().getInt("evaluateType");
            interviewId = getIntent().getExtras().getInt("interviewId");
            zhaopinhuiId = getIntent().getExtras().getInt("zhaopinhuiId");
        }
        // initView must run after the ids are read, because it fires the info request that uses
        // them.
        initView();
    }

    /**
     * Returning true for the back key consumes it, so pressing back does not close the screen;
     * every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initTitle() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_back);
        // Hides the back area while keeping its space, in line with the back key being consumed in
        // onKeyDown.
        linearLayout.setVisibility(View.INVISIBLE);

        TextView titleTxt = (TextView) findViewById(R.id.txt_title);
        titleTxt.setText(getString(R.string.title_evaluate));
    }

    private void initView() {
        initTitle();
        mImgStudent = (ImageView) findViewById(R.id.img_student);
        mTxtJobName = (TextView) findViewById(R.id.txt_job_name);
        mTxtStudentName = (TextView) findViewById(R.id.txt_student_name);
        mTxtSchoolName = (TextView) findViewById(R.id.txt_school_name);
        mTxtSpecialName = (TextView) findViewById(R.id.txt_special_name);
        mRating1 = (ProperRatingBar) findViewById(R.id.rating_score_1);
        mRating2 = (ProperRatingBar) findViewById(R.id.rating_score_2);
        mRating3 = (ProperRatingBar) findViewById(R.id.rating_score_3);
        mTxtRatingValue1 = (TextView) findViewById(R.id.txt_rating_value_1);
        mTxtRatingValue2 = (TextView) findViewById(R.id.txt_rating_value_2);
        mTxtRatingValue3 = (TextView) findViewById(R.id.txt_rating_value_3);
        mBtnEvaluate = (Button) findViewById(R.id.btn_evaluate);

        // Each listener stores the picked rating and shows it with a points suffix; picking 4
        // stars sets mRatingValue1 to 4 and shows 4分.
        mRating1.setListener(new RatingListener() {
            @Override
            public void onRatePicked(ProperRatingBar properRatingBar) {
                mRatingValue1 = properRatingBar.getRating();
                mTxtRatingValue1.setText(mRatingValue1 + "分");
            }
        });

        mRating2.setListener(new RatingListener() {
            @Override
            public void onRatePicked(ProperRatingBar properRatingBar) {
                mRatingValue2 = properRatingBar.getRating();
                mTxtRatingValue2.setText(mRatingValue2 + "分");
            }
        });

        mRating3.setListener(new RatingListener() {
            @Override
            public void onRatePicked(ProperRatingBar properRatingBar) {
                mRatingValue3 = properRatingBar.getRating();
                mTxtRatingValue3.setText(mRatingValue3 + "分");
            }
        });

        //提交评价
        mBtnEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // evaluate() runs only when the helper does not report this click as a repeat of a
                // recent one.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    evaluate();
                }
            }
        });

        //一进入页面就请求接口
        final ProgressDialog dialog = new ProgressDialog(this);
        // The dialog is cancelled on the success, error and system callbacks alike, so any reply
        // closes it; on either failure the header keeps its layout defaults.
        dialog.show();
        CloudNormalcyAppService.getInstance().getEvaluateInfo(this, MyApplication.getmToken(), evaluateType, interviewId, zhaopinhuiId, new SocketCallBack<CloudNormalcyApp.EvaluateInfo>() {
            @Override
            public void callBack(CloudNormalcyApp.EvaluateInfo result) {
                //读取数据并填充
                //学生头像
                ImageLoader.getInstance().displayImage(result.getStudentHead(), mImgStudent, DisplayImageOptions.StudentDisplayImageOptions());
                //职位名称
                mTxtJobName.setText(result.getJobName());
                //学生姓名
                mTxtStudentName.setText(result.getStudentName());
                //学校名称
                mTxtSchoolName.setText(result.getSchool());
                //专业名称
                mTxtSpecialName.setText(result.getSpecial());
                dialog.cancel();
            }

            @Override
            public void callBackError(String msg) {
                dialog.cancel();
            }

            @Override
            public void callSystem(String msg) {
                dialog.cancel();
            }
        });
    }

    private void evaluate() {
        // Any score still at 0 blocks submission with a toast; scores 5, 0, 3 are not sent.
        if (mRatingValue1 == 0
                || mRatingValue2 == 0
                || mRatingValue3 == 0) {
            Tools.showToast(this, "有评价项未选择，请完成评价后重新提交");
        } else {
            //可以提交评价
            CloudNormalcyAppService.getInstance().evaluateStudent(this, MyApplication.getmToken(), zhaopinhuiId, evaluateType, interviewId, mRatingValue1, mRatingValue2, mRatingValue3, new SocketCallBack<RpcCommonMsg.CommonResult>() {
                @Override
                public void callBack(RpcCommonMsg.CommonResult result) {
                    //评价成功，弹出成功提示，并且关闭当前页面
                    new DialogUtil().showDialog(EvaluateActivity.this, "评价成功", "感谢您的用心评价！", new DialogUtil.IDialogClick() {
                        @Override
                        public void onClick(View v) {
                            EvaluateActivity.this.finish();
                        }
                    });
                }

                @Override
                public void callBackError(String msg) {
                    // Both failure paths only show the message and leave the screen and scores as
                    // they are, so the user can submit again.
                    Tools.showToast(EvaluateActivity.this, msg);
                }

                @Override
                public void callSystem(String msg) {
                    Tools.showToast(EvaluateActivity.this, msg);
                }
            });
        }
    }
}
