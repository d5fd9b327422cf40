/*
 * Posts a hiring status as the single form field hiring_status to the given URL; request failures
 * reach the caller as APIException.
 */
package com.dalmevik.recruiter.api;

import android.content.Context;

import com.dalmevik.recruiter.extras.APIException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RestHiringStatus {
	
	public void sendHiringStatus( String url, String hiringStatus, Context context) throws APIException {
		List<NameValuePair> 			nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("hiring_status", hiringStatus));
		APIRequest.executePostRequest(url, nameValuePairs, context);	
	}

}
