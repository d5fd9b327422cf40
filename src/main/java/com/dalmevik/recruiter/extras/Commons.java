/*
 * Holds the app's shared constants: keys for stored user data, API path and JSON field names,
 * status and error codes, action codes, HTTP header values, intent extra names and environment
 * domains. APIException reads the error field names and status codes, and Environment matches the
 * domain constants to choose its support settings. ENVIRONMENT and PERMISSIONS are the only
 * non-final fields, so they are the only values here that code can change at run time.
 */
package com.dalmevik.recruiter.extras;

import android.Manifest;

public class Commons {


    /**
     * Joined as API_PREFIX + API_SEPARATOR + name. For example, API_ERROR gives "dalmevik:error", the
     * key APIException reads.
     */
    public static final String API_PREFIX = "dalmevik";
    public static final String API_SEPARATOR = ":";
    public static final String API_URL_SEPARATOR = "/";

    //Permission list for requests

    public static final int MY_PERMISSIONS_REQUEST = 1;

    public static String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //Shared Preference

    public final static String SHARED_USER_PREFERENCES = "userPreferences";
    public final static String SHARED_USER_ID = "user_id";
    public final static String SHARED_USER_MAIL = "email";
    public final static String SHARED_USER_PASS = "passwd";
    public final static String SHARED_USER_TEAM = "team";
    public static final String SHARED_PRE_LOGIN_ONBOARDING = "pre_login_onbloarding";
    public static final String SHARED_USER_INITIAL_LOGIN_ROLE = "initial_role";
    public final static String SHARED_USER_ORGANIZATION = "organization";

    public static final String SHARED_PN_ENABLED = "push_notification_enabled";
    public final static String SHARED_PN_INTERVIEW_COMPLETE_COUNT = "interview_complete_count";
    public final static String SHARED_USER_ENV = "environment";

    //SAML Auth tokens
    public static final String SHARED_SAML_SUBDOMAIN = "saml_subdomain";
    public static final String SHARED_SAML_ORGANIZATION = "saml_organization_id";
    /**
     * Holds the same text, "saml_token", as API_SAML_TOKEN; the two are separate constants, so
     * editing one does not change the other.
     */
    public static final String SHARED_SAML_TOKEN = "saml_token";

    //Social Login
    public static final String SHARED_SOCIAL_PLATFORM_TOKEN = "social_platform_token";
    public static final String SHARED_SOCIAL_PLATFORM = "social_platform";

    //Voting statutes for parameters
    public final static String VOTE_STATUS_REST_LIKE = "recommended";
    public final static String VOTE_STATUS_REST_NEUTRAL = "neutral";
    /**
     * Contains a space, so it must be sent and compared exactly as written.
     */
    public final static String VOTE_STATUS_REST_DISLIKE = "not recommended";

    //Logout Issue
    public final static String LOGOUT_MESSAGE = "logout_message";
    public final static String LOGOUT_MESSAGE_NONE = "none";
    public final static String LOGOUT_MESSAGE_AUTHENTICATE = "auth";

    // Hiring status
    public final static String HIRING_STATUS_PENDING = "pending";
    public final static String HIRING_STATUS_APPROVE = "approved";
    public final static String HIRING_STATUS_DISMISS = "dismissed";
    public final static String HIRING_STATUS_HIRED = "hired";
    public final static String HIRING_STATUS_PARAM = "hiring_status";

    //Activity types
    public static final int ACTIVITY_COMMENT = 1;
    /**
     * These share the values 1 and 2 with the permission status codes below, so the two groups
     * can't be told apart by value alone.
     */
    public static final int ACTIVITY_VOTE = 2;

    //Actions
    public static final int ACTION_COMMENT = 3;
    public static final int ACTION_VOTE = 4;
    public static final int ACTION_HIRING_STATUS = 5;
    /**
     * The three codes above are single digits, and each two-digit code below starts with one of
     * those digits; for example, ACTION_LIKE 41 and ACTION_DISLIKE 42 both start with
     * ACTION_VOTE's 4.
     */
    public static final int ACTION_COMMENT_SHOW = 31;
    public static final int ACTION_DISLIKE = 42;
    public static final int ACTION_LIKE = 41;
    public static final int ACTION_DISMISS = 52;
    public static final int ACTION_APPROVE = 51;

    //Const for related APP Functions
    public static final String APPNAME = "Recruiter";
    public static final String APPNAME_DIALOG = "Dalmevik";

    //Permission status
    public static final int MY_PERMISSION_STATUS_MY_ACTIVITY = 1;
    public static final int MY_PERMISSION_STATUS_OTHER_ACTIVITY = 2;
    public static final String MY_PERMISSION_STATUS = "permission_status";

    //Contracts for broadcasts
    public static final String BROADCAST_COMPLETED_APPLICATION = "completed_application";
    public static final String DALMEVIK_BROADCASTS = "dalmevik_broadcasts";


    //JSON Param Constants
    public static final String JSON_PUT_EVAL_VALUE = "score_value";
    public static final String JSON_PUT_EVAL_INDEX = "score_index";
    public static final String JSON_ENCODING = "UTF-8";
    public static final String JSON_AUTH_USER = "https://user-api.";
    public static final String JSON_AUTH_ORG = "https://recruiter-api.";
    /**
     * Starts as PROD and, not being final, can be reassigned; Environment maps any string other
     * than the five named non-default domains to PROD.
     */
    public static String ENVIRONMENT = Commons.PROD;

