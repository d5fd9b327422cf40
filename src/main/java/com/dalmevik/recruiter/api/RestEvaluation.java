/*
 * Sends one rating as a PUT with form fields score_value and score_index; e.g. rating 4 at index 1
 * sends score_value=4 and score_index=1. Request failures reach the caller as APIException.
 */
package com.dalmevik.recruiter.api;

import android.content.Context;

import com.dalmevik.recruiter.extras.APIException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RestEvaluation {
	
	public void putEvaluation(Context context, String url, int rating, int index) throws APIException {

		List<NameValuePair> nameValuePairs;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("score_value", Integer.toString(rating)));
		nameValuePairs.add(new BasicNameValuePair("score_index", Integer.toString(index)));
		APIRequest.executePutRequest(url, nameValuePairs, context);	
	}
}
