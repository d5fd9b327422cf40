/*
 * Tests how OrganizationManager chooses between switching teams, logging out and requesting a SAML
 * token, and tests the organization setup that follows a login. switchDecisions builds the private
 * nested SetNewTeamTask by reflection and calls its two checks directly. The other tests log in,
 * register listeners that append to told, and hold AsyncTask work through
 * ShadowPausedAsyncTask.overrideExecutor. They then release that work one task at a time with
 * runFirst.
 */
package com.dalmevik.recruiter.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalmevik.recruiter.beans.Interview;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.database.DatabaseHandler;
import com.dalmevik.recruiter.database.OrganizationControl;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.fragments.MainFlow;
import com.dalmevik.recruiter.stubserver.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a team switch does, by the login options of the organizations and a stored SAML token:
 * switch at once, log out, or ask the target organization for a SAML token; and the setup of the
 * organization that follows a login or a switch.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationManagerSwitchTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Listener events in the order they arrive: "complete" followed by the interviews link,
     * "error", or "switching".
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MainFlow.reset();
    }

    /**
     * The action SetNewTeamTask picks, checked in its order.
     */
    private String decide(String currentLogin, String targetLogin, boolean sameOrganization, String samlToken)
            throws Exception {
        // Stores the given token for organization 101. The token may be null, which is the case
        // with no stored token.
        PreferenceManager.saveSAMLToken(context, samlToken, "101");
        OrganizationManager manager = OrganizationManager.getInstance(context);
        Field current = OrganizationManager.class.getDeclaredField("currentOrganization");
        current.setAccessible(true);
        current.set(manager, new Organization("101", "Acme", currentLogin, new ArrayList<Team>()));
        // The target shares id 101 when sameOrganization is true; otherwise it gets 102.
        Organization target = new Organization(sameOrganization ? "101" : "102", "Oldco", targetLogin,
                new ArrayList<Team>());

        // The nested class is loaded by its binary name. Its constructor takes the outer manager,
        // so an instance of it needs one.
        Class<?> taskClass = Class.forName(OrganizationManager.class.getName() + "$SetNewTeamTask");
        Constructor<?> constructor = taskClass.getDeclaredConstructor(OrganizationManager.class);
        constructor.setAccessible(true);
        Object task = constructor.newInstance(manager);
        // shouldSwitchSeamlessly is checked first. shouldLogOut is asked only when that check
        // returns false, and "request token" is what remains when both are false.
        if (ask(taskClass, task, "shouldSwitchSeamlessly", target)) {
            return "switch";
        }
        return ask(taskClass, task, "shouldLogOut", target) ? "log out" : "request token";
    }

    /**
     * Looks up a private method by name that takes an Organization, and unboxes its Boolean
     * result.
     */
    private static boolean ask(Class<?> taskClass, Object task, String name, Organization target) throws Exception {
        Method method = taskClass.getDeclaredMethod(name, Organization.class);
        method.setAccessible(true);
        return (Boolean) method.invoke(task, target);
    }

    @Test
    public void switchDecisions() throws Exception {
        // For example, the same organization switches at once even with saml on both sides. A
        // saml-only organization moving to an email-only one with a stored token logs out. An
        // email-only organization moving to a saml-only one with no token asks for a token.
        assertEquals("switch", decide("[\"saml\"]", "[\"saml\"]", true, "token"));
        assertEquals("switch", decide("[\"email\"]", "[\"email\"]", false, "token"));
        assertEquals("switch", decide("[\"saml\"]", "[\"email\",\"saml\"]", false, null));
        assertEquals("log out", decide("[\"saml\"]", "[\"email\"]", false, "token"));
        assertEquals("log out", decide("[\"saml\"]", "[\"social\"]", false, null));
        assertEquals("log out", decide("[\"email\"]", "[\"email\",\"saml\"]", false, "token"));
        assertEquals("request token", decide("[\"email\"]", "[\"saml\"]", false, null));
        assertEquals("request token", decide("[\"email\",\"saml\"]", "[\"saml\"]", false, "token"));
    }

    /**
     * Ann logs in while the recruiter API's address gives no answer (a port that is no number);
     * the retry gets its answer.
     */
    @Test
    public void setupRetriesAnUnansweredRequestAndCompletesOnce() {
        // Every AsyncTask that setup starts is held in tasks, so the test can run each request on
        // its own.
        OrganizationManager manager = loggedInAnn();
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        manager.setupOrganization();
        runFirst(tasks);
        Commons.ENVIRONMENT = "prod.example:none";
        // With the environment changed, this request gets no answer. Setup must queue a retry
        // instead of completing or failing.
        runFirst(tasks);
        Commons.ENVIRONMENT = "prod.example";
        // The retry runs against the restored address and gets its answer.
        runFirst(tasks);
        assertEquals(Arrays.asList("complete https://recruiter-api.prod.example/interviews"), told);
        // An empty queue shows that the successful retry queued no further requests. The single
        // "complete" entry shows that setup completed only once.
        assertTrue(tasks.isEmpty());
    }

    /**
     * Ann picks a team of an organization that signs in by SAML alone and that her account no
     * longer lists.
     */
    @Test
    public void switchToAnOrganizationTheAccountLacksIsReportedAndClosesTheDialog() throws Exception {
        OrganizationManager manager = loggedInAnn();
        // Stores a saml-only organization with team 31 in the local database only, so the account
        // on the server does not list it.
        OrganizationControl.addOrganization(new Organization("103", "Newco", "[\"saml\"]", null,
                new JSONArray("[{\"id\":\"31\",\"name\":\"Hiring\",\"user_role\":\"admin\"}]")),
                DatabaseHandler.getInstance(context));
        // Adds "switching" to the list when a switch begins. The expected order is complete,
        // switching, then error.
        manager.subscribeSwitchTeamListener(() -> told.add("switching"));
        manager.setupOrganization();
        MainFlow.waitUntil(() -> !told.isEmpty());

        // setNewTeam accepts the team and returns true. The failure arrives later, through the
        // error listener.
        assertTrue(manager.setNewTeam(new Team("31", "Hiring", "admin", null)));
        MainFlow.waitUntil(() -> told.size() == 3);
        assertEquals("error", told.get(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Ann stays in Sales, and her requests say so.
        assertEquals("11", PreferenceManager.getUserPreference(context).getTeamId());
    }

    /**
     * Ann sends an invitation, and a team switch clears the positions before it has gone out.
     */
    @Test
    public void invitationSentBeforeATeamSwitchGoesToTheChosenPosition() throws Exception {
        List<Integer> sent = new ArrayList<>();
        List<ArrayList<Interview>> shown = new ArrayList<>();
        // The listener lambdas record the position lists that are shown and the value reported for
        // each invitation that is sent.
        InvitationManager invitations = new InvitationManager(context, shown::add, sent::add, () -> { });
        loggedInAnn().setupOrganization();
        MainFlow.waitUntil(() -> shown.size() == 1);
        // The id of the second position, which the invitation below targets by index 1.
        String position = shown.get(0).get(1).getIdInterview();

        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        invitations.sendInvitation("Tom", "Vale", "tom.vale@mail.example", 1);
        // The switch runs after the invitation is queued but before its task runs.
        invitations.onSwitchTeamInitiated();
        ShadowPausedAsyncTask.overrideExecutor(null);
        runFirst(tasks);
        // Exactly one invitation result is reported, with the value 299.
        assertEquals(Arrays.asList(299), sent);
        JSONArray sentToServer = StubServer.state().getJSONArray("invitations");
        // The last invitation on the server must carry the position id read before the switch.
        assertEquals(position, sentToServer.getJSONObject(sentToServer.length() - 1).getString("interview"));
    }

    /**
     * Logs in with no team and subscribes recorders for setup completion, which logs the
     * interviews link, and for errors.
     */
    private OrganizationManager loggedInAnn() {
        MainFlow.logIn("ann@acme.example", "annpass1", null, null);
        OrganizationManager manager = OrganizationManager.getInstance(context);
        manager.subscribeOrganizationSetupCompleteListener(o -> told.add("complete " + o.getInterviewsLink()));
        manager.subscribeOrganizationError(e -> told.add("error"));
        return manager;
    }

    /**
     * Runs the oldest held task and then idles the main looper, so its result and any listener
     * calls land before the next step.
     */
    private static void runFirst(List<Runnable> tasks) {
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
