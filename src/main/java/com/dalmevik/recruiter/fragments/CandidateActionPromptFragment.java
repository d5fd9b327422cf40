/*
 * Shows a prompt inside a candidate screen. The user can hire the candidate, approve or dismiss
 * them, or recommend or not recommend them. Which of these the side buttons offer depends on
 * whether the parent's Application has a hiring-status link. onCreateView decides this and
 * relabels the buttons, and onActivityCreated wires the clicks and takes the Application from the
 * parent FragmentCandidate. A click starts one of two AsyncTasks that swap an icon, fade the
 * content out, track the event and send the request in the background. The fade chains into a
 * thank-you note and, about 600 ms after it, closeFragment returns the application to the parent.
 */
package com.dalmevik.recruiter.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityParent;
import com.dalmevik.recruiter.api.RestHiringStatus;
import com.dalmevik.recruiter.api.RestMainVote;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.MainVote;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.TrackingManager;

/**
 * Assumes the parent fragment is a FragmentCandidate and the activity is an ActivityParent. The
 * casts in this class would throw a ClassCastException otherwise.
 */
public class CandidateActionPromptFragment extends Fragment implements View.OnClickListener {
    // Shared resources
    private Application application;

    /**
     * Starts false and is only ever set to true. It is decided in onCreateView and then read by
     * onClick to choose between the hiring path and the vote path.
     */
    private boolean hasHiringPermission;
    /**
     * Must be set before a click takes the vote path, because UpdateVoteStatusTask reads its link
     * and method in the background.
     */
    private MainVote mainVote;

