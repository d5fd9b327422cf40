/*
 * Lets the user share an application with reviewers. LoadReviewersTask reads the application's
 * reviewers link into two lists, current and available, and shows each one in its own list. Text
 * typed in the search box is passed to the available list's filter. Tapping an available reviewer
 * runs ShareTask, which posts that reviewer's email to the same link. On success the user gets a
 * short toast and both lists are loaded again. On failure a toast shows the server's formatted
 * error.
 */
package com.dalmevik.recruiter.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.adapter.AdapterReviewer;
import com.dalmevik.recruiter.api.RestReviewers;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Reviewer;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.manager.TrackingManager;

import java.util.ArrayList;

/**
 * Shares an application with reviewers: lists the current and the available reviewers of its
 * reviewers link, filters the available ones by email or first name, and shares with a tapped one.
 */
public class ActivityShare extends ActivityParent implements AdapterView.OnItemClickListener, TextWatcher {

	private Application application;

	private ListView listCurrent;
	private ListView listAvailable;
	private EditText inputSearch;
	private ProgressBar progressBar;

	private AdapterReviewer availableAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		setTitle(R.string.share_title);

		listCurrent = findViewById(R.id.share_current_list);
		listAvailable = findViewById(R.id.share_available_list);
		inputSearch = findViewById(R.id.share_search);
		progressBar = findViewById(R.id.share_progress);

		listAvailable.setOnItemClickListener(this);
		inputSearch.addTextChangedListener(this);

		application = getIntent().getParcelableExtra("APPLICATION");

		// Loads once at start. loadReviewers also runs after each successful share.
		loadReviewers();

		TrackingManager.getInstance().trackScreen(ActivityShare.class.getSimpleName());
	}

	private void loadReviewers() {
		if (isInternetAvailability(false, 500)) {
			new LoadReviewersTask().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The reviewer comes from the list's adapter at the tapped position.
		Reviewer reviewer = (Reviewer) parent.getItemAtPosition(position);
		if (isInternetAvailability(false, 500)) {
			new ShareTask(reviewer).execute();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The adapter is null until the first load ends, so any typing before then is not filtered
		// here.
		if (availableAdapter != null) {
			availableAdapter.getFilter().filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Reads both reviewer lists into fresh lists, since RestReviewers only appends.
	 */
	class LoadReviewersTask extends AsyncTask<Void, Void, RestReviewers> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected RestReviewers doInBackground(Void... params) {
			// New empty lists on every load keep the earlier results from piling up.
			RestReviewers restReviewers = new RestReviewers(ActivityShare.this,
					new ArrayList<Reviewer>(), new ArrayList<Reviewer>());
			try {
				// A failed read is ignored. The lists keep whatever was read before the failure,
				// possibly nothing, and the progress bar still hides.
				restReviewers.executeReviewers(application.getReviewersLink(), ActivityShare.this);
			} catch (APIException e) {
			}
			return restReviewers;
		}

		@Override
		protected void onPostExecute(RestReviewers restReviewers) {
			super.onPostExecute(restReviewers);
			progressBar.setVisibility(View.GONE);
			// Both adapters are replaced on each load, so availableAdapter always filters the
			// newest list.
			listCurrent.setAdapter(new AdapterReviewer(ActivityShare.this, restReviewers.getCurrentReviewers()));
			availableAdapter = new AdapterReviewer(ActivityShare.this, restReviewers.getAvailableReviewers());
			listAvailable.setAdapter(availableAdapter);
			// The search typed so far still applies to the new list.
			availableAdapter.getFilter().filter(inputSearch.getText());
		}
	}

	/**
	 * Shares with one reviewer; on success the lists are reloaded, otherwise the server's error is
	 * shown.
	 */
	class ShareTask extends AsyncTask<Void, Void, APIException> {
		private Reviewer reviewer;

		ShareTask(Reviewer reviewer) {
			this.reviewer = reviewer;
		}

		@Override
		protected APIException doInBackground(Void... params) {
			// No lists are passed, because sharing only posts and reads no reviewers.
			RestReviewers restReviewers = new RestReviewers(ActivityShare.this, null, null);
			try {
				restReviewers.sendReviewer(application.getReviewersLink(), reviewer.getEmail());
			} catch (APIException e) {
				// The exception is handed back instead of being shown here, because the toast is
				// made in onPostExecute on the main thread.
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(APIException error) {
			super.onPostExecute(error);
			if (error == null) {
				Toast.makeText(ActivityShare.this, getString(R.string.share_success, reviewer.getEmail()),
						Toast.LENGTH_SHORT).show();
				// Reloading shows the server's lists as they stand after the share.
				loadReviewers();
			} else {
				// Errors use the long toast so the server's message stays on screen longer.
				Toast.makeText(ActivityShare.this, error.getFormattedMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
