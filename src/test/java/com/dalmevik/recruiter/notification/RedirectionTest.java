/*
 * Starts ActivityLogin with either a view intent or a notification's saved intent, waits until it
 * starts ActivityMain, and checks what that intent carries and which team ends up saved.
 * MainFlow.logIn prepares the account, and MainFlow.waitUntil waits on the screens' background
 * work. The last test builds its notification by delivering two messages to CloudMessagingService,
 * so it depends on the same interview count that PushNotificationManagerTest follows.
 */
package com.dalmevik.recruiter.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalmevik.recruiter.activity.ActivityCandidate;
import com.dalmevik.recruiter.activity.ActivityLogin;
import com.dalmevik.recruiter.activity.ActivityMain;
import com.dalmevik.recruiter.fragments.MainFlow;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Links and notification taps open ActivityLogin, which logs in again and opens what they name.
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectionTest {

    // Of several applications the link opens the first; a "/" after the organization is dropped.
    private static final String SALES_301 = "https://app.prod.example/?applicationID=301,302&organizationID=101/&teamID=11";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainFlow.reset();
    }

    /**
     * Runs ActivityLogin through setup with the given intent, waits until it starts something, and
     * expects that to be ActivityMain. The started intent is returned so a test can inspect it or
     * start ActivityMain with it. The wait uses peekNextStartedActivity because
     * getNextStartedActivity removes the intent it returns.
     */
    private static Intent open(Intent intent) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        MainFlow.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void linkOpensItsApplicationInTheCandidateScreen() {
        MainFlow.logIn("ann@acme.example", "annpass1", null, null);
        // SALES_301 names applications 301 and 302, so the candidate screen is expected to receive
        // 301.
        Intent main = open(new Intent(Intent.ACTION_VIEW, Uri.parse(SALES_301)));

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
        // The feed loads on while the candidate screen opens: its tasks end within this test.
        MainFlow.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null && MainFlow.feedLoaded(activity));
        Intent candidate = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCandidate.class.getName(), candidate.getComponent().getClassName());
        assertEquals("301", ((com.dalmevik.recruiter.beans.Application) candidate.getParcelableExtra("APPLICATION")).getId());
    }

    @Test
    public void linkWithoutApplicationOpensTheFeedOfItsTeam() {
        MainFlow.logIn("bob@acme.example", "bobpass1", "101", "11");
        // Bob starts on team 11, as the next test's assertion shows. This link names team 12 of
        // the same organization, so the saved team switches to 12 and no application is passed on.
        Intent main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.prod.example/?organizationID=101&teamID=12")));

        assertFalse(main.hasExtra("APPLICATION"));
        assertEquals("12", PreferenceManager.getUserPreference(app).getTeamId());
    }

    @Test
    public void teamLinkWithoutOrganizationOpensTheCurrentTeam() {
        MainFlow.logIn("bob@acme.example", "bobpass1", "101", "11");
        // This link has no organizationID, so the team switch is not made and the saved team stays
        // 11.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.prod.example/?teamID=12")));

        assertEquals("11", PreferenceManager.getUserPreference(app).getTeamId());
    }

    @Test
    public void tapOnTheNotificationOfSeveralInterviewsOpensTheFeedAndResetsTheCount() {
        MainFlow.logIn("ann@acme.example", "annpass1", null, null);
        Map<String, String> data = new HashMap<>();
        data.put("body", "Liam Novak completed Developer");
        data.put("uri", SALES_301);
        // Two deliveries make the notification the several-interviews one, whose intent is flagged
        // isMultipleInterviewNotification.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildService(CloudMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(PushNotificationManager.NOTIFICATION_COMPLETED_INTERVIEW);

        // Opening that intent leads to the feed rather than application 301 named in its uri. It
        // also sets interview_complete_count back to 0; the -1 default would show the key was
        // missing.
        Intent main = open(shadowOf(notification.contentIntent).getSavedIntent());

        assertFalse(main.hasExtra("APPLICATION"));
        assertEquals(0, app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getInt("interview_complete_count", -1));
    }
}
