/*
 * Builds a row of action views for the Application held by the parent FragmentCandidate and sends
 * vote or hiring-status changes to the server from background tasks. setActions supplies a map of
 * Action objects keyed by Commons constants. onActivityCreated picks the actions out of that map,
 * adds one weighted view per action, and gives each view its action constant as the view id.
 * onClick routes by that id. The comment action opens the comments screen. The other actions start
 * a task that flips icons and Action selected flags at once on the UI thread, sends the request,
 * and restores the earlier state if the request fails. The parent fragment must be a
 * FragmentCandidate and the host activity an ActivityCandidate, whose canGoBack flag is cleared on
 * each click.
 */
package com.dalmevik.recruiter.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityCandidate;
import com.dalmevik.recruiter.activity.ActivityComments;
import com.dalmevik.recruiter.activity.ActivityParent;
import com.dalmevik.recruiter.api.RestHiringStatus;
import com.dalmevik.recruiter.api.RestMainVote;
import com.dalmevik.recruiter.beans.Action;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.MainVote;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.TrackingManager;

import java.util.HashMap;

public class CandidateActionFragment extends Fragment implements View.OnClickListener{

    /**
     * Looked up by Commons constant in onActivityCreated, and null when the map lacks that key.
     * The tasks treat each action's selected flag as the current state of its view.
     */
    private Action recommendAction;
    private Action notRecommendAction;
    private Action commentAction;
    /**
     * Set by setActions and read in onActivityCreated, which calls size() on it, so setActions
     * must run before the activity is created.
     */
    private HashMap<Integer,Action> actions;
    /**
     * Layout weight given to every action view. It is 1/3 when both approve and like exist,
     * otherwise one over the map size; a map holding comment, like and dislike also gives 1/3.
     */
    private float actionItemWeight;
    private Action approveAction;
    private Action dismissAction;
    /**
     * Set by setActions, then replaced on the worker thread by the vote that each
     * UpdateVoteStatusTask fetches before sending.
     */
    private MainVote mainVote;
    /**
     * Root view kept by onActivityCreated. It stays null when the map is empty, and every icon and
     * enable helper does nothing while it is null.
     */
    private View fragmentView;

    /**
     * Toggles the recommend / not-recommend vote. The UI state changes right away in onPreExecute,
     * before the request is sent, and goes back if the server does not take the vote.
     */
    class UpdateVoteStatusTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays 0 unless sendVote returns a code or an APIException supplies one. onPostExecute
         * compares it against Commons.HTTP_STATUS_SUCCESS.
         */
        int statusCode;
        int voteActionId;
        String voteStatus;
        /**
         * Snapshots taken in onPreExecute before any flag changes, used to undo the early UI
         * update.
         */
        boolean wasRecommended;
        boolean wasNotRecommended;
        boolean wasEvaluated;

        /**
         * Must be called before the task runs; any value other than Commons.ACTION_LIKE is handled
         * as the not-recommend action.
         */
        void setActionId(int actionId) {
            voteActionId = actionId;
        }

