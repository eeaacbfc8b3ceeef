/*
 * Collects an account and password, hashes the password with MD5 and logs in on a background
 * thread through CloudUserAppService. A shared TextWatcher enables the login button only for a
 * non-empty account and a password of at least six characters, and an InputFilter rejects emoji
 * typed or pasted into the account field. On success the account and hashed password are saved to
 * preferences, which LaunchActivity reads for auto-login, the token is stored in MyApplication and
 * MainActivity is opened; on failure the message is shown and the button is restored.
 */
package com.brivenia.company.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivenia.common.net.CloudUserAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.net.WebSocketCallBack;
import com.brivenia.common.util.CryptUtil;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.user.rpc.CloudUserApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.edit_account)
    EditText mEditAccount;
    @BindView(R.id.edit_password)
    EditText mEditPassword;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.layout_account)
    View mLayoutAccount;
    @BindView(R.id.layout_password)
    View mLayoutPassword;

    //密码
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // The filter is set before the saved account is filled in below, so the prefilled text
        // also passes through it.
        mEditAccount.setFilters(new InputFilter[]{emojiFilter});
        //输入框信息变化后进行状态的判断和更新
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //设置登录按钮是否可点击
                String account = mEditAccount.getText().toString();
                String password = mEditPassword.getText().toString();
                // Example: account "abc" with password "12345" leaves the button disabled, and a
                // sixth character enables it. The length is counted on the plain text, before
                // hashing.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
                        && password.length() >= 6) {
                    mBtnLogin.setEnabled(true);
                    mBtnLogin.setBackground(getResources().getDrawable(R.drawable.btn_bg));
                } else {
                    mBtnLogin.setEnabled(false);
                    mBtnLogin.setBackground(getResources().getDrawable(R.drawable.btn_bg_disable));
                }
            }
        };
        mEditAccount.addTextChangedListener(textWatcher);
        mEditPassword.addTextChangedListener(textWatcher);
        //上次的账号
        String account = Tools.getPreferences(this, "config_account");
        // The watcher is already attached, so filling in the saved account here runs
        // afterTextChanged and updates the button state.
        if (!TextUtils.isEmpty(account)) {
            mEditAccount.setText(account);
        }
        //输入框样式更新
        mEditAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLayoutAccount.setBackgroundResource(R.drawable.login_item_bg_select);
                } else {
                    mLayoutAccount.setBackgroundResource(R.drawable.login_item_bg);
                }
            }
        });
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLayoutPassword.setBackgroundResource(R.drawable.login_item_bg_select);
                } else {
                    mLayoutPassword.setBackgroundResource(R.drawable.login_item_bg);
                }
            }
        });
    }

    @OnClick(R.id.btn_login)
    public void companyLogin() {
        // The button is disabled at once so repeated taps cannot start a second login; only the
        // error callbacks enable it again.
        mBtnLogin.setText("登录中...");
        mBtnLogin.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String account = mEditAccount.getText().toString();
                password = mEditPassword.getText().toString();
                // The hash replaces the plain text in the password field, so both the request and
                // the saved preference carry the hash, never the typed password.
                password = CryptUtil.MD5(password);
                String deviceToken = Tools.getPreferences(LoginActivity.this,"CONFIG_DEVICETOKEN");
                CloudUserAppService.getInstance().accountLogin(LoginActivity.this, account, password, deviceToken, new SocketCallBack<CloudUserApp.TokenAndImgPre>() {
                    // The token authentication result is ignored, and login carries on whether or
                    // not it succeeds.
                    @Override
                    public void callBack(CloudUserApp.TokenAndImgPre result) {
                        //tokenAuth
                        CloudUserAppService.getInstance().tokenAuth(LoginActivity.this, result.getToken(), new WebSocketCallBack<RpcCommonMsg.CommonResult>() {
                            @Override
                            public void callBack(RpcCommonMsg.CommonResult result) {

                            }

                            @Override
                            public void callBackError(String msg) {

                            }

                            @Override
                            public void callSystem(String msg) {

                            }
                        });
                        Tools.savePreferences(LoginActivity.this, "config_account", account);
                        // LaunchActivity's autoLogin sends this stored hash unchanged on the next
                        // start.
                        Tools.savePreferences(LoginActivity.this, "config_password", password);
                        MyApplication.setToken(result.getToken());
                        // Finishing before starting MainActivity keeps the login screen out of the
                        // back stack.
                        finish();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void callBackError(String msg) {
                        // Shows the server's message and restores the label and enabled state that
                        // were changed when the login began.
                        Tools.showToast(LoginActivity.this, msg);
                        mBtnLogin.setText("登录");
                        mBtnLogin.setEnabled(true);
                    }

                    @Override
                    public void callSystem(String msg) {
                        Tools.showToast(LoginActivity.this, msg);
                        mBtnLogin.setText("登录");
                        mBtnLogin.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Returning an empty string drops the whole inserted text, and null accepts it unchanged. The
     * entire source is searched, so pasting "ab" plus one emoji inserts nothing. The classes cover
     * two surrogate-pair blocks and the BMP range 2600–27FF.
     */
    InputFilter emojiFilter = new InputFilter() {


        Pattern emoji = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

}
