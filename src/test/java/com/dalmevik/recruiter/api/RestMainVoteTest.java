/*
 * Tests RestMainVote against StubServer. executeVotes reads application 302's votes and builds a
 * MainVote whose method and link say how to send the saved user's vote. Before Ann votes, that is
 * a POST to the votes collection. After sendVote it is a PUT to her own vote's link, and a second
 * sendVote changes that vote rather than adding one. sendVote takes an Activity, so a bare one is
 * built.
 */
package com.dalmevik.recruiter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.dalmevik.recruiter.beans.MainVote;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestMainVoteTest {

    private static final String API = "https://recruiter-api.prod.example";

    @Test
    public void postsUntilTheUserHasVotedThenPutsToThatVote() throws Exception {
        StubServer.start();
        StubServer.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Context context = activity.getApplicationContext();
        User user = new User();
        user.setEmail("ann@acme.example");
        user.setPassword("annpass1");
        user.setOrganization("101");
        user.setTeamId("11");
        user.setEnvironment(Commons.ENVIRONMENT);
        PreferenceManager.saveUserPreferences(user, context);

        // Another reviewer's vote does not count: Ann has not voted on 302 yet.
        RestMainVote restMainVote = new RestMainVote(context);
        restMainVote.executeVotes(API + "/applications/302/votes", context);
        MainVote mainVote = restMainVote.getMainVote();
        assertEquals("POST", mainVote.getMethod());
        assertEquals(API + "/applications/302/votes", mainVote.getLink());
        assertNull(mainVote.getCurrentVote());
        // The single vote here belongs to another reviewer, so it is listed but is not the current
        // vote.
        assertEquals(1, mainVote.getVotes().size());

        // Each send is expected to return 299, and executeVotes is called again afterwards to read
        // the new state.
        assertEquals(299, restMainVote.sendVote(mainVote.getLink(), "not recommended", mainVote.getMethod(), activity));
        restMainVote.executeVotes(API + "/applications/302/votes", context);
        mainVote = restMainVote.getMainVote();
        assertEquals("PUT", mainVote.getMethod());
        assertEquals("not recommended", mainVote.getCurrentVote().getStatus());
        // After the first vote the link is Ann's own vote, and the count grows from 1 to 2. The
        // second send therefore updates her vote instead of creating another.
        assertEquals(mainVote.getCurrentVote().getLink(), mainVote.getLink());
        assertEquals(2, mainVote.getVotes().size());

        assertEquals(299, restMainVote.sendVote(mainVote.getLink(), "recommended", mainVote.getMethod(), activity));
        restMainVote.executeVotes(API + "/applications/302/votes", context);
        assertEquals("recommended", restMainVote.getMainVote().getCurrentVote().getStatus());
    }
}
