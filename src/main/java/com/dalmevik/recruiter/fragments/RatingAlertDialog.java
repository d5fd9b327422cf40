/*
 * A star-rating dialog whose five star images are tagged "1" to "5", and the tag of the touched
 * star is the rating. Pressing a star previews that many filled stars. Releasing quickly reports
 * the rating to the parent FragmentCandidate and closes the dialog, while a longer hold clears the
 * stars and reports nothing.
 */
package com.dalmevik.recruiter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.dalmevik.recruiter.R;

import java.util.ArrayList;

/**
 * dialog to rate the candidate
 */
public class RatingAlertDialog extends DialogFragment implements View.OnTouchListener {

    /**
     * Stars in tag order, so index 0 holds the star tagged "1".
     */
    private ArrayList<ImageView> stars;
    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a hold.
     */
    private long lastTouchDown;
    /**
     * Longest gap in milliseconds between press and release that still counts as a tap.
     */
    private static int CLICK_ACTION_THRESHOLD=200;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating_dialog, container);
        stars=new ArrayList<>();
        ImageView star;

        // The lookup depends on the layout tagging its stars "1" to "5"; a missing tag yields null
        // and setOnTouchListener then throws.
        for(int i=1;i<=5;i++){
            star = view.findViewWithTag(String.valueOf(i));
            star.setOnTouchListener(this);
            stars.add(star);
        }

        // Hides the dialog's title bar; this runs before the dialog's window shows its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /*change the image of the stars to show the rating according to the image on which you tapped*/
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        int rating=Integer.parseInt(view.getTag().toString());

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchDown = System.currentTimeMillis();

            updateStars(rating);

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Example: down at 1000 ms and up at 1150 ms gives 150 < 200, so the rating is sent;
            // up at 1300 ms clears all stars instead.
            if (System.currentTimeMillis() - lastTouchDown < CLICK_ACTION_THRESHOLD) {
                updateStars(rating);
                // The dialog must be shown as a child of a FragmentCandidate, or this cast fails.
                FragmentCandidate fragmentCandidateParent=(FragmentCandidate)getParentFragment();
                fragmentCandidateParent.onDialogRatingChanged(null,rating, true);
                dismiss();
            }else{
                updateStars(0);
            }
        }


        // Consuming every event is what makes the later ACTION_UP reach this listener.
        return true;
    }

    /*fill the first stars up to the number received, the rest are shown empty*/
    private void updateStars(int rating){

        // Example: rating 3 fills indices 0 to 2 and empties 3 and 4; rating 0 empties all five.
        for(int index=0;index<stars.size();index++){

            if(index<rating){
                stars.get(index).setImageResource(R.drawable.ic_star_filled_large);
            }else{
                stars.get(index).setImageResource(R.drawable.ic_star_empty_large);
            }
        }
    }
}
