package com.dalmevik.recruiter.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.login.SocialAccessManager;

/**
 * This class is responsible for the reading and writing of User Preferences
 */
public class PreferenceManager {

    private static final String PREF_LAST_EMAIL_USED = "email";
    private static final String PREF_LAST_PASSWORD_USED = "passwd";
    private static final String PREF_LAST_ORGANIZATION_USED = "organization";
    private static final String PREF_LAST_TEAM_USED = "team";
    private static final String PREF_LAST_ENV_USED = "environment";
    private static final String PREF_LAST_INITIAL_ROLE_USED = "initial_role";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_SOCIAL_PLATFORM = "social_platform";
    private static final String PREF_SOCIAL_PLATFORM_TOKEN = "social_platform_token";
    private static final String PREF_PER_LOGIN_ONBOARDING_COMPLETED = "pre_login_onbloarding";
    private static final String PREF_SAML_TOKEN = "saml_token";
    private static final String PREF_SAML_SUBDOMAIN = "saml_subdomain";
    private static final String PREF_SAML_ORGANIZATION_ID = "saml_organization_id";

    /**
     * Private method for fetching the shared preferences instance.
     *
     * @param context application context
     * @return preferences instance
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Method will get and save User login information preferences
     *
     * @param user the current user that just logged in
     * @param context  application context to write preferences
     */
    public static void saveUserPreferences(User user, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_USER_ID, user.getId());
        editor.putString(PREF_LAST_EMAIL_USED, user.getEmail());
        editor.putString(PREF_LAST_PASSWORD_USED, user.getPassword());
        editor.putString(PREF_LAST_ORGANIZATION_USED, user.getOrganization());
        editor.putString(PREF_LAST_TEAM_USED, user.getTeamId());
        editor.putString(PREF_LAST_ENV_USED, user.getEnvironment());
        editor.putString(PREF_LAST_INITIAL_ROLE_USED, user.getInitialLoginRole());
        editor.commit();
    }

    /**
     * Method will read the saved User login information preferences
     *
     * @return user preference containing login information, or null if no email is saved
     */
    public static User getUserPreference(Context context){
        SharedPreferences preferences = getSharedPreferences(context);
        User user = null;
        String email = preferences.getString(PREF_LAST_EMAIL_USED, null);
        if(email != null){
            user = new User();
            user.setId(preferences.getString(PREF_USER_ID, null));
            user.setEmail(preferences.getString(PREF_LAST_EMAIL_USED, null));
            user.setPassword(preferences.getString(PREF_LAST_PASSWORD_USED, null));
            user.setOrganization(preferences.getString(PREF_LAST_ORGANIZATION_USED, null));
            user.setTeamId(preferences.getString(PREF_LAST_TEAM_USED, null));
            user.setEnvironment(preferences.getString(PREF_LAST_ENV_USED, null));
            user.setInitialLoginRole(preferences.getString(PREF_LAST_INITIAL_ROLE_USED, null));
        }
        return user;
    }

    /**
     * Method that will delete all the user preferences
     *
     * @param preferences user preferences
     */
    public static void deletePreferences(SharedPreferences preferences){
        preferences.edit().clear().apply();
    }

    /**
     * Method that will save social network preferences for it to be used at the moment
     * of registering a new user. Method will replace any exixting preferences
     *
     * @param context        application context
     * @param platformType   type of preference
     * @param platformToken  access token from the social platform
     */
    public static void saveSocialPreferences(Context context, SocialAccessManager.SocialPlatformType platformType, String platformToken){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        String platform = null;
        switch (platformType) {
            case FACEBOOK:
                platform = "facebook";
                break;
            case LINKEDIN:
                platform = "linkedin";
                break;
            case GOOGLE:
                platform = "google";
                break;
        }
        editor.putString(PREF_SOCIAL_PLATFORM, platform);
        editor.putString(PREF_SOCIAL_PLATFORM_TOKEN, platformToken);
        editor.commit();
    }

    /**
     * Method that will return the preferences that needs to be sent to the registration endpoint.
     *
     * @param context application context
     * @return String containing the platform to be used
     */
    public static String getSocialPlatform(Context context){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(PREF_SOCIAL_PLATFORM, null);
    }

    /**
     * Method that will return the token for the platform to be send to the registration
     * endpoint.
     *
     * @param context application context
     * @return String containing the authentication token for the platform
     */
    public static String getSocialPlatformToken(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(PREF_SOCIAL_PLATFORM_TOKEN, null);
    }

    /**
     * Completed the prelogin onboarding
     *
     * @param context application context
     */
    public static void setPreLoginOnboardingCompleted(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PREF_PER_LOGIN_ONBOARDING_COMPLETED, true);
        editor.apply();
    }

    /**
     * Checks whether the prelogin onboarding was completed
     *
     * @param context application context
     */
    public static boolean isPreLoginOnboardingCompleted(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(PREF_PER_LOGIN_ONBOARDING_COMPLETED, false);
    }

    /**
     * Method that will save the session token from the SAML login
     * @param context application context
     */
    public static void saveSAMLToken(Context context, String token, String organizationID) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_SAML_TOKEN, token);
        editor.putString(PREF_SAML_ORGANIZATION_ID, organizationID);
        editor.apply();
    }

    /**
     * Method that will get the session token a SAML user
     * @param context application context
     * @return String containing the token or null if there is none available
     */
    public static String getSAMLToken(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(PREF_SAML_TOKEN, null);
    }

    /**
     * Method that will delete the session token a SAML user
     * @param context application context
     */
    public static void deleteSAMLToken(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_SAML_TOKEN, null);
        editor.apply();
    }

    /**
     * Method that will save the subdomain used by the SAML user in order to perform the verification
     * of the login.
     * @param subdomain string containing the subdomain of the SAML user
     * @param context application context
     */
    public static void saveSAMLSubdomain(String subdomain, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_SAML_SUBDOMAIN, subdomain);
        editor.apply();
    }

    /**
     * Method that will delete the subdomain used for verification from the shared prefs
     * @param context application context
     */
    public static void deleteSAMLSubdomain(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_SAML_SUBDOMAIN, null);
        editor.apply();
    }

    /**
     * Method that will retrieve the saved subdomain from the shared prefs
     * @param context application context
     */
    public static String getSAMLSubdomain(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(PREF_SAML_SUBDOMAIN, null);
    }
}
