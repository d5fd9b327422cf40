/*
 * Tests the social side of ActivityLogin: platform sign-in through SocialAccessManager's implicit
 * intents, the company login that opens a start page in a browser, and the return link that
 * completes it. It also covers the help links and the hidden environment picker. setUp installs a
 * browser for https and an activity for the Facebook action only, so the LinkedIn action has no
 * app to answer it. receiveResult delivers a platform app's result to the activity's
 * onActivityResult.
 */
package com.dalmevik.recruiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.extras.Environment;
import com.dalmevik.recruiter.login.SocialAccessManager;
import com.dalmevik.recruiter.fragments.MainFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The social screen: social sign-in, company (SAML) login, and the links of the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainFlow.reset();
        // A browser and a Facebook sign-in are installed.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit starts and resolveActivity match only activities whose filters include
        // CATEGORY_DEFAULT, so both filters need it.
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser.example", "Browser"));
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser.example", "Browser"), browser);
        // Only the Facebook action gets an activity; noSignInAppFails relies on the LinkedIn
        // action resolving to nothing.
        IntentFilter signIn = new IntentFilter(SocialAccessManager.ACTION_SIGN_IN_FACEBOOK);
        signIn.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("social.example", "SignIn"));
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("social.example", "SignIn"), signIn);
    }

    private ActivityLogin socialScreen() {
        ActivityLogin activity = LoginFlow.loginScreen(null);
        // This button brings up the social view that holds the platform and company login
        // controls.
        activity.findViewById(R.id.btn_social_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent signInWithFacebook(ActivityLogin activity) {
        activity.findViewById(R.id.btn_login_facebook).performClick();
        // Takes the started intent off the queue and checks that it is the implicit Facebook
        // action rather than an explicit class.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialAccessManager.ACTION_SIGN_IN_FACEBOOK, signIn.getAction());
        return signIn;
    }

    @Test
    public void platformTokenLogsIn() {
        final ActivityLogin activity = socialScreen();
        Intent signIn = signInWithFacebook(activity);
        // RESULT_OK with an access_token extra reaches the callback as fb-ann with cancelled
        // false. The screen is then expected to open ActivityMain and record FACEBOOK as the
        // logged-in platform.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(SocialAccessManager.EXTRA_ACCESS_TOKEN, "fb-ann"));
        MainFlow.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ActivityMain.class.getName(), LoginFlow.startedClass(activity));
        assertEquals(SocialAccessManager.SocialPlatformType.FACEBOOK, SocialAccessManager.getLoggedInSocialPlatform(context));
    }

    @Test
    public void cancelledSignInStaysOnScreen() {
        ActivityLogin activity = socialScreen();
        Intent signIn = signInWithFacebook(activity);
        // A cancelled result reaches the callback with a null token and cancelled true. The screen
        // is expected to show no message and start nothing.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LoginFlow.messageShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.findViewById(R.id.btn_login_facebook));
        // The buttons work again.
        signInWithFacebook(activity);
    }

    @Test
    public void unlinkedTokenShowsError() {
        final ActivityLogin activity = socialScreen();
        Intent signIn = signInWithFacebook(activity);
        // A token the server links to no user is expected to produce the unlinked account message
        // and no start.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(SocialAccessManager.EXTRA_ACCESS_TOKEN, "fb-nobody"));
        MainFlow.waitUntil(() -> LoginFlow.messageShown() != null);
        assertEquals(context.getString(R.string.login_unlinked_account_error), LoginFlow.messageShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noSignInAppFails() {
        ActivityLogin activity = socialScreen();
        // No activity resolves the LinkedIn action, so initLogin calls back with a null token and
        // cancelled false. The screen shows this as the login error dialog.
        activity.findViewById(R.id.btn_login_linkedin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.login_dialog_title), LoginFlow.messageShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void samlSubdomainOpensStartPage() {
        ActivityLogin activity = socialScreen();
        EditText subdomain = activity.findViewById(R.id.et_saml_subdomain);
        activity.findViewById(R.id.btn_saml_login).performClick();
        // An empty subdomain sets a field error and opens nothing.
        assertNotNull(subdomain.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());

        subdomain.setText(" acme ");
        activity.findViewById(R.id.btn_saml_login).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://acme.prod.example/sso/saml/init", browser.getDataString());
    }

    @Test
    public void samlReturnLinkLogsIn() {
        // A VIEW intent carrying the return URL opens login. The token in its query is expected to
        // be saved as the SAML token, followed by a start of ActivityMain.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://prod.example/sso/return?token=saml-ann&organizationID=101"));
        final ActivityLogin activity = LoginFlow.loginScreen(link);
        MainFlow.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ActivityMain.class.getName(), LoginFlow.startedClass(activity));
        assertEquals("saml-ann", com.dalmevik.recruiter.manager.PreferenceManager.getSAMLToken(context));
    }

    @Test
    public void samlReturnLinkWhileLoggedInLogsOutThenLogsInOnce() {
        // With a user already logged in, the same link must still lead to exactly one start of
        // ActivityMain and no message.
        MainFlow.logIn("ann@acme.example", "annpass1", null, null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://prod.example/sso/return?token=saml-ann&organizationID=101"));
        final ActivityLogin activity = LoginFlow.loginScreen(link);
        MainFlow.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ActivityMain.class.getName(), LoginFlow.startedClass(activity));
        assertNull(LoginFlow.messageShown());
        assertEquals("saml-ann", com.dalmevik.recruiter.manager.PreferenceManager.getSAMLToken(context));
    }

    @Test
    public void samlErrorLinkShowsError() {
        // A return link with an error parameter and no token shows the SAML error message.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://prod.example/sso/return?error=denied"));
        LoginFlow.loginScreen(link);
        assertEquals(context.getString(R.string.login_saml_error), LoginFlow.messageShown());
    }

    @Test
    public void forgotLinksOpenTheirPages() {
        ActivityLogin activity = LoginFlow.loginScreen(null);
        // The forgot-password link opens the password page on the current environment's domain.
        activity.findViewById(R.id.login_link_forgot_passwd).performClick();
        assertEquals("https://prod.example/users/password/new", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.btn_social_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The forgot-subdomain link is only reachable from the social view, hence the switch
        // first.
        activity.findViewById(R.id.tv_forgot_subdomain).performClick();
        assertEquals("https://prod.example/users/recover_subdomain_mobile_form",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sevenKnocksOpenEnvironmentList() {
        ActivityLogin activity = LoginFlow.loginScreen(null);
        for (int knock = 1; knock <= 7; knock++) {
            // Sends touch-down events rather than clicks to the environment label. After the
            // fourth knock the toast reads 3, the knocks still needed out of 7, and the seventh
            // opens the environment dialog.
            MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
            activity.findViewById(R.id.login_environment).dispatchTouchEvent(down);
            shadowOf(Looper.getMainLooper()).idle();
            if (knock == 4) {
                assertEquals("3", ShadowToast.getTextOfLatestToast());
            }
        }
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());

        // The dialog's view is the environment list. Item 1 is expected to switch to staging,
        // which both the forgot link and the support URL then reflect.
        ListView environments = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        try {
            shadowOf(environments).performItemClick(1);
            activity.findViewById(R.id.login_link_forgot_passwd).performClick();
            assertEquals("https://" + Commons.STAGING_AWS + "/users/password/new",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals(Commons.JSON_SUPPORT_STAGE, Environment.getInstance(Commons.ENVIRONMENT).getZendeskURL());
        } finally {
            // Commons.ENVIRONMENT is static and outlives this test, so it is set back to the
            // production domain even when an assertion fails.
            Commons.ENVIRONMENT = Environment.getInstance(Commons.PROD).getDomain();
        }
    }
}