        void sendTrackingEvent() {
            // Called from onPreExecute before the request, so a refused vote is still tracked with
            // the status that was attempted.
            TrackingManager.getInstance().trackEvent("Evaluate", voteStatus, "Normal");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wasRecommended = recommendAction.isSelected();
            wasNotRecommended = notRecommendAction.isSelected();
            // Casts the parent to FragmentCandidate, so the task only works while this fragment
            // sits inside one.
            wasEvaluated = ((FragmentCandidate) getParentFragment()).getApplication().hasBeenEvaluated();
            if (voteActionId == Commons.ACTION_LIKE) {
                // The icon is toggled before the flag changes because the toggle reads the old
                // flag: with like unselected it shows the filled thumb, then the flag becomes
                // true. Clicking an already selected like sends neutral and leaves the evaluated
                // flag alone.
                toggleRecommendIcon();
                if (recommendAction.isSelected()) {
                    voteStatus = "neutral"; /**Neutral**/
                    recommendAction.setSelected(false);
                } else {
                    voteStatus = "recommended"; /**Recommended**/
                    recommendAction.setSelected(true);
                    // The two votes exclude each other, so setting recommend also clears a
                    // selected not-recommend, again toggling the icon before changing the flag.
                    if (notRecommendAction.isSelected()) {
                        toggleNotRecommendIcon();
                        notRecommendAction.setSelected(false);
                    }
                    ((FragmentCandidate)getParentFragment()).setApplicationEvaluated(true);
                }
            } else {
                // Mirror of the like branch for the not-recommend view.
                toggleNotRecommendIcon();
                if (notRecommendAction.isSelected()) {
                    voteStatus = "neutral"; /**Neutral**/
                    notRecommendAction.setSelected(false);
                } else {
                    voteStatus = "not recommended"; /** Not Recommended**/
                    notRecommendAction.setSelected(true);
                    if (recommendAction.isSelected()) {
                        toggleRecommendIcon();
                        recommendAction.setSelected(false);
                    }
                    ((FragmentCandidate)getParentFragment()).setApplicationEvaluated(true);
                }
            }
            // Both vote views stay disabled until onPostExecute, so a second click cannot start an
            // overlapping request.
            enableToggleButtons(false);
            sendTrackingEvent();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread. It fetches the votes from the application's votes link,
            // stores the main vote in the fragment field, then sends the new status to that vote's
            // link with that vote's method.
            RestMainVote mainVoteRest = new RestMainVote(getActivity());

            try {
                mainVoteRest.executeVotes(((FragmentCandidate) (getParentFragment())).getApplication().getVotesLink(), getActivity());
                mainVote = mainVoteRest.getMainVote();
                statusCode = mainVoteRest.sendVote(mainVote.getLink(), voteStatus,
                        mainVote.getMethod(), getActivity());
            } catch (APIException exception) {
                // The votes could not be read, so no vote was sent.
                statusCode = exception.getErrorCode();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Re-enabled whether the request succeeded or not.
            enableToggleButtons(true);
            /**set back navigation **/
            if (getActivity() != null) {
                (((ActivityCandidate) getActivity())).canGoBack = true;
            }
            // sendVote answers 299 once the vote is stored. A refused vote puts both votes and the
            // evaluated flag back as they were before the click.
            if (statusCode > Commons.HTTP_STATUS_SUCCESS && getParentFragment() != null) {
                // Each vote is restored only if it differs from its snapshot. The toggle runs
                // before setSelected because it picks the icon from the current flag.
                if (recommendAction.isSelected() != wasRecommended) {
                    toggleRecommendIcon();
                    recommendAction.setSelected(wasRecommended);
                }
                if (notRecommendAction.isSelected() != wasNotRecommended) {
                    toggleNotRecommendIcon();
                    notRecommendAction.setSelected(wasNotRecommended);
                }
                ((FragmentCandidate) getParentFragment()).setApplicationEvaluated(wasEvaluated);
            }
        }

        private void toggleRecommendIcon() {
            if (fragmentView != null) {
                // Finds the action's RelativeLayout by the id addAction gave it, then the icon
                // inside the inflated action_candidate view.
                final ImageView imageView = fragmentView.findViewById(recommendAction.getActionId()).findViewById(R.id.iv_action_candidate);
                if (recommendAction.isSelected()) {/**If it is active**/
                    imageView.setImageResource(R.drawable.ic_recommend_empty);
                } else {
                    imageView.setImageResource(R.drawable.ic_thumbs_up_filled);
                }
            }
        }

        private void toggleNotRecommendIcon() {
            if (fragmentView != null) {
                final ImageView imageView = fragmentView.findViewById(notRecommendAction.getActionId()).findViewById(R.id.iv_action_candidate);
                if (notRecommendAction.isSelected()) {/**If it is active**/
                    imageView.setImageResource(R.drawable.ic_not_recommend_empty);
                } else {
                    imageView.setImageResource(R.drawable.ic_thumbs_down_filled);
                }
            }
        }

        /**
         * Enables or disables both vote views together; does nothing before fragmentView is set.
         */
        private void enableToggleButtons(boolean isEnabled){
            if(fragmentView != null) {
                fragmentView.findViewById(recommendAction.getActionId()).setEnabled(isEnabled);
                fragmentView.findViewById(notRecommendAction.getActionId()).setEnabled(isEnabled);
            }
        }
    }

