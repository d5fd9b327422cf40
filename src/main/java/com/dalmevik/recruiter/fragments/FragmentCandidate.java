/*
 * Shows one candidate's application for review: a pager of questions, each answered by a video or
 * by text, with play, stop, mute and repeat controls, a per-answer star rating, hiring status,
 * sharing and an action bar. The host calls setData before the view is built. onActivityCreated
 * binds the views and, on a phone with a connection, starts ApplicationInfo, which fetches the
 * application, answers and questions off the UI thread, fills the pager and then runs
 * GetActionsTask to build the action bar. When the pager settles, callQuestionById runs fillData,
 * which sets the video URI; onPrepared then starts playback and the progress thread in run().
 * currentQuestion, position, player and the playback flags are shared by the UI thread, that
 * thread and the background tasks, and returnApplication hands the application back to the host
 * activity.
 */
package com.dalmevik.recruiter.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityParent;
import com.dalmevik.recruiter.activity.ActivityShare;
import com.dalmevik.recruiter.activity.ActivitySupport;
import com.dalmevik.recruiter.adapter.FragmentCandidatePagerAdapter;
import com.dalmevik.recruiter.api.RestAnswer;
import com.dalmevik.recruiter.api.RestApplication;
import com.dalmevik.recruiter.api.RestMainVote;
import com.dalmevik.recruiter.api.RestQuestion;
import com.dalmevik.recruiter.asynctask.UpdateRatingTask;
import com.dalmevik.recruiter.beans.Action;
import com.dalmevik.recruiter.beans.Answer;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Evaluation;
import com.dalmevik.recruiter.beans.MainVote;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.database.DatabaseHandler;
import com.dalmevik.recruiter.database.OrganizationControl;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.extras.ConnectionDetector;
import com.dalmevik.recruiter.manager.TrackingManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment registers itself as the listener for clicks, page changes, rating changes and
 * VideoView events, and as the Runnable behind the progress thread. It also takes the
 * end-of-animation and service-response callbacks from HiringStatusFragment.
 */
