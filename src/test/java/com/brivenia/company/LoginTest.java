/*
 * Drives the login screen against the test backend. Correct credentials start MainActivity, leave
 * a non-empty token and save the account in preferences. A wrong password shows the backend's own
 * message as a toast.
 */
package com.brivenia.company;

import com.brivenia.common.util.Tools;
import com.brivenia.company.activity.LoginActivity;
import com.brivenia.company.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginTest extends AppTestCase {

    @Test
    public void logsInAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_account, ACCOUNT);
        type(login, R.id.edit_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Only checks that MainActivity was requested. The token and the saved account are read
        // right after that.
        started(MainActivity.class);
        assertFalse(MyApplication.getmToken().isEmpty());
        // The account is saved under config_account, which other tests read to see a logout or a
        // forced return to login.
        assertEquals(ACCOUNT, Tools.getPreferences(login, "config_account"));
    }

    @Test
    public void wrongPasswordShowsBackendMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_account, ACCOUNT);
        type(login, R.id.edit_password, "wrong-pass");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for any toast and then checks its text, so a different first toast fails the test
        // rather than timing out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
