package com.dalmevik.recruiter.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.dalmevik.recruiter.api.RestInterview;
import com.dalmevik.recruiter.beans.Interview;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.extras.APIException;

import java.util.ArrayList;

/**
 * A class used to handle the position/interviews for the current user.  This class also subscribes
 * to the {@link OrganizationManager.OrganizationSetupCompleteListener} to get triggers
 * when a user has a new {@link Organization}.
 * This class also implements a {@link LogoutManager.LogoutTasksCompleteListener} to get
 * notified when logout tasks are complete so that it can cancel any possible reads from the
 * API.
 */
public final class PositionManager implements OrganizationManager.OrganizationSetupCompleteListener, LogoutManager.LogoutTasksCompleteListener {
    /* the single instance of position manager */
    private static PositionManager positionManager;

    /* cached interviews */
    private ArrayList<Interview> interviews;
    /* cached context */
    private Context context;
    /* listeners notified when the position list has been populated */
    private ArrayList<PositionListPopulatedListener> positionListPopulatedListeners;

    /* a task used to handle fetching of positions/interviews from the server */
    private GetPositionsTask getPositionsTask;
    /* check variable used to record whether or not the position list is still being prepared */
    private boolean isFetching;

    /**
     * This constructor handles setup of the position manager.  In addition to obvious initializations,
     * this constructor also sets a listener to the {@link OrganizationManager} so that we can reset
     * the {@link #interviews} list when organizations change.  It also starts the task that retrieves
     * the the positions/interviews.
     *
     * @param context the context used by the application
     */
    private PositionManager(Context context) {
        this.context = context;
        OrganizationManager.getInstance(context).subscribeOrganizationSetupCompleteListener(this);
        LogoutManager.getInstance(context).setLogoutTasksCompleteListener(this);
        startGetPositionsTask();
    }

    /**
     * The method to get an instance of PositionManager
     *
     * @param context the context used by the application
     * @return an instance of PositionManager
     */
    public static PositionManager getInstance(Context context) {
        if (positionManager == null) {
            positionManager = new PositionManager(context);
        }
        return positionManager;
    }

    /**
     * This class records subscriptions for the {@link #positionListPopulatedListeners}
     *
     * @param positionListPopulatedListener the position list populated listener
     */
    public void subscribePositionListPopulatedListener(PositionListPopulatedListener positionListPopulatedListener) {
        if (positionListPopulatedListeners == null) {
            positionListPopulatedListeners = new ArrayList<>();
        }
        positionListPopulatedListeners.add(positionListPopulatedListener);
    }

    @Override
    public void onOrganizationSetupComplete(Organization organization) {
        interviews = null;
        startGetPositionsTask();
    }

    /**
     * This method starts the task to get the positions from the server
     */
    private void startGetPositionsTask() {
        // A fetch for an earlier organization is stopped, so only this one reports.
        if (getPositionsTask != null) {
            getPositionsTask.cancel(true);
        }
        isFetching = true;
        getPositionsTask = new GetPositionsTask();
        getPositionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
    }

    public ArrayList<Interview> getPositions() {
        return interviews;
    }

    public boolean isFetching() {
        return isFetching;
    }

    @Override
    public void onLogoutTasksComplete() {
        if (getPositionsTask != null && !getPositionsTask.isCancelled()) {
            getPositionsTask.cancel(true);
        }
        isFetching = false;
    }

    /**
     * This task is used to read all the {@link Interview}s from the server
     */
    private class GetPositionsTask extends AsyncTask<Void, Void, Void> {
        /* the positions this task reads, kept here until it finishes */
        private ArrayList<Interview> fetchedInterviews;
        private APIException apiException;

        @Override
        protected Void doInBackground(Void... voids) {
            Organization currentOrganization = OrganizationManager.getInstance(context).getCurrentOrganization();
            ArrayList<Interview> tempInterviews;
            RestInterview restInterview = new RestInterview(context);

            if (currentOrganization != null) {
                try {
                    fetchedInterviews = restInterview.getInterviews(currentOrganization.getInterviewsLink(), currentOrganization);
                    while(currentOrganization.getNextPosition() != null) {
                        tempInterviews = restInterview.getInterviews(currentOrganization.getNextPosition(), currentOrganization);
                        if (tempInterviews != null && tempInterviews.size() > 0) {
                            fetchedInterviews.addAll(tempInterviews);
                        }
                    }
                } catch (APIException e) {
                    apiException = e;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            isFetching = false;
            interviews = fetchedInterviews;
            if (apiException != null) {
                /* the position list could not be read, so report it as an organization error */
                OrganizationManager.getInstance(context).notifyOrganizationErrorListeners(apiException);
            } else if(interviews != null && positionListPopulatedListeners != null) {
                /* the position list was just populated, so notify the subscribed listeners */
                for (PositionListPopulatedListener listener: positionListPopulatedListeners) {
                    listener.onPositionListPopulated(interviews);
                }
            }
        }
    }

    /**
     * This is a listener used by the {@link PositionManager} to notify listeners when the
     * position list has been prepared so they know the list is ready to be accessed.
     */
    public interface PositionListPopulatedListener {
        /**
         * This method is called when the position list has been populated.
         * @param interviews the list of fetched {@link Interview}s
         */
        void onPositionListPopulated(ArrayList<Interview> interviews);
    }
}
