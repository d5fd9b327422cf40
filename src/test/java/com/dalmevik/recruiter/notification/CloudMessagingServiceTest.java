/*
 * Drives CloudMessagingService under Robolectric by calling its callbacks directly on a freshly
 * built service. It then checks the results through shadows of the notification manager, the
 * application's sent broadcasts and the "userPreferences" shared preferences. The first test
 * checks which data messages lead to a notification. The second checks that a new token is stored
 * and registered with StubServer.
 */
package com.dalmevik.recruiter.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.fragments.MainFlow;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.stubserver.StubServer;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudMessagingServiceTest {

    /**
     * Robolectric builds a new application for each test, so posted notifications, recorded
     * broadcasts and shared preferences start empty in each one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and creates a new service for every message and hands it a data-only RemoteMessage
     * with a fixed body. A null uri leaves the "uri" key out entirely rather than mapping it to
     * null.
     */
    private void deliver(String uri) {
        Map<String, String> data = new HashMap<>();
        data.put("body", "Liam Novak completed Developer");
        if (uri != null) {
            data.put("uri", uri);
        }
        Robolectric.buildService(CloudMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Counts are cumulative since the test began: size() counts the notifications currently
     * posted, and getBroadcastIntents returns every broadcast sent. Each posted message is
     * therefore expected to come with exactly one "dalmevik_broadcasts" broadcast flagged
     * completed_application.
     */
    private void assertPosted(int count) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(count, shadowOf(manager).size());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(count, broadcasts.size());
        for (Intent broadcast : broadcasts) {
            assertEquals("dalmevik_broadcasts", broadcast.getAction());
            assertTrue(broadcast.getBooleanExtra("completed_application", false));
        }
    }

    @Test
    public void onlyMessagesForTheCurrentTeamWithNotificationsOnArePosted() {
        // A team 11 link, delivered before any user is saved, so nothing may be posted.
        String sales = "https://app.prod.example/?applicationID=301&organizationID=101&teamID=11";
        deliver(sales);
        assertPosted(0);

        // Once team 11 is saved, three messages must all be dropped: a team 12 link, a message
        // with no uri, and a team 11 link sent while push_notification_enabled is false.
        User user = new User();
        user.setEmail("ann@acme.example");
        user.setTeamId("11");
        PreferenceManager.saveUserPreferences(user, app);
        deliver("https://app.prod.example/?applicationID=309&organizationID=101&teamID=12");
        deliver(null);
        app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit().putBoolean("push_notification_enabled", false).commit();
        deliver(sales);
        assertPosted(0);

        app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit().putBoolean("push_notification_enabled", true).commit();
        deliver(sales);
        // Only the message sent after re-enabling is posted, so the total since the start of the
        // test is one.
        assertPosted(1);
    }

    @Test
    public void newTokenIsStoredAndTheDeviceRegistered() throws Exception {
        MainFlow.reset();
        User user = new User();
        user.setEmail("ann@acme.example");
        user.setPassword("annpass1");
        user.setEnvironment("prod.example");
        PreferenceManager.saveUserPreferences(user, app);

        // onNewToken is expected to do two things: store the token under firebase_token, and
        // register it with StubServer as the only device of the saved user's email.
        Robolectric.buildService(CloudMessagingService.class).create().get().onNewToken("token-ann-1");

        assertEquals("token-ann-1", app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getString("firebase_token", null));
        assertEquals(Collections.singletonList("token-ann-1"), StubServer.devices("ann@acme.example"));
    }
}