    /**
     * Toggles the approve / dismiss hiring status. The UI changes right away and goes back if the
     * request fails; the stored application is updated only after a successful request.
     */
    class UpdateHiringStatusTask extends AsyncTask<Void, Void, Void> {
        String hiringStatus;
        int hiringActionId;
        int statusCode;
        /**
         * Snapshots taken before onPreExecute changes anything, used to roll back a failed
         * request.
         */
        boolean wasApproved;
        boolean wasDismissed;
        boolean wasEvaluated;

        /**
         * Any value other than Commons.ACTION_APPROVE is handled as dismiss.
         */
        void setActionId(int actionId) {
            hiringActionId = actionId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wasApproved = approveAction.isSelected();
            wasDismissed = dismissAction.isSelected();
            wasEvaluated = ((FragmentCandidate) getParentFragment()).getApplication().hasBeenEvaluated();
            if (hiringActionId == Commons.ACTION_APPROVE) {//Approve
                // Same toggle-then-flag order as the vote task. Clicking an approved candidate
                // again sends pending and does not touch the evaluated flag.
                toggleApproveIcon();
                if (approveAction.isSelected()) {
                    hiringStatus = "pending"; /**Neutral**/
                    approveAction.setSelected(false);
                } else {
                    hiringStatus = "approved";
                    approveAction.setSelected(true);
                    // Approve and dismiss exclude each other, so approving also clears a selected
                    // dismiss.
                    if (dismissAction.isSelected()) {
                        toggleDismissIcon();
                        dismissAction.setSelected(false);
                    }
                    ((FragmentCandidate)getParentFragment()).setApplicationEvaluated(true);
                }
            } else { //Dismiss
                toggleDismissIcon();
                // Clicking dismiss again while it is selected sends pending; the evaluated flag is
                // set only when a new status is chosen.
                if (dismissAction.isSelected()) {
                    hiringStatus = "pending"; /**Neutral**/
                    dismissAction.setSelected(false);
                } else {
                    hiringStatus = "dismissed";
                    dismissAction.setSelected(true);
                    if (approveAction.isSelected()) {
                        toggleApproveIcon();
                        approveAction.setSelected(false);
                    }
                    ((FragmentCandidate)getParentFragment()).setApplicationEvaluated(true);
                }
            }
            // Both hiring views stay disabled until onPostExecute, so requests reach the server
            // one at a time.
            enableHiringButtons(false);
            // Tracked before the request, so a failed change is still recorded.
            sendTrackingEvent();
        }

        private void enableHiringButtons(boolean isEnabled) {
            if (fragmentView != null) {
                fragmentView.findViewById(approveAction.getActionId()).setEnabled(isEnabled);
                fragmentView.findViewById(dismissAction.getActionId()).setEnabled(isEnabled);
            }
        }

        /**
         * Called before the flag changes: a selected approve returns to the plain icon, and an
         * unselected one gets the approved icon.
         */
        void toggleApproveIcon() {
            if (fragmentView != null) {
                final ImageView imageView = fragmentView.findViewById(approveAction.getActionId()).findViewById(R.id.iv_action_candidate);
                if (approveAction.isSelected()) {/**If it is active**/
                    imageView.setImageResource(R.drawable.ic_action_candidate_approve);
                } else {
                    imageView.setImageResource(R.drawable.ic_action_candidate_approved);
                }
            }
        }

