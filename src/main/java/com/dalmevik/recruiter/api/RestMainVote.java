/*
 * Loads the votes on an item, works out how the current user should submit a vote, and then sends
 * it. executeVotes parses every embedded vote into a fresh MainVote. It chooses POST to the
 * collection's self link when there is no current-user vote, or PUT to that vote's own link when
 * there is one. sendVote takes the chosen method and link and sends a single "status" field; on
 * failure it shows the error as a toast on the UI thread and returns the error code.
 */
package com.dalmevik.recruiter.api;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dalmevik.recruiter.beans.MainVote;
import com.dalmevik.recruiter.beans.Owner;
import com.dalmevik.recruiter.beans.Vote;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestMainVote {

	/**
	 * Stored by the constructor but not read here; executeVotes and sendVote use the context
	 * passed to them.
	 */
	private Context context;
	private MainVote mainVote;
	

	public RestMainVote(Context context) {
		this.context = context;
	}

	public void executeVotes(String link, Context context) throws APIException {

		// Replaced on every call, so getMainVote returns an empty MainVote if parsing fails before
		// any vote is added.
		mainVote = new MainVote();
		
		APIResponse apiResponse = APIRequest.executeGetRequest(link, context);
		JSONObject json = apiResponse.getResponseJSON();
		if (json != null) {
			
			JSONObject jsonLinks;
			JSONObject jsonEmbedded;
			JSONArray arr;
			JSONObject jvote;
			try {
				jsonLinks = json.getJSONObject("_links");
				jsonEmbedded = json.getJSONObject("_embedded");
				arr = jsonEmbedded.getJSONArray("dalmevik:vote");
				for (int i = 0; i < arr.length(); i++) {
					jvote = arr.getJSONObject(i);
					Vote vote = getVote(jvote);
					mainVote.getVotes().add(vote);
				}
				// current user vote
				Vote curVote = null;
				try{
					jvote = jsonEmbedded.getJSONObject("dalmevik:vote:current-user");
					curVote = getVote(jvote);
				}catch(JSONException e){
					//do nothing, the user had not vote
				}
				if(curVote == null){//the user has not vote yet
					//POST  self
					JSONObject selfLink = jsonLinks.getJSONObject("self");
					mainVote.setMethod("POST");
					mainVote.setLink(selfLink.getString("href"));
				}else{
					//PUT  the vote's own link
					mainVote.setCurrentVote(curVote);
					mainVote.setMethod("PUT");
					mainVote.setLink(curVote.getLink());
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Required fields are read first, and a missing one leaves the rest, including owner and link,
	 * unset. The three name fields are each optional and are skipped independently.
	 */
	private Vote getVote(JSONObject jvote){
		Vote vote = new Vote();
		try{
			Owner owner = new Owner();
			vote.setId(jvote.getString("id"));
			vote.setUpdatedAgo(jvote.getString("updated_at_x_ago"));
			vote.setUpdatedAt(jvote.getString("updated_at"));
			vote.setStatus(jvote.getString("status"));
			JSONObject jsonOwner = jvote.getJSONObject("_embedded").getJSONObject("dalmevik:owner");
			owner.setEmail(jsonOwner.getString("email"));
			try{
				owner.setFullName(jsonOwner.getString("full_name"));
			}catch(JSONException e){}
			try{
				owner.setLastName(jsonOwner.getString("last_name"));
			}catch(JSONException e){}
			try{
				owner.setFirstName(jsonOwner.getString("first_name"));
			}catch(JSONException e){}
			vote.setOwner(owner);
			vote.setLink(jvote.getJSONObject("_links").getJSONObject("self").getString("href"));
		}catch(JSONException e){
			e.printStackTrace();
		}
		return vote;
	}

	/**
	 * Returns the success constant unless an APIException occurs. A method other than POST or PUT
	 * sends nothing and still reports success.
	 */
	public int sendVote(String link, String status, String method,
			final Activity context) {
		
		int httpCode = Commons.HTTP_STATUS_SUCCESS;
		try {
			List<NameValuePair> request = new ArrayList<NameValuePair>();
			request.add(new BasicNameValuePair("status", status));
			if (method.equalsIgnoreCase("POST")) {
				APIRequest.executePostRequest(link, request, context);
			} else if (method.equalsIgnoreCase("PUT")) {
				APIRequest.executePutRequest(link, request, context);
			}
		} catch (final APIException e) {
			httpCode = e.getErrorCode();
			// runOnUiThread shows the toast on the main thread, whichever thread calls this
			// method.
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, e.getFormattedMessage(),
							Toast.LENGTH_LONG).show();

				}
			});

		}
		return httpCode;
	}
	
	public MainVote getMainVote() {
		return mainVote;
	}

	public void setMainVote(MainVote mainVote) {
		this.mainVote = mainVote;
	}

}
