/*
 * Shows the recruiter's application feed as a list, with a status drop-down (pending or completed)
 * and a position filter list that share one header text view acting as open, done and apply. Data
 * is requested through FeedManager.populateApplicationList, and the manager answers through the
 * listener interfaces: onApplicationListPopulated builds a fresh adapter, onApplicationListUpdated
 * swaps its data, and onApplicationListExhausted shows counts and the empty state.
 * onActivityCreated wires the views and, once an organization is set, builds the filters and asks
 * for the first page; initFeedSetup does the same when the organization arrives later.
 * Pull-to-refresh, a completion broadcast and the candidate screen's result all lead back to a
 * reload or an update through the manager.
 */
package com.dalmevik.recruiter.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityCandidate;
import com.dalmevik.recruiter.activity.ActivityParent;
import com.dalmevik.recruiter.adapter.AdapterApplication;
import com.dalmevik.recruiter.adapter.PositionFilterAdapter;
import com.dalmevik.recruiter.adapter.StatusFilterAdapter;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Filter;
import com.dalmevik.recruiter.beans.FilterOption;
import com.dalmevik.recruiter.beans.Interview;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.FeedManager;
import com.dalmevik.recruiter.manager.OrganizationManager;
import com.dalmevik.recruiter.manager.TrackingManager;

import java.util.ArrayList;

/**
 * The {@link Fragment} that is part of the @MainFragment container and handles displaying the list of applications.
 */
