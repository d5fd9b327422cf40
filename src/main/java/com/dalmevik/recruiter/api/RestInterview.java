/*
 * Fetches one page of interviews for an organization from a JSON response with "_links" and
 * "_embedded" sections, and turns each embedded entry into an Interview. getInterviews drives the
 * work: it issues the GET, stores the page's next and previous hrefs on this object and on the
 * organization, sets the organization's count, then passes each array element to getInterview.
 * JSON errors are swallowed, so callers receive whichever entries were parsed before the failure.
 */
package com.dalmevik.recruiter.api;

import android.content.Context;

import com.dalmevik.recruiter.beans.Interview;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.extras.APIException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestInterview {

	private Context context;
	private ArrayList<Interview> interviewList;
	/**
	 * Href of the previous page, or null when the last parsed response had none.
	 */
	private String previous;
	private String next;
	/**
	 * The paging code here never reads or writes this; only its accessors do.
	 */
	private boolean allowPost;


	public RestInterview(Context context) {
		this.context = context;
		this.next = null;
		this.previous = null;
	}


	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}


	public ArrayList<Interview> getInterviewList() {
		return interviewList;
	}


	public void setInterviewList(ArrayList<Interview> interviewList) {
		this.interviewList = interviewList;
	}


	public String getNext() {
		return next;
	}


	public void setNext(String next) {
		this.next = next;
	}


	public String getPrevious() {
		return previous;
	}


	public void setPrevious(String previous) {
		this.previous = previous;
	}


	public boolean isAllowPost() {
		return allowPost;
	}


	public void setAllowPost(boolean allowPost) {
		this.allowPost = allowPost;
	}


	/**
	 * Returns a new list on each call, which is empty when the response is null or lacks the
	 * embedded array; an APIException from the request propagates. Example: a body with count 12,
	 * a next link and two interviews yields two entries, next set, previous null and an
	 * applications quantity of 12.
	 */
	public ArrayList<Interview> getInterviews(String link, Organization organization) throws APIException {

		APIResponse apiResponse = APIRequest.executeGetRequest(link, context);

		ArrayList<Interview> list = new ArrayList<Interview>();

		if (apiResponse != null) {
			// An empty body reads as an empty object, so the links are cleared as for any page.
			JSONObject json = apiResponse.getResponseJSON() != null ? apiResponse.getResponseJSON() : new JSONObject();
			try {
				// Reset before parsing so that a page without links does not keep the hrefs of the
				// page before it.
				this.next = null;
				this.previous = null;

				JSONObject jsonNext = null;
				JSONObject jsonPrev = null;

				// Each link is read in its own try, so a missing "next" does not stop "previous"
				// from being read.
				try {
					jsonNext = json.getJSONObject("_links").getJSONObject(
							"next");
					this.next = jsonNext.getString("href");
				} catch (JSONException e) {

				}

				try {
					jsonPrev = json.getJSONObject("_links").getJSONObject(
							"previous");
					this.previous = jsonPrev.getString("href");
				} catch (JSONException e) {

				}
				organization.setNextPosition(this.next);
				organization.setPreviousPosition(this.previous);

				// A missing "count" or "_embedded" jumps to the outer catch, which leaves the list
				// empty but the links already copied to the organization.
				organization.setApplicationsQty(json.getInt("count"));
				JSONObject embedded = json.getJSONObject("_embedded");

				JSONArray arr = embedded.getJSONArray("dalmevik:interview");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonInterview = arr.getJSONObject(i);
					Interview interview = getInterview(jsonInterview,
							organization.getOrganizationId());
					list.add(interview);
				}

			} catch (JSONException e) {

			}

		}

		return list;

	}

	/**
	 * Fields are filled in order, and the first missing required key stops the rest, so a partly
	 * filled Interview is still returned; the organization id is always set because it is assigned
	 * before the try.
	 */
	private Interview getInterview(JSONObject jsonInterview,
			String organizationId) {

		Interview interview = new Interview();
		interview.setIdOrganization(organizationId);
		JSONObject jsonInterv = null;
		try {
			interview.setIdInterview(jsonInterview.getString("id"));
			interview.setTitle(jsonInterview.getString("title"));
			interview.setUnseenApplications(jsonInterview
					.getInt("unseen_applications"));
			interview.setTotalApplications(jsonInterview
					.getInt("total_applications"));

			jsonInterv = jsonInterview.getJSONObject("_links");
			jsonInterv = jsonInterv.getJSONObject("self");
			interview.setSelf(jsonInterv.getString("href"));

			// Reads "_links" again from the interview because jsonInterv now points at the "self"
			// object.
			jsonInterv = jsonInterview.getJSONObject("_links");
			jsonInterv = jsonInterv.getJSONObject("dalmevik:applications");
			interview.setApplicationsLink(jsonInterv.getString("href"));

			// "allow" is read from the "dalmevik:applications" link object, not from the interview
			// itself. If it is absent, it is left unset.
			try {
				String allow = jsonInterv.getString("allow");
				interview.setAllow(allow);
			} catch (Exception e) {

			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return interview;

	}

}
