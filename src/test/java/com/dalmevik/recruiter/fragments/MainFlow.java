package com.dalmevik.recruiter.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityLogin;
import com.dalmevik.recruiter.activity.ActivityMain;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.database.DatabaseHandler;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.LogoutManager;
import com.dalmevik.recruiter.manager.OrganizationManager;
import com.dalmevik.recruiter.manager.PositionManager;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Steps the main screen and manager tests share: a fresh app state, a login through the login
 * screen, the main screen it opens, and waiting for AsyncTasks, which run on real threads.
 */
public final class MainFlow {

    private MainFlow() {
    }

    /**
     * The managers and the database handler are process singletons that keep the context of the
     * test that made them; each test starts without them, and with the stand-in's seed data.
     */
    public static void reset() throws Exception {
        resetManagers();
        // Granted, so the main screen asks for no permission and starts nothing for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Commons.PERMISSIONS);
        StubServer.start();
        StubServer.reset();
    }

    public static void resetManagers() throws Exception {
        clear(OrganizationManager.class, "organizationManager");
        clear(PositionManager.class, "positionManager");
        clear(LogoutManager.class, "logoutManager");
        clear(DatabaseHandler.class, "databaseHandler");
        clear(DatabaseHandler.class, "sqLiteDatabase");
        clear(DatabaseHandler.class, "dbOpenCounter");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Time moves on too, so view frames and posted work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in by email and, for a user of several teams, picks the team the way the team list
     * does. Returns the intent the login screen starts.
     */
    public static Intent logIn(String email, String password, String organizationId, String teamId) {
        PreferenceManager.setPreLoginOnboardingCompleted(RuntimeEnvironment.getApplication());
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_bLogin).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        if (teamId != null) {
            User user = PreferenceManager.getUserPreference(RuntimeEnvironment.getApplication());
            user.setOrganization(organizationId);
            user.setTeamId(teamId);
            PreferenceManager.saveUserPreferences(user, RuntimeEnvironment.getApplication());
        }
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Opens the main screen for a logged-in user and waits until the feed has loaded.
     */
    public static ActivityMain openMain(String email, String password, String organizationId, String teamId) {
        logIn(email, password, organizationId, teamId);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)).setup().get();
        waitUntil(() -> feedLoaded(main));
        return main;
    }

    /**
     * The feed has loaded every page: the count bar shows, or the empty state does.
     */
    public static boolean feedLoaded(ActivityMain main) {
        return main.findViewById(R.id.rl_candidate_application_count_container) != null
                && (main.findViewById(R.id.rl_candidate_application_count_container).isShown()
                || main.findViewById(R.id.rl_feed_no_applications_container).isShown());
    }
}
