package com.dalmevik.recruiter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The error codes the app's login and organization setup branch on, as the stand-in server gives
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerErrorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void wrongPasswordIs401() {
        try {
            APIRequest.executeGetRequest("https://user-api.prod.example", "ann@acme.example", "wrong", context);
            fail();
        } catch (APIException e) {
            assertEquals(401, e.getErrorCode());
        }
    }

    @Test
    public void expiredOrganizationIs402() {
        User user = new User();
        user.setEmail("bob@acme.example");
        user.setPassword("bobpass1");
        user.setOrganization("102");
        user.setTeamId("21");
        user.setEnvironment("prod.example");
        PreferenceManager.saveUserPreferences(user, context);
        try {
            APIRequest.executeGetRequest("https://recruiter-api.prod.example", context);
            fail();
        } catch (APIException e) {
            assertEquals(402, e.getErrorCode());
        }
    }
}
