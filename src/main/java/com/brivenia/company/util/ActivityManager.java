/*
 * Keeps one process-wide list of registered activities in the order they were added, so the last
 * one added counts as the top. Every method is synchronized on the single shared instance, so
 * callers on different threads see one consistent list.
 */
package com.brivenia.company.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理当前存活的Activity，最后登记的为栈顶
 */
public class ActivityManager {

    private static final ActivityManager sInstance = new ActivityManager();

    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityManager getActivityManager() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 栈顶Activity，没有时返回null
     */
    public synchronized Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /**
     * 关闭所有登记的Activity
     */
    public synchronized void removeAllActivity() {
        // The list is copied and cleared before any activity is finished. If finishing leads back
        // to removeActivity on this thread, the reentrant lock lets it run, and it only touches
        // the cleared list, never the copy being iterated.
        List<Activity> activities = new ArrayList<>(mActivities);
        mActivities.clear();
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
