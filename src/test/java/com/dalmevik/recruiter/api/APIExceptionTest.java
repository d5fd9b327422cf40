/*
 * Tests how APIException takes its type and message from a status code and an optional JSON error
 * body, and how the APIRequest methods raise it. The body helper builds one entry under
 * dalmevik:error, with an optional attribute_key. The network cases use an unreachable loopback
 * port, a local JDK HttpServer that answers 401 with no body, and StubServer for the support
 * ticket endpoint.
 */
package com.dalmevik.recruiter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.APIException.ExceptionType;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.extras.Environment;
import com.dalmevik.recruiter.stubserver.StubServer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APIExceptionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A null attributeKey leaves attribute_key out of the entry altogether. The message and
     * attribute stay fixed.
     */
    private static JSONObject body(String attributeKey) throws Exception {
        JSONObject error = new JSONObject().put("message", "is invalid").put("attribute", "token");
        if (attributeKey != null) {
            error.put("attribute_key", attributeKey);
        }
        return new JSONObject().put("dalmevik:error", new org.json.JSONArray().put(error));
    }

    @Test
    public void typeFollowsTheErrorBody() throws Exception {
        // With 401, "token" gives expired token and "uid" gives unlinked account. An unknown key
        // such as "tokens" gives a null type, and no key gives API_ERROR. A 403 with the "token"
        // body gives API_ERROR.
        assertEquals(ExceptionType.API_ERROR_EXPIRED_TOKEN, new APIException(401, context, body("token")).getExceptionType());
        assertEquals(ExceptionType.API_ERROR_UNLINKED_ACCOUNT, new APIException(401, context, body("uid")).getExceptionType());
        assertNull(new APIException(401, context, body("tokens")).getExceptionType());
        assertEquals(ExceptionType.API_ERROR, new APIException(401, context, body(null)).getExceptionType());
        assertEquals(ExceptionType.API_ERROR, new APIException(403, context, body("token")).getExceptionType());
    }

    @Test
    public void noBodyGivesUnexpectedErrorAndNoType() {
        // With no body the type stays null and getMessage() is the unexpected-error text.
        // getMessage(int) gives null for 500 but the login dialog title for 401.
        APIException exception = new APIException(500, context, null);
        assertNull(exception.getExceptionType());
        assertEquals(context.getString(R.string.api_unexpected_error), exception.getMessage());
        assertNull(exception.getMessage(500));
        assertEquals(context.getString(R.string.login_dialog_title), exception.getMessage(401));
    }

    @Test
    public void unreachableServerIsReportedAsNoConnection() {
        // Port 1 on loopback is expected to have no listener. All three request forms must turn
        // the failed connection into code 600 rather than let a network exception through.
        String url = "https://127.0.0.1:1/";
        List<NameValuePair> form = Collections.singletonList(new BasicNameValuePair("status", "neutral"));
        assertEquals(600, assertThrows(APIException.class, () -> APIRequest.executePutRequest(url, form, context)).getErrorCode());
        assertEquals(600, assertThrows(APIException.class, () -> APIRequest.executePostRequest(url, new JSONObject(), context)).getErrorCode());
        assertEquals(600, assertThrows(APIException.class, () -> APIRequest.executePostRequest(url, form, context)).getErrorCode());
    }

    @Test
    public void errorWithoutABodyIsStillAnApiError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A response length of -1 tells HttpServer to send no body at all.
        server.createContext("/", exchange -> exchange.sendResponseHeaders(401, -1));
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The 401 must still come back as the error code, even with no body to parse.
            assertEquals(401, assertThrows(APIException.class, () -> APIRequest.executeGetRequest(url, "ann@acme.example", "wrong", context)).getErrorCode());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void createdSupportTicketIsNoError() throws Exception {
        StubServer.start();
        StubServer.reset();
        JSONObject ticket = new JSONObject().put("subject", "Help").put("comment", new JSONObject().put("body", "Help me."));
        // The answer must be the parsed reply, and it carries the ticket's subject back.
        JSONObject answer = APIRequest.executeSupportRequest(Environment.getInstance(Commons.ENVIRONMENT).getZendeskURL(),
                new JSONObject().put("ticket", ticket), context);
        assertEquals("Help", answer.getJSONObject("ticket").getString("subject"));
    }
}
