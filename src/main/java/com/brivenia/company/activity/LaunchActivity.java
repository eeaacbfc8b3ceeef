/*
 * Shows the launch GIF once while an optional auto-login with saved credentials runs, then routes
 * to the welcome, main or login screen. The GIF's total frame delay plus 500 ms schedules a
 * message on a main-looper Handler, and the Handler decides the destination. isLoginPending holds
 * that decision back while the login request is outstanding, and loginDone re-sends the message
 * when the result arrives if the animation has already finished. Extras from the starting intent
 * are forwarded to MainActivity.
 */
package com.brivenia.company.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brivenia.common.net.CloudUserAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import info.sep.modules.app.user.rpc.CloudUserApp;

public class LaunchActivity extends BaseActivity {

    /**
     * Extras of the starting intent, passed on to MainActivity after a successful auto-login;
     * stays null when there are none.
     */
    private Bundle bundle;
    private boolean isLoginSuccess = false;
    // 自动登录返回前动画已结束时，等登录结果再跳转
    private boolean isLoginPending = false;
    /**
     * Set once the animation's delayed message has been handled; loginDone uses it to decide
     * whether it must trigger routing itself.
     */
    private boolean isLaunchDone = false;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        launch();
        // Failures while starting auto-login are only logged, so the launch screen still goes on
        // to routing.
        try{
            autoLogin();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(getIntent()!=null){
            bundle = getIntent().getExtras();
        }
    }

    private void launch() {
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Both the animation delay and loginDone send this message; whichever one arrives
                // while no login is pending does the routing.
                isLaunchDone = true;
                if (isLoginPending) {
                    return;
                }
                //检查是否首次登录
                finish();
                // An empty first-run flag means the welcome screen is shown once; the flag is
                // saved first so later launches skip it, even if auto-login succeeded.
                if(Tools.getPreferences(LaunchActivity.this, "config_first").equals("")){
                    Tools.savePreferences(LaunchActivity.this, "config_first", "first");
                    startActivity(new Intent(LaunchActivity.this, WelcomeActivity.class));
                } else if (isLoginSuccess) {

                    Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                    if(bundle!=null){
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                } else {
                    startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                }
            }
        };
        ImageView imageview = (ImageView) findViewById(R.id.img_launch);
        // SOURCE disk caching keeps the original GIF data, and the target's loop count of 1 plays
        // the animation once.
        Glide.with(this).load(R.drawable.launch).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                                   Integer model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {

                        // Relies on the launch resource decoding as a GIF. Play time is the sum of
                        // the frame delays, e.g. 20 frames of 100 ms give 2000 ms, and routing
                        // waits 500 ms more, so 2500 ms.
                        GifDrawable drawable = (GifDrawable) resource;
                        GifDecoder decoder = drawable.getDecoder();
                        int duration = 0;
                        for (int i = 0; i < drawable.getFrameCount(); i++) {
                            duration +=decoder.getDelay(i);
                        }
                        handler.sendEmptyMessageDelayed(0,duration+500);
                        return false;
                    }
                }).into(new GlideDrawableImageViewTarget(imageview, 1));
    }

    /**
     * Runs only when both an account and a password are saved; the stored password is already the
     * MD5 hash written by LoginActivity and is sent as is.
     */
    private void autoLogin(){
        final String account = Tools.getPreferences(this, "config_account");
        final String password = Tools.getPreferences(this, "config_password");
        final String deviceToken = Tools.getPreferences(this,"CONFIG_DEVICETOKEN");
        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
            // Set before the thread starts so that a short animation cannot route to the login
            // page before the result is known.
            isLoginPending = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CloudUserAppService.getInstance().accountLogin(LaunchActivity.this, account, password, deviceToken, new SocketCallBack<CloudUserApp.TokenAndImgPre>() {
                        @Override
                        public void callBack(CloudUserApp.TokenAndImgPre result) {
                            // The flag is written before loginDone so the routing message sees the
                            // outcome.
                            isLoginSuccess = true;
                            MyApplication.setToken(result.getToken());
                            loginDone();
                        }

                        @Override
                        public void callBackError(String msg) {
                            isLoginSuccess = false;
                            loginDone();
                        }

                        @Override
                        public void callSystem(String msg) {
                            isLoginSuccess = false;
                            loginDone();
                        }
                    });
                }
            }).start();

        }
    }

    // 登录结果在主线程返回；动画已结束则现在跳转
    private void loginDone() {
        // Cleared on every outcome; if the animation is still running, its own delayed message
        // routes later using isLoginSuccess.
        isLoginPending = false;
        if (isLaunchDone && !isFinishing()) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending routing message so no screen is started after this activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
