/*
 * Runs the login screen: it takes an email and password, starts social or SAML sign-in, and
 * resumes stored sessions, then sends the user to the main, organization or team-choice screen.
 * Deep links and notification intents arrive through onResume, which picks one path: an
 * application redirection, a SAML callback, an expired-token refresh or a plain session restore.
 * The Login task calls the user API with the credential that loginType selects, stores the user
 * and organizations, and hands off to startOrganizationActivity or handleRedirection.
 * GetApplicationDetailsTask then fetches a single application for a redirection. Fields such as
 * user, loginType, organizationList and the redirection flags are shared between UI callbacks and
 * these tasks, so each task relies on them being set before it starts.
 */
package com.dalmevik.recruiter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.adapter.AdapterOrganization;
import com.dalmevik.recruiter.api.APIRequest;
import com.dalmevik.recruiter.api.RestApplication;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.database.DatabaseHandler;
import com.dalmevik.recruiter.database.OrganizationControl;
import com.dalmevik.recruiter.database.TeamsControl;
import com.dalmevik.recruiter.database.UserControl;
import com.dalmevik.recruiter.dialog.DialogSuccess;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.extras.Environment;
import com.dalmevik.recruiter.fragments.SocialLoginFragment;
import com.dalmevik.recruiter.login.SocialAccessManager;
import com.dalmevik.recruiter.manager.LogoutManager;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.manager.TrackingManager;
import com.dalmevik.recruiter.notification.PushNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point users see first upon opening the app. Displays options to log in.
 */
public class ActivityLogin extends ActivityParent implements View.OnTouchListener, View.OnClickListener, SocialAccessManager.SocialLoginCallback {
    private EditText inputMail;
    private EditText inputPassword;
    /**
     * Holds the email-login password, taken from the form on a tap or, during a redirection, from
     * the stored user. fillUserAndOrganization also copies it into the User built from the
     * response.
     */
    private String password;
    private String mail;
    /**
     * Organization id from the SAML callback URI. fillUserAndOrganization attaches the SAML token
     * only to the organization whose id equals this value.
     */
    private String samlOrganizationID;
    /**
     * Counts presses on the environment label. It is reset to zero when the environment picker
     * opens.
     */
    private int knockCounter;
    private String socialAccessToken;
    /**
     * Application id taken from a deep link. GetApplicationDetailsTask appends it to the
     * application URL, and a multiple-interview notification clears it.
     */
    private String redirectApplicationID;
    /**
     * Set once onResume accepts an application deep link. It makes the Login task reuse stored
     * credentials, show the redirection loader and finish through handleRedirection instead of the
     * normal success path.
     */
    private boolean isRedirection;
    /**
     * Set in onActivityResult and cleared in onPause. While it is true, organic opens are not
     * tracked.
     */
    private boolean isActivityResult;
    /**
     * Set while a social login is re-run after an expired token. It keeps onResume from restoring
     * the session in the meantime.
     */
    private boolean isRefreshingAccessToken;
    /**
     * Set by onPause when a redirection was in progress. The next onResume then restarts the Login
     * task instead of parsing the intent again.
     */
    private boolean redirectionStopped;
    /**
     * Progress dialog that the Login task shows during a redirection. It is dismissed in Login's
     * error path or when GetApplicationDetailsTask finishes, so it can outlive the task that
     * opened it.
     */
    private ProgressDialog redirectionLoader;
    private SocialAccessManager.SocialPlatformType socialPlatformType;
    private RedirectionType redirectionType;
    private LoginType loginType;
    /**
     * EMAIL while the email form is in front and OTHER while the social fragment covers it. Both
     * the login button and the back key check it.
     */
    private LoginUIState loginUIState;
    private Uri redirectionData;
    private Application redirectedApplication;
    private Organization redirectOrganization;
    /**
     * Rebuilt by fillUserAndOrganization on each successful response. startOrganizationActivity,
     * showOrganizations and getRedirectOrganization read it and need it non-null.
     */
    private ArrayList<Organization> organizationList;
    private SocialLoginFragment socialLoginFragment;
    private Button login;
    private TextView environment;
    private TextView forgotPassword;
    /**
     * Both task references are kept so onPause can cancel whichever is running.
     */
    private GetApplicationDetailsTask applicationDetailTask;
    private Login loginThread;

    /**
     * The SAML token generated when the user logs in via SAML.
     */
    private String samlAccessToken;
    private SocialAccessManager socialAccessManager;
    /**
     * The current user. setCurrentUser preloads it from preferences for redirections, the Login
     * task replaces it with the user built from the response, and organization and team ids are
     * written into it before the main screen opens.
     */
    private User user;
    private DatabaseHandler dataBaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        login = findViewById(R.id.login_bLogin);
        LinearLayout btnSocialLogin = findViewById(R.id.btn_social_login);
        forgotPassword = findViewById(R.id.login_link_forgot_passwd);

        environment = findViewById(R.id.login_environment);

        skipPermissions = true;

