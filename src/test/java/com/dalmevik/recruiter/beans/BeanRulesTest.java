/*
 * Checks rules of the bean classes under Robolectric, which gives real Parcel, Base64 and string
 * resources off a device. An Application with its candidate, questions and answers must come back
 * whole from a parcel, and only the exact "text_answer" subtype counts as written. Each filter
 * takes its name from its type's string resource, and the basic-auth helper joins prefix, email
 * and password. The question helper titles each question after its subtype, so questions can be
 * told apart after the parcel trip.
 */
package com.dalmevik.recruiter.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.util.Base64;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.extras.Tool;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeanRulesTest {

    /**
     * Titles are "Q " plus the subtype, e.g. "Q video", which the parcel test reads back to check
     * that list order survives.
     */
    private static Question question(String subtype) {
        Question question = new Question();
        question.setTitle("Q " + subtype);
        question.setSubtype(subtype);
        return question;
    }

    @Test
    public void applicationSurvivesParcelWithCandidateQuestionsAndAnswers() {
        Application app = new Application();
        app.setId("a1");
        app.setSeen(true);
        app.setVotesLink("https://v");
        app.setHasBeenEvaluated(true);
        app.setQuestionLevelEvalLink("https://e");
        Candidate candidate = new Candidate();
        candidate.setName("Ann Lee");
        candidate.setEmail("ann@x.com");
        candidate.setInterviewTitle("Dev");
        app.setCandidate(candidate);
        app.getQuestions().add(question("text_answer"));
        app.getQuestions().add(question("video"));
        Answer written = new Answer();
        written.setText("hello");
        written.setRating(4);
        Answer video = new Answer();
        video.setStream("https://s/1.mp4");
        video.setStreamLength(30000);
        video.setStreamLengthWatched(12000);
        app.getAnswers().add(written);
        app.getAnswers().add(video);

        Parcel parcel = Parcel.obtain();
        app.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; without it the CREATOR would read from the end of
        // the data just written.
        parcel.setDataPosition(0);
        Application copy = Application.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("a1", copy.getId());
        assertTrue(copy.isSeen());
        assertEquals("https://v", copy.getVotesLink());
        assertTrue(copy.hasBeenEvaluated());
        assertEquals("https://e", copy.getQuestionLevelEvalLink());
        assertEquals("Ann Lee", copy.getCandidate().getName());
        assertEquals("ann@x.com", copy.getCandidate().getEmail());
        assertEquals("Dev", copy.getCandidate().getInterviewTitle());
        assertEquals(2, copy.getQuestions().size());
        // The first question was made with subtype "text_answer", so isWritten being true proves
        // the subtype crossed the parcel.
        assertTrue(copy.getQuestions().get(0).isWritten());
        assertEquals("Q video", copy.getQuestions().get(1).getTitle());
        assertEquals("hello", copy.getAnswers().get(0).getText());
        assertEquals(4, copy.getAnswers().get(0).getRating());
        assertEquals("https://s/1.mp4", copy.getAnswers().get(1).getStream());
        assertEquals(30000, copy.getAnswers().get(1).getStreamLength());
        assertEquals(12000, copy.getAnswers().get(1).getStreamLengthWatched());
    }

    @Test
    public void onlyTextAnswerSubtypeIsWritten() {
        assertTrue(question("text_answer").isWritten());
        assertFalse(question("video_answer").isWritten());
        // An empty subtype is not written either, so written is an exact match on the subtype and
        // not a default.
        assertFalse(question("").isWritten());
    }

    @Test
    public void filtersAreNamedAfterTheirType() {
        Context context = RuntimeEnvironment.getApplication();
        // Compared with the resource string rather than a literal, so the check holds whatever
        // text the resources carry.
        assertEquals(context.getString(R.string.feed_filter_status), new Filter(Filter.FilterType.STATUS, new ArrayList<>(), context).getName());
        assertEquals(context.getString(R.string.feed_filter_positions), new Filter(Filter.FilterType.POSITION, new ArrayList<>(), context).getName());
    }

    @Test
    public void buildBasicAuthHeaderGivesBasicHeaderOfPrefixEmailAndPassword() throws Exception {
        // The password holds a non-ASCII letter and a colon, to check UTF-8 encoding and that no
        // character is escaped or dropped.
        String header = Tool.buildBasicAuthHeader(new StringBuilder("org.team."), "me@x.com", "pä:ss");

        assertTrue(header.startsWith("Basic "));
        // substring(6) drops the six characters of "Basic ", leaving the Base64 payload; it must
        // decode to prefix + email + ":" + password.
        String decoded = new String(Base64.decode(header.substring(6), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertEquals("org.team.me@x.com:pä:ss", decoded);
    }
}
