package com.dalmevik.recruiter.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.fragments.MainFlow;
import com.dalmevik.recruiter.manager.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Steps the login tests share: open the login screen past the onboarding, log in, and read what
 * it shows or starts. Started activities are queued for the whole app, not per activity.
 */
final class LoginFlow {

    private LoginFlow() {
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
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_bLogin).performClick();
        MainFlow.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || messageShown() != null);
        return activity;
    }

    /**
     * The message of the alert on screen, other than the progress dialog.
     */
    static String messageShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
