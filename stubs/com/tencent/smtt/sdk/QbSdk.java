// Stand-in for Tencent X5's QbSdk (a browser engine, not served by any registry): there is no X5
// core to load, so the system WebView is used and the callback is told so.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);
    }

    /**
     * Always reports false at once, unlike X5, which loads its core in the background and reports
     * later.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onViewInitFinished(false);
        }
    }
}
