/*
 * Supplies a ViewPager with exactly three onboarding pages. FragmentPagerAdapter asks for each
 * page on demand, and each is a PreLoginOnBoardingFragment built from its position (0, 1 or 2).
 */
package com.dalmevik.recruiter.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalmevik.recruiter.fragments.PreLoginOnBoardingFragment;

public class PreLoginOnBoardingAdapter extends FragmentPagerAdapter {
	
	public PreLoginOnBoardingAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return PreLoginOnBoardingFragment.newInstance(position);
	}
	
	@Override
	public int getCount() {
		// Fixed page count; the pager only asks getItem for positions below it.
		return 3;
	}

}
