/*
 * Shows an application's comments and votes as one list, with a box for adding a comment. On
 * start, and again after each comment is sent, LoadActivityTask fetches the comments link and then
 * the votes link off the main thread and turns both into ApplicationActivity rows for the list.
 * Whether the comment box shows comes from the comments response, so it is decided anew on each
 * load. SendCommentTask posts the typed text to the same comments link and starts a fresh load
 * when it succeeds.
 */
package com.dalmevik.recruiter.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.adapter.AdapterApplicationActivity;
import com.dalmevik.recruiter.api.RestComment;
import com.dalmevik.recruiter.api.RestMainVote;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.ApplicationActivity;
import com.dalmevik.recruiter.beans.Comment;
import com.dalmevik.recruiter.beans.Owner;
import com.dalmevik.recruiter.beans.Vote;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.TrackingManager;

import java.util.ArrayList;

/**
 * Activity feed of one application: its comments (type 1) and votes (type 2). The comment box is
 * shown only when the comments link allows POST.
 */
public class ActivityComments extends ActivityParent implements View.OnClickListener {

	private Application application;

	private ListView listActivity;
	private TextView emptyText;
	private ProgressBar progressBar;
	private LinearLayout commentBox;
	private EditText inputComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		setTitle(R.string.comments_title);

		listActivity = findViewById(R.id.comments_list);
		emptyText = findViewById(R.id.comments_empty);
		progressBar = findViewById(R.id.comments_progress);
		commentBox = findViewById(R.id.comments_box);
		inputComment = findViewById(R.id.comments_input);
		findViewById(R.id.comments_btnSend).setOnClickListener(this);

		application = getIntent().getParcelableExtra("APPLICATION");

		// Without a connection, isInternetAvailability offers the network settings (started with
		// request code 500) and no load runs.
		if (isInternetAvailability(false, 500)) {
			new LoadActivityTask().execute();
		}

		TrackingManager.getInstance().trackScreen(ActivityComments.class.getSimpleName());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comments_btnSend) {
			// The text is trimmed, so input of only spaces trims to "" and sends nothing.
			String text = inputComment.getText().toString().trim();
			if ((text.length() > 0) && isInternetAvailability(false, 500)) {
				new SendCommentTask(text).execute();
			}
		}
	}

	/**
	 * The owner's full name, or the email when the server sends no name.
	 */
	private String getOwnerName(Owner owner) {
		if (owner == null) {
			// Rows with no owner show an empty name rather than failing.
			return "";
		}
		if ((owner.getFullName() != null) && (owner.getFullName().length() > 0)) {
			return owner.getFullName();
		}
		return owner.getEmail();
	}

	/**
	 * Loads the comments and then the votes. A failure of either leaves its rows out.
	 */
	class LoadActivityTask extends AsyncTask<Void, Void, ArrayList<ApplicationActivity>> {
		/**
		 * Written in doInBackground and read in onPostExecute. It is true only when the comments
		 * request succeeded and allowed POST.
		 */
		boolean allowPost = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<ApplicationActivity> doInBackground(Void... params) {
			ArrayList<ApplicationActivity> rows = new ArrayList<ApplicationActivity>();

			RestComment restComment = new RestComment();
			try {
				// Comments are read first, so all comment rows come before all vote rows; the rows
				// are not sorted by time.
				restComment.executeComments(application.getCommentsLink(), ActivityComments.this);
				allowPost = restComment.allowPost();
				for (Comment comment : restComment.getCommentList()) {
					ApplicationActivity row = new ApplicationActivity();
					row.setType(Commons.ACTIVITY_COMMENT);
					row.setName(getOwnerName(comment.getOwner()));
					row.setTimeAgo(comment.getCreatedAgo());
					row.setText(comment.getText());
					rows.add(row);
				}
			} catch (APIException e) {
				// A failed comments request adds no comment rows and hides the comment box. The
				// votes are still fetched.
				allowPost = false;
			}

			// An application with no votes link skips the votes request, so only comments are
			// listed.
			if (application.getVotesLink() != null) {
				RestMainVote restMainVote = new RestMainVote(ActivityComments.this);
				try {
					restMainVote.executeVotes(application.getVotesLink(), ActivityComments.this);
					// A failed votes request drops every vote row without telling the user.
					for (Vote vote : restMainVote.getMainVote().getVotes()) {
						ApplicationActivity row = new ApplicationActivity();
						row.setType(Commons.ACTIVITY_VOTE);
						row.setName(getOwnerName(vote.getOwner()));
						row.setTimeAgo(vote.getUpdatedAgo());
						row.setText(vote.getStatus());
						rows.add(row);
					}
				} catch (APIException e) {
				}
			}
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<ApplicationActivity> rows) {
			super.onPostExecute(rows);
			progressBar.setVisibility(View.GONE);
			// Each load sets a new adapter, so a reload shows only what the server returned this
			// time.
			listActivity.setAdapter(new AdapterApplicationActivity(ActivityComments.this, rows));
			// The empty text shows only when both requests gave no rows, including when both
			// failed.
			emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			commentBox.setVisibility(allowPost ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Posts the comment; on success the box is cleared and the feed reloaded.
	 */
	class SendCommentTask extends AsyncTask<Void, Void, Integer> {
		private String text;

		SendCommentTask(String text) {
			this.text = text;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Returns the status code instead of throwing, so the result is checked on the main
			// thread.
			return new RestComment().sendComment(application.getCommentsLink(), text, ActivityComments.this);
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			// Any status at or below Commons.HTTP_STATUS_SUCCESS counts as sent. Any other status
			// leaves the typed text in place and shows its error.
			if (status <= Commons.HTTP_STATUS_SUCCESS) {
				TrackingManager.getInstance().trackEvent(TrackingManager.CATEGORY_COMMENT,
						TrackingManager.ACTION_POST, TrackingManager.ACTION_LABEL_COMMENT_NEW);
				inputComment.setText("");
				// The whole feed is fetched again, so the new comment appears as the server
				// returns it.
				new LoadActivityTask().execute();
			} else {
				displayError(status, null);
			}
		}
	}
}
