/*
 * Hosts the home, resume and me screens as child activities of a TabHost, with custom bottom
 * buttons that switch tabs and highlight the chosen one. On creation it starts the application's
 * WebSocket client and schedules periodic token keep-alive calls. It also listens for a push
 * notice that the account was signed in elsewhere, which clears saved credentials and returns to
 * login. Intent extras, from startup or onNewIntent, can open the queue screen or switch to the
 * resume tab. An UpdateEvent received over EventBus checks the server's app version and may show
 * an update dialog.
 */
package com.brivenia.company.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.brivenia.common.net.CloudNormalcyAppService;
import com.brivenia.common.net.CloudPushAppServiceImpl;
import com.brivenia.common.net.CloudPushAppServiceListener;
import com.brivenia.common.net.CloudUserAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.util.MyLog;
import com.brivenia.common.util.Tools;
import com.brivenia.company.EventBus.MessageEvent;
import com.brivenia.company.EventBus.UpdateEvent;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.activity.home.QueueActivity;
import com.brivenia.company.activity.home.TabHomeActivity;
import com.brivenia.company.activity.me.TabMeActivity;
import com.brivenia.company.activity.resume.TabResumeActivity;
import com.brivenia.company.util.ActivityManager;
import com.brivenia.company.util.DialogUtil;
import com.umeng.message.PushAgent;

