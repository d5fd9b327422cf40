/*
 * Robolectric tests of the comments screen for one application. open saves a user straight into
 * preferences, fetches the application through RestApplication and starts the screen with it. Each
 * test then waits with MainFlow.waitUntil until the list has an adapter. row flattens whichever of
 * a row's two layouts is visible into one pipe-joined string, so comment rows and vote rows are
 * compared the same way. ShareTest reuses open for its own screen.
 */
package com.dalmevik.recruiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.api.RestApplication;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.fragments.MainFlow;
import com.dalmevik.recruiter.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from MainFlow's reset state.
        MainFlow.reset();
    }

    /**
     * Logs in the way ActivityLogin's success path stores the user, and opens the screen for one
     * application as the candidate screen does.
     */
    static <T extends ActivityParent> T open(Class<T> screen, String email, String password, String applicationId)
            throws Exception {
        User user = new User();
        user.setId("1");
        user.setEmail(email);
        user.setPassword(password);
        user.setOrganization("101");
        user.setTeamId("11");
        user.setEnvironment("prod.example");
        // The saved environment value prod.example matches the host of the application URL fetched
        // below.
        PreferenceManager.saveUserPreferences(user, RuntimeEnvironment.getApplication());
        // getApplication returns the application directly, before the screen exists, and the
        // screen receives it through the APPLICATION extra.
        Application application = new RestApplication(RuntimeEnvironment.getApplication()).getApplication(
                "https://recruiter-api.prod.example/applications/" + applicationId, RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("APPLICATION", application);
        // setup runs create, start and resume. Loading may still finish later, which is why
        // callers wait for the adapter.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Builds a new row view for the position. It uses comment_layout when that is visible and
     * vote_layout otherwise, then appends the text of each listed id it finds there, each followed
     * by '|'. Ids the chosen layout lacks are skipped, so a comment row gives name|ago|text| and a
     * vote row gives name|value|ago|.
     */
    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        View shown = view.findViewById(R.id.comment_layout).getVisibility() == View.VISIBLE
                ? view.findViewById(R.id.comment_layout) : view.findViewById(R.id.vote_layout);
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.comment_name, R.id.comment_ago, R.id.comment_text,
                R.id.vote_name, R.id.vote_value, R.id.vote_ago}) {
            TextView child = shown.findViewById(id);
            if (child != null) {
                text.append(child.getText()).append('|');
            }
        }
        return text.toString();
    }

    @Test
    public void showsCommentsAndVotesAndPostsAComment() throws Exception {
        ActivityComments activity = open(ActivityComments.class, "ann@acme.example", "annpass1", "303");
        ListView list = activity.findViewById(R.id.comments_list);
        MainFlow.waitUntil(() -> list.getAdapter() != null);

        // Application 303 has three entries: a comment at position 0 and a vote at position 1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Dee Dunn|2 days ago|Strong answers on testing.|", row(list, 0));
        assertEquals("Ann Avery|" + context.getString(R.string.comments_like) + "|3 days ago|", row(list, 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comments_box).getVisibility());

        ((EditText) activity.findViewById(R.id.comments_input)).setText("Invite to a second round.");
        activity.findViewById(R.id.comments_btnSend).performClick();
        // Sending adds one row, taking the count from 3 to 4. The new comment is expected at
        // position 1 under the logged-in user's name, and the input field is expected to be empty
        // afterwards.
        MainFlow.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertTrue(row(list, 1).startsWith("Ann Avery|"));
        assertTrue(row(list, 1).endsWith("|Invite to a second round.|"));
        assertEquals("", ((EditText) activity.findViewById(R.id.comments_input)).getText().toString());
    }

    @Test
    public void observerSeesNoCommentBox() throws Exception {
        // A different user on application 302 sees the list load its two entries, but the comment
        // box is GONE.
        ActivityComments activity = open(ActivityComments.class, "gus@acme.example", "guspass1", "302");
        ListView list = activity.findViewById(R.id.comments_list);
        MainFlow.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.comments_box).getVisibility());
    }
}
