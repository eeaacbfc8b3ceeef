/*
 * Displays a resume page in a web view and lets the user move on to the interview waiting screen.
 * openActivity passes the resume URL and invitation id as extras, and onCreate reads them before
 * initView loads the URL. The continue button forwards both values to MianshiWaitActivity under
 * different key names.
 */
package com.brivenia.company.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenia.company.BaseActivity;
import com.brivenia.company.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class InvitationResumeDetailActivity extends BaseActivity {
    /**
     * Starts empty, but onCreate replaces it with the passed URL before initView reads it.
     */
    private String mResumeUrl = "";
    private int mInvitationId;

    public static void openActivity(Context context, String mResumeUrl, int mInvitationId) {
        Intent mIntent = new Intent(context, InvitationResumeDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("mResumeUrl", mResumeUrl);
        mBundle.putInt("mInvitationId", mInvitationId);
        mIntent.putExtras(mBundle);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_resume_detail);
        // Expects the extras that openActivity puts in; the key names here must match the ones
        // used there.
        mResumeUrl = getIntent().getExtras().getString("mResumeUrl");
        mInvitationId = getIntent().getExtras().getInt("mInvitationId");
        initView();
    }

    private void initTitle() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_back);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvitationResumeDetailActivity.this.finish();
            }
        });
        TextView titleTxt = (TextView) findViewById(R.id.txt_title);
        titleTxt.setText(getString(R.string.title_resume_detail));
    }

    private void initView() {
        initTitle();
        WebView mWebView = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // URLs containing pdfjs skip the zoom and wide-viewport settings and keep the web view
        // defaults; any other URL gets pinch zoom and is fitted to the screen width.
        if (!mResumeUrl.contains("pdfjs")) {
            // 设置缩放
            webSettings.setSupportZoom(true);
            // 设置内置的缩放控件。若为false，则该WebView不可缩放
            webSettings.setBuiltInZoomControls(true);
            // 自适应屏幕
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
        mWebView.loadUrl(mResumeUrl);

        findViewById(R.id.btn_enter_interview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() does not stop the startActivity that follows; this screen closes and
                // the waiting screen replaces it, receiving the values under InvitationId and
                // ResumeUrl rather than this screen's own key names.
                InvitationResumeDetailActivity.this.finish();
                Intent mIntent = new Intent(InvitationResumeDetailActivity.this, MianshiWaitActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("InvitationId", mInvitationId);
                mBundle.putString("ResumeUrl", mResumeUrl);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });
    }
}
