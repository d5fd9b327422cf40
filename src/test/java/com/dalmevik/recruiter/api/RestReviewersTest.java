/*
 * Tests that RestReviewers fills two caller-owned lists from the reviewers of application 306. The
 * current and available lists each come from their own array in the answer. The lists are passed
 * in empty and read right after executeReviewers returns, so the test expects them filled by then.
 */
package com.dalmevik.recruiter.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalmevik.recruiter.beans.Reviewer;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.fragments.MainFlow;
import com.dalmevik.recruiter.manager.PreferenceManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestReviewersTest {

    @Test
    public void fillsAvailableAndCurrentFromTheirOwnArrays() throws Exception {
        MainFlow.reset();
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setEmail("ann@acme.example");
        user.setPassword("annpass1");
        user.setOrganization("101");
        user.setTeamId("11");
        PreferenceManager.saveUserPreferences(user, context);

        ArrayList<Reviewer> available = new ArrayList<>();
        ArrayList<Reviewer> current = new ArrayList<>();
        new RestReviewers(context, available, current).executeReviewers(
                "https://recruiter-api.prod.example/applications/306/reviewers", context);

        // The test expects one current reviewer and two available ones, kept in server order with
        // the email, first name and last name copied.
        assertEquals(1, current.size());
        assertEquals("dee@acme.example", current.get(0).getEmail());
        assertEquals(2, available.size());
        assertEquals("eve@acme.example", available.get(0).getEmail());
        assertEquals("Eve", available.get(0).getFirstName());
        assertEquals("Ford", available.get(1).getLastName());
    }
}
