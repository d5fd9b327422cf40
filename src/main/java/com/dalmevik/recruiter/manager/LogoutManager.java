package com.dalmevik.recruiter.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalmevik.recruiter.api.APIRequest;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.database.DatabaseHandler;
import com.dalmevik.recruiter.database.OrganizationControl;
import com.dalmevik.recruiter.database.TeamsControl;
import com.dalmevik.recruiter.database.UserControl;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.notification.PushNotificationManager;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class LogoutManager.
 */
public class LogoutManager {

    /** The logout manager. */
    private static LogoutManager logoutManager;

    /** The context. */
    private Context context;

    /** The list of logout tasks complete listeners.. */
    private ArrayList<LogoutTasksCompleteListener> logoutTasksCompleteListeners;

    /**
     * The interface Logout tasks complete callback.
     */
    public interface LogoutTasksCompleteListener {

        /**
         * The method to be called when all the logout related tasks are done.
         */
        void onLogoutTasksComplete();
    }

    /**
     * Instantiates a new logout manager.
     *
     * @param context the context
     */
    private LogoutManager(Context context) {
        this.context = context;
    }

    /**
     * Get the logout manager.
     *
     * @param context the context
     * @return the logout manager
     */
    public static LogoutManager getInstance(Context context) {
        // The context passed on the first call is kept for every later caller; contexts passed on
        // later calls are ignored.
        if (logoutManager == null)
            logoutManager = new LogoutManager(context);
        return logoutManager;
    }

    /**
     * Sets the logout complete callback.
     *
     * @param logoutTasksCompleteListener The callback
     */
    public void setLogoutTasksCompleteListener(final LogoutTasksCompleteListener logoutTasksCompleteListener) {
        if (logoutTasksCompleteListeners == null)
            logoutTasksCompleteListeners = new ArrayList<>();
        // Duplicates are not filtered, so a listener added twice is called twice on each logout.
        logoutTasksCompleteListeners.add(logoutTasksCompleteListener);
    }

    /**
     * Initiates the logout process.
     */
    public void initiateLogout() {
        // Logout runs as a chain: push unregistration, then SAML token invalidation when it
        // applies, then listener callbacks and local data removal on the main thread.
        startUnRegisterPushNotificationTask();
    }

    /**
     * Instantiates and starts token invalidation task to invalidate the SAML SSO token
     *
     * @see TokenInvalidationTask
     */
    private void startTokenInvalidationTask() {
        new TokenInvalidationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    private void startUnRegisterPushNotificationTask() {
        // The thread pool executor keeps this task from queuing behind other AsyncTasks on the
        // serial executor.
        new UnregisterPushNotificationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Calls the callback, removes user preferences and deletes database.
     */
    private void deletePreferencesAndDatabase() {
        // Listeners run before any data is removed, so they can stop work that still reads the
        // user, teams or organizations.
        for (LogoutTasksCompleteListener l : logoutTasksCompleteListeners) {
            l.onLogoutTasksComplete();
        }
        // The database goes first because deleteFromDatabase reads the user from preferences to
        // know which row to delete.
        deleteFromDatabase();
        deletePreferences();
    }

    /**
     * Delete preferences.
     */
    private void deletePreferences() {
        SharedPreferences preferences = context
                .getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
        PreferenceManager.deletePreferences(preferences);
    }

    /**
     * Delete from database.
     */
    private void deleteFromDatabase() {
        // SQLCipher native libraries must be loaded before the encrypted database is opened.
        SQLiteDatabase.loadLibs(context);
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);
        User user = PreferenceManager.getUserPreference(context);
        UserControl userControl = new UserControl(context);

        userControl.deleteUser(user, databaseHandler);

        TeamsControl.deleteAllTeams(databaseHandler);
        OrganizationControl.deleteAllOrganizations(databaseHandler);
    }


    /**
     * The Class TokenInvalidationTask.
     */
    private class TokenInvalidationTask extends AsyncTask<Void, Void, Void> {

        /**
         * The api exception.
         */
        private APIException apiException;

        /**
         * Gets the token to invalidate from user api and calls the URI calling the api end point
         * for SAML SSO token invalidation.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String token = PreferenceManager.getSAMLToken(context);
                String samlInvalidateTokenUri = getSamlInvalidateTokenUri();

                // With no matching organization, a JSON error or an API error, no request is sent,
                // but onPostExecute still clears local data.
                if (samlInvalidateTokenUri == null) {
                    return null;
                }

                String uri = samlInvalidateTokenUri.split("\\{")[0];
                StringBuilder urlEndPoint = new StringBuilder(uri);
                urlEndPoint.append("?").append("saml_token").append("=").append(Uri.encode(token));
                APIRequest.executeGetRequest(urlEndPoint.toString(), context);
            } catch (APIException e) {
                apiException = e;
            }

            return null;
        }

        /**
         * Loads the current user json and gets the uri end point to invalidate the SAML SSO token
         * with the specified organization.
         *
         * @return the SAML SSO token invalidation api end point uri.
         */
        private String getSamlInvalidateTokenUri() {
            try {
                OrganizationManager organizationManager = OrganizationManager.getInstance(context);
                JSONArray organizationList =
                        organizationManager.getUserRootJSON().getJSONObject("_embedded")
                                .getJSONObject("dalmevik:current-user").getJSONObject("_embedded")
                                .getJSONArray("dalmevik:organization");
                String currentOrganizationId =
                        organizationManager.getCurrentOrganization().getOrganizationId();

                for (int i = 0; i < organizationList.length(); i++) {
                    JSONObject organizationJSON = organizationList.getJSONObject(i);
                    String organizationId = organizationJSON.getString("id");

                    if (organizationId.equals(currentOrganizationId)) {
                        return organizationJSON.getJSONObject("_links")
                                .getJSONObject("dalmevik:organization:destroy-saml-token")
                                .getString("href");
                    }
                }
            } catch (APIException apie) {
                apiException = apie;
            } catch (JSONException e) {
            }

            return null;
        }

        /**
         * Deletes the user preferences and database.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Runs whether the invalidation request succeeded or failed, so local data is always
            // cleared.
            deletePreferencesAndDatabase();
        }
    }

    /**
     * The Class UnregisterPushNotificationTask.
     */
    class UnregisterPushNotificationTask extends AsyncTask<Void, Void, Void> {

        private JSONObject userApi;
        private Organization currentOrganization;

        @Override
        protected Void doInBackground(Void... params) {

            //unregister push notification
            try {
                OrganizationManager organizationManager = OrganizationManager.getInstance(context);
                currentOrganization = organizationManager.getCurrentOrganization();

                userApi = organizationManager.getUserRootJSON();
                // A missing user root yields a null endpoint, which is still handed to
                // togglePNRegistrationOnServer.
                String unregisterDevice = userApi != null ? userApi.getJSONObject("_embedded")
                        .getJSONObject("dalmevik:current-user").getJSONObject("_links")
                        .getJSONObject("dalmevik:user:unregister-device").getString("href") : null;
                PushNotificationManager.togglePNRegistrationOnServer(context, unregisterDevice);
                PushNotificationManager.deleteDeviceRegistration(context);
            } catch (JSONException | APIException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // currentOrganization is captured in the background step, before anything is deleted,
            // so the SAML check sees the organization being left.
            if (currentOrganization != null && currentOrganization.isSAMLLoginEnabled()
                    && PreferenceManager.getSAMLToken(context) != null) {
                startTokenInvalidationTask();
            } else {
                deletePreferencesAndDatabase();
            }
        }


    }
}
