package com.dalmevik.recruiter.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.dialog.DialogSuccess;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.extras.ConnectionDetector;
import com.dalmevik.recruiter.login.SocialAccessManager;
import com.dalmevik.recruiter.manager.LogoutManager;

import java.util.ArrayList;

/**
 * Base of the app's activities: run time permissions, the connectivity check, error dialogs and
 * logging out.
 */
public class ActivityParent extends FragmentActivity implements LogoutManager.LogoutTasksCompleteListener {

    private static final String TAG_ERROR_DIALOG = "error_dialog";

    /**
     * Set in onCreate to keep this activity from asking for Commons.PERMISSIONS.
     */
    protected boolean skipPermissions;

    /**
     * Status code of the last request a subclass made.
     */
    protected int statusCode;

    private boolean paused;
    private String logoutMessage;
    private final ArrayList<LogoutListener> logoutListeners = new ArrayList<>();

    /**
     * Told when the user logs out, before the session data is deleted.
     */
    public interface LogoutListener {
        void onLogout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass' onCreate, which may have set skipPermissions.
        if (!skipPermissions) {
            requestMissingPermissions();
        }
    }

    private void requestMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : Commons.PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), Commons.MY_PERMISSIONS_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Checks the connection. Without one, the user is told and offered the network settings, which
     * are started for result with requestCode. May be called off the main thread.
     *
     * @param forceStart  {@code true} to open the network settings at once instead of asking first.
     * @param requestCode the request code the network settings are started with.
     * @return {@code true} if there is a connection.
     */
    public boolean isInternetAvailability(final boolean forceStart, final int requestCode) {
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        if (connectionDetector.isConnectingToInternet()) {
            return true;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (forceStart) {
                    startNetworkSettings(requestCode);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityParent.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.main_interview_connectivity_detail);
                builder.setPositiveButton(R.string.connectivity_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startNetworkSettings(requestCode);
                    }
                });
                builder.setNegativeButton(R.string.main_interview_connectivity_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        return false;
    }

    private void startNetworkSettings(int requestCode) {
        Intent settings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (settings.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(settings, requestCode);
        }
    }

    /**
     * Shows the message for an error code. May be called off the main thread.
     *
     * @param code     the HTTP status or app error code.
     * @param listener told when OK is tapped, may be null.
     */
    public void displayError(int code, DialogSuccess.OnOkTappedListener listener) {
        displayError(code, null, listener);
    }

    /**
     * Shows the message for an error code, or the unlinked account message for
     * API_ERROR_UNLINKED_ACCOUNT. May be called off the main thread.
     */
    public void displayError(int code, APIException.ExceptionType exceptionType, DialogSuccess.OnOkTappedListener listener) {
        String message;
        if (APIException.ExceptionType.API_ERROR_UNLINKED_ACCOUNT.equals(exceptionType)) {
            message = getString(R.string.login_unlinked_account_error);
        } else {
            APIException apiException = new APIException(code, getApplicationContext(), null);
            message = apiException.getMessage(code);
            if (message == null) {
                message = apiException.getMessage();
            }
        }
        showErrorDialog(message, listener);
    }

    /**
     * Shows the error of a social login. A 401 means no user is linked to the platform account.
     */
    public void handleSocialMediaError(int code, SocialAccessManager.SocialPlatformType platform) {
        statusCode = code;
        if (code == Commons.HTTP_STATUS_UNAUTHORIZED) {
            String platformName;
            switch (platform) {
                case FACEBOOK:
                    platformName = Commons.SOCIAL_FACEBOOK;
                    break;
                case LINKEDIN:
                    platformName = Commons.SOCIAL_LINKEDIN;
                    break;
                case GOOGLE:
                    platformName = Commons.SOCIAL_GOOGLE;
                    break;
                default:
                    platformName = "";
                    break;
            }
            showErrorDialog(getString(R.string.login_social_unlinked_error, platformName), null);
        } else {
            displayError(code, null);
        }
    }

    /**
     * Shows one error at a time: while an error is on screen, later ones are dropped.
     */
    private void showErrorDialog(final String message, final DialogSuccess.OnOkTappedListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (isFinishing() || fragmentManager.isStateSaved()) {
                    return;
                }
                Fragment shown = fragmentManager.findFragmentByTag(TAG_ERROR_DIALOG);
                if (shown instanceof DialogSuccess && ((DialogSuccess) shown).getDialog() != null
                        && ((DialogSuccess) shown).getDialog().isShowing()) {
                    return;
                }
                DialogSuccess dialog = new DialogSuccess(listener);
                dialog.setContent(getString(R.string.app_name), message);
                dialog.showNow(fragmentManager, TAG_ERROR_DIALOG);
            }
        });
    }

    public void subscribeLogoutListener(LogoutListener logoutListener) {
        logoutListeners.add(logoutListener);
    }

    /**
     * Stops the subscribed work and deletes the session. When done, the login screen opens with
     * the message ("none", or "auth" to ask the user to log in again). ActivityLogin stays and
     * subscribes itself to LogoutManager when it needs the end of the logout.
     */
    public void logOut(String message) {
        logoutMessage = message;
        for (LogoutListener logoutListener : logoutListeners) {
            logoutListener.onLogout();
        }
        LogoutManager logoutManager = LogoutManager.getInstance(getApplicationContext());
        if (!(this instanceof ActivityLogin)) {
            logoutManager.setLogoutTasksCompleteListener(this);
        }
        logoutManager.initiateLogout();
    }

    @Override
    public void onLogoutTasksComplete() {
        // LogoutManager keeps its listeners, so an activity closed by an earlier logout is still told.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
        intent.putExtra(Commons.LOGOUT_MESSAGE, logoutMessage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
