/*
 * Tests UserApi.getUserApiRoot with the user saved in setUp and different saved login tokens. A
 * Google social token alone, or a SAML token alone, each lead to a root naming Ann as current
 * user. Both tokens together give null. The last test posts a form through APIRequest under SAML
 * login and reads a field back from the answer.
 */
package com.dalmevik.recruiter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.login.SocialAccessManager.SocialPlatformType;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.fragments.MainFlow;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user API root is fetched with the credentials of the way the user logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset state and a fresh saved user, so tokens saved by one test
        // do not leak into the next.
        MainFlow.reset();
        User user = new User();
        user.setEmail("ann@acme.example");
        user.setEnvironment("prod.example");
        PreferenceManager.saveUserPreferences(user, context);
    }

    /**
     * Reads _embedded, then dalmevik:current-user, then email. A missing level throws
     * JSONException, which fails the test.
     */
    private static String email(JSONObject root) throws Exception {
        return root.getJSONObject("_embedded").getJSONObject("dalmevik:current-user").getString("email");
    }

    @Test
    public void socialLoginUsesThePlatformToken() throws Exception {
        PreferenceManager.saveSocialPreferences(context, SocialPlatformType.GOOGLE, "g-ann");
        assertEquals("ann@acme.example", email(UserApi.getUserApiRoot(context)));
    }

    @Test
    public void samlLoginUsesTheSamlToken() throws Exception {
        PreferenceManager.saveSAMLToken(context, "saml-ann", "101");
        assertEquals("ann@acme.example", email(UserApi.getUserApiRoot(context)));
    }

    @Test
    public void bothTokensMeanEmailLogin() {
        // With no saved password an email login sends nothing.
        PreferenceManager.saveSocialPreferences(context, SocialPlatformType.GOOGLE, "g-ann");
        PreferenceManager.saveSAMLToken(context, "saml-ann", "101");
        assertNull(UserApi.getUserApiRoot(context));
    }

    @Test
    public void formPostGivesTheServersAnswer() throws Exception {
        PreferenceManager.saveSAMLToken(context, "saml-ann", "101");
        // Both pairs are sent as a form, and the answer is expected to echo firebase_id back.
        JSONObject answer = APIRequest.executePostRequest("https://user-api.prod.example/user/register-device",
                Arrays.asList(new BasicNameValuePair("firebase_id", "f-1"), new BasicNameValuePair("device_platform", "android")), context);
        assertEquals("f-1", answer.getString("firebase_id"));
    }
}
