/*
 * Robolectric tests of email login, driven through LoginFlow. Each test submits the login form,
 * waits until the screen starts an activity or shows a message, then checks the started class, the
 * saved user and any stored data. Cases covered are empty fields, a wrong password, no network,
 * one team, several teams, no team, and a saved session that skips the form. Reading a started
 * intent removes it from the queue, so each assertion consumes the intent it checks.
 */
package com.dalmevik.recruiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.stubserver.StubServer;
import com.dalmevik.recruiter.database.DatabaseHandler;
import com.dalmevik.recruiter.database.OrganizationControl;
import com.dalmevik.recruiter.fragments.MainFlow;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainFlow.reset();
    }

    @Test
    public void emptyFieldsShowFieldErrors() {
        ActivityLogin activity = LoginFlow.loginScreen(null);
        activity.findViewById(R.id.login_bLogin).performClick();
        // One click sets an error on both fields, so validation does not stop at the first empty
        // field; nothing is started.
        assertNotNull(((EditText) activity.findViewById(R.id.login_email)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.login_password)).getError());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsErrorDialog() {
        ActivityLogin activity = LoginFlow.logIn("ann@acme.example", "wrong");
        assertEquals(context.getString(R.string.login_dialog_title), LoginFlow.messageShown());
        // A failed login leaves no user saved in preferences.
        assertEquals(null, PreferenceManager.getUserPreference(context));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineOffersNetworkSettings() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting a null active network makes the device appear offline to the login screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Registers an activity for ACTION_WIRELESS_SETTINGS with CATEGORY_DEFAULT, so the
        // settings intent the dialog sends resolves to something.
        IntentFilter settings = new IntentFilter(Settings.ACTION_WIRELESS_SETTINGS);
        settings.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName settingsApp = new ComponentName("settings.example", "Settings");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(settingsApp);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(settingsApp, settings);

        ActivityLogin activity = LoginFlow.logIn("ann@acme.example", "annpass1");
        assertEquals(context.getString(R.string.main_interview_connectivity_detail), LoginFlow.messageShown());
        // Pressing the positive button and idling lets its handler run. The test then expects
        // wireless settings to be started for result with request code 500.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started.intent.getAction());
        assertEquals(500, started.requestCode);
    }

    @Test
    public void oneTeamGoesToMain() {
        // Stores a firebase_token in userPreferences before logging in. That value is then
        // expected among the devices the server records for the user.
        context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit().putString("firebase_token", "fid-ann").commit();
        ActivityLogin activity = LoginFlow.logIn("ann@acme.example", "annpass1");
        assertEquals(ActivityMain.class.getName(), LoginFlow.startedClass(activity));
        User user = PreferenceManager.getUserPreference(context);
        assertEquals("101", user.getOrganization());
        assertEquals("11", user.getTeamId());
        // After login, organization 101 is expected in the local database with its name.
        assertEquals("Acme", OrganizationControl.getOrganizationById("101", DatabaseHandler.getInstance(context)).getName());
        assertEquals(Arrays.asList("fid-ann"), StubServer.devices("ann@acme.example"));
    }

    @Test
    public void severalTeamsPickOneThenMain() {
        // A user with several teams is sent to ActivityOrganization. Robolectric only records that
        // start, so the test builds that activity itself.
        ActivityLogin login = LoginFlow.logIn("bob@acme.example", "bobpass1");
        assertEquals(ActivityOrganization.class.getName(), LoginFlow.startedClass(login));

        ActivityOrganization activity = Robolectric.buildActivity(ActivityOrganization.class).setup().get();
        ListView list = activity.findViewById(R.id.organization_list);
        // Rows: Acme, Sales, Support, Oldco, Ops
        assertEquals(5, list.getAdapter().getCount());
        // Clicking position 2, the third row, is expected to save organization 101 with team 12
        // and open ActivityMain.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(ActivityMain.class.getName(), LoginFlow.startedClass(activity));
        User user = PreferenceManager.getUserPreference(context);
        assertEquals("101", user.getOrganization());
        assertEquals("12", user.getTeamId());
    }

    @Test
    public void noTeamShowsAlert() {
        // A user with no team gets the no-team message and stays on the login screen.
        ActivityLogin activity = LoginFlow.logIn("cid@acme.example", "cidpass1");
        assertEquals(context.getString(R.string.login_no_team_error), LoginFlow.messageShown());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedSessionGoesStraightToMain() {
        // The first login saves the session. Opening login again with no intent then goes straight
        // to ActivityMain without the form.
        assertEquals(ActivityMain.class.getName(), LoginFlow.startedClass(LoginFlow.logIn("ann@acme.example", "annpass1")));
        ActivityLogin again = LoginFlow.loginScreen(null);
        assertEquals(ActivityMain.class.getName(), LoginFlow.startedClass(again));
    }
}
