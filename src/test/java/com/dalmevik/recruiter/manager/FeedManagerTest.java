/*
 * Tests FeedManager paging, status filtering and status counts, and PositionManager's handling of
 * team changes and failed reads. The test class is both the list listener and the error listener,
 * and it logs each callback as a short string in events. Each test logs in through MainFlow and
 * waits for the organization setup to finish. It then starts the feed and waits until the list
 * reports that it is exhausted. Tests that control timing either hold AsyncTask work in a list
 * through ShadowPausedAsyncTask.overrideExecutor or block a background read on latches, then
 * release the work in a chosen order.
 */
package com.dalmevik.recruiter.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Filter;
import com.dalmevik.recruiter.beans.FilterOption;
import com.dalmevik.recruiter.beans.Interview;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.fragments.MainFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The feed of the stand-in's Acme/Sales team: 7 applications, 4 pending and 3 completed, 5 a page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest implements FeedManager.ApplicationListPopulatedListener, FeedManager.ErrorListener {

    /**
     * The Robolectric application context, passed to FeedManager and to the OrganizationManager
     * and PositionManager singletons.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * An ordered log of callbacks. Tests compare the whole list, so order and count both matter: a
     * second "exhausted" or an extra "populated" fails the assertion.
     */
    private final List<String> events = new ArrayList<>();
    private FeedManager feedManager;

    @Before
    public void setUp() throws Exception {
        MainFlow.reset();
    }

    /**
     * Logs in, sets up the team's organization and starts loading its feed.
     */
    private void loadFeed(String email, String password, String teamId, ArrayList<Filter> filters) {
        MainFlow.logIn(email, password, "101", teamId);
        final boolean[] ready = {false};
        // This test serves as both the populated listener and the error listener; the second
        // argument is left null.
        feedManager = new FeedManager(this, null, this, context);
        // The listener is registered before setupOrganization starts, so the completion event
        // cannot pass unseen.
        OrganizationManager.getInstance(context).subscribeOrganizationSetupCompleteListener(o -> ready[0] = true);
        OrganizationManager.getInstance(context).setupOrganization();
        // The feed is started only once the organization setup has reported completion.
        MainFlow.waitUntil(() -> ready[0]);
        feedManager.populateApplicationList(filters, true);
        // Counts are still null right after the call, because no page has arrived yet.
        assertNull(feedManager.getApplicationStatusCounts());
        // Returns only after the whole list is read, so later assertions see the final events and
        // counts.
        MainFlow.waitUntil(() -> events.contains("exhausted"));
    }

    /**
     * Builds one STATUS filter with PENDING selected and COMPLETED not selected. The list is
     * mutable so a test can flip the selection and reuse the same filter objects.
     */
    private ArrayList<Filter> statusFilter() {
        ArrayList<FilterOption> options = new ArrayList<>();
        options.add(new FilterOption(FilterOption.FilterOptionType.PENDING, true, context));
        options.add(new FilterOption(FilterOption.FilterOptionType.COMPLETED, false, context));
        return new ArrayList<>(Arrays.asList(new Filter(Filter.FilterType.STATUS, options, context)));
    }

    @Test
    public void adminFeedPagesToTheEndAndFiltersByStatus() {
        ArrayList<Filter> filters = statusFilter();
        // Logs in as the admin with no team, so the pending filter applies across the team's 7
        // applications.
        loadFeed("ann@acme.example", "annpass1", null, filters);
        // Page one holds 4 pending of 5; page two adds none; then the list is exhausted once.
        assertEquals(Arrays.asList("populated 4", "updated 4", "exhausted"), events);
        assertTrue(feedManager.isAllApplicationsFetched());
        // Of the 7 applications, 4 are pending and 3 are completed, giving the counts {4, 3}.
        assertArrayEquals(new int[]{4, 3}, feedManager.getApplicationStatusCounts());

        // Flips the filter to completed only, on the same objects the manager was given.
        filters.get(0).getFilterOptions().get(0).setIsSelected(false);
        filters.get(0).getFilterOptions().get(1).setIsSelected(true);
        // The assertion below reads events right after this call without waiting, so with false
        // the populated callback must arrive within the call.
        feedManager.populateApplicationList(filters, false);
        assertEquals("populated 3", events.get(3));
        for (Application application : feedManager.getFilteredApplicationList()) {
            // Each application in the completed view must have one of these three hiring statuses.
            assertTrue(Arrays.asList("approved", "dismissed", "hired").contains(application.getHiringStatus()));
        }
        // Completed is not the first option, so the filtered list counts as completed.
        assertArrayEquals(new int[]{4, 3}, feedManager.getApplicationStatusCounts());
    }

    @Test
    public void reviewerGetsEveryApplicationUnfiltered() {
        // Logs in as the reviewer in team 11 with no filter. The first page of 5 is reported as
        // populated, and the second page brings the list to 7.
        loadFeed("bob@acme.example", "bobpass1", "11", null);
        assertEquals(Arrays.asList("populated 5", "updated 7", "exhausted"), events);
        // With no filter, all 7 are counted in the first slot and none in the second.
        assertArrayEquals(new int[]{7, 0}, feedManager.getApplicationStatusCounts());
    }

    /**
     * Ann, looking at the Developer position, refreshes twice before the first fetch has run.
     */
    @Test
    public void refreshWhileAPositionFeedLoadsReportsItOnce() {
        ArrayList<Filter> filters = statusFilter();
        loadFeed("ann@acme.example", "annpass1", null, filters);
        // Waits until both positions have loaded, so exactly one of them can be selected below.
        MainFlow.waitUntil(() -> feedManager.getPositionList() != null && feedManager.getPositionList().size() == 2);
        for (Interview position : feedManager.getPositionList()) {
            position.setSelected("Developer".equals(position.getTitle()));
        }
        // Clears the initial load's events so that only the refreshes are checked.
        events.clear();
        List<Runnable> fetches = new ArrayList<>();
        // Queues each AsyncTask instead of running it, so both refreshes are issued before either
        // fetch starts.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        feedManager.populateApplicationList(filters, true);
        feedManager.populateApplicationList(filters, true);
        // Restores the executor before the queued fetches run, so any task they start runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        fetches.forEach(Runnable::run);
        MainFlow.waitUntil(() -> events.contains("exhausted"));
        // Drains callbacks posted to the main thread so that every listener event is in the list
        // before it is checked. Two refreshes must yield only one populated and one exhausted.
        shadowOf(Looper.getMainLooper()).idle();
        // Developer has 5 applications, 3 of them pending.
        assertEquals(Arrays.asList("populated 3", "exhausted"), events);
    }

    /**
     * Bob's Sales positions are still being read when he moves to Support, which has none; then
     * his password changes on the server while they are read again.
     */
    @Test
    public void positionsFollowTheTeamAndAFailedReadIsReported() throws Exception {
        loadFeed("bob@acme.example", "bobpass1", "11", null);
        PositionManager positionManager = PositionManager.getInstance(context);
        // Waits for team 11's positions to be read first, so the later reads start from a loaded
        // state.
        MainFlow.waitUntil(() -> positionManager.getPositions() != null);
        // Keeps the real organization so it can be restored after the held read.
        Organization acme = OrganizationManager.getInstance(context).getCurrentOrganization();
        CountDownLatch read = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // This organization blocks inside setNextPosition on the reader's thread after the server
        // has answered. That holds the result of the Sales read until the test releases it.
        Organization sales = new Organization("101", "Acme", "[\"email\"]", new ArrayList<Team>()) {
            @Override
            public void setNextPosition(String nextPosition) {
                // Sales' answer is in; hold it until the switch is done.
                read.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // the read was cancelled
                }
                super.setNextPosition(nextPosition);
            }
        };
        // Shares the real interviews link so the held read reaches the same endpoint.
        sales.setInterviewsLink(acme.getInterviewsLink());
        setCurrentOrganization(sales);
        positionManager.onOrganizationSetupComplete(sales);
        // Reads the private task field by reflection so the test can later wait for the held Sales
        // read to finish.
        Field task = PositionManager.class.getDeclaredField("getPositionsTask");
        task.setAccessible(true);
        AsyncTask<?, ?, ?> salesTask = (AsyncTask<?, ?, ?>) task.get(positionManager);
        // Blocks the test until the Sales answer is in and held.
        read.await();

        // Moves the user to team 12 and keeps the password, then starts a fresh read for the real
        // organization.
        saveUser("12", null);
        setCurrentOrganization(acme);
        positionManager.onOrganizationSetupComplete(acme);
        // Waits for the new read to finish. Only then is the stale Sales result released.
        MainFlow.waitUntil(() -> !positionManager.isFetching());
        release.countDown();
        MainFlow.waitUntil(() -> salesTask.getStatus() == AsyncTask.Status.FINISHED);
        // The Sales result, released last, must not replace team 12's empty position list.
        assertEquals(0, positionManager.getPositions().size());

        // The stored password no longer matches the server's, so this read must fail with a single
        // 401 error event.
        saveUser("12", "changed1");
        events.clear();
        positionManager.onOrganizationSetupComplete(acme);
        MainFlow.waitUntil(() -> !positionManager.isFetching());
        assertEquals(Collections.singletonList("error 401"), events);
    }

    /**
     * Edits the stored user preferences in place. A null password leaves the stored one unchanged.
     */
    private void saveUser(String teamId, String password) {
        User user = PreferenceManager.getUserPreference(context);
        user.setTeamId(teamId);
        if (password != null) {
            user.setPassword(password);
        }
        PreferenceManager.saveUserPreferences(user, context);
    }

    /**
     * Writes the private field on the singleton by reflection, which replaces the current
     * organization without running setup.
     */
    private void setCurrentOrganization(Organization organization) throws Exception {
        Field current = OrganizationManager.class.getDeclaredField("currentOrganization");
        current.setAccessible(true);
        current.set(OrganizationManager.getInstance(context), organization);
    }

    @Override
    public void onApplicationListPopulated(ArrayList<Application> applications) {
        // Logs only the list size, which is enough to tell pages apart in the assertions.
        events.add("populated " + applications.size());
    }

    @Override
    public void onApplicationListUpdated(ArrayList<Application> applications) {
        events.add("updated " + applications.size());
    }

    @Override
    public void onApplicationListExhausted() {
        events.add("exhausted");
    }

    @Override
    public void onError(APIException exception, boolean finish) {
        // Logs the error code; the finish flag is not recorded.
        events.add("error " + exception.getErrorCode());
    }
}
