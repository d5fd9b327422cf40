package com.dalmevik.recruiter.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityParent;
import com.dalmevik.recruiter.api.APIRequest;
import com.dalmevik.recruiter.api.APIResponse;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.database.DatabaseHandler;
import com.dalmevik.recruiter.database.OrganizationControl;
import com.dalmevik.recruiter.database.TeamsControl;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.login.SocialAccessManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OrganizationManager performs the following tasks:
 * - Sets up the current organization with the information contained in the database and
 * initiates the SetupOrganizationContentTask
 * - Keep track of the organization list.
 */
public final class OrganizationManager implements LogoutManager.LogoutTasksCompleteListener {

    /**
     * The organization manager.
     */
    private static OrganizationManager organizationManager;

    /**
     * The SetupOrganizationContentTask task.
     */
    private SetupOrganizationContentTask setupOrganizationContentTask;

    /**
     * The context.
     */
    private Context context;

    /**
     * The current organization that the user is logged in.
     */
    private Organization currentOrganization;

    /**
     * The list of organizations that are associated with the current user.
     */
    private ArrayList<Organization> organizationList;

    /**
     * The list of organization setup complete listeners.
     */
    private ArrayList<OrganizationSetupCompleteListener> organizationSetupCompleteListeners;

    /**
     * The list of organization error listeners.
     */
    private ArrayList<OrganizationErrorListener> organizationErrorListeners;

    /**
     * The list of switch team listeners..
     */
    private ArrayList<SwitchTeamListener> switchTeamListeners;

    /**
     * The error counter for the SetupOrganizationContentTask.
     */
    private int errorCounter = 0;

    /**
     * The ProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * The activity parent to perform actions where the app needs to log out..
     */
    private ActivityParent activityParent;
    /**
     * The setup organization and team task.
     */
    private SetupOrganizationAndTeamTask setupOrganizationAndTeamTask;

    /**
     * Enum to represent the action to take on a switch team.
     */
    private enum SwitchAction {
        LOGOUT,
        REQUEST_TOKEN,
        REGULAR
    }

    /**
     * The interface Organization setup complete listener.
     */
    public interface OrganizationSetupCompleteListener {

        /**
         * This method will be called when the organization setup is complete.
         */
        void onOrganizationSetupComplete(Organization currentOrganization);
    }

    /**
     * The interface Organization error listener.
     */
    public interface OrganizationErrorListener {

        /**
         * This method will be called when an organization error occurs.
         */
        void onOrganizationError(APIException apiException);
    }

    /**
     * The interface to notify the registered listeners that a new team is being initiated.
     */
    public interface SwitchTeamListener {

        /**
         * Listener to be notified when a new team is being initiated so any view can act
         * accordingly.
         */
        void onSwitchTeamInitiated();
    }

    /**
     * Instantiates a new organization manager.
     *
     * @param context the context
     */
    private OrganizationManager(Context context) {
        this.context = context;
        // The singleton registers with LogoutManager once, when it is first created, so logout can
        // cancel the setup tasks.
        LogoutManager.getInstance(context).setLogoutTasksCompleteListener(this);
    }

    /**
     * Get the organization manager.
     *
     * @param context the context
     * @return the organization manager
     */
    public static OrganizationManager getInstance(Context context) {
        // The context passed on the first call is kept; later contexts are ignored.
        if (organizationManager == null)
            organizationManager = new OrganizationManager(context);
        return organizationManager;
    }

    /**
     * Sets the activity parent.
     *
     * @param activityParent the new activity parent
     */
    public void setActivityParent(ActivityParent activityParent) {
        this.activityParent = activityParent;
    }

    /**
     * Sets the organization setup complete listener.
     *
     * @param organizationSetupCompleteListener The callback
     */
    public void subscribeOrganizationSetupCompleteListener(final OrganizationSetupCompleteListener
                                                                   organizationSetupCompleteListener) {
        if (organizationSetupCompleteListeners == null) {
            this.organizationSetupCompleteListeners = new ArrayList<>();
        }
        this.organizationSetupCompleteListeners.add(organizationSetupCompleteListener);
    }

