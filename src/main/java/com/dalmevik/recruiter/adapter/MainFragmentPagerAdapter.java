package com.dalmevik.recruiter.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalmevik.recruiter.fragments.FeedFragment;
import com.dalmevik.recruiter.fragments.InviteCandidateFragment;
import com.dalmevik.recruiter.fragments.SettingsFragment;

import java.util.ArrayList;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
  private ArrayList<Fragment> fragments = new ArrayList<>();

  public MainFragmentPagerAdapter(FragmentManager fm) {
    super(fm);
  }
  @Override
  public Fragment getItem(int position) {
    // Only positions 0–2 create a fragment; any other position returns null.
    Fragment fragment = null;
    switch (position) {
      case 0:
        fragment = new FeedFragment();
        // Fragments are appended in creation order. getItem can run again when pages are
        // recreated, so a list index need not match a tab position.
        fragments.add(fragment);
        break;
      case 1:
        fragment = new InviteCandidateFragment();
        fragments.add(fragment);
        break;
      case 2:
        fragment = new SettingsFragment();
        fragments.add(fragment);
        break;
    }
    return fragment;
  }

  public Fragment getFragmentAt(int position) {
    // This throws if fewer than position + 1 fragments have been created.
    if (!fragments.isEmpty()) {
      return fragments.get(position);
    }
    return null;
  }

  @Override
  public int getCount() {
    // get item count - equal to number of tabs
    return 3;
  }
  // Reports every page as changed so the pager recreates its fragments.
  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

}