    //API keys
    public static final String API_SSO_LOGIN = "sso-login";
    public static final String API_SAML_TOKEN = "saml_token";
    public static final String API_SAML_INVALIDATE_TOKEN_URI = "destroy-saml-token";
    public static final String API_EVALUATION = "evaluation";
    public static final String API_SCORES = "scores";
    public static final String API_USER = "user";
    public static final String API_ORGANIZATION = "organization";
    public static final String API_APPLICATION = "application";
    public static final String API_CURRENT_USER = "current-user";
    /**
     * APIException reads the message, attribute and attribute_key fields below from the first
     * object of the error array.
     */
    public static final String API_ERROR = "error";
    public static final String API_ERROR_MESSAGE = "message";
    /**
     * Same text as the separator getFormattedMessage writes between attribute and message, though
     * that method uses its own literal.
     */
    public static final String API_ERROR_SEPARATOR = " : ";
    public static final String API_ERROR_ATTRIBUTE = "attribute";
    public static final String API_ERROR_ATTRIBUTE_KEY = "attribute_key";
    public static final String API_TEXT = "text";
    public static final String API_SUBTYPE = "subtype";
    public static final String API_REFERENCE = "href";
    public static final String API_LOGIN_OPTIONS = "login_options";
    public static final String API_REGISTER_DEVICE = "register-device";
    public static final String API_UNREGISTER_DEVICE = "unregister-device";
    public static final String API_FIREBASE_PN_ID = "firebase_id";
    public static final String API_DEVICE_PLATFORM = "device_platform";
    public static final String API_PLATFORM_ANDROID = "android";

    public static final String API_LINKS = "_links";
    public static final String API_EMBEDDED = "_embedded";

    public static final String SUBTYPE_WRITTEN = "text_answer";

    //Constants Errors
    public static final int ERROR_NO_INTERNET = 600;
    public static final int ERROR_NO_REACHABLE = 601;
    public static final int SUPPORT = 501;
    public static final int INTERNAL_ERROR = 500;
    /**
     * Same value as ERROR_NO_REACHABLE, so a check against either code also matches the other.
     */
    public static final int API_EXCEPTION = 601;
    public static final int HTTP_STATUS_SUCCESS = 299;
    public static final int HTTP_STATUS_OK = 200;
    public static final int HTTP_STATUS_EXPIRED = 402;
    /**
     * APIException uses this status to tell expired-token and unlinked-account errors apart by
     * attribute key, and getMessage(int) maps it and HTTP_STATUS_FORBIDDEN to their own texts.
     */
    public static final int HTTP_STATUS_UNAUTHORIZED = 401;
    public static final int HTTP_STATUS_FORBIDDEN = 403;
    public static final int HTTP_STATUS_NOT_FOUND = 404;
    public static final int HTTP_STATUS_BAD_REQUEST = 400;

    //HTTP HEADERS
    public static final String HTTP_HEADER_AUTH_SCHEME_TOKEN = "Token";
    public static final String HTTP_HEADER_AUTH_SCHEME_BASIC = "Basic";
    /**
     * Lower-case, unlike the scheme name HTTP_HEADER_AUTH_SCHEME_TOKEN; the two are distinct
     * strings.
     */
    public static final String HTTP_HEADER_AUTH_TOKEN_TYPE = "token";
    public static final String HTTP_HEADER_AUTH_PROVIDER_SAML = "saml";

    //Intents Constants
    public static final String INTENT_USER = "USER";
    public static final String INTENT_ORGANIZATION = "ORGANIZATION";
    public static final String INTENT_APPLICATION = "APPLICATION";
    public static final String INTENT_INTERVIEW_PN = "isInterviewNotification";
    public static final String INTENT_MULTIPLE_INTERVIEW_PN = "isMultipleInterviewNotification";

    //SUPPORT CONSTANTS
    public static final String JSON_SUPPORT_USER = "support@example.com/token:YOUR_SUPPORT_API_TOKEN";
    /**
     * Production support pair; Environment.setData picks it for PROD_AZURE and for any domain not
     * matched as staging or integration.
     */
    public static final String JSON_SUPPORT = "https://support.example/api/v2/tickets.json";
    public static final String JSON_SUPPORT_USER_STAGE = "support@example.com/token:YOUR_STAGE_SUPPORT_API_TOKEN";
    /**
     * Stage pair, picked by Environment.setData for both integration domains and both staging
     * domains.
     */
    public static final String JSON_SUPPORT_STAGE = "https://support-stage.example/api/v2/tickets.json";

    //Firebase
    public static final String FIREBASE_TOKEN = "firebase_token";

    //Environments
    public static final int KNOCK_ENVIRONMENT_LIMIT = 7;

    //Social Platforms
    public static final String SOCIAL_FACEBOOK = "Facebook";
    public static final String SOCIAL_LINKEDIN = "LinkedIn";
    public static final String SOCIAL_GOOGLE = "Google";

    //AppLinks
    public static final String URL_PRIVACY = "privacyPolicy";
    public static final String URL_TERMS = "termsOfService";

    //Environment domains

    public static final String INTEGRATION_AWS = "integration-aws.example";
    /**
     * Environment.setData switches on these exact strings, so matching is case-sensitive; an
     * unknown or differently cased domain falls back to PROD.
     */
    public static final String STAGING_AWS = "staging-aws.example";
    public static final String STAGING_AZURE = "staging-azure.example";
    public static final String INTEGRATION_AZURE = "integration-azure.example";
    public static final String PROD_AZURE = "prod-azure.example";
    /**
     * Default domain: the value ENVIRONMENT starts with and the one Environment falls back to.
     */
    public static final String PROD = "prod.example";

    public static final String GOOGLE_SIGN_IN_REQUEST_TOKEN = "YOUR_GOOGLE_SIGN_IN_CLIENT_ID.apps.googleusercontent.com";

    //Should be false for production
    public static final boolean ISTEST = false;
}
