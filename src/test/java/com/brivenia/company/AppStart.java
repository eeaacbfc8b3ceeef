package com.brivenia.company;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivenia.company.activity.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the replacement backend on this machine and the app from its launcher
 * activity under Robolectric, its host here, printing each screen it shows (activity and visible
 * texts) until it opens no other. Run by name only: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        // Robolectric never starts an activity by itself, so each screen is built here from the
        // intent its predecessor fired.
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        while (screen != null) {
            StringBuilder texts = new StringBuilder();
            collect(screen.getWindow().getDecorView(), texts);
            System.out.println("== " + screen.getClass().getSimpleName() + texts);
            Intent intent = null;
            // Waits up to 8 s of wall time per screen. If no activity is started, the walk ends.
            for (long end = System.currentTimeMillis() + 8000; intent == null && System.currentTimeMillis() < end; ) {
                tick();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // getNextStartedActivity pops one intent. Any further intents stay queued and are read
            // in later rounds.
            screen = intent == null ? null : Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class missing from the test classpath ends the run here.
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so each " | " precedes real text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
