/*
 * Tests the onboarding that precedes login. A first launch of ActivityLogin starts
 * PreLoginOnBoardingActivity and finishes itself. Leaving onboarding, either from its last page or
 * through skip, opens login and records completion, so a later launch of login starts nothing.
 */
package com.dalmevik.recruiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.time.Duration;

import androidx.viewpager.widget.ViewPager;

import com.dalmevik.recruiter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Ends the page animation: nothing draws here, so the pager is asked for its next frame.
     */
    private static void settle(ViewPager pager) {
        // A smooth scroll started by the next button only advances when the pager computes its
        // scroll. Idling, calling computeScroll twice and idling again finishes the scroll, so
        // getCurrentItem shows the target page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * An ACTION_MAIN intent aimed at ActivityLogin, as a launcher would send.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), ActivityLogin.class);
    }

    @Test
    public void firstStartShowsThreePagesThenLoginForGood() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, launcher()).setup().get();
        Intent onboarding = shadowOf(login).getNextStartedActivity();
        assertEquals(PreLoginOnBoardingActivity.class.getName(), onboarding.getComponent().getClassName());
        assertTrue(login.isFinishing());

        PreLoginOnBoardingActivity activity = Robolectric.buildActivity(PreLoginOnBoardingActivity.class, onboarding).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_intro);
        Button next = activity.findViewById(R.id.btn_pre_login_on_boarding_next);
        assertEquals(3, pager.getAdapter().getCount());
        // Two clicks move from page 0 to page 2; on the last page the button is expected to show
        // the start text.
        next.performClick();
        settle(pager);
        next.performClick();
        settle(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.pre_login_on_boarding_btn_start), next.getText().toString());

        // A third click on the last page opens login instead of turning the page.
        next.performClick();
        assertEquals(ActivityLogin.class.getName(), LoginFlow.startedClass(activity));
        ActivityLogin again = Robolectric.buildActivity(ActivityLogin.class, launcher()).setup().get();
        // The second launch starts nothing, which shows that completion was stored.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void skipOpensLoginForGood() {
        // Built with no intent, the activity still lets skip go from the first page straight to
        // login.
        PreLoginOnBoardingActivity activity = Robolectric.buildActivity(PreLoginOnBoardingActivity.class).setup().get();
        activity.findViewById(R.id.btn_pre_login_on_boarding_skip).performClick();
        assertEquals(ActivityLogin.class.getName(), LoginFlow.startedClass(activity));
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, launcher()).setup().get();
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