public class FeedFragment extends Fragment implements View.OnClickListener, FeedManager.ApplicationListPopulatedListener,
                                                        FeedManager.PositionListUpdatedListener, FeedManager.ErrorListener,
                                                            SwipeRefreshLayout.OnRefreshListener {

    // Filter option
    private ImageView filterDropDownImageView;
    private TextView filterNameTextView;
    private TextView filterDescriptionTextView;
    private LinearLayout statusFilterDropDownContainer;
    private ListView statusFilterListView;
    private StatusFilterAdapter statusFilterAdapter;
    /**
     * Holds the single STATUS filter built in setupFilterList and is passed as is to
     * populateApplicationList; for reviewers setupFilterList never runs, so it stays null.
     */
    private ArrayList<Filter> statusFilters;
    /**
     * Shown only once the manager reports that every application has been fetched, because the
     * count it displays is the adapter's row count.
     */
    private RelativeLayout feedItemCountContainer;
    private TextView feedApplicationCountTextView;

    // Position option
    private ImageView filterActiveImageView;
    private ListView positionFilterListView;
    private PositionFilterAdapter positionFilterAdapter;
    /**
     * Becomes row 0 of the position list, so every position row there is shifted down by one.
     */
    private View positionFilterHeaderView;
    private TextView positionFilterClearTextView;

    // Application list
    private ListView feedListView;
    private View feedListFooterView;
    private AdapterApplication adapterApplication;
    private LinearLayout noApplicationsContainer;

    // Loading container
    private LinearLayout feedLoadingContainer;

    /**
     * Created by whichever of onActivityCreated and initFeedSetup runs first; both check for null,
     * so an existing manager and its state are kept.
     */
    private FeedManager feedManager;
    /**
     * Null until setupStatusFilterUI reads it from the active team; REVIEWER hides the status
     * drop-down and skips status counts.
     */
    private Team.Role currentRole;

    private Context context;

    // Candidate page
    private final int CANDIDATE = 1000;

    // Swipe refresh
    private SwipeRefreshLayout feedSwipeRefreshLayout;

    /**
     * Set when a position row is tapped, and reset only when a clear is applied in
     * handlePositionFilterIndicators.
     */
    private boolean isPositionFilterActivated;
    /**
     * Set by the clear link only while a filter is active, so clearing with nothing applied does
     * not trigger a refresh when the list closes.
     */
    private boolean isPositionFilterCleared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; every later lookup goes through getActivity().findViewById,
        // so these views must already be in the activity's hierarchy by onActivityCreated.
        return inflater.inflate(R.layout.fragment_feed_candidate, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application context is handed to the manager and adapters so they don't hold the
        // activity.
        context = getActivity().getApplicationContext();

        // Runs before any view setup, so an activity launched with an application extra opens that
        // candidate straight away.
        checkAndHandleRedirection();

        // Get UI elements
        feedItemCountContainer = getActivity().findViewById(R.id.rl_candidate_application_count_container);
        feedApplicationCountTextView = getActivity().findViewById(R.id.tv_feed_application_count);
        filterNameTextView = getActivity().findViewById(R.id.tv_feed_filter_name);
        filterDescriptionTextView = getActivity().findViewById(R.id.tv_feed_filter_description);
        filterDescriptionTextView.setOnClickListener(this);
        filterDropDownImageView = getActivity().findViewById(R.id.iv_filter_drop_down);
        filterActiveImageView = getActivity().findViewById(R.id.iv_position_filter_active);
        positionFilterListView = getActivity().findViewById(R.id.lv_position_list);
        // The header is inflated detached (null parent, attachToRoot false) so it can be added to
        // the position list as a header row.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        positionFilterHeaderView = inflater.inflate(R.layout.header_position_filter_list, null, false);
        feedSwipeRefreshLayout = getActivity().findViewById(R.id.srl_feed);
        feedSwipeRefreshLayout.setOnRefreshListener(this);

        if (feedManager == null) {
            feedManager = new FeedManager(this, this, this, context);
        }

        // The position list comes from the manager's organization data, so it is built here only
        // when an organization is already set; otherwise initFeedSetup builds it later.
        if (feedManager.isOrganizationSet()) {
            setupPositionFilterList();
        }

        feedListView = getActivity().findViewById(R.id.lv_feed_list);
        setupFeedListItemClickListener();
        setupFeedScrollListener();
        feedLoadingContainer = getActivity().findViewById(R.id.feed_loading_container);
        // Loading footer, shown under the list only while the manager has more applications to
        // fetch.
        feedListFooterView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.applications_footer,null,false);

        noApplicationsContainer = getActivity().findViewById(R.id.rl_feed_no_applications_container);

        // Internal setup
        if (feedManager.isOrganizationSet()) {
            setupStatusFilterUI();

            // A null adapter means no list has been populated yet, so the first page is requested;
            // when the view is rebuilt with an adapter already present, this request is skipped.
            if (adapterApplication == null) {
                setupSelectedFeed(true);
            }
            // The flag lives on the manager, so the logout subscription is made once even when
            // onActivityCreated or initFeedSetup runs again.
            if (!feedManager.isLogoutListenerRegistered()) {
                registerFeedManagerLogoutListener();
            }
        }

        // With no adapter yet, onRefresh only asks the manager to validate the organization; with
        // one, it clears the list and refetches from the start. Either way the refresh spinner
        // shows.
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered in onResume and unregistered in onPause, so completion broadcasts are handled
        // only while the fragment is in the foreground. The pairing matters because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("dalmevik_broadcasts");
        getActivity().registerReceiver(dalmevikBroadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(dalmevikBroadcastReceiver);
        super.onPause();
    }

    private void setupStatusFilterUI() {
        // Needs a current organization with an active team, which is why callers run this only
        // after the organization is set.
        currentRole = OrganizationManager.getInstance(context).getCurrentOrganization().getActiveTeam().getRole();

        // Fill application status list
        statusFilterListView = getActivity().findViewById(R.id.lv_filter_list);
        setupFilterListItemClickListener();
        statusFilterDropDownContainer = getActivity().findViewById(R.id.ll_candidate_filter_status_container);
        filterDescriptionTextView.setVisibility(View.VISIBLE);
        statusFilterDropDownContainer.setVisibility(View.VISIBLE);

        // Reviewers get a fixed title and no drop-down arrow, click handler or status options;
        // every other role gets the full status filter.
        if (currentRole != Team.Role.REVIEWER) {
            filterDropDownImageView.setVisibility(View.VISIBLE);
            statusFilterDropDownContainer.setOnClickListener(this);
            setupFilterList();
        } else {
            filterNameTextView.setText(getResources().getString(R.string.feed));
        }
    }

    /**
     * Consumes an application passed in the activity's launch intent and opens its candidate
     * screen.
     */
    private void checkAndHandleRedirection() {
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Application application = (Application) extras.get("APPLICATION");
            if (application != null) {
                // Removing the extra before launching keeps a later onActivityCreated on the same
                // intent from opening the candidate a second time.
                intent.removeExtra("APPLICATION");
                application.setSeen(false);
                startCandidateActivity(application);
            }
        }
    }

    /**
     * PENDING starts selected. The adapter gets the same option list the filter holds, so the
     * click listener's selection changes show in both.
     */
    private void setupFilterList() {
        statusFilters = new ArrayList<>();

        ArrayList<FilterOption> statusFilterOptions = new ArrayList<>();
        FilterOption pendingFilterOption = new FilterOption(FilterOption.FilterOptionType.PENDING, true, context);
        FilterOption completedFilterOption = new FilterOption(FilterOption.FilterOptionType.COMPLETED, false, context);
        statusFilterOptions.add(pendingFilterOption);
        statusFilterOptions.add(completedFilterOption);

        Filter statusFilter = new Filter(Filter.FilterType.STATUS, statusFilterOptions, context);
        statusFilters.add(statusFilter);

        statusFilterAdapter = new StatusFilterAdapter(statusFilterOptions, context);
        statusFilterListView.setAdapter(statusFilterAdapter);
    }

    /**
     * Builds the position list with its header row, clear link and tap handling.
     */
    private void setupPositionFilterList() {
        ArrayList<Interview> positionList = feedManager.getPositionList();

        // Add the header to the listview
        positionFilterListView.removeHeaderView(positionFilterHeaderView);
        positionFilterListView.addHeaderView(positionFilterHeaderView);

        // Set click listener to the header positionFilterClearTextView
        positionFilterClearTextView = positionFilterListView.findViewById(R.id.tv_position_fliter_clear);
        positionFilterClearTextView.setOnClickListener(this);

        // With no positions yet, the adapter is created later in onPositionListUpdated.
        if (positionList != null) {
            positionFilterAdapter = new PositionFilterAdapter(context, positionList);
            positionFilterListView.setAdapter(positionFilterAdapter);
        }

        positionFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so tapping row 3 selects adapter item 2. The tap then
                // acts like pressing the header text, which closes the list and applies the
                // filter.
                if (position > 0) {
                    positionFilterAdapter.setItemSelected(position-1);
                    filterDescriptionTextView.setText(R.string.feed_filter_apply);
                    isPositionFilterActivated = true;
                    isPositionFilterCleared = false;
                    FeedFragment.this.onClick(filterDescriptionTextView);
                }
            }
        });
    }

    private void showRefresh() {
        feedSwipeRefreshLayout.setEnabled(true);

        // A height of 0 means the layout has not been measured yet, so setRefreshing is posted to
        // run after layout; otherwise the indicator would not appear.
        if (feedSwipeRefreshLayout.getMeasuredHeight() == 0) {
            feedSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    feedSwipeRefreshLayout.setRefreshing(true);
                }
            });
        } else {
            feedSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_candidate_filter_status_container:
                // Taps on the status header are ignored while the position list is open, so the
                // two lists are never shown at once.
                if (positionFilterListView.getVisibility() != View.VISIBLE) {
                    toggleFilterList();
                }
                break;
            case R.id.tv_feed_filter_description:
                if (statusFilterListView.getVisibility() == View.VISIBLE) {
                    toggleFilterList();
                    if (feedManager != null) {
                        updateSelectedFilterOnHeader();
                        setupSelectedFeed(false);
                        setFeedApplicationCount();
                    }
                } else if (positionFilterListView.getVisibility() == View.INVISIBLE){
                    showPositionFilterList();
                } else if (positionFilterListView.getVisibility() == View.VISIBLE) {
                    hidePositionFilterList();
                    // The feed reloads on close only if a position was picked or a clear was
                    // requested, so opening and closing the list without changes fetches nothing.
                    if (isPositionFilterActivated || isPositionFilterCleared) {
                        handlePositionFilterIndicators();
                        onRefresh();
                    }
                }
                break;
            case R.id.tv_position_fliter_clear:
                // Only the adapter's selection changes here; the reload waits until the list is
                // closed with the header text.
                positionFilterAdapter.clearSelectedPositions();
                if (isPositionFilterActivated) {
                    isPositionFilterCleared = true;
                }
                break;
        }
    }

    /**
     * A pending clear resets the header text, hides the active marker and drops both flags;
     * otherwise a filter is applied, so the marker shows.
     */
    private void handlePositionFilterIndicators() {
        if (isPositionFilterCleared) {
            filterDescriptionTextView.setText(R.string.feed_filter_description);
            filterActiveImageView.setVisibility(View.INVISIBLE);
            isPositionFilterActivated = false;
            isPositionFilterCleared = false;
        } else {
            filterActiveImageView.setVisibility(View.VISIBLE);
            TrackingManager.getInstance().trackEvent("Feed", "Filter Usage", "Filter Apply");
        }
    }

    /**
     * Opens the status list when it is INVISIBLE, otherwise closes it, and then updates the count
     * bar.
     */
    private void toggleFilterList() {
        if (statusFilterListView.getVisibility() == View.INVISIBLE) {
            filterNameTextView.setText(getResources().getString(R.string.feed_filter_drop_down_header));
            filterDropDownImageView.setVisibility(View.INVISIBLE);
            filterDescriptionTextView.setText(getResources().getString(R.string.feed_filter_description_done));
            statusFilterListView.setVisibility(View.VISIBLE);
            TrackingManager.getInstance().trackEvent("Feed", "Filter Usage", "Feed Switch Open");
        } else {
            statusFilterListView.setVisibility(View.INVISIBLE);

            if (currentRole != Team.Role.REVIEWER) {
                filterDropDownImageView.setVisibility(View.VISIBLE);
            }

            filterDropDownImageView.setVisibility(View.VISIBLE);
            filterDescriptionTextView.setText(R.string.feed_filter_description);
        }

        if (feedManager != null) {
            // For example, closing the list while pages are still loading hides the count bar,
            // whereas once everything is fetched the bar shows whether the list opened or closed.
            if (!feedManager.isAllApplicationsFetched() && statusFilterListView.getVisibility() == View.INVISIBLE) {
                feedItemCountContainer.setVisibility(View.GONE);
            } else if (feedManager.isAllApplicationsFetched()) {
                feedItemCountContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the selected option's name as the title and, once everything is fetched, that option's
     * item count; if several options were selected, the last one wins.
     */
    private void updateSelectedFilterOnHeader() {
        if(currentRole == Team.Role.REVIEWER) {
            filterNameTextView.setText(getResources().getString(R.string.feed));
        } else {
            for(Filter filter : statusFilters) {
                for (FilterOption filterOption : filter.getFilterOptions()) {
                    if (filterOption.isSelected()) {
                        filterNameTextView.setText(filterOption.getName());
                        if (feedManager.isAllApplicationsFetched()) {
                            TextView feedCountTextView = getActivity().findViewById(R.id.tv_feed_application_count);
                            feedCountTextView.setText(Integer.toString(filterOption.getItemCount()));
                        }
                    }
                }
            }
        }
    }

    private void setupFilterListItemClickListener() {
        statusFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the STATUS filter by type, then marks only the tapped row selected.
                // With options [PENDING, COMPLETED], tapping row 1 selects COMPLETED and clears
                // PENDING.
                Filter filter = null;
                for (Filter f : FeedFragment.this.statusFilters) {
                    if (f.getFilterType().equals(Filter.FilterType.STATUS)) {
                        filter = f;
                        break;
                    }
                }
                for (int i = 0; i < filter.getFilterOptions().size(); i++) {
                    if (position == i) {
                        filter.getFilterOptions().get(i).setIsSelected(true);
                    } else {
                        filter.getFilterOptions().get(i).setIsSelected(false);
                    }
                }
                statusFilterAdapter.notifyDataSetChanged();
                // Acting like a tap on the header closes the list, updates the title and reloads
                // with reset set to false.
                FeedFragment.this.onClick(filterDescriptionTextView);
                TrackingManager.getInstance().trackEvent("Feed", "Filter Usage", "Feed Switch Apply");
            }
        });
    }

    private void setupFeedListItemClickListener() {
        feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check makes taps on the footer row, whose position equals the list
                // size, do nothing.
                if (feedManager.getFilteredApplicationList().size() > position) {
                    Application application = feedManager.getFilteredApplicationList().get(position);
                    startCandidateActivity(application);
                }
            }
        });
    }

    private void startCandidateActivity(Application application) {
        Intent intent = new Intent(getActivity(), ActivityCandidate.class);
        intent.putExtra("APPLICATION", application);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, CANDIDATE);
        getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    private void setupFeedScrollListener() {
        feedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // no-op
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only when the list is at its very top. For example,
                // if the first row is scrolled up by 20 px, its top is -20 and the gesture scrolls
                // the list instead of refreshing.
                int topRowVerticalPosition =
                        (feedListView == null || feedListView.getChildCount() == 0) ?
                                0 : feedListView.getChildAt(0).getTop();
                feedSwipeRefreshLayout.setEnabled(
                        (firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
            }
        });
    }


    private void showPositionFilterList () {
        // The count bar is hidden while positions are being chosen, and hidePositionFilterList
        // shows it again.
        feedItemCountContainer.setVisibility(View.GONE);
        filterNameTextView.setText(R.string.feed_filter_description);
        filterDropDownImageView.setVisibility(View.GONE);
        filterDescriptionTextView.setText(R.string.feed_filter_description_done);
        positionFilterListView.setVisibility(View.VISIBLE);
        TrackingManager.getInstance().trackEvent("Feed", "Filter Usage", "Filter Open");
    }

    private void hidePositionFilterList () {
        feedItemCountContainer.setVisibility(View.VISIBLE);
        // Restores the status title and count that showPositionFilterList replaced.
        updateSelectedFilterOnHeader();
        if (currentRole != Team.Role.REVIEWER) {
            filterDropDownImageView.setVisibility(View.VISIBLE);
        }
        filterDescriptionTextView.setText(R.string.feed_filter_description);
        positionFilterListView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called for a page of the main screen, so the fragment is attached. Everything beyond setting
     * the organization, the position list included, waits until the fragment has an activity and
     * a view. Otherwise onActivityCreated does it, since the organization is now set.
     */
    public void initFeedSetup(Organization organization) {
        if (feedManager == null) {
            // context is set only in onActivityCreated, which may not have run yet
            feedManager = new FeedManager(this, this, this, getActivity().getApplicationContext());
        }
        feedManager.setOrganization(organization);

        // Before the view exists only the organization is stored; onActivityCreated later sees
        // isOrganizationSet and does the rest.
        if (getActivity() != null && getView() != null) {
            setupPositionFilterList();
            setupStatusFilterUI();
            setupSelectedFeed(true);
            registerFeedManagerLogoutListener();
        }

    }

    private void setupSelectedFeed(boolean reset) {
        // reset is passed straight through: true from first setup, initFeedSetup and onRefresh,
        // false after a status change.
        feedManager.populateApplicationList(statusFilters, reset);
    }

    @Override
    public void onApplicationListPopulated(ArrayList<Application> applicationList) {
        feedLoadingContainer.setVisibility(View.INVISIBLE);
        feedSwipeRefreshLayout.setRefreshing(false);

        // A new adapter is built on every populate. The footer is removed and then re-added only
        // while more pages remain, so at most one footer is ever present, and this is done before
        // setAdapter.
        adapterApplication = new AdapterApplication(context, applicationList);
        feedListView.removeFooterView(feedListFooterView);
        if (!feedManager.isAllApplicationsFetched()) {
            feedListView.addFooterView(feedListFooterView);
        } else {
            // All applications fetched: show or hide the empty state
            setNoApplicationsUI();
        }
        feedListView.setAdapter(adapterApplication);
        adapterApplication.notifyDataSetChanged();
    }

    @Override
    public void onApplicationListUpdated(ArrayList<Application> applicationList) {
        // Relies on an earlier populate having created the adapter.
        adapterApplication.setData(applicationList);
        adapterApplication.notifyDataSetChanged();
    }

    @Override
    public void onApplicationListExhausted() {
        // Runs when no more pages remain: it drops the footer, shows the total and the empty
        // state, and for non-reviewers fills per-status counts from the manager.
        feedListView.removeFooterView(feedListFooterView);
        feedItemCountContainer.setVisibility(View.VISIBLE);
        setFeedApplicationCount();
        setNoApplicationsUI();
        if (currentRole != Team.Role.REVIEWER) {
            statusFilterAdapter.setFilterOptionCounts(feedManager.getApplicationStatusCounts());
            statusFilterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        if(adapterApplication != null) {
            feedLoadingContainer.setVisibility(View.VISIBLE);
            feedItemCountContainer.setVisibility(View.GONE);
            hideNoApplicationUI();
            // The list is emptied before the refetch so stale rows don't show under the loading
            // view.
            adapterApplication.setData(new ArrayList<Application>());
            adapterApplication.notifyDataSetChanged();
            if (currentRole != Team.Role.REVIEWER) {
                statusFilterAdapter.clearFilterCounts();
                statusFilterAdapter.notifyDataSetChanged();
            }
            setupSelectedFeed(true);
        } else {
            // Reached before any list exists, for example before an organization is set.
            feedManager.validateOrganization();
        }
        showRefresh();
    }

    private void setFeedApplicationCount() {
        if (feedManager.isAllApplicationsFetched()) {
            // The count is the adapter's row count, so it is set only when the list is complete.
            feedApplicationCountTextView.setText(Integer.toString(adapterApplication.getCount()));
        }
    }

    @Override
    public void onPositionListUpdated(ArrayList<Interview> interviewList) {
        // Covers the case where setupPositionFilterList ran before the positions had arrived.
        if (positionFilterAdapter == null) {
            positionFilterAdapter = new PositionFilterAdapter(context, interviewList);
            positionFilterListView.setAdapter(positionFilterAdapter);
        } else {
            positionFilterAdapter.setPositions(interviewList);
            positionFilterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(APIException exception, boolean isOrganizationException) {
        if(isOrganizationException) {
            ((MainFragment)this.getParentFragment()).onOrganizationError(exception);
        } else {
            // An expired status stops and disables pull-to-refresh and shows the empty state; an
            // attempt limit shows the retry dialog; other errors are left unhandled here.
            if (exception.getErrorCode() == Commons.HTTP_STATUS_EXPIRED) {
                feedSwipeRefreshLayout.setRefreshing(false);
                feedSwipeRefreshLayout.setEnabled(false);
                showNoApplicationUI();
            } else if (exception.getExceptionType() == APIException.ExceptionType.API_LIMIT_ATTEMPTS_REACHED) {
                showRetryMessage();
            }
        }
    }

    private BroadcastReceiver dalmevikBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other broadcasts with the same action but without this flag set to true are ignored.
            if (intent.getBooleanExtra("completed_application", false)) {
                FeedFragment.this.onRefresh();
            }
        }
    };

    /**
     * Show alert dialog for organization setup failed
     */
    private void showRetryMessage() {
        // The guard keeps a dialog from being built for a fragment that is detached or hidden.
        if (isAdded() && isVisible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // set message
            builder.setMessage(getString(R.string.error_downloading_message));

            // set positive "Try again" button
            builder.setPositiveButton(R.string.error_downloading_try_again, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Retry hands the current activity to the organization manager when it is an
                    // ActivityParent, then runs organization setup again.
                    OrganizationManager organizationManager = OrganizationManager.getInstance(FeedFragment.this.getContext());
                    if (getActivity() instanceof ActivityParent) {
                        organizationManager.setActivityParent((ActivityParent) FeedFragment.this.getActivity());
                    }
                    organizationManager.setupOrganization();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every returned intent goes to the manager, whatever the request or result code.
        feedManager.updateApplication(intent);
    }

    private void registerFeedManagerLogoutListener() {
        ((ActivityParent) this.getActivity()).subscribeLogoutListener(feedManager);
        feedManager.setLogoutListenerRegistered(true);
    }

    /**
     * Shows/hides the no-applications container based on the presence of applications
     */
    private void setNoApplicationsUI() {
        if (adapterApplication.getCount() == 0) {
            showNoApplicationUI();
        } else {
            hideNoApplicationUI();
        }
    }

    private void showNoApplicationUI() {
        noApplicationsContainer.setVisibility(View.VISIBLE);
    }

    private void hideNoApplicationUI() {
        // INVISIBLE rather than GONE keeps the empty-state container's layout space.
        noApplicationsContainer.setVisibility(View.INVISIBLE);
    }
}