        void toggleDismissIcon() {
            if (fragmentView != null) {
                final ImageView imageView = fragmentView.findViewById(dismissAction.getActionId()).findViewById(R.id.iv_action_candidate);
                if (dismissAction.isSelected()) {/**If it is active**/
                    imageView.setImageResource(R.drawable.ic_action_candidate_dismiss);
                } else {
                    imageView.setImageResource(R.drawable.ic_action_candidate_dismissed);
                }
            }
        }

        void sendTrackingEvent() {
            TrackingManager.getInstance().trackEvent("Evaluate", hiringStatus, "Normal");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A successful call sets no status code; only an APIException assigns statusCode.
            RestHiringStatus restHiringStatus = new RestHiringStatus();
            Application application = ((FragmentCandidate) (getParentFragment())).getApplication();
            try {
                restHiringStatus.sendHiringStatus(application.getHiringStatusLink(), hiringStatus, getActivity());
            } catch (APIException exception) {
                statusCode = exception.getErrorCode();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            enableHiringButtons(true);
            /**set back navigation */
            if (getActivity() != null) {
                (((ActivityCandidate) getActivity())).canGoBack = true;
            }
            // A successful call leaves statusCode at 0, so this branch runs. An error code of 300
            // or more leaves the stored hiring status unchanged and puts the icons, the selected
            // flags and the evaluated flag changed in onPreExecute back.
            if(statusCode <= Commons.HTTP_STATUS_SUCCESS) {
                FragmentCandidate fragmentCandidate = ((FragmentCandidate) (getParentFragment()));
                if (fragmentCandidate != null) {
                    Application application = fragmentCandidate.getApplication();
                    // Writes the sent status into the parent's Application and passes it back
                    // through setApplication. The stored status changes only here, after the
                    // request returns.
                    application.setHiringStatus(hiringStatus);
                    fragmentCandidate.setApplication(application);
                }
            } else if (getParentFragment() != null) {
                // Restores each flag only where it differs from its snapshot, toggling the icon
                // first because the toggle reads the current flag.
                if (approveAction.isSelected() != wasApproved) {
                    toggleApproveIcon();
                    approveAction.setSelected(wasApproved);
                }
                if (dismissAction.isSelected() != wasDismissed) {
                    toggleDismissIcon();
                    dismissAction.setSelected(wasDismissed);
                }
                ((FragmentCandidate) getParentFragment()).setApplicationEvaluated(wasEvaluated);
            }
        }
    }

    public CandidateActionFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_candidate_action, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With an empty map no views are built and fragmentView stays null, so the inflated layout
        // is left as it is.
        if (actions.size() > 0) {
            commentAction = actions.get(Commons.ACTION_COMMENT);
            approveAction = actions.get(Commons.ACTION_APPROVE);
            dismissAction = actions.get(Commons.ACTION_DISMISS);

            recommendAction = actions.get(Commons.ACTION_LIKE);
            notRecommendAction = actions.get(Commons.ACTION_DISLIKE);

            /** The fragment's root view is cleared and one view is added to it
             * for each action **/
            fragmentView = getView();
            final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
            final ViewGroup layoutActions = (ViewGroup) fragmentView;
            // Clears children left by any earlier run, since every run adds a fresh view for each
            // action.
            layoutActions.removeAllViewsInLayout();
            // Runs after the lookups above, because it checks approveAction and recommendAction.
            calculateActionItemWeight();

            // Views appear in call order: comment first, then either the hiring pair or the vote
            // pair, never both.
            if (commentAction != null) {
                setCommentAction(commentAction, layoutActions, layoutInflater);
            }
            // The hiring pair is shown only when a like action also exists, and
            // setHiringStatusActions calls dismissAction without a null check, so the map must
            // hold dismiss too. Without approve, the vote pair is shown when a like exists, and
            // the not-recommend action must then be present.
            if (approveAction != null && recommendAction != null) {
                actionItemWeight = 0.33333334f;
                setHiringStatusActions(approveAction,dismissAction,layoutActions,layoutInflater);
            } else if(recommendAction != null) {
                setVoteActions(recommendAction,notRecommendAction,layoutActions,layoutInflater);
            }
        }
    }

