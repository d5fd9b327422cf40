/*
 * Tests RestApplication's private getApplication parser, called by reflection on a hand-built
 * application JSON, and RestAnswer against StubServer. json(answers, evaluation) splices in the
 * answer array and an optional embedded evaluation. org.json's parser accepts the single quotes.
 * The fixture always declares three questions (video, text, video), and the answers line up with
 * them by index.
 */
package com.dalmevik.recruiter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.stubserver.StubServer;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestApplicationParseTest {

    private static final String VIDEO = "{'_embedded':{'dalmevik:video':{'_links':{'dalmevik:video:stream':{'href':'https://v/%s.mp4'}}}}}";

    private static String json(String answers, String evaluation) {
        // A non-empty evaluation must end with a comma, because it is placed right before
        // 'dalmevik:answer'.
        return "{'id':'9','completed_at_x_ago':'1d','completed_at':'2025-03-03T09:15:00Z','seen':false,"
                + "'hiring_status':'pending',"
                + "'_links':{'self':{'href':'https://r/9'},'dalmevik:application:evaluation':{'href':'https://r/9/e'},"
                + "'dalmevik:votes':{'href':'https://r/9/v','allow':'GET, POST'}},"
                + "'_embedded':{'dalmevik:question':[{'title':'A','subtype':'video_answer'},"
                + "{'title':'B','subtype':'text_answer'},{'title':'C','subtype':'video_answer'}],"
                + evaluation + "'dalmevik:answer':[" + answers + "],"
                + "'dalmevik:interview':{'id':'201','title':'Developer'},"
                + "'dalmevik:candidate':{'id':'5','first_name':'Liam','last_name':'Novak','email':'l@x','name':'Liam Novak'}}}";
    }

    private static Application parse(String json) throws Exception {
        // The parser is looked up by name and by its JSONObject parameter, so changing either
        // makes this throw NoSuchMethodException.
        Method method = RestApplication.class.getDeclaredMethod("getApplication", JSONObject.class);
        method.setAccessible(true);
        return (Application) method.invoke(new RestApplication(RuntimeEnvironment.getApplication()), new JSONObject(json));
    }

    @Test
    public void pairsScoresWithAnswersAndTellsWrittenFromVideo() throws Exception {
        // With scores [4,null], answer 0 gets 4. The null at index 1 gives 0, and index 2, which
        // has no score, gives 0 as well.
        Application app = parse(json(String.format(VIDEO, 1) + ",{'text':'Java'}," + String.format(VIDEO, 3),
                "'dalmevik:application:evaluation':{'scores':[4,null]},"));

        assertTrue(app.hasBeenEvaluated());
        assertEquals("https://r/9/e", app.getQuestionLevelEvalLink());
        assertEquals(3, app.getAnswers().size());
        assertEquals(4, app.getAnswers().get(0).getRating());
        assertEquals(0, app.getAnswers().get(1).getRating());
        // No score at index 2.
        assertEquals(0, app.getAnswers().get(2).getRating());
        assertEquals("https://v/1.mp4", app.getAnswers().get(0).getStream());
        assertEquals("Java", app.getAnswers().get(1).getText());
        // The text answer keeps its text and has no stream.
        assertNull(app.getAnswers().get(1).getStream());
        assertEquals("https://v/3.mp4", app.getAnswers().get(2).getStream());
        assertEquals("Liam Novak", app.getCandidate().getName());
        assertEquals("Developer", app.getCandidate().getInterviewTitle());
        assertEquals("https://r/9", app.getSelf());
        assertEquals("GET, POST", app.getAllow());
    }

    @Test
    public void missingPartsLeaveTheRestUnsetOrUnscored() throws Exception {
        // No embedded evaluation: the link stays, nothing is scored.
        Application unevaluated = parse(json(String.format(VIDEO, 1) + ",{'text':'Java'}," + String.format(VIDEO, 3), ""));
        assertFalse(unevaluated.hasBeenEvaluated());
        assertEquals("https://r/9/e", unevaluated.getQuestionLevelEvalLink());
        assertEquals(0, unevaluated.getAnswers().get(0).getRating());
        assertEquals("Liam Novak", unevaluated.getCandidate().getName());

        // A video answer without its stream ends parsing there: no candidate, no links.
        Application broken = parse(json(String.format(VIDEO, 1) + ",{'text':'Java'},{}", ""));
        // The two answers before the empty one are kept. The candidate name and self fall back to
        // "", while the votes link stays null.
        assertEquals(2, broken.getAnswers().size());
        assertEquals("", broken.getCandidate().getName());
        assertEquals("", broken.getSelf());
        assertNull(broken.getVotesLink());
    }

    @Test
    public void answersOfAnUnratedApplicationAreListed() throws Exception {
        // The saved user and SAML token let executeAnswers fetch application 301's answers from
        // the stub. The test expects three answers and the first stream.
        StubServer.start();
        StubServer.reset();
        User user = new User();
        user.setEmail("ann@acme.example");
        user.setOrganization("101");
        user.setTeamId("11");
        PreferenceManager.saveUserPreferences(user, RuntimeEnvironment.getApplication());
        PreferenceManager.saveSAMLToken(RuntimeEnvironment.getApplication(), "saml-ann", "101");

        RestAnswer restAnswer = new RestAnswer();
        restAnswer.executeAnswers("https://recruiter-api.prod.example/applications/301/answers", RuntimeEnvironment.getApplication());
        assertEquals(3, restAnswer.getAnswers().size());
        assertEquals("https://recruiter-api.prod.example/videos/301-1.mp4", restAnswer.getAnswers().get(0).getStream());
    }
}
