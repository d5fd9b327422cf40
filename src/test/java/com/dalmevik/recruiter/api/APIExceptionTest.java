package com.dalmevik.recruiter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.APIException.ExceptionType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APIExceptionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONObject body(String attributeKey) throws Exception {
        JSONObject error = new JSONObject().put("message", "is invalid").put("attribute", "token");
        if (attributeKey != null) {
            error.put("attribute_key", attributeKey);
        }
        return new JSONObject().put("dalmevik:error", new org.json.JSONArray().put(error));
    }

    @Test
    public void typeFollowsTheErrorBody() throws Exception {
        assertEquals(ExceptionType.API_ERROR_EXPIRED_TOKEN, new APIException(401, context, body("token")).getExceptionType());
        assertEquals(ExceptionType.API_ERROR_UNLINKED_ACCOUNT, new APIException(401, context, body("uid")).getExceptionType());
        assertNull(new APIException(401, context, body("tokens")).getExceptionType());
        assertEquals(ExceptionType.API_ERROR, new APIException(401, context, body(null)).getExceptionType());
        assertEquals(ExceptionType.API_ERROR, new APIException(403, context, body("token")).getExceptionType());
    }

    @Test
    public void noBodyGivesUnexpectedErrorAndNoType() {
        APIException exception = new APIException(500, context, null);
        assertNull(exception.getExceptionType());
        assertEquals(context.getString(R.string.api_unexpected_error), exception.getMessage());
        assertNull(exception.getMessage(500));
        assertEquals(context.getString(R.string.login_dialog_title), exception.getMessage(401));
    }
}
