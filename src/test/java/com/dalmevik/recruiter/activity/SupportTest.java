/*
 * Robolectric tests fill ActivitySupport's EditText fields and click its send button, then check
 * three things: the field errors, the message LoginFlow reports and the tickets StubServer
 * recorded. Every test starts from MainFlow.reset() in setUp. The first test reaches the form
 * through the login screen's support container. The other two build the activity directly, once
 * with a saved user and once without. The third swaps the Environment's Zendesk user for a revoked
 * token and restores it in a finally block, so later tests see the original value.
 */
package com.dalmevik.recruiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.stubserver.StubServer;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.extras.Environment;
import com.dalmevik.recruiter.fragments.MainFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Expected texts are read from R.string resources through this context, so the asserts follow
     * the app's strings rather than fixed copies.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainFlow.reset();
    }

    /**
     * The view is cast to EditText, so passing the id of any other view type throws
     * ClassCastException.
     */
    private static void fill(ActivitySupport activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void send(ActivitySupport activity) {
        activity.findViewById(R.id.support_btnSend).performClick();
    }

    /**
     * The test sends after each fill, so each click shows the next error: email first, then
     * subject, then request. The asserts follow that order.
     */
    @Test
    public void fromLoginScreenEachFieldIsChecked() throws Exception {
        ActivityLogin login = LoginFlow.loginScreen(null);
        login.findViewById(R.id.ll_login_support_container).performClick();
        // The intent is the one the login screen's click started, so the form is built with
        // whatever extras the login screen put in it.
        Intent support = shadowOf(login).getNextStartedActivity();
        ActivitySupport activity = Robolectric.buildActivity(ActivitySupport.class, support).setup().get();

        fill(activity, R.id.support_email, "not an email");
        send(activity);
        assertNotNull(((EditText) activity.findViewById(R.id.support_email)).getError());
        fill(activity, R.id.support_email, "visitor@mail.example");
        send(activity);
        assertNotNull(((EditText) activity.findViewById(R.id.support_subject)).getError());
        fill(activity, R.id.support_subject, "Cannot log in");
        send(activity);
        assertNotNull(((EditText) activity.findViewById(R.id.support_request)).getError());

        fill(activity, R.id.support_request, "My password is refused.");
        send(activity);
        // The message is awaited before the comparison, so the assert does not run before the send
        // has reported back.
        MainFlow.waitUntil(() -> LoginFlow.messageShown() != null);
        assertEquals(context.getString(R.string.support_success), LoginFlow.messageShown());
        // Only the ticket at index 0 is read, so the test expects this ticket to be the first one
        // the stub holds.
        assertEquals("My password is refused.", StubServer.tickets().getJSONObject(0).getString("description"));
    }

    @Test
    public void loggedInUserSendsWithTheirEmail() throws Exception {
        // With a saved email the form hides its email field, and the ticket's requester email is
        // taken from the user instead.
        User user = new User();
        user.setEmail("ann@acme.example");
        user.setEnvironment("prod.example");
        PreferenceManager.saveUserPreferences(user, context);
        ActivitySupport activity = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.support_email).getVisibility());
        fill(activity, R.id.support_subject, "Feed");
        fill(activity, R.id.support_request, "Empty feed.");
        send(activity);
        MainFlow.waitUntil(() -> LoginFlow.messageShown() != null);
        assertEquals(context.getString(R.string.support_success), LoginFlow.messageShown());
        assertEquals("ann@acme.example", StubServer.tickets().getJSONObject(0).getJSONObject("requester").getString("email"));
    }

    @Test
    public void refusedTicketShowsFailure() {
        Environment desk = Environment.getInstance(Commons.ENVIRONMENT);
        String credentials = desk.getZendeskUser();
        // The revoked token is expected to make the stub refuse the ticket.
        desk.setZendeskUser("support@example.com/token:revoked");
        try {
            ActivitySupport activity = Robolectric.buildActivity(ActivitySupport.class).setup().get();
            fill(activity, R.id.support_email, "visitor@mail.example");
            fill(activity, R.id.support_subject, "Help");
            fill(activity, R.id.support_request, "Help me.");
            send(activity);
            MainFlow.waitUntil(() -> LoginFlow.messageShown() != null);
            // On refusal the failure text is shown and no ticket is stored. The send button is
            // enabled again, so the user can retry.
            assertEquals(context.getString(R.string.support_failure), LoginFlow.messageShown());
            assertEquals(0, StubServer.tickets().length());
            assertTrue(activity.findViewById(R.id.support_btnSend).isEnabled());
        } finally {
            // The saved credentials are restored even when an assert fails, since the Environment
            // instance outlives this test.
            desk.setZendeskUser(credentials);
        }
    }
}
