/*
 * Fetches a list of questions and keeps the title and subtype of each. executeQuestions must run
 * first, because getQuestions returns null until then.
 */
package com.dalmevik.recruiter.api;

import android.content.Context;

import com.dalmevik.recruiter.beans.Question;
import com.dalmevik.recruiter.extras.APIException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestQuestion{

	private ArrayList<Question> questionList;

	

	public ArrayList<Question> getQuestions() {
		return questionList;
	}



	public void executeQuestions(String link, Context context)
			throws APIException {
		// A new list is created on each call; a JSON error keeps the questions parsed so far.
		questionList = new ArrayList<Question>();
		APIResponse apiResponse = APIRequest.executeGetRequest(link, context);
		JSONObject json = apiResponse.getResponseJSON();
		if (json != null) {
			try {

				JSONObject embedded = json.getJSONObject("_embedded");
				JSONArray arr = embedded.getJSONArray("dalmevik:question");

				JSONObject jquestion;
				for (int i = 0; i < arr.length(); i++) {
					jquestion = arr.getJSONObject(i);
					
						Question question = new Question();
						question.setTitle(jquestion.getString("title"));
						// optString gives an empty string when "subtype" is absent, whereas a
						// missing "title" ends the loop.
						question.setSubtype(jquestion.optString("subtype"));
						questionList.add(question);
					
				}

			} catch (JSONException e) {

			}

		}
	
	}

}
