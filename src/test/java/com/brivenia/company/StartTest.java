/*
 * Robolectric tests of app start: a first run goes from launch through welcome to login, a later
 * run with a saved account logs in by itself or falls back to login when refused, and login is
 * enabled only with both fields filled.
 */
package com.brivenia.company;

import android.content.Context;

import com.brivenia.common.util.CryptUtil;
import com.brivenia.common.util.Tools;
import com.brivenia.company.activity.LaunchActivity;
import com.brivenia.company.activity.LoginActivity;
import com.brivenia.company.activity.MainActivity;
import com.brivenia.company.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void firstRunShowsWelcomeThenLogin() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        next(WelcomeActivity.class).findViewById(R.id.btn_start).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void laterRunLogsInWithSavedAccount() {
        // the backend holds its answer until the launch animation is over
        synchronized (backend) {
            launchWithSaved(CryptUtil.MD5(PASSWORD));
            // Backend's calls synchronize on the same object, so the app's login is not served
            // until the 150 ticks are done and the block ends.
            for (int i = 0; i < 150; i++) tick();
        }
        started(MainActivity.class);
        assertFalse(MyApplication.getmToken().isEmpty());
    }

    @Test
    public void laterRunWithRefusedAccountOpensLogin() {
        // The saved MD5 does not match, so the backend answers with a password error.
        launchWithSaved(CryptUtil.MD5("wrong-pass"));
        next(LoginActivity.class);
    }

    @Test
    public void loginRefusedUntilBothFieldsFilled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_account, ACCOUNT);
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.edit_password, PASSWORD);
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.edit_account, "");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
    }

    private static void launchWithSaved(String password) {
        Context app = RuntimeEnvironment.getApplication();
        // Marks the first run as done, so launch skips the welcome screen.
        Tools.savePreferences(app, "config_first", "first");
        Tools.savePreferences(app, "config_account", ACCOUNT);
        Tools.savePreferences(app, "config_password", password);
        Robolectric.buildActivity(LaunchActivity.class).setup();
    }
}
