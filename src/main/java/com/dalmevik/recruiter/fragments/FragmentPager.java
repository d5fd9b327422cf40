/*
 * Shows one question of a candidate's answers as a pager page: the question text, a "question N of
 * total" label and previous and next arrows. The index, total and text come from the argument
 * bundle in onCreate, and both arrows get the listener stored by setNavigationClickListener when
 * the view is created, so it has to be set before onCreateView runs.
 */
package com.dalmevik.recruiter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.adapter.FragmentCandidatePagerAdapter;

/**
 * The {@link Fragment} acting as the UI for a question within an ActivityCandidate.
 */
public class FragmentPager extends Fragment{

    private String question;
    private int currentQuestionIndex;
    private int totalQuestions;
    private ImageView questionNextButton;
    private ImageView questionPreviousButton;
    private View.OnClickListener navigationClickListener;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle readBundle = getArguments();
        // Missing keys fall back to index 0, a total of 0 and no text.
        currentQuestionIndex = readBundle.getInt("currentQuestion",0);
        totalQuestions = readBundle.getInt("questions",0);
        question = readBundle.getString("question",null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        TextView questionsLeftTv = view.findViewById(R.id.activity_candidate_questions);
        TextView questionTv = view.findViewById(R.id.activity_candidate_question);
        // From the second question on, the previous arrow is fully opaque; for index 0 the check 1
        // > 1 fails and the layout's own alpha stays.
        if (currentQuestionIndex + 1 > 1){
            view.findViewById(R.id.iv_candidate_question_prev).setAlpha(1);
        }
        // On the last question the next arrow is dimmed; with 5 questions that is index 4, since 4
        // + 1 == 5.
        if (currentQuestionIndex + 1 == totalQuestions){
            view.findViewById(R.id.iv_candidate_question_next).setAlpha(0.5f);
        }

        questionTv.setText(question);
        // Fills the placeholders "@@" and "%%": index 2 shows as 3, and the total shown is
        // FragmentCandidatePagerAdapter.PAGE_COUNT.
        questionsLeftTv.setText(getString(R.string.candidate_questionsLeft)
                .replace("@@",String.valueOf(currentQuestionIndex + 1))
                .replace("%%",String.valueOf(FragmentCandidatePagerAdapter.PAGE_COUNT)));
        questionNextButton = view.findViewById(R.id.iv_candidate_question_next);
        questionPreviousButton = view.findViewById(R.id.iv_candidate_question_prev);
        questionNextButton.setOnClickListener(navigationClickListener);
        questionPreviousButton.setOnClickListener(navigationClickListener);
        return view;
    }


    /**
     * Both arrows share this one listener, so it has to tell them apart by view id.
     */
    public void setNavigationClickListener(View.OnClickListener navigationClickListener){
        this.navigationClickListener = navigationClickListener;
    }
}
