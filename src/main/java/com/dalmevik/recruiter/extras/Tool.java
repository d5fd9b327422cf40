package com.dalmevik.recruiter.extras;

import android.util.Base64;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers for credentials and input checks.
 */
public class Tool {

    /**
     * Base64 of the UTF-8 bytes on one line, as an HTTP Basic credential needs.
     */
    public static String encodeAuthHeader(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Appends email and password to the prefix already in emailBuilder (for example
     * "organization.team.") and returns the whole Authorization value. For example, the prefix
     * "o.t." gives "Basic " + Base64("o.t.mail@x.com:secret").
     */
    public static String buildBasicAuthHeader(StringBuilder emailBuilder, String email, String password)
            throws UnsupportedEncodingException {
        emailBuilder.append(email);
        emailBuilder.append(":");
        emailBuilder.append(password);
        return "Basic " + encodeAuthHeader(emailBuilder.toString());
    }

    /**
     * A null email is not valid.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
