package com.dalmevik.recruiter.adapter;

import static org.junit.Assert.assertEquals;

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

        assertEquals("zed@x.example JOAN@x.example", shown(adapter, "jO", 2));
        assertEquals("", shown(adapter, "x.example", 0));
        // Each filter searches the whole list again, and an empty one shows it all.
        assertEquals("mary.jo@x.example", shown(adapter, "MA", 1));
        assertEquals("zed@x.example JOAN@x.example mary.jo@x.example", shown(adapter, "", 3));
    }
}
