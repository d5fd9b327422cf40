/*
 * Tests LogoutManager and the logout item in settings. After a logout, the stored user
 * preferences, the user row and every stored organization must be gone, and the app must end on
 * the login screen. One helper writes the user, the SAML token and the organization straight into
 * preferences and the database. It then sets up the organization, starts the logout and waits for
 * its completion listener. It returns whether the stub server marked the token as revoked, so the
 * tests can compare organizations that list saml among their login options with ones that do not.
 * The other tests drive ActivityMain through Robolectric and check that a token revoked beforehand
 * on the server, and a device registration, are both handled.
 */
package com.dalmevik.recruiter.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityLogin;
import com.dalmevik.recruiter.activity.ActivityMain;
import com.dalmevik.recruiter.api.APIRequest;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.database.DatabaseHandler;
import com.dalmevik.recruiter.database.OrganizationControl;
import com.dalmevik.recruiter.database.UserControl;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.fragments.MainFlow;
import com.dalmevik.recruiter.login.SocialAccessManager;
import com.dalmevik.recruiter.stubserver.StubServer;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Ann, logged in to Acme with the SAML token "saml-ann" stored, logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Flags set by the setup listener and the logout listener. MainFlow.waitUntil polls them.
     */
    private boolean setUp;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        MainFlow.reset();
    }

    /**
     * Returns the revoked flag of the first token entry in the stub server's state, after checking
     * that this entry is the stored token.
     */
    private boolean logOutOfAcmeWithLoginOptions(String loginOptions) throws Exception {
        User user = new User();
        user.setEmail("ann@acme.example");
        user.setEnvironment("prod.example");
        user.setOrganization("101");
        user.setTeamId("11");
        PreferenceManager.saveUserPreferences(user, app);
        PreferenceManager.saveSAMLToken(app, "saml-ann", "101");
        DatabaseHandler database = DatabaseHandler.getInstance(app);
        // The user row and the organization row give the logout something to delete. The team JSON
        // makes the user an admin of team 11.
        new UserControl(app).addUser(user, database);
        OrganizationControl.addOrganization(new Organization("101", "Acme", loginOptions, "saml-ann",
                new JSONArray("[{\"id\":\"11\",\"name\":\"Sales\",\"user_role\":\"admin\"}]")), database);
        OrganizationManager organizationManager = OrganizationManager.getInstance(app);
        organizationManager.subscribeOrganizationSetupCompleteListener(organization -> setUp = true);
        organizationManager.setupOrganization();
        MainFlow.waitUntil(() -> setUp);

        // The completion listener is set before initiateLogout, so a fast logout cannot finish
        // unseen.
        LogoutManager.getInstance(app).setLogoutTasksCompleteListener(() -> done = true);
        LogoutManager.getInstance(app).initiateLogout();
        MainFlow.waitUntil(() -> done);

        assertNull(PreferenceManager.getUserPreference(app));
        assertNull(new UserControl(app).getUserWhere("ann@acme.example", null, null, database));
        // Every stored organization must be removed, not only the one the user was in.
        assertEquals(0, OrganizationControl.getAllOrganizations(database).size());
        JSONObject token = StubServer.state().getJSONArray("saml_tokens").getJSONObject(0);
        assertEquals("saml-ann", token.getString("token"));
        return token.getBoolean("revoked");
    }

    @Test
    public void samlOrganizationRevokesTheStoredToken() throws Exception {
        // The login options include saml, so the stored token must come back as revoked.
        assertTrue(logOutOfAcmeWithLoginOptions("[\"email\",\"saml\"]"));
    }

    @Test
    public void emailOnlyOrganizationKeepsTheToken() throws Exception {
        // The login options are email only, so the token must not be revoked.
        assertEquals(false, logOutOfAcmeWithLoginOptions("[\"email\"]"));
    }

    /**
     * Opens the settings tab and waits for the logout view to exist before clicking it. It then
     * waits until an activity has been started.
     */
    private static void logOutFromSettings(ActivityMain main) {
        main.findViewById(R.id.tv_main_tab_settings).performClick();
        MainFlow.waitUntil(() -> main.findViewById(R.id.left_drawer_logout) != null);
        main.findViewById(R.id.left_drawer_logout).performClick();
        MainFlow.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
    }

    @Test
    public void tokenRevokedOnTheServerIsStillWipedAndLogoutEndsOnTheLoginScreen() throws Exception {
        PreferenceManager.setPreLoginOnboardingCompleted(app);
        // Logs in through the SSO return URL, which carries the token and organization id, and
        // waits for the login screen to start the main screen.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://prod.example/sso/return?token=saml-ann&organizationID=101"))).setup().get();
        MainFlow.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, shadowOf(login).getNextStartedActivity()).setup().get();
        MainFlow.waitUntil(() -> MainFlow.feedLoaded(main));
        // Revokes the token on the server first, so the logout's own revocation meets a token that
        // is already revoked. The local data must still be wiped.
        APIRequest.executeGetRequest("https://user-api.prod.example/organizations/101/destroy-saml-token?saml_token=saml-ann",
                SocialAccessManager.SocialPlatformType.NONE, "saml-ann", app);

        logOutFromSettings(main);

        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(PreferenceManager.getUserPreference(app));
        assertNull(PreferenceManager.getSAMLToken(app));
        assertEquals(0, OrganizationControl.getAllOrganizations(DatabaseHandler.getInstance(app)).size());
    }

    @Test
    public void logoutFromSettingsUnregistersTheDeviceAndEndsOnTheLoginScreen() {
        // Stores a device token before the main screen opens, so the login registers it. The next
        // assertion checks that registration.
        app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit().putString("firebase_token", "token-ann-1").commit();
        ActivityMain main = MainFlow.openMain("ann@acme.example", "annpass1", null, null);
        assertEquals(Collections.singletonList("token-ann-1"), StubServer.devices("ann@acme.example"));

        logOutFromSettings(main);

        // The logout must remove the device registration from the server.
        assertEquals(Collections.emptyList(), StubServer.devices("ann@acme.example"));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        // As when the session had expired
        login.putExtra(Commons.LOGOUT_MESSAGE, Commons.LOGOUT_MESSAGE_AUTHENTICATE);
        // The login screen must stay open with this extra and show the re-authentication message
        // in a dialog.
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class, login).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.login_re_authentication),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
