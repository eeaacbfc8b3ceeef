// Stand-in for Umeng push's PushAgent (a push service, not served by any registry): there is no
// push server, so register hands out a device token made on this device, and a notification
// click is delivered with clickNotification, which calls the click handler set on the agent.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static PushAgent sInstance;

    private final Context mContext;
    private final String mDeviceToken = UUID.randomUUID().toString().replace("-", "");
    private UmengNotificationClickHandler mClickHandler;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setNotificaitonOnForeground(boolean show) {
    }

    public void onAppStart() {
    }

    /**
     * Succeeds at once with a token made on this device, unlike Umeng, which asks its server
     * first.
     */
    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(mDeviceToken);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    /** The user clicked the notification of msg. */
    public void clickNotification(UMessage msg) {
        if (mClickHandler != null) {
            mClickHandler.dealWithCustomAction(mContext, msg);
        }
    }
}
