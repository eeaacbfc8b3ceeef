/*
 * "Me" tab showing the company name and logo, with feedback, update check and logout. It first
 * shows the name and logo cached in preferences, then asks the server for them, saves the reply
 * under the same keys and shows it. Logout clears the token and the saved account keys only after
 * the server confirms, then closes the tracked pages and opens login.
 */
package com.brivenia.company.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenia.common.net.CloudUserAppService;
import com.brivenia.common.net.CloudZphAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.util.Tools;
import com.brivenia.company.EventBus.UpdateEvent;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.activity.LoginActivity;
import com.brivenia.company.util.ActivityManager;
import com.brivenia.company.util.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.modules.app.user.rpc.CloudUserApp;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的：公司名称和图片、意见反馈、检查更新、退出登录
 */
public class TabMeActivity extends Activity {
    private ImageView mImgCompany;
    private TextView mTxtCompanyName;
    private EditText mEditFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_me);
        mImgCompany = (ImageView) findViewById(R.id.img_company);
        mTxtCompanyName = (TextView) findViewById(R.id.txt_company_name);
        mEditFeedback = (EditText) findViewById(R.id.edit_feedback);
        // On a first run both keys read as empty strings, so the name is blank until the server
        // replies.
        showCompany(Tools.getPreferences(this, "config_name"), Tools.getPreferences(this, "config_user_icon"));

        findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBack();
            }
        });
        findViewById(R.id.btn_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check runs here; EventBus delivers an UpdateEvent with showDialog set to its
                // subscribers.
                UpdateEvent event = new UpdateEvent();
                event.showDialog = true;
                EventBus.getDefault().post(event);
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // This request runs on every creation, so the cached values are refreshed each time the
        // tab is built.
        CloudUserAppService.getInstance().getPersonalCenterInfo(this, MyApplication.getmToken(), new SocketCallBack<CloudUserApp.PersonalCenter>() {
            @Override
            public void callBack(CloudUserApp.PersonalCenter result) {
                // Saving under the keys read in onCreate lets the next visit show the latest name
                // and logo before any request.
                Tools.savePreferences(TabMeActivity.this, "config_name", result.getCompanyName());
                Tools.savePreferences(TabMeActivity.this, "config_user_icon", result.getCompanyLogo());
                showCompany(result.getCompanyName(), result.getCompanyLogo());
            }

            @Override
            public void callBackError(String msg) {
                Tools.showToast(TabMeActivity.this, msg);
            }

            @Override
            public void callSystem(String msg) {
                Tools.showToast(TabMeActivity.this, msg);
            }
        });
    }

    // 按键交给MainActivity处理（返回键两次退出）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Not calling super means this activity handles no key itself, Back included, and reports
        // each one as unhandled.
        return false;
    }

    private void showCompany(String name, String logo) {
        mTxtCompanyName.setText(name);
        ImageLoader.getInstance().displayImage(logo, mImgCompany, DisplayImageOptions.ZhaopinhuiDisplayImageOptions());
    }

    private void feedBack() {
        // Trimming means whitespace-only input counts as empty and is rejected before any request.
        String text = mEditFeedback.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Tools.showToast(this, "请输入反馈内容");
            return;
        }
        CloudZphAppService.getInstance().feedBack(this, MyApplication.getmToken(), text, new SocketCallBack<RpcCommonMsg.CommonResult>() {
            @Override
            public void callBack(RpcCommonMsg.CommonResult result) {
                // The box is cleared only on success; after an error the text stays for a retry.
                mEditFeedback.setText("");
                Tools.showToast(TabMeActivity.this, "感谢您的反馈");
            }

            @Override
            public void callBackError(String msg) {
                Tools.showToast(TabMeActivity.this, msg);
            }

            @Override
            public void callSystem(String msg) {
                Tools.showToast(TabMeActivity.this, msg);
            }
        });
    }

    /**
     * 与MainActivity收到下线通知时相同：清除账号和token，关闭所有页面，打开登录页
     */
    private void logout() {
        // Nothing local is cleared unless the server confirms logout; on an error the token and
        // saved account stay.
        CloudUserAppService.getInstance().logout(this, MyApplication.getmToken(), new SocketCallBack<RpcCommonMsg.CommonResult>() {
            @Override
            public void callBack(RpcCommonMsg.CommonResult result) {
                // The in-memory token is set to "" before the saved keys are cleared.
                MyApplication.setToken("");
                // The account, password, name and icon keys are all set to "".
                Tools.savePreferences(TabMeActivity.this, "config_account", "");
                Tools.savePreferences(TabMeActivity.this, "config_password", "");
                Tools.savePreferences(TabMeActivity.this, "config_name", "");
                Tools.savePreferences(TabMeActivity.this, "config_user_icon", "");
                // This closes every page ActivityManager has registered before the login screen
                // starts.
                ActivityManager.getActivityManager().removeAllActivity();
                Intent intent = new Intent(TabMeActivity.this, LoginActivity.class);
                // CLEAR_TOP removes any activities above an existing login screen in the task and
                // brings that login screen forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void callBackError(String msg) {
                Tools.showToast(TabMeActivity.this, msg);
            }

            @Override
            public void callSystem(String msg) {
                Tools.showToast(TabMeActivity.this, msg);
            }
        });
    }
}