    /**
     * Sets the organization error listener.
     *
     * @param organizationErrorListener The callback
     */
    public void subscribeOrganizationError(final OrganizationErrorListener
                                                   organizationErrorListener) {
        if (organizationErrorListeners == null) {
            this.organizationErrorListeners = new ArrayList<>();
        }
        this.organizationErrorListeners.add(organizationErrorListener);
    }

    /**
     * Publishes to the interface implementer when a request for a new team has been activated, so
     * views can act accordingly.
     *
     * @param switchTeamListener the listener for the interface
     */
    public void subscribeSwitchTeamListener(final SwitchTeamListener switchTeamListener) {
        if (switchTeamListeners == null) {
            this.switchTeamListeners = new ArrayList<>();
        }
        this.switchTeamListeners.add(switchTeamListener);
    }

    /**
     * Gets the list of organizations that are associated with the current user.
     *
     * @return the organization list
     */
    public ArrayList<Organization> getOrganizationList() {
        // Before setup has loaded the list, callers get a new empty list, and adding to it does
        // not affect this manager.
        if (organizationList == null)
            return new ArrayList<>();
        return organizationList;
    }

    /**
     * The Class SetupOrganizationAndTeamTask reads the organization(s) information from the
     * database and sets up the current organization and its active team.
     *
     * @see SetupOrganizationContentTask
     */
    private class SetupOrganizationAndTeamTask extends AsyncTask<Void, Void, Void> {

        /**
         * The database handler.
         */
        private DatabaseHandler databaseHandler;


        /**
         * Asynchronously fetches the information from local database.
         */
        @Override
        public Void doInBackground(Void... params) {
            User user = PreferenceManager.getUserPreference(context);
            databaseHandler = DatabaseHandler.getInstance(context);

            // These fields are written on a background thread and read on the main thread after
            // onPostExecute.
            organizationList = OrganizationControl.getAllOrganizations(databaseHandler);

            currentOrganization =
                    OrganizationControl.getOrganizationById(user.getOrganization(), databaseHandler);

            if (currentOrganization != null) {
                for (Team team : currentOrganization.getTeams()) {
                    // The active team is chosen by matching the team id stored in preferences; if
                    // several teams match, the last one wins, and if none match, the team set by
                    // the database read stays.
                    if (user.getTeamId().equals(team.getId())) {
                        currentOrganization.setActiveTeam(team);
                    }
                }
            }

            return null;
        }

        /**
         * Initiates the SetupOrganizationContentTask task to download the other information if
         * applicable.
         *
         * @see SetupOrganizationContentTask
         */
        @Override
        public void onPostExecute(Void result) {
            // cancel(true) stops an older content task, so its onPostExecute never runs and cannot
            // overwrite links or notify listeners with stale data.
            if (setupOrganizationContentTask != null && !setupOrganizationContentTask.isCancelled()) {
                setupOrganizationContentTask.cancel(true);
            }

            if (currentOrganization != null) {
                setupOrganizationContentTask = new SetupOrganizationContentTask();
                setupOrganizationContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        (Void) null);
            } else if (activityParent != null) {
                // A saved user whose organization is not in the database cannot continue, so the
                // app logs out with "none".
                dismissDialog();
                activityParent.logOut("none");
            }
        }

        /**
         * Removes the progress dialog on task cancelled.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissDialog();
        }
    }

    /**
     * The SetupOrganizationContentTask performs a request to APIs to complete the set-up
     * (applications, interviews and self URIs) of current organization, retrying when no
     * response is received.
     */
    class SetupOrganizationContentTask extends AsyncTask<Void, Void, Void> {

