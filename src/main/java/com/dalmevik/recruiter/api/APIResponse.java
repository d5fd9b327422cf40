/*
 * Holds an HTTP response's header map, each name mapped to its values, together with its parsed
 * JSON body; both are stored as passed, without checks.
 */
package com.dalmevik.recruiter.api;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class APIResponse {
	
	private Map<String, List<String>> responseHeaders;
	private JSONObject responseJSON;
	
	public APIResponse(Map<String, List<String>> headers, JSONObject json){
		this.responseHeaders=headers;
		this.responseJSON=json;
	}
	
	public Map<String, List<String>> getResponseHeaders() {
		return responseHeaders;
	}
	
	public JSONObject getResponseJSON() {
		return responseJSON;
	}

}
