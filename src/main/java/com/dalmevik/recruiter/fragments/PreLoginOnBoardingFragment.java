/*
 * Builds one onboarding page. The page index is kept in the fragment's arguments, and onCreateView
 * uses it to pick the matching entries of two string arrays for the title and the body text.
 * Create the fragment through newInstance: one built another way has no arguments to read.
 */
package com.dalmevik.recruiter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmevik.recruiter.R;

/**
 * One page of the pre login onboarding: its title and text, taken by position.
 */
public class PreLoginOnBoardingFragment extends Fragment {

    private static final String ARG_POSITION = "position";

    /**
     * Keeps the position in the arguments bundle rather than in a field, because Android restores
     * arguments when it recreates a fragment, for example after a rotation.
     */
    public static PreLoginOnBoardingFragment newInstance(int position) {
        PreLoginOnBoardingFragment fragment = new PreLoginOnBoardingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pre_login_on_boarding, container, false);
        int position = getArguments().getInt(ARG_POSITION);

        TextView title = rootView.findViewById(R.id.tv_pre_login_on_boarding_title);
        TextView text = rootView.findViewById(R.id.tv_pre_login_on_boarding_text);
        // The same position indexes both arrays, so each array needs at least position + 1
        // entries; page 2 shows the third title and the third text.
        title.setText(getResources().getStringArray(R.array.pre_login_on_boarding_titles)[position]);
        text.setText(getResources().getStringArray(R.array.pre_login_on_boarding_texts)[position]);
        return rootView;
    }
}