        /**
         * The apiException.
         */
        private APIException apiException;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Requests the recruiter API root and stores its links in the current organization.
         *
         * @param params The list of parameters that the method should handle.
         * @return always null
         */
        @Override
        protected Void doInBackground(final Void... params) {

            String recruiterApiUrl = "https://recruiter-api." + Commons.ENVIRONMENT;
            APIResponse response;
            JSONObject jsonResponse = null;
            try {

                response = APIRequest.executeGetRequest(recruiterApiUrl, context);
                if (response != null) {
                    jsonResponse = response.getResponseJSON();
                }

                if (jsonResponse != null) {
                    // A response ends a run of empty ones.
                    errorCounter = 0;
                    JSONObject links = jsonResponse.getJSONObject("_links");

                    // Sync applications URI.
                    try {
                        JSONObject applications = links.getJSONObject("dalmevik:applications");

                        String applicationsUri = applications.getString("href");
                        String applicationsUrlTemplate = applicationsUri.split("\\{")[0];

                        // set the applications link
                        currentOrganization.setApplicationsLink(applicationsUrlTemplate);

                    } catch (JSONException jsone) {
                        // could not assign a link to applications.
                    }

                    // Sync interviews URI.
                    JSONObject interviews = links.getJSONObject("dalmevik:interviews");
                    currentOrganization.setInterviewsLink(interviews.getString("href"));

                    // Sync the self link for the current organization
                    JSONObject self = links.getJSONObject("self");
                    currentOrganization.setSelf(self.getString("href"));

                } else {
                    // Only an empty response counts toward retries; API and JSON errors do not
                    // increment the counter.
                    errorCounter++;
                }
            } catch (APIException apie) {
                errorCounter = 0;
                this.apiException = apie;
            } catch (JSONException jse) {
                // A root without the interviews or self link leaves the organization unusable.
                this.apiException = new APIException(context, APIException.ExceptionType.API_ERROR);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            dismissDialog();
            if (errorCounter != 0) {
                // errorCounter is a manager field, so it carries over between retried tasks; the
                // third empty response in a row resets it and reports API_LIMIT_ATTEMPTS_REACHED
                // instead of retrying. Listeners hear of the setup only once it is answered.
                if (errorCounter == 3) {
                    errorCounter = 0;

                    notifyOrganizationErrorListeners(new APIException(context,
                            APIException.ExceptionType.API_LIMIT_ATTEMPTS_REACHED));

                } else {
                    // Counts 1 and 2 start a fresh task, since an AsyncTask instance can be
                    // executed only once.
                    setupOrganizationContentTask = new SetupOrganizationContentTask();
                    setupOrganizationContentTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                }
            } else if (apiException != null) {
                // The expired flag is set before listeners are notified, so they can read it from
                // the current organization.
                if (apiException.getErrorCode() == Commons.HTTP_STATUS_EXPIRED) {
                    currentOrganization.setExpired(true);
                }

                notifyOrganizationErrorListeners(apiException);

            } else {
                for (OrganizationSetupCompleteListener listener :
                        organizationSetupCompleteListeners) {
                    listener.onOrganizationSetupComplete(currentOrganization);
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissDialog();
        }
    }

    /**
     * Set up the current organization and the current user after the login Setup organization
     * data and content data.
     */
    public void setupOrganization() {
        // A new team task always starts; the previous one is cancelled first.
        if (setupOrganizationAndTeamTask != null) {
            if (!setupOrganizationAndTeamTask.isCancelled()) {
                setupOrganizationAndTeamTask.cancel(true);
            }
        }
        setupOrganizationAndTeamTask = new SetupOrganizationAndTeamTask();
        setupOrganizationAndTeamTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * The Class SetNewTeamTask.
     */
    private class SetNewTeamTask extends AsyncTask<Team, Void, Void> {

        /**
         * The SAML init API end point uri.
         */
        private String initSAMLURI;

        /**
         * The api exception.
         */
        private APIException apiException;

        /**
         * The action that the switch team needs to perform according to the team retrieved.
         */
        private SwitchAction switchAction;

        /**
         * Shows the ProgressDialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // ProgressDialog.show arguments are title, message, indeterminate and cancelable; with
            // cancelable false the user cannot dismiss it, so each path must call dismissDialog.
            progressDialog = ProgressDialog.show(context, "Dalmevik", context
                    .getString(R.string.login_redirection_progress_message), false, false);
        }

        /**
         * Sets the new team for the user.
         *
         * @param teams the team to switch to.
         */
        @Override
        protected Void doInBackground(final Team... teams) {
            // Only the first team passed to execute is used.
            Team team = teams[0];
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);
            User user = PreferenceManager.getUserPreference(context);
            Organization organization = OrganizationControl.getOrganizationById(
                    TeamsControl.getOrganizationId(team.getId(), databaseHandler), databaseHandler);
            String token = PreferenceManager.getSAMLToken(context);

            // Order matters: the seamless switch is checked first, then forced logout, and any
            // other case requests a SAML token for the target organization.
            if (shouldSwitchSeamlessly(organization)) {
                // The new organization id is saved to preferences before onPostExecute, because
                // setupOrganization reloads the organization from the user stored there.
                user.setOrganization(
                        TeamsControl.getOrganizationId(team.getId(), databaseHandler));
                PreferenceManager.saveUserPreferences(user, context);
                currentOrganization = organization;
                currentOrganization.setActiveTeam(team);
                switchAction = SwitchAction.REGULAR;
            } else if (shouldLogOut(organization)) {
                switchAction = SwitchAction.LOGOUT;
            } else {
                initSAMLURI = getSAMLInitURL(organization);
                // With no URI to ask for a token, as when the organization is not among the user's,
                // the switch fails like a failed request.
                if (initSAMLURI == null && apiException == null) {
                    apiException = new APIException(context, APIException.ExceptionType.API_ERROR);
                }
                switchAction = SwitchAction.REQUEST_TOKEN;
            }

            return null;
        }

        /**
         * Checks if the team can be switched without a new login: same organization, no SAML
         * login on either organization, or an email login organization without a SAML token.
         *
         * @param organization the selected organization
         * @return true if can switch now seamlessly
         */
        boolean shouldSwitchSeamlessly(Organization organization) {
            // Seamless when the organization is the same, when neither organization uses SAML, or
            // when the target allows email login and no SAML token is stored.
            if (isSameOrganization(organization)) {
                return true;
            }

            if (!currentOrganization.isSAMLLoginEnabled() && !organization.isSAMLLoginEnabled()) {
                return true;
            }

            String token = PreferenceManager.getSAMLToken(context);

            return organization.isEmailLoginEnabled() && token == null;
        }

        /**
         * Checks if switching to the given organization requires logging out.
         *
         * @param organization the selected organization
         * @return true if the user has to log out
         */
        boolean shouldLogOut(Organization organization) {
            // Leaving a SAML organization for a non-SAML one needs a logout, and so does holding a
            // SAML token when the target allows both SAML and email login.
            if (currentOrganization.isSAMLLoginEnabled() && !organization.isSAMLLoginEnabled()) {
                return true;
            }

            String token = PreferenceManager.getSAMLToken(context);

            return token != null
                    && organization.isSAMLLoginEnabled()
                    && organization.isEmailLoginEnabled();
        }

        /**
         * Loads the current user json and gets the uri end point to initialize the SAML SSO token
         * for the specified organization.
         *
         * @return the SAML SSO token initialization uri
         */
        private String getSAMLInitURL(Organization organization) {
            // Returns null when the organization is not listed or the JSON or API call fails; an
            // API error is stored and reported in onPostExecute.
            try {
                JSONArray organizationList =
                        getUserRootJSON().getJSONObject("_embedded")
                                .getJSONObject("dalmevik:current-user").getJSONObject("_embedded")
                                .getJSONArray("dalmevik:organization");

                for (int i = 0; i < organizationList.length(); i++) {
                    JSONObject organizationJSON = organizationList.getJSONObject(i);
                    String organizationId = organizationJSON.getString("id");

                    if (organizationId.equals(organization.getOrganizationId())) {
                        return organizationJSON.getJSONObject("_links")
                                .getJSONObject("dalmevik:organization:sso-login")
                                .getString("href");
                    }
                }
            } catch (APIException apie) {
                apiException = apie;
            } catch (JSONException jsone) {
            }

            return null;
        }

        /**
         * Checks if the given organization is the same as the current organization.
         *
         * @param organization the selected organization
         * @return if the organizations are the same
         */
        private boolean isSameOrganization(Organization organization) {
            return organization.getOrganizationId().equals(currentOrganization.getOrganizationId());
        }

        /**
         * Performs the switch action or notifies the error listeners.
         */
        @Override
        protected void onPostExecute(final Void result) {
            if (apiException != null) {
                dismissDialog();
                // The team stays as it was, so the team id setNewTeam saved is put back.
                User user = PreferenceManager.getUserPreference(context);
                user.setTeamId(currentOrganization.getActiveTeam().getId());
                PreferenceManager.saveUserPreferences(user, context);
                notifyOrganizationErrorListeners(apiException);
            } else {
                switch (switchAction) {
                    case LOGOUT:
                        dismissDialog();
                        // A logout is reported to error listeners as a 401 APIException.
                        notifyOrganizationErrorListeners(new APIException(Commons.HTTP_STATUS_UNAUTHORIZED, context, null));
                        break;
                    case REQUEST_TOKEN:
                        if (initSAMLURI != null) {
                            dismissDialog();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(initSAMLURI));
                            // FLAG_ACTIVITY_CLEAR_TASK only works together with
                            // FLAG_ACTIVITY_NEW_TASK, and NEW_TASK is also needed when the context
                            // is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent
                                    .FLAG_ACTIVITY_NEW_TASK);
                            // Without an app that can handle the URI, startActivity would throw
                            // ActivityNotFoundException.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                        }
                        break;
                    case REGULAR:
                        // The progress dialog stays open here; the setup tasks started by
                        // setupOrganization dismiss it.
                        setupOrganization();
                        break;
                }
            }
        }

        /**
         * Remove the progress dialog.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissDialog();
        }
    }

    /**
     * Notify organization error listeners.
     *
     * @param apiException the api exception
     */
    void notifyOrganizationErrorListeners(APIException apiException) {
        for (OrganizationErrorListener listener : organizationErrorListeners) {
            listener.onOrganizationError(apiException);
        }
    }

    /**
     * Sets the new team to organization.
     *
     * @param team the new team
     */
    public boolean setNewTeam(final Team team) {
        // Returns false, and does nothing, for a null team or the team that is already active.
        if (team != null &&
                !team.getId().equals(currentOrganization.getActiveTeam().getId())) {
            currentOrganization.setExpired(false);

            User user = PreferenceManager.getUserPreference(context);
            // The team id is saved before the task starts, so the setup started after the switch
            // picks the new team.
            user.setTeamId(team.getId());
            PreferenceManager.saveUserPreferences(user, context);
            new SetNewTeamTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, team);

            // Listeners are told the switch started right away, before SetNewTeamTask has
            // finished.
            for (SwitchTeamListener l : switchTeamListeners) {
                l.onSwitchTeamInitiated();
            }

            return true;
        }

        return false;
    }

    /**
     * Gets the current organization.
     *
     * @return Current organization
     */
    public Organization getCurrentOrganization() {
        return currentOrganization;
    }

    /**
     * Loads the current user json from the server.
     *
     * @return the user root json
     * @throws APIException the api exception
     */
    public JSONObject getUserRootJSON() throws APIException {

        User userInformation = PreferenceManager.getUserPreference(context);

        String userApi = "https://user-api." + Commons.ENVIRONMENT;

        String socialIdentifier = PreferenceManager.getSocialPlatform(context);
        String socialToken = PreferenceManager.getSocialPlatformToken(context);
        String samlToken = PreferenceManager.getSAMLToken(context);

        SocialAccessManager.SocialPlatformType loggedInSocialPlatform = SocialAccessManager.getLoggedInSocialPlatform(context);
        JSONObject userApiResponse;

        // Credentials are tried in order: social platform and token, then SAML token, then stored
        // email and password.
        if (socialIdentifier != null && socialToken != null) {
            userApiResponse = APIRequest.executeGetRequest(userApi, loggedInSocialPlatform, socialToken, context);
        } else if (samlToken != null) {
            userApiResponse = APIRequest.executeGetRequest(userApi, SocialAccessManager.SocialPlatformType.NONE, samlToken, context);
        } else {
            userApiResponse = APIRequest.executeGetRequest(userApi, userInformation.getEmail(),
                    userInformation.getPassword(), context);
        }

        return userApiResponse;
    }

    /**
     * Called when the logout tasks are complete.
     */
    @Override
    public void onLogoutTasksComplete() {
        // Stops setup tasks so they do not run against data that logout is deleting.
        if (setupOrganizationAndTeamTask != null && !setupOrganizationAndTeamTask.isCancelled()) {
            setupOrganizationAndTeamTask.cancel(true);
        }
        if (setupOrganizationContentTask != null && !setupOrganizationContentTask.isCancelled()) {
            setupOrganizationContentTask.cancel(true);
        }
    }

    // GETTER AND SETTERS

    /**
     * Getter for setupOrganizationContentTask.
     *
     * @return the SetupOrganizationContentTask task
     */
    public SetupOrganizationContentTask getSetupOrganizationContentTask() {
        return setupOrganizationContentTask;
    }

    /**
     * This can be called when no dialog is showing; the reference is always cleared.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }
}