    /**
     * Only stores the inputs; no views are built here, so the map takes effect the next time
     * onActivityCreated runs.
     */
    public void setActions(HashMap<Integer, Action> actions, MainVote mainVote) {
        this.actions = actions;
        this.mainVote = mainVote;
    }

    /**
     * Example: comment, approve, dismiss, like and dislike give a map size of 5 but only three
     * views, so the weight is fixed at 1/3 rather than 1/5.
     */
    private void calculateActionItemWeight() {
        if( approveAction != null && recommendAction != null) {
            actionItemWeight = 0.33333334f;
        } else {
            actionItemWeight = (1.0f/actions.size());
        }
    }

    /**
     * Adds the comment view with id Commons.ACTION_COMMENT, which onClick routes to the comments
     * screen; its icon and label never change.
     */
    private void setCommentAction(Action action, ViewGroup layoutActions, LayoutInflater layoutInflater) {
        addAction(Commons.ACTION_COMMENT, R.drawable.ic_comments, R.string.action_comment,layoutActions,layoutInflater);
    }

    private void setHiringStatusActions(Action approveAction, Action dismissAction, ViewGroup layoutActions, LayoutInflater layoutInflater) {
        int actionIcon = R.drawable.ic_action_candidate_approve;
        // The starting icon follows the selected flag, which is the state the toggle helpers
        // expect to find.
        if(approveAction.isSelected()) {
            actionIcon = R.drawable.ic_action_candidate_approved;
        }
        // The action id must match the view id passed to addAction, because the tasks find the
        // view through getActionId.
        approveAction.setActionId(Commons.ACTION_APPROVE);
        addAction(Commons.ACTION_APPROVE, actionIcon, R.string.action_approve, layoutActions, layoutInflater);

        actionIcon = R.drawable.ic_action_candidate_dismiss;
        if(dismissAction.isSelected()) {
            actionIcon = R.drawable.ic_action_candidate_dismissed;
        }
        dismissAction.setActionId(Commons.ACTION_DISMISS);
        addAction(Commons.ACTION_DISMISS, actionIcon, R.string.action_dismiss, layoutActions, layoutInflater);
    }

    /**
     * Adds the Layout that represents vote/recommend actions
     * @param actionRecommend This represents the like action
     * @param actionNotRecommend This represents the not like action
     * @param layoutActions The layout the action views are added to
     * @param layoutInflater The inflater used for the action views
     */
    private void setVoteActions(Action actionRecommend, Action actionNotRecommend, ViewGroup layoutActions, LayoutInflater layoutInflater) {
        int actionIcon = R.drawable.ic_recommend_empty;
        if(actionRecommend.isSelected()) {
            actionIcon = R.drawable.ic_thumbs_up_filled;
        }
        // Same id rule as the hiring pair: the vote task finds these views through getActionId.
        actionRecommend.setActionId(Commons.ACTION_LIKE);
        addAction(Commons.ACTION_LIKE, actionIcon, R.string.action_like,layoutActions,layoutInflater);

        actionIcon = R.drawable.ic_not_recommend_empty;
        if(actionNotRecommend.isSelected()) {
            actionIcon = R.drawable.ic_thumbs_down_filled;
        }
        actionNotRecommend.setActionId(Commons.ACTION_DISLIKE);
        addAction(Commons.ACTION_DISLIKE, actionIcon, R.string.action_dislike,layoutActions,layoutInflater);

    }

