/*
 * Turns an API error response into a typed exception. The first constructor takes the HTTP status
 * and the JSON body, reads the attribute key, message and attribute from the first entry of the
 * body's error array, and picks an ExceptionType from the status and the key. The second
 * constructor sets a type directly, with no body. The Context supplies the fallback texts read by
 * fillProperties and getMessage(int), so it must not be null on those paths.
 */
package com.dalmevik.recruiter.extras;

import android.content.Context;

import com.dalmevik.recruiter.R;

import org.json.JSONException;
import org.json.JSONObject;

public class APIException extends Exception {

    /**
     *Tag for logging
     */
    public static final String TAG = "api_exception";

    /**
     * Types of general API Exception
     */
    public enum ExceptionType {API_ERROR, API_ERROR_EXPIRED_TOKEN, API_ERROR_UNLINKED_ACCOUNT, API_LIMIT_ATTEMPTS_REACHED}

    /**
     * Defined API Error keys
     */
    private static final String EXPIRED_TOKEN = "token";
    private static final String UNLINKED_ACCOUNT = "uid";

    private ExceptionType exceptionType;

    private int errorCode;
    private String attribute;
    private String attributeKey;
    private String message;

    private Context context;

    public APIException(int pErrorCode, Context pContext, JSONObject pJsonMessage) {
        this.errorCode = pErrorCode;
        // Set before fillProperties runs, because its catch block reads context for the fallback
        // message.
        this.context = pContext;

        if (pJsonMessage != null) {
            fillProperties(pJsonMessage);
            switch (pErrorCode) {
                case Commons.HTTP_STATUS_UNAUTHORIZED:
                    if (attributeKey != null) {
                        // matches() treats the key as a whole-string pattern, so "token" gives the
                        // expired-token type and "uid" the unlinked type; any other non-null key
                        // leaves exceptionType null.
                        if (attributeKey.matches(EXPIRED_TOKEN)) {
                            exceptionType = ExceptionType.API_ERROR_EXPIRED_TOKEN;
                        } else if (attributeKey.matches(UNLINKED_ACCOUNT)) {
                            exceptionType = ExceptionType.API_ERROR_UNLINKED_ACCOUNT;
                        }
                    } else {
                        exceptionType = ExceptionType.API_ERROR;
                    }
                    break;
                default:
                    exceptionType = ExceptionType.API_ERROR;
            }
        } else {
            // With no body, exceptionType stays null and only the generic message is set.
            setMessage(pContext.getString(R.string.api_unexpected_error));
        }
    }

    private void fillProperties(JSONObject pJsonMessage) {
        try {
            // Reads element 0 of the array stored under "dalmevik:error", which is API_PREFIX,
            // API_SEPARATOR and API_ERROR joined.
            JSONObject error = (JSONObject) pJsonMessage.getJSONArray(Commons.API_PREFIX + Commons.API_SEPARATOR + Commons.API_ERROR).get(0);
            // Each getString throws if its key is missing, which skips the rest: a missing
            // attribute_key leaves all three fields null, while a missing attribute keeps the key
            // and message already set.
            setAttributeKey(error.getString(Commons.API_ERROR_ATTRIBUTE_KEY));
            setMessage(error.getString(Commons.API_ERROR_MESSAGE));
            attribute = error.getString(Commons.API_ERROR_ATTRIBUTE);
            setAttribute(attribute);
        } catch (JSONException e) {
            // A body without the error entry or its message still gives a message to show
            if (message == null)
                setMessage(context.getString(R.string.api_unexpected_error));
        }
    }

    /**
     * errorCode stays 0 and message stays null here, so callers get text through getMessage(int).
     */
    public APIException(Context pContext, ExceptionType pExceptionType) {
        this.context = pContext;
        this.exceptionType = pExceptionType;
    }

    public ExceptionType getExceptionType() {
        return exceptionType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns this field instead of the Throwable detail message, which these constructors never
     * pass to the superclass.
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Example: attribute "email" and message "is required" give "email : is required"; a null or
     * empty attribute gives the message alone.
     */
    public String getFormattedMessage() {
        if (getAttribute() != null && getAttribute().length() > 0) {
            return getAttribute() + " : " + getMessage();
        } else {
            return getMessage();
        }
    }

    private String getAttribute() {
        return attribute;
    }

    private void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getAttributeKey() {
        return attributeKey;
    }

    private void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    /**
     * Maps a status or local error code to a string resource; any other code returns null.
     */
    public String getMessage(int pErrorCode) {
        switch (pErrorCode) {
            case Commons.ERROR_NO_INTERNET:
                return context.getString(R.string.main_interview_connectivity_detail);
            case Commons.ERROR_NO_REACHABLE:
                return context.getString(R.string.error_not_reachable);
            case Commons.HTTP_STATUS_FORBIDDEN:
                return context.getString(R.string.error_forbidden);
            case Commons.HTTP_STATUS_UNAUTHORIZED:
                return context.getString(R.string.login_dialog_title);
            default:
                return null;
        }
    }
}
