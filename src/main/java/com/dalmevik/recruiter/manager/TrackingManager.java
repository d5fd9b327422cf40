package com.dalmevik.recruiter.manager;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalmevik.recruiter.beans.User;

/**
 * A class used for the management of tracking in the recruiter application
 */
public class TrackingManager {

    /* Categories used for analytics tracking */
    public static final String CATEGORY_RESPONSE = "Response";
    public static final String CATEGORY_LOGIN = "Login";
    public static final String CATEGORY_LAUNCH = "Launch";
    public static final String CATEGORY_FEED = "Feed";
    public static final String CATEGORY_COMMENT = "Comment";
    public static final String CATEGORY_EVALUATE = "Evaluate";
    public static final String CATEGORY_INVITE = "Invite";
    public static final String CATEGORY_PUSH_NOTIFICATION = "Notification";

    /* Actions used for analytics tracking */
    public static final String ACTION_WATCHED = "Watched";
    public static final String ACTION_RUNNING = "Running";
    public static final String ACTION_SEND = "Send";
    public static final String ACTION_FILTER = "Filter Usage";
    public static final String ACTION_POST = "Post";
    public static final String ACTION_ENTER = "Enter";
    public static final String ACTION_QUESTION_LEVEL = "question-level";
    public static final String ACTION_PN_GENERATED = "generated";
    public static final String ACTION_PN_RECEIVED = "received";
    public static final String ACTION_PROMPT_DISMISS = "Prompt-dismiss";

    /* Labels used for categories */
    public static final String ACTION_LABEL_SUCCESS = "Success";
    public static final String ACTION_LABEL_FAILURE = "Failure";
    public static final String ACTION_LABEL_PN_COMPLETED_INTERVIEW = "pn-completed-interview";
    public static final String ACTION_LABEL_EVALUATE_NORMAL = "Normal";
    public static final String ACTION_LABEL_EVALUATE_PROMPT = "Prompt";
    public static final String ACTION_LABEL_COMMENT_NEW = "New Comment";

    private final String FIREBASE_CATEGORY = "category";
    private final String FIREBASE_ACTION = "action";
    private final String FIREBASE_LABEL = "label";
    private final String FIREBASE_INTERACTION = "interaction";

    /* Single instance for tracking manager */
    private static TrackingManager trackingManager;
    private FirebaseAnalytics firebaseAnalytics;


    /* cached context used by the tracking manager */
    private Context context;

    /* boolean flags that check if a setting was at one point set */
    private boolean candidateReviewHitSent;
    private boolean questionLevelHitTracked;


    /**
     * The tracking manager has its own initialization requirements, so the singleton
     * instance of this class is created explicitly through this method
     *
     * @param context a reference to the application's context
     */
    public static void init(Context context) {
        trackingManager = new TrackingManager(context);
    }

    /**
     * The method to retrieve an instance of {@link TrackingManager}
     *
     * @return an instance of {@link TrackingManager}
     */
    public static TrackingManager getInstance() {
        return trackingManager;
    }

    /**
     * Tracking manager sets up Firebase Analytics itself when it is created
     *
     * @param context a reference to the application's context
     */
    private TrackingManager(Context context) {
        this.context = context;
        /* Get the Firebase default tracker */
        firebaseAnalytics = getTracker();
    }

    /**
     * Method to get an instance of the Firebase Analytics tracker.  If no tracker has been
     * set yet, it is taken from the singleton instance of {@link FirebaseAnalytics}.
     * @return an instance of {@link FirebaseAnalytics}
     */
    private synchronized FirebaseAnalytics getTracker() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }

    /**
     * Method to set the user id for the current logged in user.
     */
    private void setTrackingUserId() {
        String userId = getTrackingUserId();
        if (userId != null) {
            firebaseAnalytics.setUserId(userId);
        }
    }

    /**
     * The method to track an activity with Firebase analytics
     *
     * @param activityName The name of the activity that will be used to track activity
     */
    public void trackScreen(String activityName) {
        setTrackingUserId();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, activityName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    /**
     * The method to track an event that was not caused by a user interaction
     * @param category The type of the category
     * @param action The type of the action
     * @param label The label of the event
     */
    public void trackEventNonInteraction(String category, String action, String label) {
        setTrackingUserId();
        Bundle params = new Bundle();
        params.putString(FIREBASE_CATEGORY, category);
        params.putString(FIREBASE_ACTION, action);
        params.putString(FIREBASE_LABEL, label);
        params.putBoolean(FIREBASE_INTERACTION, false);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * The method to track an event
     * @param category The type of the category
     * @param action The type of the action
     * @param label The label of the event
     */
    public void trackEvent(String category, String action, String label) {
        setTrackingUserId();
        Bundle params = new Bundle();
        params.putString(FIREBASE_CATEGORY, category);
        params.putString(FIREBASE_ACTION, action);
        params.putString(FIREBASE_LABEL, label);
        params.putBoolean(FIREBASE_INTERACTION, true);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * The method returns the ID that will be used for tracking.
     * @return the user ID that is to be used for tracking
     */
    private String getTrackingUserId() {
        String id = null;
        User user = PreferenceManager.getUserPreference(context);
        if (user != null) {
            id = user.getId();
        }
        return id;
    }

    /**
     * This method is used to set {@link #candidateReviewHitSent} to true
     */
    public void setCandidateReviewHitSent() {
        this.candidateReviewHitSent = true;
    }

    /**
     * This method is used to set {@link #candidateReviewHitSent} to false
     */
    public void resetCandidateReviewHitSent() {
        this.candidateReviewHitSent = false;
    }

    /**
     * The return {@link #candidateReviewHitSent}
     * @return a boolean indicating if a hit for entering the candidate review has been sent
     */
    public boolean isCandidateReviewHitSent() {
        return this.candidateReviewHitSent;
    }

    /**
     * A method to set the {@link #questionLevelHitTracked}
     * @param trackHit teh boolean indicating whether or not a question level hit should be tracked
     */
    public void setQuestionLevelHitTracked(boolean trackHit) {
        this.questionLevelHitTracked = trackHit;
    }

    /**
     * A method to get the {@link #questionLevelHitTracked}
     * @return the boolean value of whether or not the question level hit should be tracked
     */
    public boolean isQuestionLevelHitTracked() {
        return this.questionLevelHitTracked;
    }
}
