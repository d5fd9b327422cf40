/*
 * Calls PushNotificationManager.handlePushNotification directly with a completed-interview message
 * and inspects the notification posted under NOTIFICATION_COMPLETED_INTERVIEW. The first message
 * shows its own body and opens its uri. The second replaces it with a count of interviews and a
 * flag for several. After resetInterviewCompletedVisibility, the same data gives single-message
 * text again.
 */
package com.dalmevik.recruiter.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalmevik.recruiter.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every call posts under the same id, so exactly one notification is ever present and each
     * call replaces the last. The helper also checks that the "Dalmevik" channel exists under that
     * id and name.
     */
    private Notification notify(Map<String, String> data) {
        PushNotificationManager.handlePushNotification(context, PushNotificationManager.NOTIFICATION_COMPLETED_INTERVIEW, data);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Dalmevik", manager.getNotificationChannel("Dalmevik").getName().toString());
        return shadowOf(manager).getNotification(PushNotificationManager.NOTIFICATION_COMPLETED_INTERVIEW);
    }

    @Test
    public void secondMessageCountsInterviewsAndFlagsTheIntentUntilReset() {
        Map<String, String> data = new HashMap<>();
        data.put("body", "Liam Novak completed Developer");
        data.put("uri", "https://app.prod.example/?applicationID=301&organizationID=101&teamID=11");

        Notification first = notify(data);
        assertEquals("Liam Novak completed Developer", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the Intent that the PendingIntent was built from, so the tap
        // target can be checked without sending it.
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(data.get("uri"), open.getDataString());
        assertTrue(open.getBooleanExtra("isInterviewNotification", false));
        assertFalse(open.hasExtra("isMultipleInterviewNotification"));

        // The same data gives different text this time, so the manager must keep a count between
        // calls. The reset further down shows that this count, not the data, chooses the text.
        Notification second = notify(data);
        assertEquals("2 " + context.getString(R.string.push_notification_multiple_interviews),
                second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        open = shadowOf(second.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("isMultipleInterviewNotification", false));
        assertTrue(open.getBooleanExtra("isInterviewNotification", false));

        PushNotificationManager.resetInterviewCompletedVisibility(context);
        assertEquals("Liam Novak completed Developer", notify(data).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
