// Stand-in for Umeng push's UmengNotificationClickHandler (a push service, not served by any
// registry): what a click on a pushed notification runs; does nothing unless overridden.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
