/*
 * Drives the candidate screen end to end against the stub server. Each test stores a logged-in
 * user, finds the application on the server's paged list and starts ActivityCandidate with it,
 * then waits until the action fragment is attached. Actions run as background tasks, so tests poll
 * with waitFor, which advances the main looper and sleeps, and then read the server's records
 * through stored and vote to see what was sent. settle runs scrolls and animations to their end by
 * advancing the clock and drawing frames, and returned reads the application the screen hands back
 * when it finishes.
 */
package com.dalmevik.recruiter.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityCandidate;
import com.dalmevik.recruiter.activity.ActivityComments;
import com.dalmevik.recruiter.activity.ActivityMain;
import com.dalmevik.recruiter.activity.ActivityShare;
import com.dalmevik.recruiter.api.RestApplication;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.stubserver.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The candidate screen as opened from the feed, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentCandidateTest {

    private static final String API = "https://recruiter-api.prod.example";
    private static final String ANN = "ann@acme.example";
    private static final String BOB = "bob@acme.example";

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityCandidate activity;
    private FragmentCandidate fragment;

    @Before
    public void setUp() throws Exception {
        // Clears the manager and database singletons, grants the permissions and reseeds the
        // server, so no earlier test's context or changes carry over.
        MainFlow.reset();
    }

    /** Stores the user the way the login's success path does, on team Acme/Sales. */
    private void login(String email) {
        User user = new User();
        user.setEmail(email);
        // The password is the email's first three letters plus "pass1", e.g. ANN gives "annpass1",
        // the form the login tests type in.
        user.setPassword(email.substring(0, 3) + "pass1");
        user.setOrganization("101");
        user.setTeamId("11");
        user.setEnvironment(Commons.ENVIRONMENT);
        PreferenceManager.saveUserPreferences(user, context);
    }

    /** Opens the application as the feed does, with the entry from the feed's list. */
    private void open(String email, String id) throws Exception {
        login(email);
        RestApplication restApplication = new RestApplication(context);
        Application application = null;
        // Walks page after page, taking the next link from the RestApplication after each fetch,
        // until an entry with the wanted id turns up; the entry passed on is the one the list
        // returned.
        for (String page = API + "/applications"; application == null; page = restApplication.getNext()) {
            for (Application item : restApplication.getApplications(page, context)) {
                if (item.getId().equals(id)) {
                    application = item;
                }
            }
        }
        // The application goes in under "APPLICATION", the same key the screen uses for the one it
        // returns.
        start(new Intent(context, ActivityCandidate.class).putExtra("APPLICATION", application));
    }

    private void start(Intent intent) {
        // setup() runs create through resume; the candidate fragment is then found under its class
        // name as tag.
        activity = Robolectric.buildActivity(ActivityCandidate.class, intent).setup().get();
        fragment = (FragmentCandidate) activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentCandidate.class.getName());
        // The action fragment joins the candidate fragment's children after setup returns, so the
        // wait comes before any action view is clicked.
        waitFor(() -> fragment.getChildFragmentManager()
                .findFragmentByTag(CandidateActionFragment.class.getName()) != null);
    }

    /**
     * Adapts a Callable, whose call may throw checked exceptions, to the BooleanSupplier that
     * waitUntil takes; any exception is rethrown unchecked and fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) {
        MainFlow.waitUntil(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits with the clock standing still, so no animation or timer of the screen ends meanwhile. */
    private static void waitStill(Callable<Boolean> condition) throws Exception {
        // Unlike waitFor, this only runs tasks already due and never moves the main clock, so
        // delayed posts stay pending; the 20 ms sleep gives background threads time, and the wait
        // fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The stand-in refuses the user's next requests: the stored team is now Acme Support (12). */
    private void leaveTeam() {
        // Only the stored team id changes, so the next requests go out with the same login but for
        // team 12.
        User user = PreferenceManager.getUserPreference(context);
        user.setTeamId("12");
        PreferenceManager.saveUserPreferences(user, context);
    }

    /**
     * Scans the feed adapter from row 0 until the id matches; the id must be in the list.
     */
    private static int row(ListView feed, String id) {
        int row = 0;
        while (!((Application) feed.getAdapter().getItem(row)).getId().equals(id)) {
            row++;
        }
        return row;
    }

    /** Runs the pager's scroll and the animations to their end. */
    private void settle() {
        View root = activity.getWindow().getDecorView();
        // The bitmap is one pixel larger than the window in each direction, so it is never
        // zero-sized even before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth() + 1, root.getHeight() + 1, Bitmap.Config.ARGB_8888));
        // 60 rounds of 20 ms move the main clock 1.2 seconds in all, drawing the window after each
        // so that frame-driven scrolls and animations advance.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    /**
     * The pager's page fragments are tagged "android:switcher:" plus the pager id plus ":" plus
     * the position, so a page is found by its position once it has been created.
     */
    private View page(int position) {
        return fragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_candidate_pager + ":" + position).getView();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the image inside the given action view was made from, so icon
     * state can be compared with R.drawable values.
     */
    private int icon(int actionId) {
        ImageView image = activity.findViewById(actionId).findViewById(R.id.iv_action_candidate);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the server's current record for the id, or null when none has it.
     */
    private static JSONObject stored(String id) throws Exception {
        JSONArray applications = StubServer.state().getJSONArray("applications");
        for (int i = 0; i < applications.length(); i++) {
            if (applications.getJSONObject(i).getString("id").equals(id)) {
                return applications.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Returns the status of the given owner's vote, or null if there is none; a second vote from
     * the same owner fails the test.
     */
    private static String vote(String id, String email) throws Exception {
        JSONArray votes = stored(id).getJSONArray("votes");
        String status = null;
        for (int i = 0; i < votes.length(); i++) {
            if (votes.getJSONObject(i).getString("owner").equals(email)) {
                assertNull("one vote each", status);
                status = votes.getJSONObject(i).getString("status");
            }
        }
        return status;
    }

    private Application returned() {
        // The screen must be finishing with RESULT_OK, and the application is read from the
        // result's "APPLICATION" extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("APPLICATION");
    }

    @Test
    public void showsApplicationAndMovesBetweenQuestions() throws Exception {
        open(ANN, "303");
        View root = activity.getWindow().getDecorView();
        assertEquals("Noor Patel", text(root, R.id.activity_candidate_candidate));
        assertEquals("Developer", text(root, R.id.activity_candidate_title));
        assertEquals("Approved", text(root, R.id.fragment_candidate_hiring_status_text));
        // Numbering starts at 1 for page 0, out of three questions.
        assertEquals("Question 1 of 3", text(page(0), R.id.activity_candidate_questions));
        VideoView video = activity.findViewById(R.id.activity_candidate_videoView);
        assertEquals(API + "/videos/303-1.mp4", shadowOf(video).getVideoURIString());

        // The click starts the pager's scroll, and settle runs it, so getCurrentItem and page(1)
        // reflect the move.
        page(0).findViewById(R.id.iv_candidate_question_next).performClick();
        settle();
        ViewPager pager = activity.findViewById(R.id.activity_candidate_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Question 2 of 3", text(page(1), R.id.activity_candidate_questions));
        // The second question's answer is written, so the written area shows its text; on the
        // third it is gone again and the video view holds the third answer's stream.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_candidate_written).getVisibility());
        assertEquals("C and Rust.", text(root, R.id.activity_candidate_answer_text));

        page(1).findViewById(R.id.iv_candidate_question_next).performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_candidate_written).getVisibility());
        assertEquals(API + "/videos/303-3.mp4", shadowOf(video).getVideoURIString());
        page(2).findViewById(R.id.iv_candidate_question_prev).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void ratingBarSendsScoreAndARefusedOneIsTakenBack() throws Exception {
        open(BOB, "307");
        RatingBar bar = activity.findViewById(R.id.rating_bar_candidate_response);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_candidate_rate_container).getVisibility());

        // Calls the RatingBar listener directly with fromUser true, as a user's drag would.
        fragment.onRatingChanged(bar, 4, true);
        waitFor(() -> fragment.getApplication().getAnswers().get(0).getRating() == 4);
        // A separate request reads the application back, so the score is seen as the server keeps
        // it and not only as the screen holds it.
        Application read = new RestApplication(context).getApplication(API + "/applications/307", context);
        assertEquals(4, read.getAnswers().get(0).getRating());

        // With no active network, the bar first shows 2, is then set back to the last accepted 4,
        // and the server keeps 4.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fragment.onRatingChanged(bar, 2, true);
        assertEquals(2, bar.getRating(), 0);
        waitFor(() -> bar.getRating() == 4);
        assertEquals(4, stored("307").getJSONArray("scores").getInt(0));
    }

    /** Plays the current answer to its end and taps a star of the rating prompt that follows. */
    private RatingAlertDialog completeAndRate(String star) throws Exception {
        // Media info of 30000 ms for the data source "answer" lets the shadow player prepare; the
        // player only serves as the argument to onCompletion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("answer"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("answer");
        player.prepare();
        // Completion opens the rating prompt as a child fragment, which appears once the main
        // looper idles.
        fragment.onCompletion(player);
        shadowOf(Looper.getMainLooper()).idle();

        RatingAlertDialog dialog = (RatingAlertDialog) fragment.getChildFragmentManager()
                .findFragmentByTag(RatingAlertDialog.class.getName());
        // A star is found by its view tag, the star number as text; a down and an up touch at the
        // same moment make a tap.
        View view = dialog.getView().findViewWithTag(star);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        return dialog;
    }

    @Test
    public void ratingDialogAfterAWatchedAnswerRatesAndMovesOn() throws Exception {
        open(BOB, "301");
        RatingAlertDialog dialog = completeAndRate("3");
        // optInt(0) gives 0 until a first score exists, so the wait ends only once score 3 is
        // stored.
        waitFor(() -> stored("301").getJSONArray("scores").optInt(0) == 3);
        settle();
        // After rating, the pager moves on to item 1 and the prompt is removed.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.activity_candidate_pager)).getCurrentItem());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void continuousPlayWaitsForTheRatingOfTheAnswerJustWatched() throws Exception {
        open(BOB, "307");
        // With this toggle clicked, the move to the next question must still wait until the rating
        // of the watched answer has been sent.
        activity.findViewById(R.id.activity_candidate_repeat).performClick();
        completeAndRate("4");
        // The pattern matches any digit, so this waits for a first stored score of any value; the
        // next line then requires 4.
        waitFor(() -> stored("307").getJSONArray("scores").toString().matches(".*\\d.*"));
        assertEquals(4, stored("307").getJSONArray("scores").optInt(0));
        settle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.activity_candidate_pager)).getCurrentItem());
    }

    @Test
    public void votesPostThenPutAndToggleBackToNeutral() throws Exception {
        open(BOB, "301");
        // The click starts a request; canGoBack stays false until it ends, so waiting on it marks
        // the end of the request.
        activity.findViewById(41).performClick();
        assertFalse(activity.canGoBack);
        waitFor(() -> activity.canGoBack);
        // The first click creates the vote; through vote, the later clicks must change that same
        // vote rather than add one, and a repeated click on 42 sets it back to neutral.
        assertEquals("recommended", vote("301", BOB));
        assertEquals(R.drawable.ic_thumbs_up_filled, icon(41));

        activity.findViewById(42).performClick();
        waitFor(() -> activity.canGoBack);
        assertEquals("not recommended", vote("301", BOB));
        assertEquals(R.drawable.ic_recommend_empty, icon(41));
        assertEquals(R.drawable.ic_thumbs_down_filled, icon(42));

        activity.findViewById(42).performClick();
        waitFor(() -> activity.canGoBack);
        assertEquals("neutral", vote("301", BOB));
        assertEquals(R.drawable.ic_not_recommend_empty, icon(42));
    }

    @Test
    public void approveAndDismissFromTheActionBarShowInTheFeed() throws Exception {
        // Enters as a user would: openMain logs in and loads the feed, the row click yields the
        // intent the main screen started, and start runs that intent.
        ActivityMain main = MainFlow.openMain(ANN, "annpass1", null, null);
        ListView feed = main.findViewById(R.id.lv_feed_list);
        feed.performItemClick(null, row(feed, "302"), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        start(intent);
        activity.findViewById(51).performClick();
        waitFor(() -> activity.canGoBack);
        assertEquals("approved", stored("302").getString("hiring_status"));
        assertEquals(R.drawable.ic_action_candidate_approved, icon(51));

        activity.findViewById(52).performClick();
        // Waits until the screen's own application holds the new status, then checks the server
        // record and the approve icon going back.
        waitFor(() -> "dismissed".equals(fragment.getApplication().getHiringStatus()));
        assertEquals("dismissed", stored("302").getString("hiring_status"));
        assertEquals(R.drawable.ic_action_candidate_approve, icon(51));

        // Back returns at once here, unlike the unevaluated case in the prompt test.
        activity.onBackPressed();
        assertEquals("dismissed", returned().getHiringStatus());
        // Feeds the screen's result intent back to the main screen, as when a started activity
        // returns.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // It left the pending list: the completed one shows it dismissed.
        main.findViewById(R.id.ll_candidate_filter_status_container).performClick();
        ((ListView) main.findViewById(R.id.lv_filter_list)).performItemClick(null, 1, 1);
        assertEquals("dismissed", ((Application) feed.getAdapter().getItem(row(feed, "302"))).getHiringStatus());
    }

    @Test
    public void refusedOrOfflineChoicesLeaveTheScreenAsItWas() throws Exception {
        // Approve from the bar, refused: icon and evaluated flag go back, so leaving still prompts
        open(ANN, "301");
        // Changing the team after the screen has loaded makes the next action request fail while
        // the screen's data stays in place.
        leaveTeam();
        activity.findViewById(51).performClick();
        waitFor(() -> activity.canGoBack);
        assertEquals(R.drawable.ic_action_candidate_approve, icon(51));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_candidate_action_prompt_content_container).getVisibility());
        // The prompt's approval, refused too, returns the application as it was
        activity.findViewById(R.id.rl_candidate_action_prompt_positive_container).performClick();
        // waitStill keeps the clock still, so the prompt's animations and timers don't finish
        // before the status is seen going back.
        waitStill(() -> "pending".equals(fragment.getApplication().getHiringStatus()));
        settle();
        assertEquals("pending", returned().getHiringStatus());

        // A second open in the same test replaces activity and fragment with a new screen for BOB.
        open(BOB, "301");
        leaveTeam();
        activity.findViewById(41).performClick();
        waitFor(() -> activity.canGoBack);
        assertEquals(R.drawable.ic_recommend_empty, icon(41));
        assertFalse(fragment.getApplication().hasBeenEvaluated());
        // Without a connection no vote starts, and back works at once
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(42).performClick();
        // canGoBack stays true right after the click, showing that no request was begun.
        assertTrue(activity.canGoBack);
    }

    @Test
    public void hiringPanelPostsTheChoiceAndTheHeaderShowsIt() throws Exception {
        open(ANN, "305");
        activity.findViewById(R.id.rl_action_hiring_status_container).performClick();
        settle();
        View panel = activity.findViewById(R.id.fragment_candidate_hiring_status_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The current status, pending, is drawn in the brand blue, and hired is not until it is
        // chosen.
        int marked = context.getResources().getColor(R.color.branding_blue);
        assertEquals(marked, ((TextView) activity.findViewById(R.id.tv_hiring_status_pending)).getCurrentTextColor());
        assertFalse(marked == ((TextView) activity.findViewById(R.id.tv_hiring_status_hired)).getCurrentTextColor());

        activity.findViewById(R.id.tv_hiring_status_hired).performClick();
        waitFor(() -> "hired".equals(fragment.getApplication().getHiringStatus()));
        // Once the server accepts, the header shows the new status, and settle lets the panel
        // finish closing before its visibility is checked.
        settle();
        assertEquals("hired", stored("305").getString("hiring_status"));
        assertEquals("Hired", text(activity.getWindow().getDecorView(), R.id.fragment_candidate_hiring_status_text));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void leavingAnUnevaluatedApplicationPromptsAndTheChoicePostsAndReturns() throws Exception {
        open(ANN, "301");
        activity.onBackPressed();
        // Runs the posted work that shows the prompt; the screen does not finish while the
        // application is unevaluated.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_candidate_action_prompt_content_container).getVisibility());

        // The prompt's positive choice posts "approved" to the server and then returns the
        // application with it.
        activity.findViewById(R.id.rl_candidate_action_prompt_positive_container).performClick();
        waitFor(() -> stored("301").getString("hiring_status").equals("approved"));
        settle();
        assertEquals("approved", returned().getHiringStatus());
    }

    @Test
    public void promptDismissJustReturns() throws Exception {
        open(BOB, "307");
        // The screen's own back view leads to the same prompt; dismissing it returns the
        // application unchanged and sends no vote.
        activity.findViewById(R.id.rl_candidate_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_candidate_action_prompt_dismiss).performClick();
        assertEquals("pending", returned().getHiringStatus());
        assertNull(vote("307", BOB));
    }

    @Test
    public void commentsAndShareOpenTheirScreens() throws Exception {
        open(ANN, "303");
        // View 3 starts ActivityComments with the same application; the share view then starts
        // ActivityShare with an application attached.
        activity.findViewById(3).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityComments.class.getName(), comments.getComponent().getClassName());
        assertEquals("303", ((Application) comments.getParcelableExtra("APPLICATION")).getId());

        activity.findViewById(R.id.rl_action_share_container).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
        assertNotNull(share.getParcelableExtra("APPLICATION"));
    }
}