public class FragmentCandidate extends Fragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        Runnable, ViewPager.OnPageChangeListener, View.OnClickListener, RatingBar.OnRatingBarChangeListener,
        HiringStatusFragment.EventEndListener {
    /**
     * Request codes. onActivityResult repeats the matching step when a result comes back
     * RESULT_CANCELED: CALL_QUESTION runs fillData again, WIFI_ON restarts ApplicationInfo and
     * OPEN_DIALOG restarts GetActionsTask.
     */
    private static final int CALL_QUESTION = 1001;

    private static final int OPEN_DIALOG = 1002;

    public static final int OPEN_COMMENTS = 1003;

    private static final int OPEN_SHARE = 1004;

    /**
     * onPrepared looks this tag up in the activity's fragment manager, and a newly prepared video
     * does not auto-start while a fragment with this tag exists.
     */
    private static final String TAG_OPTIONS_DIALOG = "ActionDialog";

    /**
     * The back button checks for a child fragment with this tag. While the prompt is showing, back
     * returns the application at once.
     */
    private static final String TAG_ACTION_PROMPT = "ActionPrompt";

    private static final int WIFI_ON = 500;

    private Application application;

    /**
     * Stays null until GetActionsTask.onPreExecute creates it. Keys are the Commons action
     * constants. onResume adds the action bar only when the map is non-null, and hasActions needs
     * at least two entries.
     */
    private HashMap<Integer, Action> actions;

    private ProgressBar progressBar;

    /**
     * Starts as a plain MediaPlayer made in onActivityCreated and is replaced by the VideoView's
     * player in onPrepared. The progress thread and setMuteControl both read it.
     */
    private MediaPlayer player;

    private VideoView answerVideo;

    private ImageButton play;

    private ImageButton stop;

    private TextView title;

    private ImageButton volume;

    private boolean isMute;

    /**
     * Playback offset in milliseconds, saved by pauseVideo and used by onPrepared to seek. Zero
     * means start from the beginning, and the play button uses a value above zero to tell resuming
     * apart from reopening.
     */
    private int position;

    private RelativeLayout barLayout;

    private RelativeLayout videoViewLayout;

    private ImageButton repeat;

    /**
     * Flipped by the repeat button. When true, a finished answer moves on to the next question.
     */
    private boolean isContinuePlay;

    /**
     * Set by onPrepared and cleared when the question changes. setMuteControl changes the player's
     * volume only while this is true.
     */
    private boolean isLoaded;

    /**
     * Set by onPause so that a later onPrepared does not auto-start. The play button clears it and
     * restarts the progress counter.
     */
    private boolean isFinished;

    /**
     * Set when play continues from a saved position, so that onPrepared does not start the video a
     * second time. fillData clears it for each new question.
     */
    private boolean isResuming;

    private ProgressBar progressBarDuration;

    /**
     * Runs run() to follow playback. killThread interrupts it before a new one starts.
     */
    private Thread thread;

    private RelativeLayout shareButton;

    private LinearLayout notSelected;

    private RelativeLayout backButton;

    private int incomingList;

    /**
     * Index into the application's questions and answers, and also the pager page. It must be set
     * through setData before fillData, which unboxes it.
     */
    private Integer currentQuestion;

    private LinearLayout content;

    private TextView candidateName;

    private RelativeLayout hiringStatusButton;

    private ProgressBar loadingApplication;

    private User user;

    private Organization organization;

    private RatingBar evaluationRating;

    private LinearLayout evaluationContainer;

    private View closeHiringOptionsView;

    /**
     * Together with evaluationApplication, this keeps the first fetched copy of the application
     * even when ApplicationInfo runs again. updateRatingBar reads ratings from that copy, and
     * UpdateRatingTask receives its answers.
     */
    private boolean isApplicationFetchedOnce;

    private Application evaluationApplication;

    private ViewPager pager;

    private RelativeLayout textLayout;

    private FrameLayout videoLayout;

    private TextView textAnswer;

    private HiringStatusFragment hiringStatusFragment;

    private TextView hiringStatusTextView;

    private ImageView hiringStatusImage;

    private FrameLayout hiringOptionsLayout;

    private boolean isGettingInfo;

    private ApplicationInfo applicationInfo;

    private GetActionsTask getActionsTask;

    /**
     * True once ApplicationInfo has shown data it already had before the fetch finished.
     * onPostExecute then skips filling the views a second time.
     */
    private boolean isFilled;

    /**
     * Copied from the application in setData. showRatingDialog prompts only when this is false.
     */
    private boolean isSeen;

    /**
     * Written by GetActionsTask on its background thread. It is passed to the action bar and to
     * the action prompt.
     */
    private MainVote mainVote;

    private boolean isTabletScreen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the sent flag so that returnApplication sends the watched stats for this fragment
        // if onCompletion has not already done so.
        TrackingManager.getInstance().resetCandidateReviewHitSent();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_candidate, container, false);
    }

    /**
     * Must be called before onActivityCreated, which reads these fields. application must not be
     * null here because isSeen is read from it straight away.
     */
    public void setData(Application application, User user, Organization organization, Integer currentQuestion,
            int incomingList) {
        this.application = application;
        this.user = user;
        this.organization = organization;
        this.currentQuestion = currentQuestion;
        this.incomingList = incomingList;
        isSeen = application.isSeen();
    }

    /**
     * Needs an attached activity; without one the stored value is false.
     */
    public void setIsTabletScreen() {
        isTabletScreen = isTablet();
    }

    private boolean isTablet() {
        if (getActivity() != null) {
            return getActivity().getResources().getBoolean(R.bool.is_tablet);
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is null when onCreateView returned no view, and in that case nothing is bound
        // or loaded.
        if (getView() != null) {
            backButton = getView().findViewById(R.id.rl_candidate_back);
            hiringStatusButton = getView().findViewById(R.id.rl_action_hiring_status_container);
            shareButton = getView().findViewById(R.id.rl_action_share_container);
            play = getView().findViewById(R.id.activity_candidate_btnPlay);
            stop = getView().findViewById(R.id.activity_candidate_stop);
            volume = getView().findViewById(R.id.activity_candidate_volume);
            repeat = getView().findViewById(R.id.activity_candidate_repeat);
            title = getView().findViewById(R.id.activity_candidate_title);
            candidateName = getView().findViewById(R.id.activity_candidate_candidate);
            answerVideo = getView().findViewById(R.id.activity_candidate_videoView);
            progressBar = getView().findViewById(R.id.activity_candidate_progressBar);
            videoLayout = getView().findViewById(R.id.activity_candidate_videoLayout);
            progressBarDuration = getView().findViewById(R.id.activity_candidate_progressBarDuration);
            content = getView().findViewById(R.id.activity_candidate_content);
            notSelected = getView().findViewById(R.id.activity_candidate_notSelected);
            loadingApplication = getView().findViewById(R.id.activity_candidate_loadingProgress);
            barLayout = getView().findViewById(R.id.activity_candidate_barLayout);
            videoViewLayout = getView().findViewById(R.id.activity_candidate_videoViewLayout);
            evaluationRating = getView().findViewById(R.id.rating_bar_candidate_response);
            evaluationContainer = getView().findViewById(R.id.activity_candidate_rate_container);
            pager = getView().findViewById(R.id.activity_candidate_pager);
            hiringStatusTextView = getView().findViewById(R.id.fragment_candidate_hiring_status_text);
            hiringStatusImage = getView().findViewById(R.id.fragment_candidate_hiring_status);
            hiringOptionsLayout = getView().findViewById(R.id.fragment_candidate_hiring_status_container);
            closeHiringOptionsView = getView().findViewById(R.id.fragment_candidate_outside_hiring_status_container);
            textLayout = getView().findViewById(R.id.activity_candidate_written);
            textAnswer = getView().findViewById(R.id.activity_candidate_answer_text);

            pager.addOnPageChangeListener(this);

            backButton.setOnClickListener(this);
            hiringStatusButton.setOnClickListener(this);
            closeHiringOptionsView.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            play.setOnClickListener(this);
            stop.setOnClickListener(this);
            volume.setOnClickListener(this);
            repeat.setOnClickListener(this);
            evaluationRating.setOnRatingBarChangeListener(this);

            isMute = false;
            isContinuePlay = false;

            answerVideo.requestFocus();
            answerVideo.setKeepScreenOn(true);
            answerVideo.setOnPreparedListener(this);
            answerVideo.setOnErrorListener(this);
            answerVideo.setOnCompletionListener(this);
            // A placeholder player so that setMuteControl and run() have a non-null player before
            // the first prepare. onPrepared releases it.
            player = new MediaPlayer();

            // On a phone, loading starts only when ConnectionDetector reports a connection. A null
            // application finishes the host activity instead.
            if (!isTablet()) {
                if (isInternetAvailability(false, WIFI_ON)) {
                    notSelected.setVisibility(View.GONE);
                    loadingApplication.setVisibility(View.VISIBLE);
                    if (application != null) {
                        candidateName.setText(application.getCandidate().getName());
                        title.setText(application.getCandidate().getInterviewTitle());
                        setHiringStatus();
                        applicationInfo = new ApplicationInfo(application);
                        // The thread-pool executor lets this task run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        applicationInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    } else {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            } else {
                backButton.setVisibility(View.INVISIBLE);
            }

            // Both buttons stay hidden until GetActionsTask finds a reviewers link.
            shareButton.setVisibility(View.INVISIBLE);
            hiringStatusButton.setVisibility(View.INVISIBLE);

            TrackingManager.getInstance().trackScreen(FragmentCandidate.class.getSimpleName());
        }
    }

    /**
     * Maps the three known status strings to an icon and a label. null or any other value leaves
     * the previous icon and text in place. It runs on load, when the hiring options close, and on
     * onServiceResponse.
     */
    private void setHiringStatus() {
        String hiringStatus = application.getHiringStatus();
        if (hiringStatus != null) {
            switch (hiringStatus) {
                case "hired":
                    hiringStatusImage.setImageResource(R.drawable.ic_hired);
                    hiringStatusTextView.setText(getResources().getString(R.string.feed_application_status_hired));
                    break;
                case "dismissed":
                    hiringStatusImage.setImageResource(R.drawable.ic_dismissed);
                    hiringStatusTextView.setText(
                            getResources().getString(R.string.feed_application_status_dismissed));
                    break;
                case "approved":
                    hiringStatusImage.setImageResource(R.drawable.ic_approved);
                    hiringStatusTextView.setText(
                            getResources().getString(R.string.feed_application_status_approved));
                    break;
            }
        }
    }

    /**
     * Called from AsyncTask callbacks that can arrive after the fragment has been detached.
     * isAdded guards the child fragment manager, which is unusable once the fragment is detached.
     */
    private void fillPageAdapter() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentCandidatePagerAdapter adapter = new FragmentCandidatePagerAdapter(fm, application.getQuestions(), this);
        pager.setAdapter(adapter);
    }

    private void stopPlayback() {
        try {
            answerVideo.stopPlayback();
        } catch (Exception e) {
            Log.e("Recruiter", e.getMessage());
        }
    }

    @Override
    public void onAnimationEnd() {
        hiringOptionsLayout.setVisibility(View.GONE);
        closeHiringOptionsView.setVisibility(View.GONE);
    }

    @Override
    public void onServiceResponse() {
        setHiringStatus();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Loads a page only once scrolling settles, so swipes and the setCurrentItem calls from
        // callNextQuestion and callPrevQuestion all go through callQuestionById with the page the
        // pager rests on.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            callQuestionById(pager.getCurrentItem());
        }
    }

    /**
     * Shows the answer for currentQuestion. A written question shows its text and stops any video.
     * A video question sets the stream URI, which leads to onPrepared. It assumes questions and
     * answers are loaded and the index is in range, and video questions index the answers without
     * a size check. Example: at index 2, a written question with only 2 answers keeps the previous
     * text, because setAnswerText is skipped.
     */
    private void fillData() {
        isFinished = false;
        if (application.getQuestionLevelEvalLink() != null) {
            updateRatingBar();
        }
        isResuming = false;
        if (isMute) {
            volume.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_volume_muted));
        } else {
            volume.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_volume_on));
        }
        progressBarDuration.setProgress(0);
        if (application.getQuestions().get(currentQuestion).isWritten()) {
            textLayout.setVisibility(View.VISIBLE);
            if (application.getAnswers().size() > currentQuestion) {
                setAnswerText(application.getAnswers().get(currentQuestion).getText());
            }
            videoLayout.setVisibility(View.GONE);
            stopPlayback();
        } else {
            textLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            Uri url = Uri.parse(application.getAnswers().get(currentQuestion).getStream());
            if (url != null) {
                answerVideo.setVideoURI(url);
            }
        }
        position = 0;
    }

    private void setAnswerText(String text) {
        if (text != null) {
            // Turns CRLF and LF into <br> so line breaks survive the HTML parse. From API 24 on,
            // fromHtml takes a mode flag; older releases use the one-argument form.
            String htmlText = text.replaceAll("\r\n|\n", "<br>");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textAnswer.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
            } else {
                textAnswer.setText(Html.fromHtml(htmlText));
            }
            // LinkMovementMethod, set last, is the one that stays: it makes links tappable and
            // still scrolls the text. scrollTo puts a new answer back at its top.
            textAnswer.setMovementMethod(new ScrollingMovementMethod());
            textAnswer.setMovementMethod(LinkMovementMethod.getInstance());
            textAnswer.scrollTo(0, 0);
        }
    }

    /**
     * Adds the action bar back if it is missing, for example when GetActionsTask finished while
     * the activity was paused and skipped showing it.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fm = getChildFragmentManager();
        Fragment existingFragment = fm.findFragmentByTag(CandidateActionFragment.class.getName());
        if ((existingFragment == null) && (actions != null)) {
            showActionFragment();
        }
    }

    private void showActionFragment() {
        FragmentManager fm = getChildFragmentManager();
        CandidateActionFragment candidateActionFragment = new CandidateActionFragment();
        candidateActionFragment.setActions(actions, mainVote);
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces a bar that onResume added while GetActionsTask was still filling the map.
        ft.replace(R.id.fl_candidate_lower_action_bar_container, candidateActionFragment,
                CandidateActionFragment.class.getName());
        ft.commit();
    }

    @Override
    public void onPrepared(MediaPlayer mPlayer) {
        isLoaded = true;
        // Releases the player made in onActivityCreated; the VideoView has already released its
        // own earlier ones.
        if (player != mPlayer) {
            player.release();
        }
        player = mPlayer;

        // Hides the loading spinner and the overlay. The duration is saved as the stream length
        // for the watched stats, with -1 stored as 0.
        progressBar.setVisibility(View.GONE);
        if (getActivity() != null) {
            getActivity().findViewById(R.id.fragment_candidate_video_overlay).setVisibility(View.INVISIBLE);
            application.getAnswers().get(currentQuestion)
                    .setStreamLength(mPlayer.getDuration() != -1 ? mPlayer.getDuration() : 0);

            // While the options dialog is open, the video is only prepared and the play icon is
            // shown, with no playback.
            if (getActivity().getSupportFragmentManager().findFragmentByTag(TAG_OPTIONS_DIALOG) == null) {
                // Seeks to the saved offset when the stream supports seeking, so a reopened video
                // continues where it was paused.
                if (answerVideo.canSeekForward()) {
                    answerVideo.seekTo(position);
                }

                // Auto-starts only when neither resuming nor paused by onPause. If start throws,
                // the question is skipped.
                if ((!isResuming) && (!isFinished)) {
                    try {
                        answerVideo.start();
                    } catch (Exception e) {
                        callNextQuestion();
                    }
                    play.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause_over_video));
                }
                // Each prepare restarts the counter because player may now be a different
                // instance. The current mute state is applied to it.
                beginProgressBarCounter();
                if (isMute) {
                    mPlayer.setVolume(0, 0);
                } else {
                    mPlayer.setVolume(1, 1);
                }
            } else {
                play.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_over_video));
            }
        }
    }

    /**
     * Interrupts the previous counter before starting a new one, so the old thread stops at its
     * next interrupt check.
     */
    private void beginProgressBarCounter() {
        progressBarDuration.setVisibility(View.VISIBLE);
        killThread();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * isFinished stops a video that finishes preparing later from auto-starting. pauseVideo stores
     * the offset for resuming.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            isFinished = true;
            if (answerVideo != null) {
                pauseVideo();
            }
        } catch (Exception e) {
            Log.e("Recruiter", e.getMessage());
        }
    }

    /**
     * Resets the offset and the bar and stops the counter, so the next play starts from zero.
     */
    private void setProgressBarOnInit() {
        position = 0;
        killThread();
        progressBarDuration.setProgress(0);
    }

    /**
     * The whole duration counts as watched. With continuous play the bar is shown full and the
     * next question loads, unless the answer is prompted for its rating first: the rating then
     * loads it. Otherwise, or on the last question, the bar resets. The last question also sends
     * the watched stats.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        application.getAnswers().get(currentQuestion).setStreamLengthWatched(mp.getDuration());
        int nextQuestion = currentQuestion + 1;
        if (nextQuestion < application.getAnswers().size()) {
            if (isContinuePlay) {
                progressBarDuration.setProgress(progressBarDuration.getMax());
            } else {
                setProgressBarOnInit();
            }
        } else {
            setProgressBarOnInit();
            trackResponseReviewStats();
        }
        // showRatingDialog is evaluated first, so the prompt appears whether or not continuous
        // play is on. The next question loads here only when no prompt was shown.
        if (!showRatingDialog() && isContinuePlay) {
            callNextQuestion();
        }

        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_over_video));
    }

    /**
     * Prompts for a rating only when question-level evaluation exists, the application was unseen
     * when opened, and this answer is still unrated (0). It cannot be cancelled, so the reviewer
     * must pick a rating. Returns whether it prompted.
     */
    private boolean showRatingDialog() {
        if (application.getQuestionLevelEvalLink() == null) {
            return false;
        }

        // Example: unseen application, answer rating 0, so the prompt is shown and true is
        // returned. With a rating of 3, or an application already seen, it returns false.
        if ((!isSeen) && (application.getAnswers().get(currentQuestion).getRating() == 0)) {
            RatingAlertDialog ratingAlertDialog = new RatingAlertDialog();
            ratingAlertDialog.setCancelable(false);
            ratingAlertDialog.show(getChildFragmentManager(), RatingAlertDialog.class.getName());
            return true;
        }
        return false;
    }

    /**
     * Acts only while the video is playing. It saves the offset before pausing so that the play
     * button and onPrepared can continue from it.
     */
    private void pauseVideo() {
        try {
            if (answerVideo.isPlaying()) {
                position = answerVideo.getCurrentPosition();
                play.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_over_video));
                answerVideo.pause();
            }
        } catch (Exception e) {
            Log.e("Recruiter", e.getMessage());
        }
    }

    /**
     * interrupt only sets a flag; run() checks it between samples, and Thread.sleep throws
     * InterruptedException when the flag is set.
     */
    private void killThread() {
        if ((thread != null) && (thread.isAlive())) {
            thread.interrupt();
        }
    }

    /**
     * Bounded by the answer count. Example: with 3 answers at index 2, nothing happens. Moving the
     * pager leads to loading through onPageScrollStateChanged.
     */
    private void callNextQuestion() {
        if (currentQuestion + 1 < application.getAnswers().size()) {
            isLoaded = false;
            currentQuestion++;
            pager.setCurrentItem(currentQuestion);
        }
    }

    private void callPrevQuestion() {
        if (currentQuestion > 0) {
            isLoaded = false;
            currentQuestion--;
            pager.setCurrentItem(currentQuestion);
        }
    }

    /**
     * Stops the current video and shows the spinner, which onPrepared hides. The answer loads only
     * when connected; otherwise the CALL_QUESTION retry in onActivityResult runs fillData.
     */
    private void callQuestionById(int id) {
        currentQuestion = id;
        stopPlayback();
        answerVideo.setVisibility(View.INVISIBLE);
        answerVideo.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if (isInternetAvailability(false, CALL_QUESTION)) {
            fillData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An API_EXCEPTION result takes the same path as tapping back. Other codes are acted on
        // only when the result is RESULT_CANCELED.
        if (requestCode == Commons.API_EXCEPTION) {
            backButton.performClick();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case WIFI_ON:
                    if (applicationInfo != null) {
                        applicationInfo.cancel(true);
                    }
                    applicationInfo = new ApplicationInfo(application);
                    applicationInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    break;
                case OPEN_DIALOG:
                    if (getActionsTask != null) {
                        getActionsTask.cancel(true);
                    }
                    getActionsTask = new GetActionsTask();
                    getActionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, application);
                    break;
                case CALL_QUESTION:
                    fillData();
                    break;
            }
        }
    }

    /**
     * Clears the selection, stops the video, sends the watched stats if they have not been sent
     * yet, and hands the application back under "APPLICATION" with RESULT_OK before finishing the
     * activity.
     */
    public void returnApplication() {
        if (application != null) {
            application.setSelected(false);
        }
        if (answerVideo != null) {
            stopPlayback();
        }
        if (!TrackingManager.getInstance().isCandidateReviewHitSent()) {
            trackResponseReviewStats();
        }

        Bundle conData = new Bundle();
        conData.putParcelable("APPLICATION", application);
        Intent intent = new Intent();
        intent.putExtras(conData);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Example: two answers, one watched 5000 of 10000 ms and one 0 of 8000, give "[5000/10000]
     * [0/8000]"; trim drops the trailing space. Marking the hit as sent stops returnApplication
     * from sending it again.
     */
    private void trackResponseReviewStats() {
        String responseReviewPercentage = "";
        for (Answer answer : application.getAnswers()) {
            responseReviewPercentage = responseReviewPercentage + "[";
            responseReviewPercentage = responseReviewPercentage + Long.toString(answer.getStreamLengthWatched());
            responseReviewPercentage = responseReviewPercentage + "/";
            responseReviewPercentage = responseReviewPercentage + Long.toString(answer.getStreamLength());
            responseReviewPercentage = responseReviewPercentage + "] ";
        }
        responseReviewPercentage = responseReviewPercentage.trim();
        String action = "Watched";
        TrackingManager.getInstance().trackEventNonInteraction("Response", action, responseReviewPercentage);
        TrackingManager.getInstance().setCandidateReviewHitSent();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The next and previous ids belong to views that this fragment does
        // not bind itself.
        switch (v.getId()) {
            case R.id.activity_candidate_btnPlay:
                if (answerVideo.isPlaying()) {
                    pauseVideo();
                } else {
                    play.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause_over_video));
                    // After onPause the counter thread may have stopped, so play starts it again.
                    if (isFinished) {
                        isFinished = false;
                        beginProgressBarCounter();
                    }
                    // A positive offset means the prepared player was paused partway, so start
                    // continues it. Otherwise resume reopens the video with the spinner shown and
                    // goes through onPrepared again.
                    if (position > 0) {
                        isResuming = true;
                        answerVideo.start();
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        isResuming = false;
                        answerVideo.resume();
                        setMuteControl();
                    }
                }
                break;
            case R.id.activity_candidate_repeat:
                if (isContinuePlay) {
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_repeat_not));
                } else {
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_repeat));
                }
                isContinuePlay = !isContinuePlay;
                break;
            case R.id.iv_candidate_question_next:
                callNextQuestion();
                break;
            case R.id.iv_candidate_question_prev:
                callPrevQuestion();
                break;
            case R.id.activity_candidate_stop:
                play.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_over_video));
                // An offset of 0 means only the loading spinner was showing, so it is hidden.
                // Otherwise the bar and the offset are reset before playback stops.
                if (position == 0) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBarDuration.setProgress(0);
                    position = 0;
                }
                try {
                    answerVideo.stopPlayback();
                } catch (Exception e) {
                    Log.e("Recruiter", e.getMessage());
                }
                break;
            case R.id.activity_candidate_volume:
                if (isMute) {
                    volume.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_volume_on));
                } else {
                    volume.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_volume_muted));
                }
                // setMuteControl reads isMute before the flip, which is why it applies the new
                // state: going from unmuted to muted sets volume 0.
                setMuteControl();
                isMute = !isMute;
                break;
            case R.id.rl_candidate_back:
                // An application with actions that was not evaluated gets the action prompt first,
                // which returns it once answered or dismissed. Back while it shows returns at once.
                if (hasActions() && !application.hasBeenEvaluated()
                        && getChildFragmentManager().findFragmentByTag(TAG_ACTION_PROMPT) == null) {
                    showActionPrompt();
                } else {
                    returnApplication();
                }
                break;
            case R.id.rl_action_hiring_status_container:
                if (hiringOptionsLayout.getVisibility() == View.GONE) {
                    showHiringOptions();
                } else {
                    dismissHiringOptions();
                }
                break;
            case R.id.rl_action_share_container:
                shareApplication();
                break;
            case R.id.fragment_candidate_outside_hiring_status_container:
                dismissHiringOptions();
                break;
        }
    }

    /**
     * Added to the back stack so that system back also removes the options. The fragment instance
     * is kept for dismissHiringOptions.
     */
    private void showHiringOptions() {
        hiringOptionsLayout.setVisibility(View.VISIBLE);
        closeHiringOptionsView.setVisibility(View.VISIBLE);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ftHiringOptions = fm.beginTransaction();
        hiringStatusFragment = new HiringStatusFragment();

        ftHiringOptions.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        ftHiringOptions.addToBackStack(null);
        ftHiringOptions.replace(hiringOptionsLayout.getId(), hiringStatusFragment);
        ftHiringOptions.commit();
    }

    /**
     * Pauses playback before adding the prompt under TAG_ACTION_PROMPT, which the back button
     * checks for. It needs the fragment's view to exist.
     */
    private void showActionPrompt() {
        pauseVideo();
        View promptContainer = getView().findViewById(R.id.fl_candidate_action_prompt_container);
        promptContainer.setVisibility(View.VISIBLE);
        CandidateActionPromptFragment candidateActionPromptFragment = new CandidateActionPromptFragment();
        candidateActionPromptFragment.setMainVote(mainVote);
        FragmentTransaction ftPrompt = getChildFragmentManager().beginTransaction();
        ftPrompt.add(promptContainer.getId(), candidateActionPromptFragment, TAG_ACTION_PROMPT);
        ftPrompt.commit();
    }

    /**
     * Must follow showHiringOptions, which creates the fragment removed here. Setting the listener
     * lets onAnimationEnd hide the container once the slide-down ends.
     */
    public void dismissHiringOptions() {
        setHiringStatus();

        hiringStatusFragment.setEventEndListener(this);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ftHiringOptions = fm.beginTransaction();

        ftHiringOptions.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down);
        ftHiringOptions.remove(hiringStatusFragment);
        ftHiringOptions.commit();
    }

    /**
     * Example: only a comments link gives 1 entry and false. Comments plus the two vote actions
     * give 3 entries and true.
     */
    public boolean hasActions() {
        if (actions == null) {
            return false;
        }
        return (actions.size() >= 2);
    }

    /**
     * The mapping is the reverse of isMute because the volume button calls this before flipping
     * the flag. An IllegalStateException from a released player is sent to Crashlytics instead of
     * being thrown.
     */
    private void setMuteControl() {
        if (isLoaded) {
            try {
                float vol;
                if (isMute) {
                    vol = 1.0f;
                } else {
                    vol = 0;
                }
                player.setVolume(vol, vol);
            } catch (IllegalStateException ise) {
                FirebaseCrashlytics.getInstance().recordException(ise);
            }
        }
    }

    /**
     * Tracks the rating as prompted and sets the flag so that onRatingChanged skips its own
     * tracking and clears the flag. It then sends the rating and moves to the next question.
     */
    public void onDialogRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        trackQLE(true);
        TrackingManager.getInstance().setQuestionLevelHitTracked(true);
        onRatingChanged(ratingBar, rating, fromUser);
        callNextQuestion();
    }

    /**
     * Only user changes whose integer value differs from the stored rating are sent. Example: a
     * stored 4 and a new 4.0 send nothing. The Evaluation uses the user's organization loaded from
     * the local database. If the answer list does not cover currentQuestion, the bar is reset to
     * 0.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        ArrayList<Answer> localAnswers = application.getAnswers();
        if ((localAnswers.size() > 0) && (localAnswers.size() > currentQuestion)) {
            int prevValue = application.getAnswers().get(currentQuestion).getRating();
            if (fromUser && (((int) rating) != prevValue) && (getActivity() != null)) {
                if (TrackingManager.getInstance().isQuestionLevelHitTracked()) {
                    TrackingManager.getInstance().setQuestionLevelHitTracked(false);
                } else {
                    trackQLE(false);
                }
                Organization tempOrganization = OrganizationControl.getOrganizationById(user.getOrganization(),
                        DatabaseHandler.getInstance(getActivity().getApplicationContext()));
                Evaluation evaluation = new Evaluation(tempOrganization, application, (int) rating, currentQuestion);
                UpdateRatingTask ur = new UpdateRatingTask(getActivity(), evaluationApplication.getAnswers()
                        .get(currentQuestion), evaluationRating, rating);
                ur.execute(evaluation);
            }
        } else {
            evaluationRating.setRating(0);
        }
    }

    private void trackQLE(boolean isPrompt) {
        String label = isPrompt ? "Prompt" : "Normal";
        TrackingManager.getInstance().trackEventNonInteraction("Evaluate", "question-level", label);
    }

    /**
     * The bar also waits for isApplicationFetchedOnce and for currentQuestion to be within the
     * evaluation copy's answers.
     */
    private void updateRatingBar() {
        // Nothing to show until the application has been fetched from the server
        if (evaluationApplication == null) {
            return;
        }
        ArrayList<Answer> localAnswers = evaluationApplication.getAnswers();
        if ((localAnswers.size() > 0) && (currentQuestion < localAnswers.size()) && isApplicationFetchedOnce) {
            evaluationRating.setRating(evaluationApplication.getAnswers().get(currentQuestion).getRating());
        }
    }

    /**
     * The result is just whether ConnectionDetector reports a connection.
     */
    private boolean isInternetAvailability(boolean forceStart, final int requestId) {
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        return cd.isConnectingToInternet();
    }

    /**
     * The dialog cannot be cancelled. Reporting opens the support screen with the status in the
     * subject and sends its result to onActivityResult under requestCode. Cancelling an
     * API_EXCEPTION takes the back path.
     */
    private void showReportError(final int requestCode, final String message, final int status) {
        final Context activityContext = getActivity();
        if (activityContext != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activityContext);
            dialog.setCancelable(false);
            dialog.setTitle(this.getString(R.string.company));
            dialog.setMessage(this.getString(R.string.error_report_detail));
            dialog.setPositiveButton(R.string.error_report_title, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(activityContext, ActivitySupport.class);
                    intent.putExtra("SUBJECT",
                            getString(R.string.error_report_subject) + " " + status);
                    intent.putExtra("MESSAGE", message);
                    startActivityForResult(intent, requestCode);
                }
            });
            dialog.setNegativeButton(R.string.main_interview_connectivity_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (requestCode == Commons.API_EXCEPTION) {
                        backButton.performClick();
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void run() {
        // The answer is captured once, so progress keeps going to the question that was current
        // when the thread started, even if currentQuestion changes.
        Answer answer = application.getAnswers().get(currentQuestion);
        int currentPosition;
        int total;
        // Wait until the player reports a duration, then follow playback progress
        do {
            try {
                total = player.getDuration();
            } catch (IllegalStateException e) {
                return;
            }
        } while ((total == 0) && (!Thread.currentThread().isInterrupted()));
        progressBarDuration.setMax(total);
        // A duration of 0 remains only when the wait above was interrupted. Raising it to 1 avoids
        // a division by zero.
        total = total == 0 ? ++total : total;
        currentPosition = position * 100 / total;
        // Samples every 100 ms, and each sample is also recorded as the watched length. Example:
        // 12000 ms into a 30000 ms answer, both the bar and the watched length become 12000.
        // Either exception resets the bar and ends the thread.
        while ((player != null) && (currentPosition < total)) {
            try {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                Thread.sleep(100);
                currentPosition = player.getCurrentPosition();
                progressBarDuration.setProgress(currentPosition);
                answer.setStreamLengthWatched(currentPosition);
            } catch (InterruptedException e) {
                progressBarDuration.setProgress(0);
                break;
            }
            catch (Exception e) {
                progressBarDuration.setProgress(0);
                return;
            }
        }
    }

    /**
     * Builds the action map from the application's links. Key 3 is comments, keys 41 and 42
     * are the two vote choices, and keys 51 and 52 are approve and dismiss.
     */
    class GetActionsTask extends AsyncTask<Application, Void, Void> {
        /**
         * The application passed to execute, read later in onPostExecute on the UI thread.
         */
        Application dialogApplication;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the map exists, and is empty,
            // while it is being filled.
            actions = new HashMap<>();
        }

        @Override
        protected Void doInBackground(Application... application) {
            dialogApplication = application[0];
            boolean recommended = false;
            boolean denied = false;
            if (dialogApplication.getCommentsLink() != null) {
                actions.put(Commons.ACTION_COMMENT, new Action(Commons.ACTION_COMMENT, Commons.ACTION_COMMENT_SHOW, dialogApplication.getCommentsLink(), false));
            }
            // Votes are fetched only when the application allows POST. A failed fetch is logged
            // and the vote object is still read.
            if (dialogApplication.getAllow().equalsIgnoreCase("POST")) {
                RestMainVote restMainVote = new RestMainVote(getActivity());
                try {
                    restMainVote.executeVotes(dialogApplication.getVotesLink(), getActivity());
                } catch (APIException e) {
                    Log.e("Recruiter", e.getMessage());
                }
                mainVote = restMainVote.getMainVote();
                // A vote still open for POST, or with no current vote, marks neither choice.
                // Otherwise the status string decides which choice is marked.
                if ((mainVote.getMethod().equalsIgnoreCase("POST"))
                        || (mainVote.getCurrentVote() == null)) {
                    recommended = false;
                    denied = false;
                } else {
                    if (mainVote.getCurrentVote().getStatus().equalsIgnoreCase("recommended")) {
                        recommended = true;
                        denied = false;
                    } else if (mainVote.getCurrentVote().getStatus().equalsIgnoreCase("not recommended")) {
                        recommended = false;
                        denied = true;
                    } else {
                        recommended = false;
                        denied = false;
                    }
                }
                actions.put(Commons.ACTION_LIKE, new Action(Commons.ACTION_VOTE, Commons.ACTION_LIKE, mainVote.getLink(), recommended));
                actions.put(Commons.ACTION_DISLIKE, new Action(Commons.ACTION_VOTE, Commons.ACTION_DISLIKE, mainVote.getLink(), denied));
            }
            if (dialogApplication.getHiringStatusLink() != null) {
                String hiringStatus = dialogApplication.getHiringStatus();
                actions.put(Commons.ACTION_APPROVE, new Action(Commons.ACTION_HIRING_STATUS, Commons.ACTION_APPROVE, dialogApplication.getHiringStatusLink(),
                        "approved".equalsIgnoreCase(hiringStatus)));
                actions.put(Commons.ACTION_DISMISS, new Action(Commons.ACTION_HIRING_STATUS, Commons.ACTION_DISMISS, dialogApplication.getHiringStatusLink(),
                        "dismissed".equalsIgnoreCase(hiringStatus)));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Share and hiring status appear only when the fetched application has a reviewers
            // link.
            if (dialogApplication.getReviewersLink() != null) {
                shareButton.setVisibility(View.VISIBLE);
                hiringStatusButton.setVisibility(View.VISIBLE);
            }

            // When the activity is paused, the bar is left for onResume to add.
            ActivityParent activity = (ActivityParent) getActivity();
            if ((activity != null) && (!activity.isPaused())) {
                showActionFragment();
            }
        }
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Fetches the full application through its self link, then falls back to separate requests for
     * answers and questions when the response lacks them. Any error code ends up in status for
     * onPostExecute.
     */
    private class ApplicationInfo extends AsyncTask<Void, Void, Void> {

        private Application dialogApplication;

        FragmentActivity activity;

        int status;

        /**
         * Built on the UI thread, so it can disable sharing until the fetch succeeds.
         */
        private ApplicationInfo(Application application) {
            this.dialogApplication = application;
            isGettingInfo = true;
            isFilled = false;
            shareButton.setEnabled(false);
            status = 0;
        }

        public void setActivity(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            boolean haveAnswers = false;
            boolean haveQuestions = false;
            // When answers and questions are already present, publishProgress shows them while the
            // fetch continues.
            if ((dialogApplication.getAnswers() != null) && (dialogApplication.getQuestions() != null)
                    && (dialogApplication.getAnswers().size() > 0)) {
                publishProgress();
                isFilled = true;
            }
            RestApplication restApplication = new RestApplication(getActivity());
            try {
                // The fetched object replaces the fragment's application from this background
                // thread. Only the first fetch is kept as evaluationApplication.
                dialogApplication = restApplication.getApplication(dialogApplication.getSelf(), getActivity());
                application = dialogApplication;
                if (!isApplicationFetchedOnce) {
                    evaluationApplication = dialogApplication;
                    isApplicationFetchedOnce = true;
                }
            } catch (APIException e) {
                // An APIException keeps its own code. Any other failure is stored as
                // API_EXCEPTION, which onPostExecute turns into the error dialog with the back
                // path.
                status = e.getErrorCode();
                return null;
            } catch (Exception e) {
                status = Commons.API_EXCEPTION;
                return null;
            }

            if ((dialogApplication.getAnswers() == null) || (dialogApplication.getAnswers().size() <= 0)) {
                haveAnswers = false;
            } else {
                application.setAnswers(dialogApplication.getAnswers());
                haveAnswers = true;
            }

            if (!haveAnswers) {
                RestAnswer restAnswers = new RestAnswer();
                try {
                    restAnswers.executeAnswers(application.getAnswersLink(), getActivity());
                } catch (APIException e) {
                    status = e.getErrorCode();
                    return null;
                }
                application.setAnswers(restAnswers.getAnswers());
            }

            if ((dialogApplication.getQuestions() == null) || (dialogApplication.getQuestions().size() <= 0)) {
                haveQuestions = false;
            } else {
                application.setQuestions(dialogApplication.getQuestions());
                haveQuestions = true;
            }

            // A failed questions request records its status but does not stop the task, so
            // onPostExecute still sees that status.
            if (!haveQuestions) {
                RestQuestion restQuestion = new RestQuestion();
                try {
                    restQuestion.executeQuestions(application.getQuestionsLink(), getActivity());
                    application.setQuestions(restQuestion.getQuestions());
                } catch (APIException e) {
                    status = e.getErrorCode();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... params) {
            super.onProgressUpdate(params);
            loadingApplication.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            fillPageAdapter();
            try {
                fillData();
            } catch (IllegalStateException ise) {
                Log.e("Recruiter", ise.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A non-zero status shows the report dialog with the interview title, email and id.
            // The actions are loaded only after a clean fetch.
            if (status != 0) {
                showReportError(status == Commons.API_EXCEPTION ? Commons.API_EXCEPTION : Commons.SUPPORT, application.getCandidate().getInterviewTitle() + "\n" + application.getCandidate().getEmail()
                        + "\n" + application.getId(), status);
            } else {
                // Fills the pager and the first answer here only when the early fill did not
                // happen.
                if (!isFilled) {
                    fillPageAdapter();
                    try {
                        fillData();
                    } catch (IllegalStateException ise) {
                    }
                }
                loadingApplication.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                videoViewLayout.setVisibility(View.VISIBLE);
                shareButton.setEnabled(true);

                // The rating area is shown only for applications that have a question-level
                // evaluation link.
                if (application.getQuestionLevelEvalLink() != null) {
                    evaluationContainer.setVisibility(View.VISIBLE);
                    updateRatingBar();
                } else {
                    evaluationContainer.setVisibility(View.GONE);
                }

                GetActionsTask newActionsTask = new GetActionsTask();
                newActionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, application);
            }

            isGettingInfo = false;
        }
    }

    private void shareApplication() {
        Intent intent = new Intent(getActivity(), ActivityShare.class);
        intent.putExtra("APPLICATION", (Parcelable) application);
        startActivityForResult(intent, OPEN_SHARE);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        }
    }

    /**
     * The back button reads this flag and skips the action prompt once the application has been
     * evaluated.
     */
    public void setApplicationEvaluated(boolean isComplete) {
        application.setHasBeenEvaluated(isComplete);
    }

    /**
     * Returning false leaves the playback error to VideoView's default handling.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
}
