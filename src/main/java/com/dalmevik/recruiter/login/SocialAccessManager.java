package com.dalmevik.recruiter.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalmevik.recruiter.manager.PreferenceManager;

/**
 * Hands a social sign-in to the platform's app and passes the access token it returns to the
 * {@link SocialLoginCallback}. The sign-in is started for result with an implicit intent; the
 * activity forwards onActivityResult here.
 */
public class SocialAccessManager {

    /**
     * Implicit intent actions of the platforms' sign-in.
     */
    public static final String ACTION_SIGN_IN_FACEBOOK = "com.dalmevik.recruiter.login.SIGN_IN_FACEBOOK";
    public static final String ACTION_SIGN_IN_LINKEDIN = "com.dalmevik.recruiter.login.SIGN_IN_LINKEDIN";
    public static final String ACTION_SIGN_IN_GOOGLE = "com.dalmevik.recruiter.login.SIGN_IN_GOOGLE";

    /**
     * Result extra holding the platform's access token.
     */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    public static final int SOCIAL_SIGN_IN_REQUEST = 7001;

    public enum SocialPlatformType {FACEBOOK, LINKEDIN, GOOGLE, NONE}

    public interface SocialLoginCallback {

        /**
         * @param accessToken       the platform's token, or null when the sign-in gave none.
         * @param operationCanceled {@code true} if the user cancelled the sign-in.
         */
        void socialLoginCallback(String accessToken, boolean operationCanceled);
    }

    private final Activity activity;
    private final SocialLoginCallback socialLoginCallback;

    /**
     * @param activity the activity that starts the sign-in; it must implement SocialLoginCallback.
     */
    public SocialAccessManager(Activity activity) {
        this.activity = activity;
        this.socialLoginCallback = (SocialLoginCallback) activity;
    }

    /**
     * The platform of the last social login, saved with the user's preferences.
     */
    public static SocialPlatformType getLoggedInSocialPlatform(Context context) {
        String platform = PreferenceManager.getSocialPlatform(context);
        if ("facebook".equals(platform)) {
            return SocialPlatformType.FACEBOOK;
        } else if ("linkedin".equals(platform)) {
            return SocialPlatformType.LINKEDIN;
        } else if ("google".equals(platform)) {
            return SocialPlatformType.GOOGLE;
        }
        return SocialPlatformType.NONE;
    }

    /**
     * Starts the platform's sign-in. With no app to answer it, the login fails.
     */
    public void initLogin(SocialPlatformType type) {
        String action;
        switch (type) {
            case FACEBOOK:
                action = ACTION_SIGN_IN_FACEBOOK;
                break;
            case LINKEDIN:
                action = ACTION_SIGN_IN_LINKEDIN;
                break;
            case GOOGLE:
                action = ACTION_SIGN_IN_GOOGLE;
                break;
            default:
                action = null;
                break;
        }

        Intent signIn = action != null ? new Intent(action) : null;
        if (signIn != null && signIn.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(signIn, SOCIAL_SIGN_IN_REQUEST);
        } else {
            socialLoginCallback.socialLoginCallback(null, false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SOCIAL_SIGN_IN_REQUEST) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            String accessToken = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
            socialLoginCallback.socialLoginCallback(accessToken, false);
        } else {
            socialLoginCallback.socialLoginCallback(null, true);
        }
    }

    /**
     * Nothing to release: the platform's app holds the sign-in.
     */
    public void onStop() {
    }

    /**
     * The sign-in asks for no permission of its own.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
