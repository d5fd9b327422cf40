/*
 * Tests two list adapters under Robolectric. AdapterReviewer's filter narrows a reviewer list to
 * the entries whose email or first name starts with the typed text. AdapterThumbnail's getView
 * renders one application per row. The shown helper runs the filter, waits for the expected count,
 * then joins the visible emails with spaces, so each assert reads the filtered order as one
 * string.
 */
package com.dalmevik.recruiter.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Reviewer;
import com.dalmevik.recruiter.fragments.MainFlow;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterReviewerTest {

    private static Reviewer reviewer(String email, String firstName) {
        Reviewer reviewer = new Reviewer();
        reviewer.setEmail(email);
        reviewer.setFirstName(firstName);
        return reviewer;
    }

    /**
     * Android's Filter runs asynchronously, so items are read only after the count reaches the
     * expected value.
     */
    private static String shown(final AdapterReviewer adapter, String constraint, int count) {
        adapter.getFilter().filter(constraint);
        MainFlow.waitUntil(() -> adapter.getCount() == count);
        StringBuilder emails = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            emails.append(((Reviewer) adapter.getItem(i)).getEmail()).append(' ');
        }
        return emails.toString().trim();
    }

    @Test
    public void matchesTheStartOfEmailOrFirstNameInAnyCase() {
        ArrayList<Reviewer> reviewers = new ArrayList<>();
        reviewers.add(reviewer("zed@x.example", "John"));
        reviewers.add(reviewer("JOAN@x.example", null));
        reviewers.add(reviewer("mary.jo@x.example", "Mary"));
        AdapterReviewer adapter = new AdapterReviewer(RuntimeEnvironment.getApplication(), reviewers);

        // "jO" matches the first name "John" of zed and the start of "JOAN" in any case. mary.jo
        // contains "jo" but not at the start. "x.example" is in every email but at no start, so
        // the result is empty.
        assertEquals("zed@x.example JOAN@x.example", shown(adapter, "jO", 2));
        assertEquals("", shown(adapter, "x.example", 0));
        // Each filter searches the whole list again, and an empty one shows it all.
        assertEquals("mary.jo@x.example", shown(adapter, "MA", 1));
        assertEquals("zed@x.example JOAN@x.example mary.jo@x.example", shown(adapter, "", 3));
    }

    @Test
    public void thumbnailRowWhoseImageFailsShowsItsOwnApplication() {
        ArrayList<Application> applications = new ArrayList<>();
        // There are two applications: one approved and seen, one with a null status and unseen.
        // They share a row to test reuse.
        for (String status : new String[]{"approved", null}) {
            Application application = new Application();
            // Parsed with no thumbnail link: the image load fails
            application.setThumbnailRef(null);
            application.setHiringStatus(status);
            application.setSeen(status != null);
            applications.add(application);
        }
        AdapterThumbnail adapter = new AdapterThumbnail(RuntimeEnvironment.getApplication(), applications);
        FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());

        // The first row hides its progress bar after the failed load, shows the hiring badge and
        // carries a color filter.
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.thumbnail_progressBar).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbnail_hiring).getVisibility());
        assertNotNull(((ImageView) row.findViewById(R.id.thumbnail_thumbImage)).getColorFilter());

        // Passing the old row as convertView reuses it. The asserts check that the second
        // application hides the badge and clears the filter, instead of keeping the first
        // application's look.
        adapter.getView(1, row, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.thumbnail_hiring).getVisibility());
        assertNull(((ImageView) row.findViewById(R.id.thumbnail_thumbImage)).getColorFilter());
    }
}
