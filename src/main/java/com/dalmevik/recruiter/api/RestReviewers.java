/*
 * Reads two reviewer lists from one response and adds a reviewer by email. executeReviewers fills
 * the lists passed to the constructor in place, so the caller sees the results through its own
 * references. Nothing is cleared first, so repeated calls append again. sendReviewer posts a
 * single "email" field to the given link, using the stored context.
 */
package com.dalmevik.recruiter.api;

import android.content.Context;

import com.dalmevik.recruiter.beans.Reviewer;
import com.dalmevik.recruiter.extras.APIException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestReviewers {

	private ArrayList<Reviewer> availableReviewers;
	private ArrayList<Reviewer> currentReviewers;
	private Context context;

	public RestReviewers(Context context,
			ArrayList<Reviewer> availableReviewers,
			ArrayList<Reviewer> currentReviewers) {

		this.availableReviewers = availableReviewers;
		this.currentReviewers = currentReviewers;
		this.context = context;

	}

	public void sendReviewer(String link, String email) throws APIException {
		List<NameValuePair> request = new ArrayList<NameValuePair>();
		request.add(new BasicNameValuePair("email", email));
		APIRequest.executePostRequest(link, request, context);
	}

	/**
	 * If the available list is missing, the JSON error also skips the current list; entries
	 * already added stay. The GET uses the context passed here rather than the stored one.
	 */
	public void executeReviewers(String link, Context context)
			throws APIException {

		APIResponse apiResponse = APIRequest.executeGetRequest(link, context);
		JSONObject json = apiResponse.getResponseJSON();

		JSONArray aVoters;
		JSONArray cVoters;
		try {

			JSONObject jEmbedded = json.getJSONObject("_embedded");
			aVoters = jEmbedded
					.getJSONArray("dalmevik:reviewers:available-reviewers");
			if (aVoters.length() > 0) {
				for (int i = 0; i < aVoters.length(); i++) {
					JSONObject avoter = aVoters.getJSONObject(i);
					Reviewer a = getReviewer(avoter);
					availableReviewers.add(a);
				}
			}

			cVoters = jEmbedded
					.getJSONArray("dalmevik:reviewers:current-reviewers");
			if (cVoters.length() > 0) {
				for (int i = 0; i < cVoters.length(); i++) {
					JSONObject cvoter = cVoters.getJSONObject(i);
					Reviewer c = getReviewer(cvoter);
					currentReviewers.add(c);
				}
			}

		} catch (JSONException e) {

		}

	}

	/**
	 * Only email is required; when it is missing, the names are not read and the reviewer comes
	 * back empty.
	 */
	private Reviewer getReviewer(JSONObject jsonReviewer) {
		Reviewer reviewer = new Reviewer();
		try {
			reviewer.setEmail(jsonReviewer.getString("email"));
			reviewer.setFirstName(getValue(jsonReviewer, "first_name"));
			reviewer.setLastName(getValue(jsonReviewer, "last_name"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return reviewer;
	}

	/**
	 * Returns an empty string for a missing key, so absent names become "" rather than null.
	 */
	private String getValue(JSONObject obj, String key) {
		String s = "";
		try {
			s = obj.getString(key);
		} catch (Exception e) {

		}
		return s;
	}

	public ArrayList<Reviewer> getAvailableReviewers() {
		return availableReviewers;
	}

	public void setAvailableReviewers(ArrayList<Reviewer> availableReviewers) {
		this.availableReviewers = availableReviewers;
	}

	public ArrayList<Reviewer> getCurrentReviewers() {
		return currentReviewers;
	}

	public void setCurrentReviewers(ArrayList<Reviewer> currentReviewers) {
		this.currentReviewers = currentReviewers;
	}

}
