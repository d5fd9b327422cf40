/*
 * Sends one answer's star rating to the server in the background and keeps the RatingBar and the
 * Answer in step with the result. onPreExecute shows the new value at once. doInBackground reloads
 * the application and puts the rating to that copy's question-level evaluation link. onPostExecute
 * then either rolls the bar back to the Answer's stored rating and shows any error text, or
 * commits the new value to the Answer. The fields carry state from the background step to the UI
 * step.
 */
package com.dalmevik.recruiter.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dalmevik.recruiter.api.RestApplication;
import com.dalmevik.recruiter.api.RestEvaluation;
import com.dalmevik.recruiter.beans.Answer;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Evaluation;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;

public class UpdateRatingTask extends AsyncTask<Evaluation, Void, Void> {

    private Context context;
    private Answer answer;
    private Application updatedApplication;
    private RatingBar ratingBar;
    private float ratingValue;
    private APIException apiException;
    /**
     * Starts at the success code and only the catch blocks in doInBackground change it, so a run
     * that throws nothing counts as success.
     */
    private int statusCode = Commons.HTTP_STATUS_SUCCESS;


    public UpdateRatingTask(Context context, Answer answer, RatingBar ratingBar, float ratingValue) {
        this.context = context;
        this.answer = answer;
        this.ratingBar = ratingBar;
        this.ratingValue = ratingValue;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ratingBar.setRating(ratingValue);
    }

    @Override
    protected Void doInBackground(Evaluation... params) {

        RestEvaluation restEvaluation = new RestEvaluation();

        try {

            //Reload the application to get its question level evaluation link
            RestApplication restApplication = new RestApplication(context);
            // Only params[0] is read; any further Evaluation arguments are ignored.
            updatedApplication = restApplication.getApplication(params[0].getApplication().getSelf(), context);

            // When the reload returns null, no PUT is sent and statusCode keeps its success value,
            // so onPostExecute takes the success branch.
            if (updatedApplication != null) {
                 restEvaluation.putEvaluation(context, updatedApplication.getQuestionLevelEvalLink(), params[0].getRating(), params[0].getIndex());
            }

        } catch (APIException e) {
            apiException = e;
            statusCode = e.getErrorCode();
        }catch (Exception ex) {
            // Any other exception leaves apiException null, so onPostExecute shows no toast for
            // it.
            statusCode = Commons.API_EXCEPTION;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (statusCode > Commons.HTTP_STATUS_SUCCESS) {
            if (apiException != null) {
                Toast.makeText(context, apiException.getFormattedMessage(), Toast.LENGTH_LONG).show();
            }

            //if the user sees an error
            if (context instanceof FragmentActivity) {
                ratingBar.setRating(answer.getRating());
            }


        } else {
            if (context instanceof FragmentActivity) {
                // The float is cast down, so a bar value of 3.5 is stored on the Answer as 3.
                answer.setRating((int) ratingValue);
            }

        }


    }

}
