/*
 * Base screen that keeps every live subclass instance in the shared ActivityManager, from creation
 * until destruction, so pages can later be closed together.
 */
package com.brivenia.company;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brivenia.company.util.ActivityManager;

/**
 * 所有页面的基类：存活期间登记在ActivityManager中
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering after super.onCreate means only fully created screens are tracked.
        ActivityManager.getActivityManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy removes the entry even though teardown follows.
        ActivityManager.getActivityManager().removeActivity(this);
        super.onDestroy();
    }
}
