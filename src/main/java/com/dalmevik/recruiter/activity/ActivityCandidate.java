package com.dalmevik.recruiter.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.fragments.FragmentCandidate;
import com.dalmevik.recruiter.manager.OrganizationManager;
import com.dalmevik.recruiter.manager.PreferenceManager;

/**
 * Hosts the FragmentCandidate for the application passed in the "APPLICATION" extra, and hands
 * the application back to the caller when the reviewer leaves.
 */
public class ActivityCandidate extends ActivityParent {

    /**
     * Cleared by CandidateActionFragment while a vote or hiring status is being sent, so Back
     * does nothing until the request ends.
     */
    public boolean canGoBack = true;

    private FragmentCandidate fragmentCandidate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candidate);

        // The screen's fragments keep no state of their own, so a recreated screen replaces the
        // restored one with a fresh fragment loaded from the extra. commitNow removes the restored
        // fragments before their activity is created.
        FragmentManager fm = getSupportFragmentManager();
        fragmentCandidate = new FragmentCandidate();
        fm.beginTransaction()
                .replace(R.id.activity_candidate_container, fragmentCandidate, FragmentCandidate.class.getName())
                .commitNow();
        // Set before the fragment's activity is created, since that is when it starts loading.
        // Without an application the fragment is left without data and closes this screen.
        Application application = getIntent().getParcelableExtra("APPLICATION");
        if (application != null) {
            fragmentCandidate.setData(application,
                    PreferenceManager.getUserPreference(this),
                    OrganizationManager.getInstance(this).getCurrentOrganization(),
                    0, 0);
        }
    }

    /**
     * Back first closes an open hiring options panel. Otherwise it leaves through the screen's own
     * back button, so the application is handed back to the feed.
     */
    @Override
    public void onBackPressed() {
        if (canGoBack) {
            if (findViewById(R.id.fragment_candidate_hiring_status_container).getVisibility() == View.VISIBLE) {
                fragmentCandidate.dismissHiringOptions();
            } else {
                findViewById(R.id.rl_candidate_back).performClick();
            }
        }
    }
}
