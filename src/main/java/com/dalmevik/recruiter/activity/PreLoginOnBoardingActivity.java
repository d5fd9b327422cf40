/*
 * Shows a three-page onboarding pager before login, with Next and Skip buttons and a row of
 * indicator views. Next advances one page; on the last page it behaves like Skip, storing
 * onboarding as completed and replacing this screen with the login screen. Page changes reach the
 * activity through onPageScrollStateChanged. That callback fills the indicator for the current
 * page, and on the last page it relabels and restyles Next as the start button.
 */
package com.dalmevik.recruiter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.adapter.PreLoginOnBoardingAdapter;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.manager.TrackingManager;

import java.util.ArrayList;

/*
 * Activity to show pre login on-boarding tabs
 */
public class PreLoginOnBoardingActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Number of pages and also of indicator views in tabList, which resetTabImages indexes from 0
     * to PAGE_COUNT - 1, so the two must stay equal.
     */
    public static final int PAGE_COUNT = 3;
    private ViewPager viewPager;
    private Button nextBtn;
    /**
     * Indicator views in page order; index i marks page i.
     */
    private ArrayList<View> tabList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_login_on_boarding);
        initUI();
        TrackingManager.getInstance().trackScreen(PreLoginOnBoardingActivity.class.getSimpleName());
    }

    private void initUI() {
        //Buttons
        nextBtn = findViewById(R.id.btn_pre_login_on_boarding_next);
        nextBtn.setOnClickListener(this);
        Button skipBtn = findViewById(R.id.btn_pre_login_on_boarding_skip);
        skipBtn.setOnClickListener(this);

        //ViewPager related objects
        viewPager = findViewById(R.id.vp_intro);
        PreLoginOnBoardingAdapter preLoginOnBoardingAdapter = new PreLoginOnBoardingAdapter(getSupportFragmentManager());
        viewPager.setAdapter(preLoginOnBoardingAdapter);
        viewPager.addOnPageChangeListener(this);
        View tab_1 = findViewById(R.id.iv_intro_tab_1);
        View tab_2 = findViewById(R.id.iv_intro_tab_2);
        View tab_3 = findViewById(R.id.iv_intro_tab_3);
        tabList = new ArrayList<>();
        tabList.add(tab_1);
        tabList.add(tab_2);
        tabList.add(tab_3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre_login_on_boarding_next: {
                // With PAGE_COUNT 3 the last index is 2: Next on page 2 completes onboarding,
                // while on page 0 or 1 it moves to page 1 or 2.
                if (viewPager.getCurrentItem() == PAGE_COUNT - 1) {
                    // Last, user ends the onboarding, so save it as completed.
                    PreferenceManager.setPreLoginOnboardingCompleted(getApplicationContext());
                    startLoginActivity();
                } else {
                    // Carry on with the onboarding, since it's not the last page.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }

                break;
            }
            case R.id.btn_pre_login_on_boarding_skip: {
                // User skips the onboarding, so save it as completed.
                PreferenceManager.setPreLoginOnboardingCompleted(getApplicationContext());
                startLoginActivity();
                break;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Both swipes and the smooth scroll started by Next pass through SETTLING, so the
        // indicators refresh in either case.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            resetTabImages(viewPager.getCurrentItem());
        }

        // The button label and style are reset on every scroll state change, keeping them in step
        // with the current page.
        if (viewPager.getCurrentItem() == PreLoginOnBoardingActivity.PAGE_COUNT - 1) {
            nextBtn.setText(getResources().getString(R.string.pre_login_on_boarding_btn_start));
            nextBtn.setTextAppearance(getApplicationContext(), R.style.TextBlueBold_3);

        } else {
            nextBtn.setText(getResources().getString(R.string.pre_login_on_boarding_btn_next));
            // The layout's look: the theme's button text in branding blue.
            nextBtn.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Material_Button);
            // Setting a text appearance replaces the text colour, so the colour has to be set
            // after it.
            nextBtn.setTextColor(ContextCompat.getColor(this, R.color.branding_blue));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Marks every indicator hollow, then fills only the one at tabIndexToChange; an index outside
     * 0 to PAGE_COUNT - 1 throws from tabList.get.
     */
    private void resetTabImages(int tabIndexToChange) {
        // Clear the tabs
        for (int tabIndex = 0; tabIndex < PreLoginOnBoardingActivity.PAGE_COUNT; tabIndex++) {
            tabList.get(tabIndex).setBackground(ContextCompat.getDrawable(this, R.drawable.tab_hollow_pre_login_on_boarding));
        }

        // Fill the current tab
        tabList.get(tabIndexToChange).setBackground(ContextCompat.getDrawable(this, R.drawable.tab_filled_pre_login_on_boarding));
    }

    /**
     * Opens the login screen and finishes this one, so Back from login does not return to
     * onboarding; the transition override follows startActivity so it applies to this switch.
     */
    private void startLoginActivity() {
        startActivity(new Intent(PreLoginOnBoardingActivity.this, ActivityLogin.class));
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        finish();
    }
}