    /**
     * Wraps one inflated action_candidate view in a weighted RelativeLayout whose id is the action
     * constant; onClick and the tasks find it by that id.
     */
    private void addAction(int actionId, int iconResourceId, int labelResourceId, ViewGroup layoutActions, LayoutInflater layoutInflater) {
        RelativeLayout relativeLayout = getRelativeLayout();
        // Replaces the white background color set in getRelativeLayout.
        relativeLayout.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bg_list_items));
        relativeLayout.setOnClickListener(this);
        relativeLayout.setId(actionId);

        // Inflated with attachToRoot false, so the parent's layout params are used while the view
        // is filled in before addView below.
        View view = layoutInflater.inflate(R.layout.action_candidate, relativeLayout, false);

        ImageView imgAction = view.findViewById(R.id.iv_action_candidate);
        imgAction.setImageResource(iconResourceId);
        TextView tvAction = view.findViewById(R.id.tv_action_candidate);
        String labelActionText = getResources().getString(labelResourceId);
        tvAction.setText(labelActionText);

        relativeLayout.addView(view);
        layoutActions.addView(relativeLayout);
    }

    /**
     * Returns a RelativeLayout with zero width, match parent height
     * and the action item weight, used for each action view.
     * @return the layout for one action view
     */
    private RelativeLayout getRelativeLayout() {

        // Zero width plus a weight lets a LinearLayout parent split its width among the action
        // views in proportion to their weights.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, actionItemWeight);
        RelativeLayout relativeLayout = new RelativeLayout(getActivity().getApplicationContext());
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        relativeLayout.setLayoutParams(layoutParams);
        return relativeLayout;
    }

    /**
     * Back navigation is blocked until the started task's onPostExecute sets canGoBack again, or
     * at once when no task starts for want of a connection.
     */
    @Override
    public void onClick(View v) {

        //Prevent going back
        if (getActivity() != null) {
            (((ActivityCandidate) getActivity())).canGoBack = false;
        }

        // The view id is the Commons action constant set in addAction.
        switch (v.getId()) {
            case Commons.ACTION_LIKE:
            case Commons.ACTION_DISLIKE:
                executeVoteAction(v.getId());
                break;
            case Commons.ACTION_APPROVE:
            case Commons.ACTION_DISMISS:
                executeHiringStatusAction(v.getId());
                break;
            case Commons.ACTION_COMMENT:
                //goes to comments activity
                (((ActivityCandidate) getActivity())).canGoBack = true;
                Intent intent = new Intent(getActivity(), ActivityComments.class);
                // Hands the parent's Application to the comments screen; its result comes back
                // under FragmentCandidate.OPEN_COMMENTS.
                intent.putExtra("APPLICATION", ((FragmentCandidate) getParentFragment()).getApplication());
                startActivityForResult(intent, FragmentCandidate.OPEN_COMMENTS);
                getActivity().overridePendingTransition(R.anim.slide_in_right,android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    private void executeHiringStatusAction(int actionId) {
        // The task starts only when ActivityParent reports a connection.
        if(((ActivityParent) getActivity()).isInternetAvailability(false, 500)) {
            UpdateHiringStatusTask updateHiringStatusTask;
            updateHiringStatusTask = new UpdateHiringStatusTask();
            updateHiringStatusTask.setActionId(actionId);
            // The thread pool executor runs this request in parallel instead of queuing it behind
            // other AsyncTasks on the default serial executor.
            updateHiringStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        } else {
            // No task runs without a connection, so nothing else would allow back again
            (((ActivityCandidate) getActivity())).canGoBack = true;
        }
    }

    /**
     * Same flow as executeHiringStatusAction, for the vote task.
     */
    private void executeVoteAction(int actionId) {
        if ( ((ActivityParent) getActivity()).isInternetAvailability(false, 500) ) {
            UpdateVoteStatusTask updateVoteStatusTask;
            updateVoteStatusTask = new UpdateVoteStatusTask();
            updateVoteStatusTask.setActionId(actionId);
            updateVoteStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        } else {
            (((ActivityCandidate) getActivity())).canGoBack = true;
        }
    }
}
