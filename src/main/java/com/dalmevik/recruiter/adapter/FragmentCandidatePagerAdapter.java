/*
 * Supplies one page per question, each a new FragmentPager that is given its index, the question
 * count and the question title, and the navigation listener passed in.
 */
package com.dalmevik.recruiter.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalmevik.recruiter.beans.Question;
import com.dalmevik.recruiter.fragments.FragmentPager;

import java.util.ArrayList;

public class FragmentCandidatePagerAdapter extends FragmentPagerAdapter {
  /**
   * Static, so it holds the size of the list given to the most recently built instance, and
   * getCount of every instance returns that value.
   */
  public static int PAGE_COUNT = 0;
  private final ArrayList<Question> questions;
  private View.OnClickListener navigationClickListener;

  public FragmentCandidatePagerAdapter(FragmentManager fm, ArrayList<Question> questions, View.OnClickListener navigationClickListener) {
    super(fm);
    FragmentCandidatePagerAdapter.PAGE_COUNT = questions.size();
    this.questions = questions;
    this.navigationClickListener = navigationClickListener;
  }

  @Override
  public Fragment getItem(int position) {
    FragmentPager fragmentPager = new FragmentPager();
    Bundle args = new Bundle();
    args.putInt("currentQuestion", position);
    args.putInt("questions", questions.size());
    args.putString("question", questions.get(position).getTitle());
    fragmentPager.setArguments(args);
    fragmentPager.setNavigationClickListener(navigationClickListener);
    return fragmentPager;
  }

  @Override
  public int getCount() {
    return PAGE_COUNT;
  }
}
