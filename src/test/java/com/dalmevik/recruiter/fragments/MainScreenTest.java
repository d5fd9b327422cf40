/*
 * Exercises the main screen from login onward against the stub server. Each test starts from a
 * reset state, logs in through MainFlow and waits until the feed has loaded every page before
 * checking anything. The feed is read through its adapter, which rows unwraps from the
 * header/footer wrapper, across filters, refresh and results handed back by the candidate screen.
 * Other tests cover the invite page, team switching from settings, settings actions and logout, a
 * refused session, and the pager adapter after recreation. Dialog text is read through
 * messageShown, which skips progress dialogs.
 */
package com.dalmevik.recruiter.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityCandidate;
import com.dalmevik.recruiter.activity.ActivityLogin;
import com.dalmevik.recruiter.activity.ActivityMain;
import com.dalmevik.recruiter.activity.ActivityParent;
import com.dalmevik.recruiter.activity.ActivitySupport;
import com.dalmevik.recruiter.adapter.MainFragmentPagerAdapter;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.FilterOption;
import com.dalmevik.recruiter.beans.Interview;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.OrganizationManager;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.stubserver.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen from login on, against the stand-in server: Ann has one team, Acme/Sales, with
 * 7 applications (4 pending, 3 completed; Developer 5, Designer 2); Bob is a reviewer there, admin
 * of Acme/Support (no applications) and of Oldco/Ops (expired).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Without the reset, managers made in an earlier test would keep that test's context, and
        // the server would keep its changes.
        MainFlow.reset();
    }

    @Test
    public void feedPagesFiltersAndMarksTheOpenedApplication() {
        ActivityMain main = MainFlow.openMain("ann@acme.example", "annpass1", null, null);
        ListView feed = main.findViewById(R.id.lv_feed_list);
        // Pending first: 4 rows over both pages, no footer once all arrived
        assertEquals(4, rows(main).getCount());
        assertEquals("4", text(main, R.id.tv_feed_application_count));
        assertEquals(0, feed.getFooterViewsCount());
        View row = rows(main).getView(0, null, feed);
        assertEquals("Developer", text(row, R.id.application_interview_name));
        assertEquals(context.getString(R.string.feed_application_status_new), text(row, R.id.tv_application_hiring_status_text));
        assertTrue(text(row, R.id.application_candidate_name).length() > 0);
        assertTrue(text(row, R.id.application_candidate_ago).length() > 0);

        // The candidate screen hands the application back approved: it leaves the pending list
        feed.performItemClick(null, 0, 0);
        Intent candidate = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCandidate.class.getName(), candidate.getComponent().getClassName());
        Application application = candidate.getParcelableExtra("APPLICATION");
        application.setHiringStatus("approved");
        shadowOf(main).receiveResult(candidate, Activity.RESULT_OK, new Intent().putExtra("APPLICATION", application));
        assertEquals(3, rows(main).getCount());

        // Status filter: completed, with the counts of both
        main.findViewById(R.id.ll_candidate_filter_status_container).performClick();
        ListView statusList = main.findViewById(R.id.lv_filter_list);
        assertEquals(View.VISIBLE, statusList.getVisibility());
        // Item 1 is the completed list; the counts are now 3 pending and 4 completed, the 3 seeded
        // plus the one just approved.
        statusList.performItemClick(null, 1, 1);
        assertEquals(3, ((FilterOption) statusList.getAdapter().getItem(0)).getItemCount());
        assertEquals(4, ((FilterOption) statusList.getAdapter().getItem(1)).getItemCount());
        assertEquals(context.getString(R.string.feed_filter_completed), text(main, R.id.tv_feed_filter_name));
        assertEquals(4, rows(main).getCount());
        // The approved application heads the completed list and is marked seen, since it was
        // opened.
        Application approved = (Application) rows(main).getItem(0);
        assertEquals(application.getId(), approved.getId());
        assertTrue(approved.isSeen());

        // Position filter: Designer's completed applications, then cleared
        main.findViewById(R.id.tv_feed_filter_description).performClick();
        ListView positions = main.findViewById(R.id.lv_position_list);
        assertEquals(View.VISIBLE, positions.getVisibility());
        // The position list loads in the background; the search for Designer starts at row 1, so
        // row 0 is never taken.
        MainFlow.waitUntil(() -> positions.getAdapter() != null && positions.getAdapter().getCount() == 3);
        int designer = 1;
        while (!"Designer".equals(((Interview) positions.getAdapter().getItem(designer)).getTitle())) {
            designer++;
        }
        positions.performItemClick(null, designer, designer);
        MainFlow.waitUntil(() -> MainFlow.feedLoaded(main));
        // One of Designer's two applications is in the completed list.
        assertEquals(1, rows(main).getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_position_filter_active).getVisibility());

        // The list is opened to reach its clear control, and the description is clicked once more
        // after clearing; the feed then reloads unfiltered, with 3 completed rows.
        main.findViewById(R.id.tv_feed_filter_description).performClick();
        positions.findViewById(R.id.tv_position_fliter_clear).performClick();
        main.findViewById(R.id.tv_feed_filter_description).performClick();
        MainFlow.waitUntil(() -> MainFlow.feedLoaded(main));
        assertEquals(3, rows(main).getCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_position_filter_active).getVisibility());

        // Pull to refresh empties the list, shows the footer while a page remains, then reloads
        feedFragment(main).onRefresh();
        assertEquals(0, rows(main).getCount());
        MainFlow.waitUntil(() -> feed.getFooterViewsCount() > 0);
        MainFlow.waitUntil(() -> MainFlow.feedLoaded(main));
        assertEquals(3, rows(main).getCount());
        assertEquals(0, feed.getFooterViewsCount());
    }

    @Test
    public void feedGivenItsOrganizationBeforeItsViewLoadsOnceShown() {
        MainFlow.openMain("ann@acme.example", "annpass1", null, null);
        // A bare ActivityParent hosts the fragment, so the main screen plays no part in its setup.
        ActivityParent host = Robolectric.buildActivity(ActivityParent.class).setup().get();
        FeedFragment feed = new FeedFragment();
        // Held at CREATED, the fragment has no view yet when initFeedSetup receives the
        // organization; raising it to RESUMED must still load the feed, with 4 pending.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed)
                .setMaxLifecycle(feed, Lifecycle.State.CREATED).commitNow();
        feed.initFeedSetup(OrganizationManager.getInstance(context).getCurrentOrganization());
        host.getSupportFragmentManager().beginTransaction().setMaxLifecycle(feed, Lifecycle.State.RESUMED).commitNow();
        MainFlow.waitUntil(() -> host.findViewById(R.id.rl_candidate_application_count_container).isShown());
        assertEquals("4", text(host, R.id.tv_feed_application_count));
    }

    @Test
    public void invitationReachesTheServerOrShowsTheRefusal() throws Exception {
        ActivityMain main = MainFlow.openMain("ann@acme.example", "annpass1", null, null);
        main.findViewById(R.id.tv_main_tab_invite).performClick();
        Spinner positions = main.findViewById(R.id.sp_invite_position);
        // The spinner fills from a background load; Designer is picked whichever of the two places
        // it holds.
        MainFlow.waitUntil(() -> positions.getCount() == 2);
        positions.setSelection("Designer".equals(positions.getItemAtPosition(0)) ? 0 : 1);

        invite(main, "Tom", "Vale", "tom.vale@mail.example");
        assertEquals(context.getString(R.string.invite_success, "Tom"), messageShown());
        JSONArray invitations = StubServer.state().getJSONArray("invitations");
        assertEquals("tom.vale@mail.example",
                invitations.getJSONObject(invitations.length() - 1).getJSONObject("candidate").getString("email"));
        // The last invitation must carry the typed email and interview 202 for the chosen
        // position, and the email field is cleared on success.
        assertEquals("202", invitations.getJSONObject(invitations.length() - 1).getString("interview"));
        assertEquals("", text(main, R.id.et_invite_email));

        // The success alert is dismissed first; otherwise messageShown would find it at once and
        // the wait in invite would end before the second reply.
        ShadowDialog.getLatestDialog().dismiss();
        invite(main, "Una", "Wolf", "not-an-email");
        // An invalid email is refused with status 400, which the failure message shows, and the
        // number of invitations must stay as it was.
        assertEquals(context.getString(R.string.invite_failure, 400), messageShown());
        assertEquals(invitations.length(), StubServer.state().getJSONArray("invitations").length());
    }

    @Test
    public void switchingTeamsReloadsTheFeedAndShowsEmptyStates() {
        // Logs in with organization 101 and team 11 chosen, as the team list would set them.
        ActivityMain main = MainFlow.openMain("bob@acme.example", "bobpass1", "101", "11");
        // A reviewer sees every application and no status filter
        assertEquals(7, rows(main).getCount());
        assertEquals(context.getString(R.string.feed), text(main, R.id.tv_feed_filter_name));

        // Rows: Acme, Sales, Support, Oldco, Ops
        ListView teams = openSettings(main);
        // Row 1 is the current team and carries the selected mark.
        assertEquals(5, teams.getCount());
        assertEquals(View.VISIBLE, teams.getAdapter().getView(1, null, teams).findViewById(R.id.iv_team_item_selected).getVisibility());
        // Row 2 is the team without applications: its row takes the mark, the old one loses it,
        // and the feed shows its empty state with the drop-down still visible.
        switchTeam(main, teams, 2);
        assertEquals(View.VISIBLE, teams.getAdapter().getView(2, null, teams).findViewById(R.id.iv_team_item_selected).getVisibility());
        assertEquals(View.GONE, teams.getAdapter().getView(1, null, teams).findViewById(R.id.iv_team_item_selected).getVisibility());
        assertTrue(main.findViewById(R.id.rl_feed_no_applications_container).isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_filter_drop_down).getVisibility());

        // The expired organization is told, and its feed stays empty
        switchTeam(main, openSettings(main), 4);
        assertEquals(context.getString(R.string.main_organization_expired), messageShown());
        assertTrue(main.findViewById(R.id.rl_feed_no_applications_container).isShown());
        assertFalse(main.findViewById(R.id.srl_feed).isEnabled());
    }

    @Test
    public void settingsSavePushOpenSupportAndLinksAndLogOut() {
        ActivityMain main = MainFlow.openMain("ann@acme.example", "annpass1", null, null);
        openSettings(main);
        // The default true passed to getBoolean makes the check fail unless false was actually
        // stored.
        main.findViewById(R.id.switch_settings_notification).performClick();
        assertFalse(context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE)
                .getBoolean("push_notification_enabled", true));

        main.findViewById(R.id.tv_drawer_report).performClick();
        assertEquals(ActivitySupport.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TextView policy = main.findViewById(R.id.tv_drawer_policy_terms);
        // The policy text holds clickable spans; the first starts a view intent for the privacy
        // page and the second for the terms.
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        links[0].onClick(policy);
        assertEquals("https://www.recruitco.example/en/privacy-policy", shadowOf(main).getNextStartedActivity().getDataString());
        links[1].onClick(policy);
        assertEquals("https://www.recruitco.example/en/terms-conditions", shadowOf(main).getNextStartedActivity().getDataString());

        // Logout ends in the background; once the login screen is started, the main screen is
        // finishing and no user is stored.
        main.findViewById(R.id.left_drawer_logout).performClick();
        MainFlow.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(PreferenceManager.getUserPreference(context));
    }

    @Test
    public void refusedSessionLogsOutAskingToLogInAgain() {
        // Only logs in, without opening the main screen, so the stored password can be changed
        // first; the main screen's requests are then refused, and it starts the login screen with
        // the authenticate message.
        MainFlow.logIn("ann@acme.example", "annpass1", null, null);
        User user = PreferenceManager.getUserPreference(context);
        user.setPassword("changed");
        PreferenceManager.saveUserPreferences(user, context);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MainFlow.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertEquals(Commons.LOGOUT_MESSAGE_AUTHENTICATE, login.getStringExtra(Commons.LOGOUT_MESSAGE));
    }

    @Test
    public void pagerAdapterFindsItsPagesAfterTheScreenIsRecreated() {
        MainFlow.logIn("ann@acme.example", "annpass1", null, null);
        // recreate destroys the activity and builds a new one from saved state; getFragmentAt must
        // return the restored feed fragment, the same instance the fragment manager holds.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        MainFlow.waitUntil(() -> MainFlow.feedLoaded(controller.get()));
        ActivityMain main = controller.recreate().get();
        MainFlow.waitUntil(() -> MainFlow.feedLoaded(main));
        MainFragmentPagerAdapter pages = (MainFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter();
        assertSame(feedFragment(main), pages.getFragmentAt(0));
    }

    private static ListView openSettings(ActivityMain main) {
        main.findViewById(R.id.tv_main_tab_settings).performClick();
        // Once the pager has scrolled there, the feed page is put away
        MainFlow.waitUntil(() -> main.findViewById(R.id.lv_feed_list) == null);
        return main.findViewById(R.id.left_drawer_organization_list);
    }

    /**
     * Taps a team row, waits for the switch to end, and goes back to the feed.
     */
    private static void switchTeam(ActivityMain main, ListView teams, int row) {
        // Passes the row view built by the adapter as the clicked view, with the row number as
        // both position and id.
        teams.performItemClick(teams.getAdapter().getView(row, null, teams), row, row);
        // The wait ends when the latest dialog is closed or is not a progress dialog, e.g. the
        // alert about an expired organization.
        MainFlow.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
                || !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        main.findViewById(R.id.tv_main_tab_feed).performClick();
        MainFlow.waitUntil(() -> MainFlow.feedLoaded(main));
    }

    private static void invite(ActivityMain main, String firstName, String lastName, String email) {
        ((EditText) main.findViewById(R.id.et_invite_first_name)).setText(firstName);
        ((EditText) main.findViewById(R.id.et_invite_last_name)).setText(lastName);
        ((EditText) main.findViewById(R.id.et_invite_email)).setText(email);
        main.findViewById(R.id.btn_invite_send).performClick();
        // Polls until an alert with a message is showing, which both outcomes of the send produce.
        MainFlow.waitUntil(() -> messageShown() != null);
    }

    private static String messageShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; otherwise a loading
        // dialog would be taken as the answer.
        if (!(dialog instanceof android.app.AlertDialog) || dialog instanceof android.app.ProgressDialog
                || !dialog.isShowing()) {
            return null;
        }
        CharSequence message = shadowOf((android.app.AlertDialog) dialog).getMessage();
        return message == null ? null : message.toString();
    }

    private static Adapter rows(ActivityMain main) {
        Adapter adapter = ((ListView) main.findViewById(R.id.lv_feed_list)).getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are
        // present; unwrapping keeps counts and items to application rows.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static FeedFragment feedFragment(ActivityMain main) {
        // The feed fragment is a child of MainFragment and is found by its class; the result is
        // null if none is attached.
        MainFragment mainFragment = (MainFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getName());
        for (androidx.fragment.app.Fragment fragment : mainFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FeedFragment) {
                return (FeedFragment) fragment;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
