/*
 * Application subclass that sets up process-wide services once at startup: a static context, the
 * image loader, the X5 web environment and push notifications. Push registration stores the device
 * token in preferences, and a notification click opens MainActivity or LaunchActivity depending on
 * whether any activity is on top. Separately, it holds one static WebSocket client and a static
 * token; initWebSocketClient creates and observes the client on first use and only reconnects
 * afterwards. The token is read when the client reports state 1, so setToken must be called before
 * that notification for authentication to run.
 */
package com.brivenia.company;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.brivenia.common.net.CloudUserAppService;
import com.brivenia.common.util.MyLog;
import com.brivenia.common.util.Tools;
import com.brivenia.company.activity.LaunchActivity;
import com.brivenia.company.activity.MainActivity;
import com.brivenia.company.util.ActivityManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import info.sep.common.netty.client.WebSocketClient;
import info.sep.common.netty.rpc.RpcSingleton;

import java.util.Observable;
import java.util.Observer;

public class MyApplication extends Application {

    private static Context mContext = null;//全局上下文
    private static WebSocketClient mWebSocketClient;
    private static String mToken = "";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext rather than onCreate so that classes in secondary dex files
        // can be loaded before any onCreate code touches them.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns this value, so it is null if read before onCreate has run.
        mContext = getApplicationContext();

        // Default options used by every display call that does not pass its own: cache in memory
        // and on disk, stretch to the exact target size, and draw with rounded corners of radius
        // 10.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(10))//图片显示
                .build(); // 创建配置过得DisplayImageOption对象
        // Thread priority is NORM_PRIORITY - 2, which is 5 - 2 = 3. LIFO makes the most recently
        // requested image load first, denyCacheImageMultipleSizesInMemory keeps one decoded size
        // per image in memory, and disk cache files are named by the MD5 of the image key.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);

        // Passing null as the callback means the app gets no notice of whether the X5 environment
        // initialized.
        QbSdk.initX5Environment(this, null);

        PushAgent mPushAgent = PushAgent.getInstance(this);

        //友盟推送
        mPushAgent.setDebugMode(false);//正式发布时务必要置为false
        mPushAgent.setDisplayNotificationNumber(0);
        // Shows push notifications even while the app is in the foreground.
        mPushAgent.setNotificaitonOnForeground(true);

        //注册推送
        mPushAgent.register(new IUmengRegisterCallback() {
            // On success, the token is stored under the preference key CONFIG_DEVICETOKEN;
            // onFailure is empty, so on failure nothing is stored and no earlier value is cleared.
            @Override
            public void onSuccess(String deviceToken) {
                //把获取的device token保存本地
                Tools.savePreferences(MyApplication.getContext(),
                        "CONFIG_DEVICETOKEN", deviceToken);
                MyLog.e("deviceToken", deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });

        /**
         * 用户点击通知栏消息时的处理
         */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                MyLog.e("dealWithCustomAction");

                // Both values come from the push message's extra map and are null when the key is
                // absent; a null message is still put into the bundle.
                String message = msg.extra.get("message");
                MyLog.e("message", message);
                String zhaopinhuiId = msg.extra.get("zhaopinhuiId");

                Intent intent;
                // A non-null top activity means the app is already running, so the click goes
                // straight to MainActivity; otherwise it starts from LaunchActivity.
                Activity activity = ActivityManager.getActivityManager().getTopActivity();
                if (activity != null) {
                    intent = new Intent(MyApplication.getContext(), MainActivity.class);
                } else {
                    MyLog.e("activity null");
                    intent = new Intent(MyApplication.getContext(), LaunchActivity.class);
                }
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // Application context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                // zhaopinhuiId is added only when non-empty, so the receiving activity sees the
                // key missing rather than an empty string.
                if(!TextUtils.isEmpty(zhaopinhuiId)){
                    bundle.putString("zhaopinhuiId",zhaopinhuiId);
                }
                intent.putExtras(bundle);
                MyApplication.this.startActivity(intent);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * On the first call it takes the client from RpcSingleton, registers one observer and
     * connects; later calls skip the setup and only call doConnect again, so the observer is never
     * added twice.
     */
    public void initWebSocketClient() {
        if (mWebSocketClient != null) {
            mWebSocketClient.doConnect();
        } else {
            mWebSocketClient = RpcSingleton.msg.getWebSocketClient();
            mWebSocketClient.addObserver(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    // arg is cast and unboxed to int, so the client must notify with an Integer
                    // state.
                    int connect_state = (int) arg;
                    // On state 1 the current mToken is sent through tokenAuth with a null
                    // callback; when the token is empty, the connection stays unauthenticated.
                    if (connect_state == 1) {

                        //连接成功,再登陆
                        if (!TextUtils.isEmpty(mToken))
                            CloudUserAppService.getInstance().tokenAuth(MyApplication.getContext(), mToken, null);
                    }
                }
            });
            mWebSocketClient.doConnect();
        }
    }

    /**
     * 获取全局Context
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Returns the token that the connection observer will send; the default is an empty string.
     */
    public static String getmToken() {
        return mToken;
    }

    /**
     * Changes only the stored value; if the socket is already connected, the new token is not sent
     * until the client next reports state 1.
     */
    public static void setToken(String token) {
        mToken = token;
    }
}
