package com.dalmevik.recruiter.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalmevik.recruiter.fragments.FeedFragment;
import com.dalmevik.recruiter.fragments.InviteCandidateFragment;
import com.dalmevik.recruiter.fragments.SettingsFragment;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
  private SparseArray<Fragment> fragments = new SparseArray<>();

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
        break;
      case 1:
        fragment = new InviteCandidateFragment();
        break;
      case 2:
        fragment = new SettingsFragment();
        break;
    }
    return fragment;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Kept by tab position. Pages restored after the activity was recreated come from the
    // fragment manager, without getItem.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    fragments.put(position, fragment);
    return fragment;
  }

  public Fragment getFragmentAt(int position) {
    // null until the pager has set up the page at this position.
    return fragments.get(position);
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
