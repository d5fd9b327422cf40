package com.dalmevik.recruiter.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Filter;
import com.dalmevik.recruiter.beans.FilterOption;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.fragments.MainFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed of the stand-in's Acme/Sales team: 7 applications, 4 pending and 3 completed, 5 a page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest implements FeedManager.ApplicationListPopulatedListener, FeedManager.ErrorListener {

    private final Context context = RuntimeEnvironment.getApplication();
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
        feedManager = new FeedManager(this, null, this, context);
        OrganizationManager.getInstance(context).subscribeOrganizationSetupCompleteListener(o -> ready[0] = true);
        OrganizationManager.getInstance(context).setupOrganization();
        MainFlow.waitUntil(() -> ready[0]);
        feedManager.populateApplicationList(filters, true);
        assertNull(feedManager.getApplicationStatusCounts());
        MainFlow.waitUntil(() -> events.contains("exhausted"));
    }

    private ArrayList<Filter> statusFilter() {
        ArrayList<FilterOption> options = new ArrayList<>();
        options.add(new FilterOption(FilterOption.FilterOptionType.PENDING, true, context));
        options.add(new FilterOption(FilterOption.FilterOptionType.COMPLETED, false, context));
        return new ArrayList<>(Arrays.asList(new Filter(Filter.FilterType.STATUS, options, context)));
    }

    @Test
    public void adminFeedPagesToTheEndAndFiltersByStatus() {
        ArrayList<Filter> filters = statusFilter();
        loadFeed("ann@acme.example", "annpass1", null, filters);
        // Page one holds 4 pending of 5; page two adds none; then the list is exhausted once.
        assertEquals(Arrays.asList("populated 4", "updated 4", "exhausted"), events);
        assertTrue(feedManager.isAllApplicationsFetched());
        assertArrayEquals(new int[]{4, 3}, feedManager.getApplicationStatusCounts());

        filters.get(0).getFilterOptions().get(0).setIsSelected(false);
        filters.get(0).getFilterOptions().get(1).setIsSelected(true);
        feedManager.populateApplicationList(filters, false);
        assertEquals("populated 3", events.get(3));
        for (Application application : feedManager.getFilteredApplicationList()) {
            assertTrue(Arrays.asList("approved", "dismissed", "hired").contains(application.getHiringStatus()));
        }
        // Completed is not the first option, so the filtered list counts as completed.
        assertArrayEquals(new int[]{4, 3}, feedManager.getApplicationStatusCounts());
    }

    @Test
    public void reviewerGetsEveryApplicationUnfiltered() {
        loadFeed("bob@acme.example", "bobpass1", "11", null);
        assertEquals(Arrays.asList("populated 5", "updated 7", "exhausted"), events);
        assertArrayEquals(new int[]{7, 0}, feedManager.getApplicationStatusCounts());
    }

    @Override
    public void onApplicationListPopulated(ArrayList<Application> applications) {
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
        events.add("error " + exception.getErrorCode());
    }
}
