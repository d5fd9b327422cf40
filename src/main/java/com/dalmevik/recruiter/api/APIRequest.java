/*
 * Sends authenticated HTTP requests to the backend and returns the response bodies parsed as JSON.
 * Each public method first checks connectivity with validateInternetConnection and throws
 * APIException when there is none. The requests built on APIHttpClient then set an Authorization
 * header, write any body, read the status and parse the body with getInputStream and
 * isResponseEntityEmpty, and disconnect in a finally block. A status above
 * Commons.HTTP_STATUS_SUCCESS becomes an APIException carrying the parsed body when there is one.
 * The support request uses Apache's DefaultHttpClient instead, and the static httpStatus field is
 * written by two of the GET overloads.
 */
package com.dalmevik.recruiter.api;

import android.content.Context;

import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.extras.ConnectionDetector;
import com.dalmevik.recruiter.extras.Environment;
import com.dalmevik.recruiter.extras.Tool;
import com.dalmevik.recruiter.login.SocialAccessManager;
import com.dalmevik.recruiter.manager.PreferenceManager;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class APIRequest {

    /**
     * Written only by the email/password and token GET overloads, so it holds the status of
     * whichever of those two ran last, shared by all callers.
     */
    public static int httpStatus;

    /**
     * Returns the parsed body, or null when the body is empty or blank. Checked exceptions other
     * than I/O and JSON errors are only printed, so the caller then gets null.
     */
    public static JSONObject executePostRequest(String webURL, List<NameValuePair> nameValuePairs, Context context) throws APIException {

        validateInternetConnection(context);

        HttpURLConnection urlConnection = null;
        JSONObject jsonObject = null;
        int statusCode = 0;

        try {
            urlConnection = APIHttpClient.getHttpClient(webURL);
            urlConnection.setDoOutput(true);
            // getAuthHeader picks the scheme from stored preferences: social token, then SAML
            // token, then Basic credentials of the stored user.
            urlConnection.setRequestProperty("Authorization", getAuthHeader(context, webURL));
            urlConnection.setRequestProperty("Accept", "text/html");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            // Pairs become a form body; for example name "a b" and x "1" give "name=a+b&x=1".
            writer.write(getQuery(nameValuePairs));
            writer.flush();

            // Sending and reading the status happen here; if this throws, statusCode stays 0,
            // which reportFailure turns into the no-internet error.
            statusCode = urlConnection.getResponseCode();
            // Read through getInputStream so an error status still yields its body for the
            // APIException.
            String responseBody = IOUtils.toString(getInputStream(urlConnection));

            if (!isResponseEntityEmpty(responseBody))
                jsonObject = new JSONObject(responseBody);
            else
                jsonObject = null;

            // Any status above Commons.HTTP_STATUS_SUCCESS is an error and is thrown with the
            // parsed body, or with null if the body was empty.
            if (statusCode > Commons.HTTP_STATUS_SUCCESS) {
                throw new APIException(statusCode, context, jsonObject);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // If a status was already read, reportFailure reports it; for a status at or below the
            // success threshold it returns and the method returns null.
            reportFailure(statusCode, context);
        } catch (JSONException e) {
            // The body was not JSON; jsonObject is still null, so the error is reported without a
            // body.
            e.printStackTrace();
            reportFailure(statusCode, context);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return jsonObject;
    }

    /**
     * Same flow as the form POST, but the body is the JSON text and the Accept header asks for
     * JSON.
     */
    public static JSONObject executePostRequest(String webURL, JSONObject json, Context context) throws APIException {

        validateInternetConnection(context);

        HttpURLConnection urlConnection = null;
        JSONObject jsonObject = null;
        int statusCode = 0;

        try{
            urlConnection = APIHttpClient.getHttpClient(webURL);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Authorization", getAuthHeader(context, webURL));
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");

            OutputStream os = urlConnection.getOutputStream();

            // A null json fails here with a NullPointerException, which none of the catches
            // handle. Closing the stream ends the body before the status is read.
            os.write(json.toString().getBytes(StandardCharsets.UTF_8));
            os.close();

            statusCode = urlConnection.getResponseCode();
            String responseBody = IOUtils.toString(getInputStream(urlConnection));

            if (!isResponseEntityEmpty(responseBody))
                jsonObject = new JSONObject(responseBody);


            if (statusCode > Commons.HTTP_STATUS_SUCCESS) {
                throw new APIException(statusCode, context, jsonObject);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            reportFailure(statusCode, context);
        } catch (JSONException e) {
            e.printStackTrace();
            reportFailure(statusCode, context);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return jsonObject;
    }

    /**
     * Same flow as the form POST, sent as PUT; the parsed body is used only for the APIException
     * and nothing is returned.
     */
    public static void executePutRequest(String webURL, List<NameValuePair> nameValuePairs, Context context) throws APIException {

        validateInternetConnection(context);

        HttpURLConnection urlConnection = null;
        JSONObject jsonObject = null;
        int statusCode = 0;

        try {
            urlConnection = APIHttpClient.getHttpClient(webURL);
            // Must be set before the connection opens. Without it HttpURLConnection would send a
            // POST, because output is enabled.
            urlConnection.setRequestMethod("PUT");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Authorization", getAuthHeader(context, webURL));
            urlConnection.setRequestProperty("Accept", "text/html");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(getQuery(nameValuePairs));
            writer.flush();

            statusCode = urlConnection.getResponseCode();
            String responseBody = IOUtils.toString(getInputStream(urlConnection));

            if (!isResponseEntityEmpty(responseBody))
                jsonObject = new JSONObject(responseBody);
            else
                jsonObject = null;

            if (statusCode > Commons.HTTP_STATUS_SUCCESS) {
                throw new APIException(statusCode, context, jsonObject);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            reportFailure(statusCode, context);
        } catch (JSONException e) {
            e.printStackTrace();
            reportFailure(statusCode, context);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Logs in with Basic credentials built from email and password rather than from stored
     * preferences. The status goes into the shared httpStatus field.
     */
    public static JSONObject executeGetRequest(String webURL, String email, String password, Context context) throws APIException {

        validateInternetConnection(context);

        HttpURLConnection urlConnection = null;
        JSONObject jsonObject = null;
        try {
            urlConnection = APIHttpClient.getHttpClient(webURL);

            // The "email:password" string is passed to Tool.encodeAuthHeader and sent after the
            // "Basic " scheme word.
            String basicAuthValue = Tool.encodeAuthHeader(email + ":" + password);
            urlConnection.setRequestProperty("Authorization", "Basic " + basicAuthValue);
            // Sends the device language tag, for example "en-US", so the server can localise its
            // messages.
            urlConnection.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag());

            httpStatus = urlConnection.getResponseCode();
            String responseBody;
            // A success status reads the normal stream directly. An error status reads the error
            // body best-effort, and an I/O failure there just means no body for the exception.
            if (httpStatus <= Commons.HTTP_STATUS_SUCCESS) {
                responseBody = IOUtils.toString(urlConnection.getInputStream());
                if (!isResponseEntityEmpty(responseBody))
                    jsonObject = new JSONObject(responseBody);

            } else {
                try {
                    responseBody = IOUtils.toString(getInputStream(urlConnection));
                    if (!isResponseEntityEmpty(responseBody))
                        jsonObject = new JSONObject(responseBody);
                    else
                        jsonObject = null;
                } catch (IOException e) {
                    jsonObject = null;
                }

                throw new APIException(httpStatus, context, jsonObject);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Any other I/O failure, including one while reading a success body, is reported as no
            // internet. A success body that is not JSON is only printed, and the method returns
            // null.
            throw new APIException(Commons.ERROR_NO_INTERNET, context, null);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return jsonObject;
    }

    /**
     * Logs in with a platform token. The header takes the form "Token token=<platform>:<token>",
     * so GOOGLE with token "t" sends "Token token=google:t".
     */
    public static JSONObject executeGetRequest(String webURL, SocialAccessManager.SocialPlatformType type, String token, Context context) throws APIException {

        validateInternetConnection(context);

        HttpURLConnection urlConnection = null;
        JSONObject jsonObject = null;
        String authType = null;

        switch (type) {
            case FACEBOOK:
                authType = "facebook";
                break;
            case LINKEDIN:
                authType = "linkedin";
                break;
            case GOOGLE:
                authType = "google";
                break;
            // No social platform means the token is sent under the "saml" scheme.
            case NONE:
                authType = "saml";
                break;
        }

        try {
            urlConnection = APIHttpClient.getHttpClient(webURL);

            String authValue = "Token token=" + authType + ":" + token;
            urlConnection.setRequestProperty("Authorization", authValue);
            urlConnection.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag());

            httpStatus = urlConnection.getResponseCode();
            // The body is read before the status check so an error response's JSON reaches the
            // APIException.
            String responseBody = IOUtils.toString(getInputStream(urlConnection));

            if (!isResponseEntityEmpty(responseBody))
                jsonObject = new JSONObject(responseBody);

            if (httpStatus > Commons.HTTP_STATUS_SUCCESS) {
                throw new APIException(httpStatus, context, jsonObject);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            throw new APIException(Commons.ERROR_NO_INTERNET, context, null);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return jsonObject;
    }

    /**
     * Returns the response headers together with the parsed body in an APIResponse, or null when a
     * caught non-I/O exception occurs. The connect timeout is 5000 ms.
     */
    public static APIResponse executeGetRequest(String webURL, Context context) throws APIException {

        validateInternetConnection(context);

        HttpURLConnection urlConnection = null;
        APIResponse response = null;
        try {
            urlConnection = APIHttpClient.getHttpClient(webURL);

            urlConnection.setRequestProperty("Authorization", getAuthHeader(context, webURL));
            urlConnection.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag());
            urlConnection.setConnectTimeout(5000);

            int statusCode = urlConnection.getResponseCode();
            // The status is checked before reading, so an error body is never read and the
            // exception carries null.
            if (statusCode > Commons.HTTP_STATUS_SUCCESS) {
                throw new APIException(statusCode, context, null);
            }

            JSONObject JSONresponse = null;
            String responseBody = IOUtils.toString(urlConnection.getInputStream());

            if (!isResponseEntityEmpty(responseBody))
                JSONresponse = new JSONObject(responseBody);

            response = new APIResponse(urlConnection.getHeaderFields(), JSONresponse);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            // A link not known yet gives no response; only a failed connection is an error
            e.printStackTrace();
        } catch (IOException e) {
            // ClientProtocolException and MalformedURLException are IOException subclasses, so
            // their earlier catches must stay first. Every other I/O failure becomes the
            // no-internet error.
            e.printStackTrace();
            throw new APIException(Commons.ERROR_NO_INTERNET, context, null);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }

    /**
     * Posts JSON to a support endpoint through Apache's DefaultHttpClient, without the app's
     * Authorization header. This method opens no connection through APIHttpClient, so nothing is
     * disconnected.
     */
    public static JSONObject executeSupportRequest(String webURL, JSONObject json, Context context) throws APIException {
        validateInternetConnection(context);

        Environment zendesk = Environment.getInstance(Commons.ENVIRONMENT);
        String password = zendesk.getZendeskUser();

        HttpPost post = new HttpPost(webURL);
        JSONObject jsonObject = null;
        int statusCode = 0;

        try {
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");

            post.setEntity(entity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");

            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The value from getZendeskUser goes to the single-string UsernamePasswordCredentials
            // constructor, which splits it as "user:password". The credentials apply to any host
            // and any port (-1).
            httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, -1), new UsernamePasswordCredentials(password));

            HttpResponse httpResponse = httpClient.execute(post);
            statusCode = httpResponse.getStatusLine().getStatusCode();

            String jsonResponse = EntityUtils.toString(httpResponse.getEntity());
            // The body is parsed unconditionally, so an empty body raises JSONException. With a
            // success status the method then returns null.
            jsonObject = new JSONObject(jsonResponse);

            if (statusCode > Commons.HTTP_STATUS_SUCCESS) {
                throw new APIException(statusCode, context, jsonObject);
            }

        } catch (IOException e) {
            // Any I/O failure, including an unreachable host, is reported as no internet.
            throw new APIException(Commons.ERROR_NO_INTERNET, context, null);
        } catch (JSONException e) {
            // An error status whose body is not JSON is still reported
            if (statusCode > Commons.HTTP_STATUS_SUCCESS) {
                throw new APIException(statusCode, context, null);
            }
        }

        return jsonObject;
    }

    /**
     * An error status whose body could not be read, or is not JSON, is still reported; a failure
     * before any status is reported as no connection.
     */
    private static void reportFailure(int statusCode, Context context) throws APIException {
        // A status of -1, which HttpURLConnection gives for an unparseable response, matches
        // neither branch, so the caller continues and returns its null result.
        if (statusCode > Commons.HTTP_STATUS_SUCCESS) {
            throw new APIException(statusCode, context, null);
        } else if (statusCode == 0) {
            throw new APIException(Commons.ERROR_NO_INTERNET, context, null);
        }
    }

    private static InputStream getInputStream(HttpURLConnection conn) {

        try {
            // HttpURLConnection throws IOException here for error statuses, so the fallback below
            // reads the error stream instead.
            return conn.getInputStream();
        } catch (IOException ioe) {
            // An error status without a body has no error stream; it reads as an empty body
            InputStream errorStream = conn.getErrorStream();
            return errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]);
        }

    }

    /**
     * Precedence is a social platform with its token, then a SAML token, then Basic credentials.
     * With no tokens and no stored user the header is an empty string.
     */
    private static String getAuthHeader(Context context, String webURL) {

        StringBuilder builder = new StringBuilder();
        String socialPlatform = PreferenceManager.getSocialPlatform(context);
        String socialPlatformToken = PreferenceManager.getSocialPlatformToken(context);
        String samlToken = PreferenceManager.getSAMLToken(context);
        User user = PreferenceManager.getUserPreference(context);

        // Both token branches call getTokenBasedAuthHeaderPrefix, which dereferences user, so a
        // stored user must exist whenever a token is stored.
        if (socialPlatform != null && socialPlatformToken != null) {

            // With organization "acme", team "7", platform "google" and token "t" on a URL without
            // "user", the header becomes "Token token=acme:7:google:t".
            builder.append(getTokenBasedAuthHeaderPrefix(user, webURL));
            builder.append(socialPlatform);
            builder.append(":");
            builder.append(socialPlatformToken);

        } else if (samlToken != null) {

            builder.append(getTokenBasedAuthHeaderPrefix(user, webURL));
            builder.append("saml");
            builder.append(":");
            builder.append(samlToken);

        } else {
            // Holds "acme.7." for organization "acme" and team "7" on non-user URLs, and stays
            // empty otherwise. It is passed on with the email and password to
            // Tool.buildBasicAuthHeader.
            StringBuilder emailBuilder = new StringBuilder();

            if (user != null) {
                if (user.getOrganization() != null && user.getTeamId() != null) {
                    if (!isUserAPI(webURL)) {
                        emailBuilder.append(user.getOrganization());
                        emailBuilder.append(".");
                        emailBuilder.append(user.getTeamId());
                        emailBuilder.append(".");
                    }
                }
                try {
                    builder.append(Tool.buildBasicAuthHeader(emailBuilder, user.getEmail(), user.getPassword()));
                } catch (UnsupportedEncodingException e) {
                    // Rethrown unchecked, so callers of the request methods see it as a
                    // RuntimeException, not an APIException.
                    throw new RuntimeException(e);
                }
            }

        }

        return builder.toString();
    }

    /**
     * Returns "Token token=", extended with "<organization>:<team>:" when both are set and the URL
     * is not a user API.
     */
    private static String getTokenBasedAuthHeaderPrefix(User user, String webURL) {

        StringBuilder builder = new StringBuilder();
        builder.append("Token");
        builder.append(" ");
        builder.append("token");
        builder.append("=");

        if (user.getOrganization() != null && user.getTeamId() != null) {
            if (!isUserAPI(webURL)) {
                builder.append(user.getOrganization());
                builder.append(":");
                builder.append(user.getTeamId());
                builder.append(":");
            }
        }

        return builder.toString();
    }

    private static boolean isUserAPI(String webURL) {
        // Plain substring test anywhere in the URL: ".../users/5" matches, and so does any host,
        // path or query containing "user".
        return webURL.contains("user");
    }

    private static void validateInternetConnection(Context context) throws APIException {
        // Runs before any connection is opened, so a device without a network fails fast with the
        // no-internet error.
        ConnectionDetector cd = new ConnectionDetector(context);

        if (!cd.isConnectingToInternet())
            throw new APIException(Commons.ERROR_NO_INTERNET, context, null);
    }

    /**
     * Null, "" and whitespace-only bodies such as " \n" count as empty, and callers then leave the
     * result null.
     */
    private static boolean isResponseEntityEmpty(String responseBody) {
        if (responseBody == null)
            return true;

        if (responseBody.trim().isEmpty())
            return true;

        return false;
    }

    /**
     * An empty list gives "". Names and values are UTF-8 URL-encoded, so a null name or value
     * throws NullPointerException.
     */
    private static String getQuery(List<NameValuePair> nameValuePairs) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : nameValuePairs) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
