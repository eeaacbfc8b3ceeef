/*
 * Shows a resume URL in a WebView and, when the type is 0, a button that opens the memorandum text
 * in a dialog. openActivity packs the URL, memorandum and type into the intent extras; onCreate
 * unpacks them through getParam before initView uses them to load the page and set up the button.
 */
package com.brivenia.company.activity.resume;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.R;
import com.brivenia.company.util.DialogUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class ResumeDetailZhaopinhuiActivity extends BaseActivity {
    /**
     * Start as empty strings so the fields hold a value when the intent carries no extras.
     */
    private String mResumeUrl = "";
    private String mMemorandum= "";
    /**
     * 0 wires the memorandum button; any other value hides it. Stays 0 when no extras arrive.
     */
    private int mType;
    public static void openActivity(Context context, String mResumeUrl, String mMemorandum, int mType ) {
        Intent intent = new Intent(context, ResumeDetailZhaopinhuiActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mResumeUrl", mResumeUrl);
        bundle.putString("mMemorandum", mMemorandum);
        bundle.putInt("mType",mType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Overwrites the defaults only when the intent has extras.
     */
    private void getParam(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mResumeUrl = bundle.getString("mResumeUrl");
            mMemorandum = bundle.getString("mMemorandum");
            mType = bundle.getInt("mType");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resume_detail_zhaopinhui);
        getParam();
        initView();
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

        WebView mWebView=findViewById(R.id.webview);
        mWebView.setVisibility(View.VISIBLE);
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Same rule as the other resume screen: URLs containing "pdfjs" keep the default zoom and
        // viewport settings.
        if(!mResumeUrl.contains("pdfjs")){
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
        mWebView.loadUrl(mResumeUrl);

        Button btnMemorandum = findViewById(R.id.btn_memorandum);
        // With type 0, an empty memorandum gives a toast instead of an empty dialog.
        if(mType == 0)
            btnMemorandum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(TextUtils.isEmpty(mMemorandum)){
                        Tools.showToast(ResumeDetailZhaopinhuiActivity.this,"没有此简历的备忘录信息");
                    }else{
                        DialogUtil dialogUtil = new DialogUtil();
                        dialogUtil.showDialog(ResumeDetailZhaopinhuiActivity.this,"备忘录",mMemorandum);
                    }
                }
            });
        else
            btnMemorandum.setVisibility(View.GONE);
    }
}
