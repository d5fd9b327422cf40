/*
 * Reads an application's comments from a URL into Comment beans with their owners, and posts new
 * comments. executeComments also records, from the response's Allow header, whether POST is
 * permitted. getCommentList and allowPost report the results of the last executeComments call.
 * sendComment turns the POST outcome into a status code instead of throwing.
 */
package com.dalmevik.recruiter.api;

import android.content.Context;

import com.dalmevik.recruiter.beans.Comment;
import com.dalmevik.recruiter.beans.Owner;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestComment {
	private ArrayList<Comment> 		commentList;
	private boolean allowPost;

	public boolean allowPost() {
		return allowPost;
	}
	
	/**
	 * POST is allowed only when one header value equals "POST" exactly; a combined value such as
	 * "GET, POST" does not match. A header without POST leaves the flag unchanged.
	 */
	private void setAllowPost(Map<String, List<String>> mapheader) {
		List<String> allows = mapheader.get("Allow");
		if (allows == null)
			allowPost = false;
		else {
			for (String elem:allows) {
				if (elem.equals("POST")){
					allowPost = true;
					break;
				}
			}
		}
	}
	
	public void executeComments(String url, Context context) throws APIException{
		JSONArray 					jsonArray			= null;
		JSONObject 					jsonObject 			= null;

		// Reset first because setAllowPost never sets false once the header exists, so a true
		// value from an earlier call would otherwise survive.
		allowPost = false;
		commentList = new ArrayList<Comment>();
		
		APIResponse response = APIRequest.executeGetRequest(url, context);
		//verify if POST comments is allow
		setAllowPost(response.getResponseHeaders());

		jsonObject = response.getResponseJSON();
		

		// Parsing stops at the first comment missing created_at, text, created_at_x_ago, its owner
		// or the owner's email; comments parsed before it stay in the list.
		if (jsonObject !=null){
			try {
				jsonArray=jsonObject.getJSONObject("_embedded")
									.getJSONArray("dalmevik:comment");
				
				String comment="", date="";

				//get comments information from json
				for (int i=0; i<jsonArray.length () ;i++){
					JSONObject jsonComment = jsonArray.getJSONObject(i);
					Comment commentaux=new Comment();
					Owner owner = new Owner();
					
					 date = jsonComment.getString("created_at");
					 comment= jsonComment.getString("text");
					 commentaux.setCreatedAt(date);
					 commentaux.setText(comment);
					 commentaux.setCreatedAgo(jsonComment.getString("created_at_x_ago"));
					 
					 JSONObject jsonOwner = jsonComment.getJSONObject("_embedded")
							 				.getJSONObject("dalmevik:owner");
					 
					 owner.setEmail(jsonOwner.getString("email"));
					 // Owner name fields are optional, and each missing one is skipped on its own.
					 try {
						 owner.setFullName(jsonOwner.getString("full_name"));	
					 } catch (JSONException e) {
					 }
					 try {
						 owner.setLastName(jsonOwner.getString("last_name"));							 
					 } catch (JSONException e) {
					 }
					 try {
						 owner.setFirstName(jsonOwner.getString("first_name"));							 
					 } catch (JSONException e) {
					 }
					 
					 commentaux.setOwner(owner);
					 
					commentList.add(commentaux);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}  
		}
	}
	
	/**
	 * Returns Commons.HTTP_STATUS_SUCCESS when executePostRequest returns normally, or else the
	 * error code carried by APIException; the initial 0 is overwritten on both paths.
	 */
	public int sendComment (String url, String userComment, Context context ){
		List<NameValuePair> nameValuePairs;
		int postCode=0;

		//create POST request
			try {
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("text", userComment));
				APIRequest.executePostRequest(url, nameValuePairs, context);
				postCode=Commons.HTTP_STATUS_SUCCESS;
			} catch (APIException e) {
				postCode=e.getErrorCode();
			}
		return postCode;
	}
	
	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

}
