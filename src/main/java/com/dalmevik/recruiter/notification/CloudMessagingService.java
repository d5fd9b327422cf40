package com.dalmevik.recruiter.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.manager.TrackingManager;

/**
 * Firebase Cloud messaging handler that manages incoming messages from the server and display
 * into the device status bar
 *
 */
public class CloudMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        trackPushNotification();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
        User user = PreferenceManager.getUserPreference(getApplicationContext());
        if(user == null){
            return;
        }
        String teamId = user.getTeamId();
        String uri = message.getData().get("uri");
        if (uri == null) {
            return;
        }
        String uriTeamId = Uri.parse(uri).getQueryParameter("teamID");
        if (teamId == null || uriTeamId == null) {
            return;
        }
        if (!teamId.equals(uriTeamId)) {
            return;
        }
        boolean notificationsEnabled = preferences.getBoolean("push_notification_enabled", true);
        if (notificationsEnabled) {
            PushNotificationManager.handlePushNotification(getApplicationContext(), PushNotificationManager.NOTIFICATION_COMPLETED_INTERVIEW, message.getData());
            Intent interviewCompletedIntent = new Intent("dalmevik_broadcasts");
            interviewCompletedIntent.putExtra("completed_application", true);
            getApplicationContext().sendBroadcast(interviewCompletedIntent);
        }
    }

    /**
     * This method will track an occurrence of a received push notification
     */
    private void trackPushNotification() {
        TrackingManager.getInstance().trackEventNonInteraction(TrackingManager.CATEGORY_PUSH_NOTIFICATION, TrackingManager.ACTION_PN_RECEIVED, TrackingManager.ACTION_LABEL_PN_COMPLETED_INTERVIEW);
    }

    /**
     * Called when a new token for the default Firebase project is generated and needs to be sent to
     * the gate way for notifications to keep flowing
     * @param s device token upon installation of app
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit().putString("firebase_token", s).apply();
        new RegisterPushNotificationTask(getApplicationContext()).register();
    }
}