        // Swaps the button background on press and release. Returning false leaves the event
        // unconsumed, so the click listener set below still fires.
        login.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.bg_login_down);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.bg_login_up);
                        v.invalidate();
                        break;
                }

                return false;
            }
        });

        login.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        btnSocialLogin.setOnClickListener(this);

        // Looks up both input fields, which onClick and isValidInput read. It must run before any
        // click or text change can arrive.
        initializeInputFields();
        socialAccessManager = new SocialAccessManager(this);
        // The shared database handler is passed to every control class this activity calls,
        // including the ones inside the background tasks.
        dataBaseHandler = DatabaseHandler.getInstance(getApplicationContext());
        knockCounter = 0;
        // The activity itself is the touch listener for the environment label; onTouch counts the
        // presses.
        environment.setOnTouchListener(this);
        findViewById(R.id.ll_login_support_container).setOnClickListener(this);
        redirectionStopped = false;
        isRedirection = false;
        isRefreshingAccessToken = false;
        loginUIState = LoginUIState.EMAIL;
        socialPlatformType = SocialAccessManager.SocialPlatformType.NONE;

        // On a first start from the launcher the onboarding shows before the login screen.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())
                && !PreferenceManager.isPreLoginOnboardingCompleted(this)) {
            startActivity(new Intent(this, PreLoginOnBoardingActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_social_login:
                showSocialFragment(false);
                break;
            case R.id.login_bLogin:
                // The email login runs only while the email form is in front. When the social
                // fragment covers the form, a tap on this button does nothing.
                if (loginUIState.equals(LoginUIState.EMAIL)) {
                    boolean emailError = false;

                    //get email and password
                    mail = inputMail.getText().toString();
                    password = inputPassword.getText().toString();

                    // Each field is checked separately so that every empty one gets its own error.
                    // These checks use untrimmed lengths, so input made only of spaces gets no
                    // error here.
                    if (mail.length() == 0) {
                        inputMail.setError(getString(R.string.login_usernameError));
                        emailError = true;
                    } else {
                        inputMail.setError(null);
                    }
                    if (inputPassword.length() == 0) {
                        inputPassword.setError(getString(R.string.login_passwordError));
                    } else {
                        inputPassword.setError(null);
                        if (!emailError) {
                            // The request starts only if the internet check passes. The number 500
                            // passed here is also the request code that onActivityResult keeps
                            // away from the social access manager.
                            if (isInternetAvailability(false, 500)) {
                                loginType = LoginType.EMAIL;
                                new Login().execute();
                            }
                        }
                    }
                }
                break;
            case R.id.login_link_forgot_passwd:

                initForgotPasswordIntent();

                break;
            case R.id.ll_login_support_container:
                Intent i = new Intent(this, ActivitySupport.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Starts an intent to show the reset password page in the browser.
     */
    private void initForgotPasswordIntent() {
        // Built from the currently selected environment host, so choosing another environment in
        // the picker changes the page this link opens.
        String urlRequest = "https://" + Commons.ENVIRONMENT + "/users/password/new";

        Intent forgotPassword = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRequest));
        // The browser is started only if some activity can handle the view intent; otherwise the
        // tap has no effect.
        if (forgotPassword.resolveActivity(getPackageManager()) != null) {
            startActivity(forgotPassword);
        }
    }

    /**
     * Deletes the social login screen from view.
     */
    public void hideSocialFragment() {
        // Returns to the email state and clears the chosen platform before removing the fragment.
        // After this, later failures are tracked as email failures and the login button works
        // again.
        loginUIState = LoginUIState.EMAIL;
        socialPlatformType = SocialAccessManager.SocialPlatformType.NONE;
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in,
                R.animator.fragment_slide_out);
        // Finds the fragment by the class-name tag that showSocialFragment used in replace.
        fragmentTransaction.remove(getFragmentManager().findFragmentByTag(SocialLoginFragment.class.getName()));
        fragmentTransaction.commit();

    }

    /**
     * Shows the social login screen.
     *
     * @param loginRedirection {@code true} If this method was called from a incoming SAML login redirection.
     * {@code false} In any other case.
     */
    private void showSocialFragment(boolean loginRedirection) {
        // A new fragment is created on every call and kept in a field so socialLoginCallback can
        // re-enable its buttons.
        socialLoginFragment = new SocialLoginFragment();
        if (loginRedirection) {
            // Only the SAML error path in onResume passes true, which hands the callback URI to
            // the fragment.
            socialLoginFragment.setSamlRedirectionUri(redirectionData);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out);
        fragmentTransaction.replace(R.id.fl_social_login_container, socialLoginFragment, SocialLoginFragment.class.getName());
        fragmentTransaction.commit();
        loginUIState = LoginUIState.OTHER;
    }

    /**
     * Sets text change listeners to the text inputs.
     */
    private void initializeInputFields() {
        inputMail = findViewById(R.id.login_email);
        inputPassword = findViewById(R.id.login_password);
        // Both watchers recompute the button state on every edit, so the button is enabled only
        // while both fields hold non-blank text.
        inputMail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                login.setEnabled(isValidInput());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                login.setEnabled(isValidInput());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Also reset in onCreate; either way the form starts in the email state.
        loginUIState = LoginUIState.EMAIL;
    }

    @Override
    public void onBackPressed() {
        // While the social fragment is showing, back closes it instead of leaving the activity.
        if (loginUIState.equals(LoginUIState.OTHER)) {
            hideSocialFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed close the keyboard. Returning false reports the
        // event as not handled.
        hideSoftKeyboard(this);
        return false;
    }

    /**
     * Hides the virtual keyboard
     *
     * @param activity the activity where the current focused view is.
     */
    private void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view has focus, and then there is no window token to
            // hide from.
            if (inputMethodManager != null && activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so closing the keyboard never breaks touch
            // handling.
            Log.e("Recruiter", e.getMessage());
        }
    }

    /**
     * Checks whether both the email and password inputs contain text.
     *
     * @return true if neither the password nor the email is empty, false otherwise.
     */
    private boolean isValidInput() {
        // Trims before measuring. For example, a password of three spaces gives length 0, so the
        // result is false.
        return inputMail.getText().toString().trim().length() > 0
                && inputPassword.getText().toString().trim().length() > 0;
    }

    /**
     * Verify if there is a valid user login and start the main activity if true.
     */
    private void restoreSession() {
        // A stored preference user is not enough on its own. The same email must also exist in the
        // database, otherwise the method returns without navigating.
        User oUserPref = PreferenceManager.getUserPreference(this);

        if (oUserPref != null) {
            User oUserDB = getUserFromDB();
            if (oUserDB != null) {
                Commons.ENVIRONMENT = oUserPref.getEnvironment();
                if (isRedirection) {
                    // For compare-all and multiple-interview redirections, the organization chosen
                    // in handleRedirection replaces the stored one and is saved. These paths need
                    // redirectOrganization to have been set first.
                    if (redirectionType == RedirectionType.COMPARE_ALL ||
                            redirectionType == RedirectionType.MULTIPLE_INTERVIEW_COMPLETE_PN) {
                        Organization org = redirectOrganization;
                        oUserDB.setOrganization(org.getOrganizationId());
                        oUserPref.setOrganization(org.getOrganizationId());
                        PreferenceManager.saveUserPreferences(oUserPref, this);
                    } else {
                        // With no stored organization there is nothing to open, so the login
                        // screen stays.
                        if (oUserPref.getOrganization() == null)
                            return;
                        oUserDB.setOrganization(oUserPref.getOrganization());
                    }
                } else {
                    if (oUserPref.getOrganization() == null)
                        return;
                    oUserDB.setOrganization(oUserPref.getOrganization());
                }
                oUserDB.setPassword(oUserPref.getPassword());
                oUserDB.setEnvironment(oUserPref.getEnvironment());
                trackOrganicOpenHit();
                Intent intent = new Intent(getBaseContext(), ActivityMain.class);
                // NEW_TASK together with CLEAR_TASK empties the task, so pressing back on the main
                // screen does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } else {
            // With no stored user, the screen view and the organic open are tracked only on a
            // launch that is neither an activity result nor a redirection.
            if (!isActivityResult) {
                if (!isRedirection) {
                    TrackingManager trackingManager = TrackingManager.getInstance();
                    trackingManager.trackScreen(ActivityLogin.class.getSimpleName());
                    trackOrganicOpenHit();
                }
            }
        }
    }

    /**
     * Sends an organic open hit.
     */
    private void trackOrganicOpenHit() {
        // Repeats the redirection and activity-result guard, because restoreSession also calls
        // this method on its logged-in path.
        if (!isRedirection && !isActivityResult) {
            TrackingManager trackingManager = TrackingManager.getInstance();
            trackingManager.trackEventNonInteraction("Launch", "Running", "Organic");
        }
    }

    /**
     * Gets the user from the database.
     *
     * @return The user.
     */
    private User getUserFromDB() {
        // Searches by the email of the stored preference user. Callers must first make sure that
        // user is non-null.
        UserControl userControl = new UserControl(this);
        User oUserPref = PreferenceManager.getUserPreference(this);
        return userControl.getUserWhere(oUserPref.getEmail(), null, null, dataBaseHandler);
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        if (v.getId() == R.id.login_environment && me.getAction() == MotionEvent.ACTION_DOWN) {
            knockCounter++;
            // When the press count reaches the limit, a list of environments is built from a
            // string array. The chosen row sets the global host that every later URL in this class
            // uses.
            if (knockCounter == Commons.KNOCK_ENVIRONMENT_LIMIT) {
                final String[] arrEnvironments = getResources().getStringArray(R.array.arrEnvironments);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_name));
                ListView modeList = new ListView(this);
                ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_list_item_1, android.R.id.text1, arrEnvironments);
                modeList.setAdapter(modeAdapter);
                builder.setView(modeList);
                final Dialog dialog = builder.create();
                modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions 0 to 4 each select a named environment; any other position
                        // falls back to production.
                        switch (position) {
                            case 0:
                                Commons.ENVIRONMENT = Environment.getInstance(Commons.INTEGRATION_AWS).getDomain();
                                break;
                            case 1:
                                Commons.ENVIRONMENT = Environment.getInstance(Commons.STAGING_AWS).getDomain();
                                break;
                            case 2:
                                Commons.ENVIRONMENT = Environment.getInstance(Commons.STAGING_AZURE).getDomain();
                                break;
                            case 3:
                                Commons.ENVIRONMENT = Environment.getInstance(Commons.INTEGRATION_AZURE).getDomain();
                                break;
                            case 4:
                                Commons.ENVIRONMENT = Environment.getInstance(Commons.PROD_AZURE).getDomain();
                                break;
                            default:
                                Commons.ENVIRONMENT = Environment.getInstance(Commons.PROD).getDomain();
                                break;
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // Resetting the count means the picker needs the full number of presses again to
                // reopen.
                knockCounter = 0;
            } else if (knockCounter >= 4) {
                Toast.makeText(this, String.valueOf(Commons.KNOCK_ENVIRONMENT_LIMIT - knockCounter), Toast.LENGTH_SHORT).show();
            }
        }
        // Returns true for every event on the environment label, so that view consumes all its
        // touches.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume, which runs after this callback, reads the
        // new deep-link data and extras.
        setIntent(intent);
    }

    @Override
    public void onLogoutTasksComplete() {
        // Told before the logout deletes the stored session, so the login starts once that is done.
        login.post(new Runnable() {

            @Override
            public void run() {
                // setSAMLToken reads redirectionData, which onResume set before it started the
                // logout.
                setSAMLToken();
                startLoginTask();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        String logoutMessage;
        Intent activityIntent = getIntent();
        logoutMessage = activityIntent.getStringExtra("logout_message");

        // An "auth" logout message shows the notice. Overwriting the extra with "none" keeps later
        // resumes from showing it again.
        if (logoutMessage != null && logoutMessage.equals("auth")) {

            showReAuthenticationMessage();
            activityIntent.putExtra("logout_message", "none");

        } else if (redirectionStopped) {
            // A redirection paused mid-login resumes by running the login again with the state
            // already in the fields.
            startLoginTask();
        } else {
            // Reads the deep-link URI and an optional API exception passed in the extras. The
            // branches below are tried in order, and only one of them runs.
            redirectionData = getIntent().getData();
            Bundle bundle = getIntent().getExtras();
            APIException.ExceptionType exception = null;

            if (bundle != null) {
                exception = (APIException.ExceptionType) bundle.get("api_exception");
            }

            // An application link proceeds only when a stored user also exists in the database;
            // otherwise nothing more happens on this resume.
            if (isValidApplicationRedirection()) {
                isRedirection = true;
                if (setCurrentUser()) {
                    startLoginTask();
                }
            } else if (isValidLoginRedirection()) {
                // A SAML token callback clears the saved subdomain. If a user is stored, a logout
                // runs first and onLogoutTasksComplete starts the login; otherwise the token is
                // stored and the login starts at once.
                if (!isLoginRedirectionError()) {
                    redirectionType = RedirectionType.SAML_LOGIN;
                    loginType = LoginType.SAML;
                    PreferenceManager.deleteSAMLSubdomain(getApplicationContext());
                    if (PreferenceManager.getUserPreference(getApplicationContext()) != null) {
                        LogoutManager.getInstance(getApplicationContext()).setLogoutTasksCompleteListener(this);
                        logOut("none");
                    } else {
                        setSAMLToken();
                        startLoginTask();
                    }

                } else {
                    // A SAML callback carrying an error reopens the social screen and passes it
                    // the URI.
                    showSocialFragment(true);
                }
            } else if (exception != null) {
                // An expired-token exception starts the social login again for the stored
                // platform. Removing the extra keeps the next resume from repeating this.
                if (exception.equals(APIException.ExceptionType.API_ERROR_EXPIRED_TOKEN)) {
                    isRefreshingAccessToken = true;
                    getIntent().removeExtra("api_exception");
                    socialPlatformType = SocialAccessManager.getLoggedInSocialPlatform(getApplicationContext());
                    socialAccessManager.initLogin(socialPlatformType);
                }
            } else if (!isRefreshingAccessToken) {
                // In all other cases the stored session is restored, unless a token refresh is
                // already under way.
                restoreSession();
            }
        }
    }

    /**
     * Shows a re authentication message when the user was logged out due to inactivity.
     */
    private void showReAuthenticationMessage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.login_re_authentication);
        builder.setPositiveButton(R.string.login_dialog_ok, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {
            }
        });
        final AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Accepts a URI that has an applicationID parameter, or one that has both teamID and
     * organizationID. A URI with only teamID is rejected.
     */
    private boolean isValidApplicationRedirection() {

        boolean validRedirection = redirectionData != null;

        if (validRedirection && redirectionData != null) {
            validRedirection = redirectionData.getQueryParameters("applicationID").size() != 0
                    || (redirectionData.getQueryParameters("teamID").size() != 0
                    && redirectionData.getQueryParameters("organizationID").size() != 0);
        }

        return validRedirection;
    }

    /**
     * Sets the current user and verify that the user exists in the database.
     *
     * @return {@code true} If the user exists.
     * {@code false} If the user doesn't exist in the database.
     */
    private boolean setCurrentUser() {
        User oUser = PreferenceManager.getUserPreference(this);
        if (oUser != null) {
            User oUserDB = getUserFromDB();
            if (oUserDB != null) {
                Commons.ENVIRONMENT = oUser.getEnvironment();
                socialPlatformType = SocialAccessManager.getLoggedInSocialPlatform(getApplicationContext());
                samlAccessToken = PreferenceManager.getSAMLToken(getApplicationContext());
                // Picks the login type from stored state. A SAML token with no social platform
                // gives SAML, and a social platform with no SAML token gives SOCIAL. Having both,
                // or neither, gives EMAIL.
                if (socialPlatformType.equals(SocialAccessManager.SocialPlatformType.NONE) && samlAccessToken != null) {
                    loginType = LoginType.SAML;
                } else if (!socialPlatformType.equals(SocialAccessManager.SocialPlatformType.NONE) && samlAccessToken == null) {
                    loginType = LoginType.SOCIAL;
                } else {
                    loginType = LoginType.EMAIL;
                }
                // Keeping the preference user lets the Login task reload its stored email and
                // password during the redirection.
                user = oUser;
                return true;
            }
        }

        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forwards the stop event to the social access manager.
        socialAccessManager.onStop();
    }

    @Override
    public void socialLoginCallback(String accessToken, boolean operationCanceled) {

        if (socialLoginFragment != null) {
            // The fragment's buttons are enabled again whatever the outcome.
            socialLoginFragment.enableSocialLoginButtons(true);
        }
        socialAccessToken = accessToken;
        if (accessToken != null) {
            loginType = LoginType.SOCIAL;
            // Runs on the thread-pool executor, while the other Login starts use execute.
            new Login().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else if (!operationCanceled) {
            displayError(Commons.HTTP_STATUS_UNAUTHORIZED, null);
            sendFailureTrackingHit(statusCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recorded so that the following onResume does not count as an organic open.
        isActivityResult = true;

        // Results for request code 500 are not forwarded; every other code goes to the social
        // access manager.
        if (requestCode != 500) {
            socialAccessManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        socialAccessManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void initSocialLogin(SocialAccessManager.SocialPlatformType socialPlatformType) {
        // The platform is stored before sign-in starts, because the Login task, the tracking hits
        // and the social preferences all read socialPlatformType.
        this.socialPlatformType = socialPlatformType;
        socialAccessManager.initLogin(socialPlatformType);
    }

    public void initSAMLLogin(String subdomain) {
        String urlRequest = "https://" + subdomain + "." + Commons.ENVIRONMENT + "/sso/saml/init";
        // The subdomain is saved before the browser opens. onResume deletes it again when a token
        // callback arrives.
        PreferenceManager.saveSAMLSubdomain(subdomain, getApplicationContext());
        Intent samlInit = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRequest));
        samlInit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (samlInit.resolveActivity(getPackageManager()) != null) {
            startActivity(samlInit);
        }
    }

    /**
     * Checks if the current redirection was originated by a SAML login redirection.
     *
     * @return {@code true} If the SAML authentication was completed or with an error message.
     * {@code false} If the redirection is not related to the SAML login.
     */
    private boolean isValidLoginRedirection() {
        boolean validRedirection = false;
        if (redirectionData != null) {
            // A callback counts if it carries either a token or an error parameter, so a failed
            // SAML attempt is also recognised.
            validRedirection = redirectionData.getQueryParameters("token").size() != 0
                    || redirectionData.getQueryParameters("error").size() != 0;
        }
        return validRedirection;
    }

    /**
     * Checks if the SAML login process has successfully completed.
     * If true then a access error has already been returned.
     *
     * @return {@code true} If the authentication has already failed.
     * {@code false} If the authentication has been successful.
     */
    private boolean isLoginRedirectionError() {
        // Expects redirectionData to be non-null; it is called only after isValidLoginRedirection
        // has returned true.
        return redirectionData.getQueryParameters("error").size() != 0;
    }

    /**
     * Gets the token provided in the SAML process and stores it.
     */
    private void setSAMLToken() {
        // getQueryParameter returns the first value of a parameter, or null if it is absent. Both
        // values are saved together.
        samlOrganizationID = redirectionData.getQueryParameter("organizationID");
        samlAccessToken = redirectionData.getQueryParameter("token");
        PreferenceManager.saveSAMLToken(getApplicationContext(), samlAccessToken, samlOrganizationID);
    }

    /**
     * Processes an undergoing redirection.
     */
    private void handleRedirection() {

        // getParamsFromURI also sets redirectionType to COMPARE_SELECTED or COMPARE_ALL, and the
        // notification check below may override it.
        HashMap<UrlParamTypes, String> params = getParamsFromURI(redirectionData);

        redirectApplicationID = params.get(UrlParamTypes.APPLICATION_ID);
        String redirectOrganizationID = params.get(UrlParamTypes.ORGANIZATION_ID);
        String redirectTeamID = params.get(UrlParamTypes.TEAM_ID);

        // A multiple-interview notification drops the application id, so the flow goes to
        // restoreSession instead of fetching one application.
        if (getIntent().getBooleanExtra("isMultipleInterviewNotification", false)) {
            redirectApplicationID = null;
            redirectionType = RedirectionType.MULTIPLE_INTERVIEW_COMPLETE_PN;
        }

        // The launch source is tracked as either a push notification or an email.
        if (getIntent().getBooleanExtra("isInterviewNotification", false)) {
            PushNotificationManager.resetInterviewCompletedVisibility(getApplicationContext());
            TrackingManager trackingManager = TrackingManager.getInstance();
            trackingManager.trackEventNonInteraction("Launch", "Running", "Push Notification");
        } else {
            TrackingManager trackingManager = TrackingManager.getInstance();
            trackingManager.trackEventNonInteraction("Launch", "Running", "Email");
        }

        // With both an organization and a team, that organization and its active team are saved to
        // the preference user. The flow then fetches the application if an id is present, or else
        // restores the session.
        if (redirectOrganizationID != null) {
            if (redirectTeamID != null) {
                User user = PreferenceManager.getUserPreference(this);
                if (user != null) {
                    User oUserDB = getUserFromDB();
                    if (oUserDB != null) {
                        // Reads organizationList, which the Login task filled just before it
                        // called handleRedirection.
                        redirectOrganization = getRedirectOrganization(redirectOrganizationID);
                        redirectOrganization.setActiveTeamByTeamId(redirectTeamID);
                        user.setOrganization(redirectOrganizationID);
                        user.setTeamId(redirectTeamID);
                        PreferenceManager.saveUserPreferences(user, getApplicationContext());
                        if (redirectApplicationID != null) {
                            startApplicationDetailTask();
                        } else {
                            restoreSession();
                        }
                    }
                }
            } else {
                // An organization without a team falls back to the normal organization choice.
                startOrganizationActivity();
            }
        } else {
            restoreSession();
        }
    }

    private Organization getRedirectOrganization(String organizationID) {

        Organization requestedOrganization = null;
        // Walks organizationList and stops at the first organization whose id matches the given
        // id; matches treats that id as a regular expression.
        for (Organization organization : organizationList) {
            requestedOrganization = organization;

            if (requestedOrganization.getOrganizationId().matches(organizationID)) {
                break;
            }
        }
        return requestedOrganization;
    }

    private void startApplicationDetailTask() {
        applicationDetailTask = new GetApplicationDetailsTask();
        applicationDetailTask.execute();
    }

    private void startLoginTask() {
        // A reference is kept so onPause can cancel the task.
        loginThread = new Login();
        loginThread.execute();
    }

    private HashMap<UrlParamTypes, String> getParamsFromURI(Uri uri) {
        HashMap<UrlParamTypes, String> params = new HashMap<>();
        // For example, "?applicationID=a1,a2&organizationID=org7/x&teamID=t3" yields application
        // "a1", organization "org7" and team "t3", with redirectionType set to COMPARE_SELECTED.
        List<String> applicationIDGroup = uri.getQueryParameters("applicationID");
        String[] splitApplicationID = null;
        int splitApplicationIDLength = 0;

        if (applicationIDGroup.size() > 0) {
            String applicationIDs = applicationIDGroup.get(0);
            splitApplicationID = applicationIDs.split(",");
            splitApplicationIDLength = splitApplicationID.length;
        }

        // Expects at least one organizationID parameter. Only the part before the first slash is
        // kept.
        String organizationID = uri.getQueryParameters("organizationID").get(0).trim();
        String teamID = uri.getQueryParameter("teamID");
        organizationID = organizationID.split("/")[0];

        // If no applicationID is present, the type is COMPARE_ALL and the application entry is
        // null.
        if (splitApplicationIDLength != 0) {
            redirectionType = RedirectionType.COMPARE_SELECTED;
            params.put(UrlParamTypes.APPLICATION_ID, splitApplicationID[0].trim());
        } else {
            redirectionType = RedirectionType.COMPARE_ALL;
            params.put(UrlParamTypes.APPLICATION_ID, null);
        }

        params.put(UrlParamTypes.ORGANIZATION_ID, organizationID);
        params.put(UrlParamTypes.TEAM_ID, teamID);

        return params;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (loginThread != null) {
            // Running tasks are cancelled so their results do not arrive after the activity has
            // paused.
            loginThread.cancel(true);
            loginThread = null;
        }

        if (applicationDetailTask != null) {
            applicationDetailTask.cancel(true);
            applicationDetailTask = null;
        }

        // Marks an interrupted redirection so the next onResume restarts the login.
        if (isRedirection) {
            redirectionStopped = true;
        }

        // Cleared so that a later plain resume is tracked as an organic open again.
        isActivityResult = false;
    }

    /**
     * Common error message
     */
    private void showDefaultError() {
        // Uses the inherited statusCode that the last Login run set.
        displayError(statusCode, null);
        sendFailureTrackingHit(statusCode);
    }

    /**
     * Sends a failure tracking event hit.
     *
     * @param errorCode The error code received from the Core API.
     */
    private void sendFailureTrackingHit(int errorCode) {

        String eventAction;

        // With no social platform set, the failure is tracked as email. For example, a social 401
        // is tracked as "Failure Social - 401".
        if (socialPlatformType.equals(SocialAccessManager.SocialPlatformType.NONE)) {
            eventAction = "Failure Email";
        } else {
            eventAction = "Failure Social";
        }
        TrackingManager trackingManager = TrackingManager.getInstance();
        trackingManager.trackEventNonInteraction("Login", "Enter", eventAction + " - " + errorCode);
    }

    /**
     * Called after a successful login, takes the user to the list screen.
     */
    private void startOrganizationActivity() {

        // Any login with no social platform set is tracked as an email success.
        if (socialPlatformType.equals(SocialAccessManager.SocialPlatformType.NONE)) {
            TrackingManager trackingManager = TrackingManager.getInstance();
            trackingManager.trackEventNonInteraction("Login", "Enter", "Success Email");
        } else {
            TrackingManager trackingManager = TrackingManager.getInstance();
            trackingManager.trackEventNonInteraction("Login", "Enter", "Success Social");
        }

        boolean startListScreen = true;
        // One organization with one team goes straight to the main screen. One organization with
        // no teams, or no organization at all, shows an alert. Every other case, such as one
        // organization with three teams, opens the organization list.
        if (organizationList.size() == 1) {
            Organization currentOrganization = organizationList.get(0);
            // Only one team - skip organization selection and go to list.
            if (currentOrganization.getTeams().size() == 1) {
                Intent oIntent = new Intent(getBaseContext(), ActivityMain.class);
                user.setOrganization(organizationList.get(0).getOrganizationId());
                user.setTeamId(currentOrganization.getTeams().get(0).getId());
                PreferenceManager.saveUserPreferences(user, this);
                startActivity(oIntent);
                startListScreen = false;
            }
            // No team
            else if (currentOrganization.getTeams().size() == 0) {
                showNoTeamAlert();
                startListScreen = false;
            }
        }
        // No organization
        else if (organizationList.size() == 0) {
            showNoTeamAlert();
            startListScreen = false;
        }

        if (startListScreen) {
            // Tablets get the team choice as a dialog; phones open a separate activity.
            if (isTablet()) {
                showOrganizations();
            } else {
                startActivity(new Intent(getBaseContext(), ActivityOrganization.class));
            }
        }
    }

    private void showNoTeamAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A single OK button that only dismisses the dialog, leaving the login screen in place.
        builder.setMessage(R.string.login_no_team_error);
        builder.setPositiveButton(R.string.login_dialog_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Shows the available organization and its team to use the Dalmevik app.
     */
    private void showOrganizations() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // Without an inflater the dialog is not shown.
        final LayoutInflater orgViewInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (orgViewInflater == null) {
            return;
        }
        View oOrganizationView = orgViewInflater.inflate(R.layout.dialog_teams, null);
        ListView orgTeamList = oOrganizationView.findViewById(R.id.organization_list);
        AdapterOrganization adapterTeam = new AdapterOrganization(this);

        // One section is added per organization, holding an adapter over that organization's
        // teams.
        for (Organization organization : organizationList) {
            ArrayAdapter<Team> teamDataAdapter = new ArrayAdapter<>(this,
                    R.layout.team_list_item, R.id.team_item_name,
                    organization.getTeams());
            adapterTeam.addOrganizationSection(organization, teamDataAdapter);
        }

        orgTeamList.setAdapter(adapterTeam);
        orgTeamList.setAdapter(adapterTeam);

        builder.setNegativeButton(
                getString(R.string.login_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );

        orgTeamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's tag is cast to a Team. The organization id is looked up in the
                // database by team id instead of being taken from the section.
                Team oTeam = (Team) view.getTag();
                user.setEnvironment(Commons.ENVIRONMENT);
                user.setTeamId(oTeam.getId());
                user.setOrganization(TeamsControl.getOrganizationId(oTeam.getId(), dataBaseHandler));
                PreferenceManager.saveUserPreferences(user, getApplicationContext());
                Intent oIntent = new Intent(getBaseContext(), ActivityMain.class);
                startActivity(oIntent);
            }
        });

        builder.setView(oOrganizationView);
        final AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Types of login: email, SAML or social media
     */
    public enum LoginType {
        EMAIL, SAML, SOCIAL
    }

    /**
     * Enumerates the different forms of redirecting to certain applications depending where the user selected them from
     */
    private enum RedirectionType {
        EMAIL, COMPARE_ALL, COMPARE_SELECTED, MULTIPLE_INTERVIEW_COMPLETE_PN, SAML_LOGIN
    }

    /**
     * Enumerates the different forms a user interface can be
     */
    private enum LoginUIState {
        OTHER, EMAIL
    }

    /**
     * Type of parameter received through the redirection Uri.
     */
    private enum UrlParamTypes {
        APPLICATION_ID, ORGANIZATION_ID, TEAM_ID
    }

    /**
     * Task that connects to the user API to perform a login.
     */
    protected class Login extends AsyncTask<Void, Void, User> {

        /**
         * Per-run state: the progress dialog, the raw response and the exception type, all read in
         * onPostExecute.
         */
        ProgressDialog progressDialog;
        JSONObject responseJSON;
        APIException.ExceptionType exceptionType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isRedirection) {
                // During a redirection the dialog goes into the shared field so that
                // GetApplicationDetailsTask can dismiss it later. Both dialogs are set so they
                // cannot be cancelled.
                redirectionLoader = ProgressDialog.show(
                        ActivityLogin.this,
                        "Dalmevik",
                        getResources().getString(R.string.login_redirection_progress_message),
                        false, false);
            } else {
                progressDialog = ProgressDialog.show(
                        ActivityLogin.this, "Dalmevik",
                        getResources().getString(R.string.login_progress_message),
                        false, false);
            }
        }

        @Override
        protected User doInBackground(Void... params) {
            // The user API host is derived from the current environment, so a change made in the
            // picker takes effect on the next login.
            String serversURL = "https://" + "user-api." + Commons.ENVIRONMENT;
            // During a redirection, the credential for the stored login type is reloaded from the
            // stored user or from preferences. A SAML token already in memory is kept.
            if(isRedirection && user != null) {
                if(loginType == LoginType.EMAIL) {
                    password = user.getPassword();
                    mail = user.getEmail();
                } else if(loginType == LoginType.SOCIAL) {
                    socialAccessToken = PreferenceManager.getSocialPlatformToken(getApplicationContext());
                } else if(loginType == LoginType.SAML) {
                    if(samlAccessToken == null) {
                        samlAccessToken = PreferenceManager.getSAMLToken(getApplicationContext());
                    }
                }
            }

            // Cleared before the request, so a run that fails returns null.
            user = null;
            try {
                if(loginType == LoginType.EMAIL) {
                    responseJSON = APIRequest.executeGetRequest(serversURL, mail, password, getApplicationContext());

                } else if(loginType == LoginType.SAML) {
                    responseJSON = APIRequest.executeGetRequest(serversURL, SocialAccessManager.SocialPlatformType.NONE, samlAccessToken, getApplicationContext());

                } else if(loginType == LoginType.SOCIAL) {
                    responseJSON = APIRequest.executeGetRequest(serversURL, socialPlatformType, socialAccessToken, getApplicationContext());
                }
                // Response received - fill user data
                if (responseJSON != null) {
                    user = fillUserAndOrganization(responseJSON);
                    PreferenceManager.saveUserPreferences(user, getApplicationContext());
                    if (!socialPlatformType.equals(SocialAccessManager.SocialPlatformType.NONE)) {
                        PreferenceManager.saveSocialPreferences(getApplicationContext(), socialPlatformType, socialAccessToken);
                    }
                    JSONObject userJsonObject = responseJSON.getJSONObject("_embedded").getJSONObject("dalmevik:current-user");
                    JSONObject links = userJsonObject.getJSONObject("_links");
                    String link = links.getJSONObject("dalmevik:user:register-device").getString("href");
                    statusCode = PushNotificationManager.togglePNRegistrationOnServer(ActivityLogin.this, link);
                } else if(APIRequest.httpStatus == Commons.HTTP_STATUS_UNAUTHORIZED) {
                    if(loginType == LoginType.EMAIL) {
                        displayError(Commons.HTTP_STATUS_UNAUTHORIZED, null);
                    } else if(loginType == LoginType.SOCIAL) {
                        handleSocialMediaError(Commons.HTTP_STATUS_UNAUTHORIZED, socialPlatformType);
                    }
                    sendFailureTrackingHit(statusCode);
                    APIRequest.httpStatus = Commons.HTTP_STATUS_OK;
                }
            } catch(APIException exception) {
                statusCode = exception.getErrorCode();
                exceptionType = exception.getExceptionType();
            } catch(Exception excep) {
                statusCode = Commons.ERROR_NO_INTERNET;
                exceptionType = APIException.ExceptionType.API_ERROR;
            }

            return user;
        }

        /**
         * Fill the user object with the JSONObject response
         *
         * @param json JSONObject with the response from the server
         * @return a User object
         * @throws Exception if something goes wrong
         */
        private User fillUserAndOrganization(JSONObject json) throws Exception {
            // Builds the user from the embedded current-user object, saves it and every
            // organization to the database, and rebuilds organizationList from scratch.
            user = new User();
            UserControl oUserControl = new UserControl(getBaseContext());

            try {
                JSONObject currentUser = json.getJSONObject("_embedded").getJSONObject("dalmevik:current-user");
                user.setId(currentUser.getString("id"));
                user.setLastName(currentUser.optString("last_name", ""));
                user.setFirstName(currentUser.optString("first_name", ""));
                user.setPassword(password);
                user.setEmail(currentUser.optString("email"));

                user.setEnvironment(Commons.ENVIRONMENT);
                oUserControl.addUser(user, dataBaseHandler);

                organizationList = new ArrayList<>();

                JSONArray organizationsArray = currentUser.getJSONObject("_embedded").getJSONArray("dalmevik:organization");
                for(int index = 0; index < organizationsArray.length(); index++) {
                    JSONObject organizationJSON = organizationsArray.getJSONObject(index);
                    String loginOptions = organizationJSON.getJSONArray("login_options").toString();
                    String tmpSAMLAccessToken = null;

                    // Only the organization that matches the SAML callback id receives the SAML
                    // token; every other organization gets null.
                    if(organizationJSON.getString("id").equals(samlOrganizationID)) {
                        tmpSAMLAccessToken = samlAccessToken;
                    }

                    Organization organization = new Organization(organizationJSON.getString("id"),
                            organizationJSON.getString("name"),
                            loginOptions,
                            tmpSAMLAccessToken,
                            organizationJSON.getJSONObject("_embedded").getJSONArray("dalmevik:team"));

                    OrganizationControl.addOrganization(organization, dataBaseHandler);
                    organizationList.add(organization);
                }
            } catch(JSONException jsonException) {
                throw new APIException(Commons.API_EXCEPTION, getApplicationContext(), null);
            } catch(Exception exception) {
                Log.e("Recruiter", exception.getMessage());
                throw exception;
            }

            return user;
        }

        @Override
        protected void onPostExecute(User oUserPref) {
            super.onPostExecute(oUserPref);
            // Only the normal dialog is dismissed here. On success during a redirection, the
            // redirection loader stays up.
            if(!isRedirection && progressDialog != null) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Success needs a status below 400 plus a user or an organization list. For example, a
            // 401 takes the error branch.
            if(statusCode < 400 && (user != null || organizationList != null)) {
                if(!isRedirection) {
                    startOrganizationActivity();
                } else {
                    handleRedirection();
                }
            } else {
                if(isRedirection)
                    redirectionLoader.dismiss();
                if(exceptionType != null) {
                    // During a redirection, an expired token starts the social login again and an
                    // unlinked account logs out. Outside a redirection, an unlinked account gets
                    // its own error message.
                    if(exceptionType.equals(APIException.ExceptionType.API_ERROR_EXPIRED_TOKEN) && isRedirection) {
                        socialPlatformType = SocialAccessManager.getLoggedInSocialPlatform(getApplicationContext());
                        isRefreshingAccessToken = true;
                        socialAccessManager.initLogin(socialPlatformType);
                    } else if(exceptionType.equals(APIException.ExceptionType.API_ERROR_UNLINKED_ACCOUNT) && isRedirection) {
                        logOut("none");
                    } else if(exceptionType.equals(APIException.ExceptionType.API_ERROR_UNLINKED_ACCOUNT)) {
                        displayError(statusCode, APIException.ExceptionType.API_ERROR_UNLINKED_ACCOUNT, null);
                        sendFailureTrackingHit(statusCode);
                    } else {
                        showDefaultError();
                    }
                } else {
                    showDefaultError();
                }
            }
        }
    }

    /**
     * API request to retrieve an application based on its ID.
     */
    class GetApplicationDetailsTask extends AsyncTask<Void, Void, Void> implements DialogSuccess.OnOkTappedListener {

        /**
         * This field shadows the activity's statusCode, so errors here do not change the value
         * Login uses.
         */
        private int statusCode;

        @Override
        protected void onPreExecute() {
            statusCode = Commons.HTTP_STATUS_SUCCESS;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The application URL is found from the recruiter API root on the current host.
            String URL = "https://" + "recruiter-api." + Commons.ENVIRONMENT;
            JSONObject responseJSON;

            RestApplication applicationsApi = new RestApplication(getApplicationContext());

            try {
                if (isInternetAvailability(true, 500)) {
                    responseJSON = APIRequest.executeGetRequest(URL, getApplicationContext()).getResponseJSON();
                    String serversApplicationURL = responseJSON.getJSONObject("_links")
                            .getJSONObject("dalmevik:application")
                            .getString("href").split("\\{")[0] + "/" + redirectApplicationID;

                    redirectedApplication = applicationsApi.getApplication(serversApplicationURL, getApplicationContext());
                } else {
                    statusCode = Commons.ERROR_NO_INTERNET;
                }
            } catch (APIException exc) {
                statusCode = exc.getErrorCode();
            } catch (Exception e) {
                statusCode = Commons.API_EXCEPTION;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Closes the loader that Login opened for this redirection.
            redirectionLoader.dismiss();
            if (redirectedApplication == null) {
                // The task is passed as the dialog listener, so OK leads to onOkTapped.
                displayError(statusCode, this);
            } else {
                Intent oIntent = new Intent(getBaseContext(), ActivityMain.class);
                // Uses redirectOrganization and its active team, both set in handleRedirection,
                // then clears the task before opening the application.
                user.setOrganization(redirectOrganization.getOrganizationId());
                user.setTeamId(redirectOrganization.getActiveTeam().getId());
                PreferenceManager.saveUserPreferences(user, getApplicationContext());
                oIntent.putExtra("APPLICATION", redirectedApplication);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(oIntent);
            }
        }

        @Override
        public void onOkTapped() {
            User user = PreferenceManager.getUserPreference(getApplicationContext());
            // After a failed fetch, a stored user without an organization picks one; otherwise the
            // stored session is restored.
            if (user.getOrganization() == null) {
                startOrganizationActivity();
            } else {
                restoreSession();
            }
        }
    }
}
