/*
 * Welcome screen shown on first launch. Its single button closes it and opens the login screen.
 */
package com.brivenia.company.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivenia.company.BaseActivity;
import com.brivenia.company.R;

/**
 * 首次启动的欢迎页，点击按钮进入登录
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first takes this page off the back stack, so Back from login won't
                // return to the welcome screen.
                finish();
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            }
        });
    }
}
