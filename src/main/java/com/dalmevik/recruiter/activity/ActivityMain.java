package com.dalmevik.recruiter.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.fragments.MainFragment;

/**
 * The screen after login: hosts the MainFragment with the feed, the invitation form and the
 * settings. The intent keeps the "APPLICATION" extra of a redirection; the feed reads it from
 * here and opens that application.
 */
public class ActivityMain extends ActivityParent {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(MainFragment.class.getName()) == null) {
            fm.beginTransaction()
                    .add(R.id.activity_main_container, new MainFragment(), MainFragment.class.getName())
                    .commit();
        }
    }
}
