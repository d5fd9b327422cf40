package com.dalmevik.recruiter.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.api.RestHiringStatus;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.TrackingManager;

/**
 * Hiring options panel that FragmentCandidate slides in over its screen. It shows the four hiring
 * statuses with the application's current one marked, and sends the one picked.
 */
public class HiringStatusFragment extends Fragment implements View.OnClickListener {

    /**
     * Told when the status request ends and when the panel's exit animation ends.
     */
    public interface EventEndListener {
        void onAnimationEnd();

        void onServiceResponse();
    }

    private EventEndListener eventEndListener;

    private FragmentCandidate fragmentCandidate;

    public void setEventEndListener(EventEndListener eventEndListener) {
        this.eventEndListener = eventEndListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hiring_status, container, false);
        fragmentCandidate = (FragmentCandidate) getParentFragment();
        String currentStatus = fragmentCandidate.getApplication().getHiringStatus();

        setOption(view, R.id.tv_hiring_status_pending, "pending", currentStatus);
        setOption(view, R.id.tv_hiring_status_approved, "approved", currentStatus);
        setOption(view, R.id.tv_hiring_status_dismissed, "dismissed", currentStatus);
        setOption(view, R.id.tv_hiring_status_hired, "hired", currentStatus);
        return view;
    }

    /**
     * The option's tag is the status sent to the API. The current status is shown bold, in the brand
     * colour.
     */
    private void setOption(View view, int optionId, String status, String currentStatus) {
        TextView option = view.findViewById(optionId);
        option.setTag(status);
        option.setOnClickListener(this);
        if (status.equalsIgnoreCase(currentStatus)) {
            option.setTypeface(null, Typeface.BOLD);
            option.setTextColor(getResources().getColor(R.color.branding_blue));
        }
    }

    @Override
    public void onClick(View v) {
        String hiringStatus = (String) v.getTag();
        TrackingManager.getInstance().trackEvent("Evaluate", hiringStatus, "Normal");
        new UpdateHiringStatusTask(hiringStatus).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Reports the end of the slide-out, after which the parent hides the panel's containers.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter || nextAnim == 0 || getActivity() == null) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (eventEndListener != null) {
                    eventEndListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * Posts the status to the application's hiring status link. The parent's application takes
     * the new status only when the request succeeds; the panel closes either way.
     */
    class UpdateHiringStatusTask extends AsyncTask<Void, Void, Void> {
        private String hiringStatus;
        private Application application;
        private Context context;
        private int statusCode;

        UpdateHiringStatusTask(String hiringStatus) {
            this.hiringStatus = hiringStatus;
            this.application = fragmentCandidate.getApplication();
            this.context = getActivity();
        }

        @Override
        protected Void doInBackground(Void... params) {
            RestHiringStatus restHiringStatus = new RestHiringStatus();
            try {
                restHiringStatus.sendHiringStatus(application.getHiringStatusLink(), hiringStatus, context);
            } catch (APIException e) {
                statusCode = e.getErrorCode();
                Log.e("Recruiter", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (statusCode <= Commons.HTTP_STATUS_SUCCESS) {
                application.setHiringStatus(hiringStatus);
                fragmentCandidate.setApplication(application);
            }
            // Skipped when the panel was already closed from outside while the request ran.
            if (isAdded() && !isStateSaved()) {
                fragmentCandidate.dismissHiringOptions();
            }
            if (eventEndListener != null) {
                eventEndListener.onServiceResponse();
            }
        }
    }
}
