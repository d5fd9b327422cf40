package com.dalmevik.recruiter.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityLogin;
import com.dalmevik.recruiter.api.APIRequest;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.TrackingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Notification manager to handle the creation of status bar notifications upon the receipt of
 * messages by the client
 *
 */
public class PushNotificationManager {

    public static final int NOTIFICATION_COMPLETED_INTERVIEW = 1;


    /**
     * Method that will handle the creation of the notifications in the status bar
     *
     * @param context              application context
     * @param pushType             the value indicating the notification type
     * @param notificationMessages variable containing normal message and data information
     */
    public static void handlePushNotification(Context context, int pushType, Map<String, String> notificationMessages) {
        String title = "Dalmevik";
        String notificationMessage = null;
        int notificationID = NOTIFICATION_COMPLETED_INTERVIEW;
        Bundle extras = new Bundle();
        switch (pushType) {
            case NOTIFICATION_COMPLETED_INTERVIEW:
                SharedPreferences sharedPreferences = context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                int interviewStatusCount = sharedPreferences.getInt("interview_complete_count", 0);
                if (interviewStatusCount == 0) {
                    notificationMessage = notificationMessages.get("body");
                } else {
                    notificationMessage = interviewStatusCount + 1 + " " + context.getResources().getString(R.string.push_notification_multiple_interviews);
                    extras.putBoolean("isMultipleInterviewNotification", true);
                }
                extras.putBoolean("isInterviewNotification", true);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("interview_complete_count", interviewStatusCount + 1);
                editor.commit();
                break;
            default:
                return;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, title)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentTitle(title)
                .setContentText(notificationMessage)
                .setColor(context.getResources().getColor(R.color.theme_blue_dark))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent i = new Intent(context, ActivityLogin.class);
        i.putExtras(extras);
        i.setData(Uri.parse(notificationMessages.get("uri")));
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(contentIntent);
        // The builder posts to the channel named by the title, which must exist from Android 8 on.
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
                title, NotificationManagerCompat.IMPORTANCE_HIGH).setName(title).build());
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationID, mBuilder.build());
        TrackingManager.getInstance().trackEventNonInteraction(TrackingManager.CATEGORY_PUSH_NOTIFICATION, TrackingManager.ACTION_PN_GENERATED, TrackingManager.ACTION_LABEL_PN_COMPLETED_INTERVIEW);

    }

    /**
     * This method is used to reset the count of the interviews completed to 0 after they are
     * viewed by the user
     *
     * @param context application context
     */
    public static void resetInterviewCompletedVisibility(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("interview_complete_count", 0);
        editor.commit();
    }

    /**
     * Method which will execute a post request to the given endpoint to configure the token
     * of the device
     *
     * @param context  app context
     * @param endpoint endpoint to be executed
     * @return int the response value status code
     */
    public static int togglePNRegistrationOnServer(Context context, String endpoint) {

        String devicePlatform = "device_platform";
        String firebasePlatform = "firebase_id";
        String android = "android";
        SharedPreferences sharedPreferences = context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
        String deviceToken = sharedPreferences.getString("firebase_token", "");

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair(devicePlatform, android));
        nameValuePairs.add(new BasicNameValuePair(firebasePlatform, deviceToken));
        int response = Commons.HTTP_STATUS_SUCCESS;
        try {
            APIRequest.executePostRequest(endpoint, nameValuePairs, context);
        } catch (APIException e) {
            response = e.getErrorCode();
        }
        return response;
    }

    /**
     * Method used to clear the shown notifications and delete the current Firebase instance ID
     *
     * @param context application context
     */
    public static void deleteDeviceRegistration(Context context){
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            return;
        }
    }
}
