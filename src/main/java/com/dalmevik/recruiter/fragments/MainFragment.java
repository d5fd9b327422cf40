package com.dalmevik.recruiter.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityParent;
import com.dalmevik.recruiter.adapter.MainFragmentPagerAdapter;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.OrganizationManager;

/**
 * The container of the main screen: a pager with the feed, the invitation form and the settings,
 * switched by the tabs below it. It sets up the current organization and hands it to the feed
 * each time the setup completes, at start and after a team switch.
 */
public class MainFragment extends Fragment implements View.OnClickListener,
        OrganizationManager.OrganizationSetupCompleteListener, OrganizationManager.OrganizationErrorListener {

    // Pages, in MainFragmentPagerAdapter's order
    private static final int FEED = 0;
    private static final int INVITE = 1;
    private static final int SETTINGS = 2;

    private ViewPager mainViewPager;
    private TextView[] tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pages are child fragments, so FeedFragment's getParentFragment is this fragment.
        mainViewPager = getView().findViewById(R.id.vp_main);
        mainViewPager.setAdapter(new MainFragmentPagerAdapter(getChildFragmentManager()));
        mainViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });

        tabs = new TextView[]{
                (TextView) getView().findViewById(R.id.tv_main_tab_feed),
                (TextView) getView().findViewById(R.id.tv_main_tab_invite),
                (TextView) getView().findViewById(R.id.tv_main_tab_settings)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        updateTabs(mainViewPager.getCurrentItem());

        // The manager is a singleton that keeps its listeners, so a MainFragment of a closed
        // screen stays subscribed; the callbacks below ignore it once it is detached.
        OrganizationManager organizationManager = OrganizationManager.getInstance(getActivity());
        organizationManager.setActivityParent((ActivityParent) getActivity());
        organizationManager.subscribeOrganizationSetupCompleteListener(this);
        organizationManager.subscribeOrganizationError(this);
        organizationManager.setupOrganization();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_tab_feed:
                showPage(FEED);
                break;
            case R.id.tv_main_tab_invite:
                showPage(INVITE);
                break;
            case R.id.tv_main_tab_settings:
                showPage(SETTINGS);
                break;
        }
    }

    /**
     * Switches the pager to the given page (FEED, INVITE or SETTINGS) at once, without scrolling
     * through the pages between.
     */
    private void showPage(int page) {
        mainViewPager.setCurrentItem(page, false);
    }

    private void updateTabs(int page) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(getContext(),
                    i == page ? R.color.branding_blue : R.color.black));
        }
    }

    @Override
    public void onOrganizationSetupComplete(Organization currentOrganization) {
        if (!isAdded()) {
            return;
        }
        // Looked up among the pages the fragment manager holds, restored pages included.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof FeedFragment) {
                ((FeedFragment) fragment).initFeedSetup(currentOrganization);
            }
        }
    }

    /**
     * Errors of the organization setup, of a team switch and of loading the feed. An expired
     * session logs out and asks to log in again; an expired organization is told, while the
     * feed shows its empty state.
     */
    @Override
    public void onOrganizationError(APIException apiException) {
        if (!isAdded()) {
            return;
        }
        ActivityParent activityParent = (ActivityParent) getActivity();
        if (apiException.getExceptionType() == APIException.ExceptionType.API_ERROR_EXPIRED_TOKEN
                || apiException.getErrorCode() == Commons.HTTP_STATUS_UNAUTHORIZED) {
            activityParent.logOut(Commons.LOGOUT_MESSAGE_AUTHENTICATE);
        } else if (apiException.getErrorCode() == Commons.HTTP_STATUS_EXPIRED) {
            showExpiredOrganizationMessage();
        } else if (apiException.getExceptionType() != APIException.ExceptionType.API_LIMIT_ATTEMPTS_REACHED) {
            // Running out of attempts is offered a retry by the feed.
            activityParent.displayError(apiException.getErrorCode(), null);
        }
    }

    private void showExpiredOrganizationMessage() {
        Organization organization = OrganizationManager.getInstance(getActivity()).getCurrentOrganization();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(organization != null ? organization.getName() : getString(R.string.app_name));
        builder.setMessage(R.string.main_organization_expired);
        builder.setPositiveButton(R.string.login_dialog_ok, null);
        builder.show();
    }
}
