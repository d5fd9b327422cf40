package com.dalmevik.recruiter.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalmevik.recruiter.fragments.MainFlow;
import com.dalmevik.recruiter.manager.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * Steps the login tests share: open the login screen past the onboarding, log in, and wait for
 * AsyncTasks, which run on real threads, to post their results.
 */
final class LoginFlow {

    private LoginFlow() {
    }

    static void waitUntil(BooleanSupplier condition) {
        MainFlow.waitUntil(condition);
    }

    static ActivityLogin loginScreen(Intent intent) {
        PreferenceManager.setPreLoginOnboardingCompleted(RuntimeEnvironment.getApplication());
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Logs in by email and waits until the app moves on or shows a message.
     */
    static ActivityLogin logIn(String email, String password) {
        final ActivityLogin activity = loginScreen(null);
        ((EditText) activity.findViewById(com.dalmevik.recruiter.R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(com.dalmevik.recruiter.R.id.login_password)).setText(password);
        activity.findViewById(com.dalmevik.recruiter.R.id.login_bLogin).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || messageShown() != null);
        return activity;
    }

    /**
     * The message of the alert on screen, other than the progress dialog.
     */
    static String messageShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof android.app.ProgressDialog) {
            return null;
        }
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    static String startedClass(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
