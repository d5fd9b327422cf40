package com.dalmevik.recruiter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.fragments.MainFlow;
import com.dalmevik.recruiter.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A link to applications opens the first one, in the organization and team the link names.
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainFlow.reset();
    }

    @Test
    public void applicationLinkOpensTheFirstApplication() {
        assertEquals(ActivityOrganization.class.getName(), LoginFlow.startedClass(LoginFlow.logIn("bob@acme.example", "bobpass1")));
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://prod.example/r?applicationID=302,301&organizationID=101/&teamID=11"))
                .putExtra(Browser.EXTRA_APPLICATION_ID, "browser.example");
        final ActivityLogin activity = LoginFlow.loginScreen(link);
        LoginFlow.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent main = shadowOf(activity).getNextStartedActivity();System.out.println("DBG " + main + " " + main.getExtras() + " next " + shadowOf(activity).getNextStartedActivity() + " pref " + PreferenceManager.getUserPreference(context).getOrganization());
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals("302", ((Application) main.getParcelableExtra("APPLICATION")).getId());
        User user = PreferenceManager.getUserPreference(context);
        assertEquals("101", user.getOrganization());
        assertEquals("11", user.getTeamId());
    }
}
