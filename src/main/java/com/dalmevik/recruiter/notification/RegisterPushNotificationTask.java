package com.dalmevik.recruiter.notification;

import android.content.Context;
import android.os.AsyncTask;

import com.dalmevik.recruiter.api.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task for Post API method for sending a Push token
 *
 */
public class RegisterPushNotificationTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public RegisterPushNotificationTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        register();
        return null;
    }

    /**
     * Registers the device's push token with the server. Public so it can also be called
     * directly, without executing the task.
     */
    public void register() {
        JSONObject userApiRoot = UserApi.getUserApiRoot(context);
        if (userApiRoot != null) {
            try {
                JSONObject currentUser = userApiRoot.getJSONObject("_embedded").getJSONObject("dalmevik:current-user");
                JSONObject links = currentUser.getJSONObject("_links");
                String endpoint = links.getJSONObject("dalmevik:user:register-device").getString("href");
                PushNotificationManager.togglePNRegistrationOnServer(context, endpoint);
            } catch (JSONException e) {
                return;
            }
        }
    }
}