    public void setMainVote(MainVote mainVote) {
        this.mainVote = mainVote;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Check if user has hiring permission
        setHiringPermission();

        // Initialize the view
        View view = inflater.inflate(R.layout.fragment_candidate_action_prompt, container, false);
        // Without the permission, the layout's own icons and labels stay in place for the side
        // buttons. With it, they become approve and dismiss.
        if(hasHiringPermission) {
            setHiringStatusButtons(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners and the application field are set only when both the activity and the parent
        // exist. If either is missing, clicks do nothing and application stays null. All lookups
        // go through the activity's view hierarchy, not this fragment's view.
        if(getActivity() != null && getParentFragment() != null) {

            // Listeners
            getActivity().findViewById(R.id.rl_candidate_action_prompt_hire_container)
                    .setOnClickListener(this);
            getActivity().findViewById(R.id.rl_candidate_action_prompt_positive_container)
                    .setOnClickListener(this);
            getActivity().findViewById(R.id.rl_candidate_action_prompt_negative_container)
                    .setOnClickListener(this);
            getActivity().findViewById(R.id.btn_candidate_action_prompt_dismiss)
                    .setOnClickListener(this);

            // Init vars
            application = ((FragmentCandidate) getParentFragment()).getApplication();

            // Submit prompt screen
            TrackingManager.getInstance().trackScreen(CandidateActionPromptFragment.class.getSimpleName());
        }
    }

    /**
     * Runs from onCreateView, before onActivityCreated has filled the application field. That is
     * why it reads the Application straight from the parent.
     */
    private void setHiringPermission() {
        // Get permissions
        if(getParentFragment()!= null &&
                (((FragmentCandidate)getParentFragment()).getApplication()).getHiringStatusLink() != null) {
            hasHiringPermission = true;
        }
    }

    private void setHiringStatusButtons(View view) {
        ((ImageView) view.findViewById(R.id.iv_action_candidate_prompt_positive))
                .setImageResource(R.drawable.ic_action_candidate_approve_prompt);
        ((TextView) view.findViewById(R.id.tv_action_candidate_prompt_positive))
                .setText(getResources().getString(R.string.action_approve));
        ((ImageView) view.findViewById(R.id.iv_action_candidate_prompt_negative))
                .setImageResource(R.drawable.ic_action_candidate_dismiss_prompt);
        ((TextView) view.findViewById(R.id.tv_action_candidate_prompt_negative))
                .setText(getResources().getString(R.string.action_dismiss));
    }

    /*
    |--------------------------------------
    | UPDATE HIRING STATUS
    |--------------------------------------
    */
    @Override
    public void onClick(View v) {
        // Maps each button to a status string. For example, the positive button sends "approved"
        // with the permission and "recommended" without it.
        switch (v.getId()) {
            case R.id.btn_candidate_action_prompt_dismiss:
                // A plain dismiss tracks the event and closes at once: no request, no animation,
                // no thank-you note.
                TrackingManager.getInstance().trackEvent("Evaluate", "Prompt-dismiss", "Prompt");
                closeFragment();
                break;

            // The hire button always takes the hiring path, whatever hasHiringPermission holds.
            case R.id.rl_candidate_action_prompt_hire_container:
                startUpdateHiringStatusTask("hired");
                break;
            case R.id.rl_candidate_action_prompt_positive_container:
                if(hasHiringPermission) {
                    startUpdateHiringStatusTask("approved");
                } else {
                    startUpdateVoteStatusTask("recommended");
                }
                break;
            case R.id.rl_candidate_action_prompt_negative_container:
                if(hasHiringPermission) {
                    startUpdateHiringStatusTask("dismissed");
                } else {
                    startUpdateVoteStatusTask("not recommended");
                }
                break;
        }
    }

    /**
     * Runs only when ActivityParent reports connectivity through isInternetAvailability(false,
     * 500). The task runs on the thread pool executor, so it does not wait behind other AsyncTasks
     * on the default serial executor.
     */
    private void startUpdateHiringStatusTask(String status) {
        // If this check fails, nothing happens: no icon change, no tracking, no request. The local
        // status is set before the API call and put back if the call fails.
        if(getActivity() != null && ((ActivityParent) getActivity()).isInternetAvailability(false,
                500)) {
            // Set local hiring status
            String previousStatus = application.getHiringStatus();
            application.setHiringStatus(status);
            // Submit hiring status to API
            new UpdateHiringStatusTask(status, previousStatus).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * statusCode stays 0 unless the request throws.
     */
    class UpdateHiringStatusTask extends AsyncTask<Void, Void, Void> {
        String hiringStatus;
        String previousStatus;
        int statusCode;

        UpdateHiringStatusTask(String status, String previousStatus) {
            hiringStatus = status;
            this.previousStatus = previousStatus;
        }

        @Override
        protected void onPreExecute() {
            // Prepare UI elements
            super.onPreExecute();
            if(getActivity() != null) {
                // Any status other than "approved" or "dismissed", such as "hired", falls to the
                // last branch and shows the hired icon.
                if (hiringStatus.equals("approved")) {
                    ((ImageView) getActivity().findViewById(R.id.iv_action_candidate_prompt_positive))
                            .setImageResource(R.drawable.ic_approved);
                } else if(hiringStatus.equals("dismissed")) {
                    ((ImageView) getActivity().findViewById(R.id.iv_action_candidate_prompt_negative))
                            .setImageResource(R.drawable.ic_dismissed);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.iv_action_candidate_prompt_hire))
                            .setImageResource(R.drawable.ic_hired);
                }
                // The fade starts before the request is sent. The prompt closes on its own
                // timeline, whether or not the request has finished.
                startDismissAnimation();
                sendTrackingEvent();
            }
        }

        /**
         * Submit statistics event
         */
        void sendTrackingEvent() {
            TrackingManager.getInstance().trackEvent("Evaluate", hiringStatus, "Prompt");
        }

        @Override
        protected Void doInBackground(Void... params) {
            RestHiringStatus hiringstatusAPI = new RestHiringStatus();
            // Send hiring status to API
            if(getParentFragment() != null) {
                // This local variable shadows the field and is read fresh from the parent on the
                // worker thread.
                Application application = ((FragmentCandidate) getParentFragment()).getApplication();
                try {
                    hiringstatusAPI.sendHiringStatus(application.getHiringStatusLink(), hiringStatus,
                            getActivity());
                } catch (APIException apiException) {
                    // A failed request is logged, and onPostExecute undoes the local status change.
                    statusCode = apiException.getErrorCode();
                    Log.e("Recruiter", apiException.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only a caught APIException sets statusCode, so the earlier status is restored only
            // when that exception's error code is greater than Commons.HTTP_STATUS_SUCCESS. For
            // example, an error code of 500 restores the previous status, while an exception
            // carrying 0 keeps the new one.
            if (statusCode > Commons.HTTP_STATUS_SUCCESS) {
                application.setHiringStatus(previousStatus);
            }
        }
    }

    /*
    |--------------------------------------
    | UPDATE VOTE STATUS
    |--------------------------------------
    */
    private void startUpdateVoteStatusTask(String status) {
        if(getActivity() != null && ((ActivityParent) getActivity()).isInternetAvailability(false,
                500)) {
            // Submit vote to API
            new UpdateVoteStatusTask(status).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }
    }

    /**
     * Sends a recommendation vote. It changes no local state, so onPostExecute has nothing to
     * restore.
     */
    class UpdateVoteStatusTask extends AsyncTask<Void, Void, Void> {
        private String voteStatus;
        int statusCode;

        UpdateVoteStatusTask(String status) {
            voteStatus = status;
        }

        @Override
        protected void onPreExecute() {
            // Prepare UI elements
            super.onPreExecute();
            if(getActivity() != null) {
                // Any vote other than "recommended", such as "not recommended", fills the
                // thumbs-down icon.
                if (voteStatus.equals("recommended")) {
                    ((ImageView) getActivity().findViewById(R.id.iv_action_candidate_prompt_positive))
                            .setImageResource(R.drawable.ic_thumbs_up_filled);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.iv_action_candidate_prompt_negative))
                            .setImageResource(R.drawable.ic_thumbs_down_filled);
                }
                startDismissAnimation();
                sendTrackingEvent();
            }
        }

        /**
         * Submit statistics event
         */
        void sendTrackingEvent() {
            // Votes are tracked with the label "Normal", while hiring changes use "Prompt".
            TrackingManager.getInstance().trackEvent("Evaluate", voteStatus, "Normal");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // sendVote returns the status code instead of throwing, so this method has no catch.
            // It sends to the link and with the HTTP method held by mainVote.
            RestMainVote restMainVote = new RestMainVote(getActivity());
            // Send vote to API
            statusCode = restMainVote.sendVote(mainVote.getLink(),
                    voteStatus,
                    mainVote.getMethod(),
                    getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /*
    |--------------------------------------
    | ANIMATIONS & FRAGMENT EXIT
    |--------------------------------------
    */
    private void startDismissAnimation() {
        // Fades the content container to fully transparent over 300 ms. The listener then hands
        // over to showThankYouNote, so the note appears only after the fade ends.
        if(getActivity() != null) {
            getActivity().findViewById(R.id.ll_candidate_action_prompt_content_container)
                    .animate()
                    .alpha(0)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            showThankYouNote();
                        }


                    });
        }
    }

    /**
     * Makes the thank-you container visible and fades it to full opacity over 100 ms. After a
     * further 600 ms delay it closes the fragment, so a click reaches closeFragment about 1000 ms
     * later.
     */
    private void showThankYouNote() {
        if(getActivity() != null) {
            getActivity().findViewById(R.id.rl_candidate_action_prompt_thank_container)
                    .setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.rl_candidate_action_prompt_thank_container)
                    .animate()
                    .alpha(1)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Because the interval equals the total of 600 ms, the timer acts as a
                            // one-shot delay and onTick does no work.
                            new CountDownTimer(600, 600) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    closeFragment();
                                }
                            }.start();
                        }
                    });
        }
    }

    /**
     * Hands the application back to the parent, including any status set locally and not undone
     * by a failed request. After a plain dismiss it goes back unchanged.
     */
    private void closeFragment() {
        FragmentCandidate fragmentCandidate = (FragmentCandidate) getParentFragment();
        // If the fragment has no parent, nothing is handed back and the prompt is not closed.
        if(fragmentCandidate != null) {
            fragmentCandidate.setApplication(application);
            fragmentCandidate.returnApplication();
        }
    }
}