import info.sep.modules.app.user.rpc.CloudUserApp;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ActivityGroup implements View.OnClickListener {

    /**
     * Tags used both to register each tab in initTabs and to select it in navToTab and onClick.
     */
    private static String TAB_HOME = "home";
    private static String TAB_RESUME = "discuss";
    private static String TAB_ME = "me";

    private TabHost mTabHost;

    private ImageButton mHomeImg;
    private ImageButton mResumeImg;
    private ImageButton mMeImg;

    private TextView mHomeText;
    private TextView mResumeText;
    private TextView mMeText;

    /**
     * Time of the last back press that showed the exit hint; zero means none yet.
     */
    private long exitTime = 0;
    /**
     * Runs the token keep-alive; cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityManager so the offline handler can close screens through
        // removeAllActivity and update dialogs can find the top activity.
        ActivityManager.getActivityManager().addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_main);
        initTabs();
        initTabButton();
        initListener();
        initWebSocketClient();
        // Delayed by one second, by which time the EventBus registration at the end of onCreate is
        // in place, so the UpdateEvent reaches this activity's subscriber instead of being lost.
        // The posted event has showDialog false, so the startup check stays silent when the app is
        // current.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getBundle(getIntent());
                EventBus.getDefault().post(new UpdateEvent());
            }
        }, 1000);

        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void initTabButton() {
        findViewById(R.id.id_tab_home).setOnClickListener(this);
        findViewById(R.id.id_tab_resume).setOnClickListener(this);
        findViewById(R.id.id_tab_me).setOnClickListener(this);

        mHomeImg = (ImageButton) findViewById(R.id.id_tab_home_img);
        mResumeImg = (ImageButton) findViewById(R.id.id_tab_resume_img);
        mMeImg = (ImageButton) findViewById(R.id.id_tab_me_img);

        mHomeText = (TextView) findViewById(R.id.id_tab_home_txt);
        mResumeText = (TextView) findViewById(R.id.id_tab_resume_txt);
        mMeText = (TextView) findViewById(R.id.id_tab_me_txt);
    }

    private void initTabs() {
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        // TabHost needs this ActivityGroup's LocalActivityManager to host activities as tab
        // content; tab indexes follow the order added: home 0, resume 1, me 2.
        mTabHost.setup(getLocalActivityManager());

        TabHost.TabSpec tabSpec0 = mTabHost.newTabSpec(TAB_HOME);
        tabSpec0.setIndicator(TAB_HOME).setContent(new Intent(this,
                TabHomeActivity.class));
        mTabHost.addTab(tabSpec0);

        TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec(TAB_RESUME);
        tabSpec1.setIndicator(TAB_RESUME).setContent(new Intent(this,
                TabResumeActivity.class));
        mTabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec(TAB_ME);
        tabSpec2.setIndicator(TAB_ME).setContent(new Intent(this,
                TabMeActivity.class));
        mTabHost.addTab(tabSpec2);

        mTabHost.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tab_home:
                navToTab(TAB_HOME);
                break;
            case R.id.id_tab_resume:
                navToTab(TAB_RESUME);
                break;
            case R.id.id_tab_me:
                navToTab(TAB_ME);
                break;
        }
    }

    /**
     * Each call resets the resource configuration to defaults, so system settings such as font
     * scale do not change this screen's text sizes.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Selects the tab by tag, then resets all three buttons to their normal look before
     * highlighting the chosen one; an unknown tag leaves all of them normal.
     */
    private void navToTab(String tag) {
        if (mTabHost != null) {
            mTabHost.setCurrentTabByTag(tag);
        }
        resetTabButton();// 重置按钮状态
        if (tag.equals(TAB_HOME)) {
            mHomeImg.setImageResource(R.drawable.tab_icon_1_select);
            mHomeText.setTextColor(getResources().getColor(R.color.btn_text_focus));
        } else if (tag.equals(TAB_RESUME)) {
            mResumeImg.setImageResource(R.drawable.tab_icon_2_select);
            mResumeText.setTextColor(getResources().getColor(R.color.btn_text_focus));
        } else if (tag.equals(TAB_ME)) {
            mMeImg.setImageResource(R.drawable.tab_icon_3_select);
            mMeText.setTextColor(getResources().getColor(R.color.btn_text_focus));
        }
    }

    private void resetTabButton() {
        mHomeImg.setImageResource(R.drawable.tab_icon_1_normal);
        mResumeImg.setImageResource(R.drawable.tab_icon_2_normal);
        mMeImg.setImageResource(R.drawable.tab_icon_3_normal);

        mHomeText.setTextColor(getResources().getColor(R.color.btn_text_normal));
        mResumeText.setTextColor(getResources().getColor(R.color.btn_text_normal));
        mMeText.setTextColor(getResources().getColor(R.color.btn_text_normal));
    }

    private void initWebSocketClient(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((MyApplication)getApplication()).initWebSocketClient();
            }
        }).start();

        // The keep-alive first runs 5 seconds after start and then every 120 seconds on the
        // Timer's own thread; it is skipped while no token is set, for example after the offline
        // notice clears it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(MyApplication.getmToken())){
                    CloudNormalcyAppService.getInstance().keepToken(MainActivity.this, MyApplication.getmToken(), null);
                }
            }
        },5*1000,120*1000);
    }

    private void initListener(){
        CloudPushAppServiceImpl.addListener(new CloudPushAppServiceListener() {

            @Override
            public void offlineNotice() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.setToken("");
                        Tools.showToast(MainActivity.this, "账号在其他设备登录");
                        // Clearing the saved account and password makes LaunchActivity skip
                        // auto-login on the next start.
                        Tools.savePreferences(MainActivity.this , "config_account", "");
                        Tools.savePreferences(MainActivity.this , "config_password", "");
                        Tools.savePreferences(MainActivity.this , "config_name", "");
                        Tools.savePreferences(MainActivity.this , "config_user_icon", "");
                        // Closes the activities registered with ActivityManager, this one
                        // included, before the login screen is opened.
                        ActivityManager.getActivityManager().removeAllActivity();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getBundle(intent);
    }

    /**
     * Handles the "message" extra: "0" opens QueueActivity for the given zhaopinhuiId and "1"
     * switches to the resume tab; any other value, or a missing one, is ignored.
     */
    private void getBundle(Intent intent){
        if(intent!=null && intent.getExtras()!=null){
            String message = intent.getExtras().getString("message");
            if(!TextUtils.isEmpty(message)){
                MyLog.e("MainActivity message",message );
                if(message.equals("0")){
                    String zhaopinhuiId = intent.getExtras().getString("zhaopinhuiId");
                    if(!TextUtils.isEmpty(zhaopinhuiId)){
                        MyLog.e("zhaopinhuiId",zhaopinhuiId );
                        Intent queueIntent = new Intent(MainActivity.this, QueueActivity.class);
                        // The id arrives as a string extra and must be a decimal long, since
                        // Long.parseLong throws otherwise.
                        queueIntent.putExtra("zhaopinhuiId", Long.parseLong(zhaopinhuiId));
                        startActivity(queueIntent);
                    }
                }else if(message.equals("1")){
                    navToTab(TAB_RESUME);
                    // The posted MessageEvent is also received by this activity's own subscriber,
                    // which selects the resume tab again, and by any other registered subscribers.
                    EventBus.getDefault().post(new MessageEvent());
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Example: with exitTime 0 the first press shows the hint
        // and records the time; a second press 1500 ms later is within 2000 ms and exits the
        // process, while one 2500 ms later shows the hint again.
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Tools.showToast(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent){
        navToTab(TAB_RESUME);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateEvent updateEvent){
        doUpdate(updateEvent.showDialog);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the keep-alive timer and unregisters from EventBus so no events or timed calls
        // reach a destroyed activity.
        timer.cancel();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void doUpdate(final boolean showDialog){
        CloudUserAppService.getInstance().getAppVersion(MainActivity.this, new SocketCallBack<CloudUserApp.VersionInfo>() {

            @Override
            public void callBack(CloudUserApp.VersionInfo result) {
                // The dialog context is the topmost registered activity, so the dialog appears
                // over whichever screen is in front.
                Context context = ActivityManager.getActivityManager().getTopActivity();
                int nowVersionCode = Tools.getVersionCode(MainActivity.this);
                int newVersionCode = result.getVersionCode();
                if(nowVersionCode < newVersionCode){
                    //非强制更新 首先判断是否已经弹出过对话框不再弹出，用户点击可以弹出
                    int forceUpdate = 0;
                    if(result.getForceUpdate() == 0){
                        // For an optional update, a stored CONFIG_APP_VERSION_CODE equal to the
                        // new version suppresses the automatic prompt; an explicit request with
                        // showDialog true still shows it.
                        if(!showDialog && Tools.getIntPreferences(context, "CONFIG_APP_VERSION_CODE") == newVersionCode){

                            return;
                        }
                        // Being two or more versions behind turns an optional update into a forced
                        // one: current 5 with new 7 forces it, while current 6 with new 7 does
                        // not.
                        if(nowVersionCode <= (newVersionCode - 2)){
                            forceUpdate = 1;
                        }
                    }else{
                        forceUpdate = 1;
                    }
                    new DialogUtil().showUpdateDialog(context, result.getVersionName(), result.getFileSize() + "M", result.getUpdateContent(), forceUpdate, newVersionCode, result.getFilePath());
                }else if(showDialog){
                    // When the app is up to date, only an explicit request reports that no newer
                    // version exists; the startup check says nothing.
                    new DialogUtil().showDialog(context, "未发现新版本", "当前版本已经是最新版本啦", null);
                }
            }

            @Override
            public void callBackError(String msg) {
                Tools.showToast(MainActivity.this, msg);
            }

            @Override
            public void callSystem(String msg) {
                Tools.showToast(MainActivity.this, msg);
            }
        });
    }

}
