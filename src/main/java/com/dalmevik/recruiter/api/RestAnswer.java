/*
 * Fetches an application's answers from a URL and turns each JSON answer into an Answer. Answers
 * that are not written get a video stream link, and each gets a rating from the evaluation's
 * scores array when one is embedded. executeAnswers must run before getAnswers, which returns the
 * list built by the last call. A JSON error prints its trace and keeps the answers parsed before
 * it.
 */
package com.dalmevik.recruiter.api;

import android.content.Context;

import com.dalmevik.recruiter.beans.Answer;
import com.dalmevik.recruiter.extras.APIException;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestAnswer {
	
	private ArrayList<Answer> 		answerList;
	
	
	public void executeAnswers(String url, Context context) throws APIException{
		JSONArray 					jsonArray			= null;
		JSONObject 					jsonObject 			= null;
		JSONObject					jsonEmbedded		= null;
		
		// A fresh list is made on each call, so a call that parses nothing leaves an empty list,
		// not the previous one.
		answerList			= new ArrayList<Answer>();

		APIResponse response = APIRequest.executeGetRequest(url, context);
		jsonObject = response.getResponseJSON();
		
		if (jsonObject != null){
			try {
				int embeddedScoreNum = 0;
				
				// _embedded and dalmevik:answer are required; without either, a JSONException ends
				// parsing with an empty list.
				jsonEmbedded = jsonObject.getJSONObject("_embedded");
				
				//get evaluation scores from dalmevik:application:evaluation/scores
				JSONArray scores = null; 
				JSONObject dalmevikEvaluation=jsonEmbedded.optJSONObject("dalmevik:application:evaluation");
				if (dalmevikEvaluation!=null)
					scores=dalmevikEvaluation.getJSONArray("scores");
				
				jsonArray			= jsonEmbedded.getJSONArray("dalmevik:answer");
				
				for (int i=0; i < jsonArray.length(); i++){
					Answer answer 			= new Answer();
					JSONObject jsonAnswer	= jsonArray.getJSONObject(i);
					
					answer.setText(jsonAnswer.optString("text"));
					// For answers where isWritten is false, the nested video stream href must be
					// present; if any level is missing, parsing stops before that answer is added.
					if (!answer.isWritten()){
						//get dalmevik:video:stream from embedded
						answer.setStream(jsonAnswer.getJSONObject("_embedded")
								.getJSONObject("dalmevik:video")
								.getJSONObject("_links")
								.getJSONObject("dalmevik:video:stream")
								.getString("href"));
					}

					// Scores are taken in answer order, one per answer, using a separate counter;
					// answers past the last score stay unrated.
					if (scores!= null && embeddedScoreNum<scores.length()){
						 String scoreElem=scores.getString(embeddedScoreNum);
						 // getString returns the text "null" for a JSON null, which maps to rating
						 // 0; e.g. scores [3, null] rate the first answer 3 and the second 0. Any
						 // other non-integer text throws NumberFormatException, which is not
						 // caught here.
						 if (scoreElem.matches("null"))
							 answer.setRating(0);
						 else
							 answer.setRating(Integer.parseInt(scoreElem));
						 embeddedScoreNum++;
					 }
					
					answerList.add(answer);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}  
		}
		
		
	}
	
	public ArrayList<Answer> getAnswers() {
		return answerList;
	}
	
}
