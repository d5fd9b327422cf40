/*
 * Tests the share screen for one application, opened through CommentsTest.open. The screen lists
 * the reviewers who already have the application and those still available, and filters the
 * available list by the search text. Tapping an available reviewer moves them to the current list.
 * When the server refuses a share, its error text appears as a toast.
 */
package com.dalmevik.recruiter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.Reviewer;
import com.dalmevik.recruiter.fragments.MainFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        MainFlow.reset();
    }

    /**
     * Joins each item's email in adapter order with single spaces, so the tests also check the
     * order the screen gives.
     */
    private static String emails(ListView list) {
        StringBuilder emails = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            emails.append(((Reviewer) list.getAdapter().getItem(i)).getEmail()).append(' ');
        }
        return emails.toString().trim();
    }

    @Test
    public void filtersAndSharesWithATappedReviewer() throws Exception {
        ActivityShare activity = CommentsTest.open(ActivityShare.class, "ann@acme.example", "annpass1", "303");
        ListView current = activity.findViewById(R.id.share_current_list);
        ListView available = activity.findViewById(R.id.share_available_list);
        MainFlow.waitUntil(() -> available.getAdapter() != null);
        assertEquals("eve@acme.example", emails(current));
        assertEquals("dee@acme.example fay@acme.example", emails(available));

        ((EditText) activity.findViewById(R.id.share_search)).setText("fa");
        MainFlow.waitUntil(() -> available.getAdapter().getCount() == 1);
        assertEquals("fay@acme.example", emails(available));

        shadowOf(available).performItemClick(0);
        // The tap takes current from 1 to 2 rows. The filtered available list then drops to 0,
        // because its only match has moved.
        MainFlow.waitUntil(() -> current.getAdapter().getCount() == 2);
        assertEquals("eve@acme.example fay@acme.example", emails(current));
        MainFlow.waitUntil(() -> available.getAdapter().getCount() == 0);
    }

    @Test
    public void refusedShareShowsTheError() throws Exception {
        ActivityShare activity = CommentsTest.open(ActivityShare.class, "ann@acme.example", "annpass1", "302");
        ListView available = activity.findViewById(R.id.share_available_list);
        MainFlow.waitUntil(() -> available.getAdapter() != null);
        ((Reviewer) available.getAdapter().getItem(0)).setEmail("not an email");
        shadowOf(available).performItemClick(0);
        MainFlow.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("email : is invalid", ShadowToast.getTextOfLatestToast());
    }
}
