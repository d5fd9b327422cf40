/*
 * Turns the application endpoints' JSON into Application beans. getApplications reads one page of
 * an application list and records that page's next and previous links. getApplication(url) reads a
 * single application. Both go through the private getApplication(JSONObject), which fills, in
 * order, general fields, questions, evaluation scores, answers, candidate and interview data, and
 * link hrefs. next and previous are overwritten by each getApplications call, and the stored
 * context places the thumbnail cache paths.
 */
package com.dalmevik.recruiter.api;

import android.content.Context;

import com.dalmevik.recruiter.beans.Answer;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Candidate;
import com.dalmevik.recruiter.beans.Question;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.FileManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApplication {
	
	private Context 				context;
	private String 					previous;
	private String 					next;
	private ArrayList<Question>		questionList;

	public RestApplication(Context context){
		this.context	= context;
		this.next		= null;
		this.previous	= null;
	}
	
	public ArrayList<Question> getQuestions() {
		return questionList;
	}
	
	public String getNext() {
		return this.next;
	}
	
	public String getPrevious() {
		return this.previous;
	}
	
	public ArrayList<Application> getApplications(String url, Context context) throws APIException {
		JSONArray 		jsonArray		= null;
		JSONObject 		jsonObject		= null;
		JSONObject      jsonEmbedded    = null;
		ArrayList<Application> appList	= new ArrayList<Application>();
		
		APIResponse response = APIRequest.executeGetRequest(url, context);

		// Cleared for each page, so a page without links, or a null response, leaves both null
		// instead of the previous page's values.
		this.next=null;
		this.previous=null;
		
		if (response!=null) {
			jsonObject=response.getResponseJSON();
			
			try {
				// A missing _links or next entry throws JSONException, which is read as "no next
				// page"; previous works the same way.
				this.next=jsonObject.getJSONObject("_links").getJSONObject("next").getString("href");
			} catch (JSONException e) {
				this.next=null;
			}
			
			try {
				this.previous=jsonObject.getJSONObject("_links").getJSONObject("previous").getString("href");
			}catch (JSONException e) {
				this.previous=null;
			}

			try {
				jsonEmbedded    = jsonObject.getJSONObject("_embedded");
				jsonArray		= jsonEmbedded.getJSONArray("dalmevik:application");
			
				for (int i=0; i < jsonArray.length(); i++){
					appList.add(getApplication(jsonArray.getJSONObject(i)));
				}
			}catch (Exception e) {
				throw new RuntimeException(e);
			} 
		}
		
		return appList;
	}
	
	

	public Application getApplication(String url, Context context) throws APIException, Exception{
		JSONObject 				jsonApplication= null;
		
		APIResponse response = APIRequest.executeGetRequest(url, context);
		jsonApplication=response.getResponseJSON();
		
		return this.getApplication(jsonApplication);
	}
	
	/**
	 * Questions are read before answers because the answer loop looks up each answer's question by
	 * the same index to decide whether it needs a video stream.
	 */
	private Application getApplication(JSONObject jsonApplication) throws Exception {
		Application 	app				= null;
		JSONArray 		jsonArray		= null;
		JSONObject		jsonEmbedded	= null;
		Candidate 		candidate 		= null;
		
		try {
			
			//general data

			app = new Application();
			app.setCompletedAtAgo(jsonApplication.getString("completed_at_x_ago"));

			app.setId(jsonApplication.getString("id"));

            // hiring_status is optional; a missing value is stored as null, which leaves the row's
            // status badge hidden.
            try {
                app.setHiringStatus(jsonApplication.getString("hiring_status"));
            }catch (Exception e){
                app.setHiringStatus(null);
            }
			
			String completedString = jsonApplication.getString("completed_at");
			app.setCompletedAt(getCompletedAtFormatted(completedString));
				
			boolean seen=jsonApplication.getBoolean("seen");
			app.setSeen(seen);
			
			
			//embedded data
			
			jsonEmbedded	= jsonApplication.getJSONObject("_embedded");
			
			// A missing or malformed question array is ignored, leaving questions at Application's
			// default.
			try {
				//load  Questions
				jsonArray = jsonEmbedded.getJSONArray("dalmevik:question");
				//fill the application's questions
			
				app.setQuestions(new ArrayList<Question>());
				
				for (int i=0; i < jsonArray.length(); i++){
					JSONObject jsonQuestion = jsonArray.getJSONObject(i);
					Question question=new Question();
					question.setTitle(jsonQuestion.getString("title"));
					question.setSubtype(jsonQuestion.optString("subtype"));
					app.getQuestions().add(question);
				}  
			}catch (JSONException e) {
			}
	
			//Application Level Evaluation
			JSONArray scores = null; 
			jsonArray = null;
			
			try {
				JSONObject jsonLinksEval = jsonApplication.getJSONObject("_links")
											.getJSONObject("dalmevik:application:evaluation");
				// A missing evaluation link throws JSONException, which also skips the embedded
				// evaluation lookup; scores then stays null and no answer is rated.
				if (jsonLinksEval != null){
					String evalLink = jsonLinksEval.getString("href");
					app.setQuestionLevelEvalLink(evalLink);
				}
				
				// An evaluation embedded in the response marks the app as evaluated and supplies
				// its scores array.
				JSONObject dalmevikEvaluation=jsonEmbedded.getJSONObject("dalmevik:application:evaluation");
				if (dalmevikEvaluation!=null) {
					app.setHasBeenEvaluated(true);
					scores = dalmevikEvaluation.getJSONArray("scores");
				}else {
					app.setHasBeenEvaluated(false);
				}
					
			} catch (JSONException e) {
			}
			
			//load Answers (Index evaluated only if application has been evaluated)
			try {
				jsonArray			= jsonEmbedded.getJSONArray("dalmevik:answer");

				//fill the application's answers
				app.setAnswers(new ArrayList<Answer>());
				
				int evaluationCounter=0; 
				
				 for (int i=0; i < jsonArray.length(); i++){
					
					 JSONObject jsonAnswer=jsonArray.getJSONObject(i);
					 Answer answer=new Answer();

					 //gets answer information
					 try {
						 answer.setText(jsonAnswer.optString("text"));
						 // Answers are paired with questions by index, so each answer needs a
						 // question at the same index. If one is absent, or a needed video href is
						 // missing, the outer catch ends filling, and the candidate and links are
						 // left unset.
						 if (!app.getQuestions().get(i).isWritten()){
							 String stream=jsonAnswer.getJSONObject("_embedded").
										   getJSONObject("dalmevik:video").
										   getJSONObject("_links").
										   getJSONObject("dalmevik:video:stream").
										   getString("href");
							 answer.setStream(stream);
						 }
					 } catch (JSONException e) {
						 throw new RuntimeException(e);
					 }

						
					 // Only i guards the lookup, but evaluationCounter advances with it, so answer
					 // i takes score i. E.g. scores [5, null] rate answers 5 and 0, and a third
					 // answer stays unrated.
					 if (app.hasBeenEvaluated() && scores!= null && scores.length()>0 && i<scores.length()){
						 String scoreElem=scores.getString(evaluationCounter);	 
						 if (scoreElem.matches("null"))
							 answer.setRating(0);
						 else
							 answer.setRating(Integer.parseInt(scoreElem));
						 evaluationCounter++;
					 }
					
					app.getAnswers().add(answer);
				 }
			}catch (JSONException e) {
			}
					
			
			//general data on embedded
			JSONObject jsonInterview=null;
			
			// Interview and candidate objects are required; without them filling ends here,
			// leaving the candidate and every link unset.
			jsonInterview 	= jsonEmbedded.getJSONObject("dalmevik:interview");
			JSONObject jsonCandidate	= jsonEmbedded.getJSONObject("dalmevik:candidate");

			candidate=new Candidate();
			candidate.setLastName(jsonCandidate.getString("last_name"));
			candidate.setId(jsonCandidate.getString("id"));
			candidate.setFirstName(jsonCandidate.getString("first_name"));
			candidate.setEmail(jsonCandidate.getString("email"));
			candidate.setName(jsonCandidate.getString("name"));
			candidate.setInterviewTitle(jsonInterview.getString("title"));

			app.setIdInterview(jsonInterview.getString("id"));
			
			//hrefs
			JSONObject jsonLinks=jsonApplication.getJSONObject("_links");
			
			// getValue adds the dalmevik: prefix, so "thumbnail" reads dalmevik:thumbnail; the
			// local cache path is then derived from that href.
			app.setThumbnailRef(this.getValue(true, jsonLinks, "thumbnail"));
			app.setThumbnail(getThumbnailPath(app.getThumbnailRef()));
			app.setHiringStatusLink(this.getValue(true, jsonLinks, "application:hiring-status"));
			app.setAnswersLink(this.getValue(true, jsonLinks, "answers"));
			app.setInterviewLink(this.getValue(true, jsonLinks, "interview"));
			app.setQuestionsLink(this.getValue(true, jsonLinks, "questions"));
			app.setVotesLink(this.getValue(true, jsonLinks, "votes"));
			// Defaults to an empty string when dalmevik:votes or its allow field is missing.
			String allow="";
			try {
				allow=jsonLinks.getJSONObject("dalmevik:votes").getString("allow");
			} catch (JSONException e) {
			}
			app.setAllow(allow);
			app.setCommentsLink(this.getValue(true, jsonLinks, "comments"));
			app.setReviewersLink(this.getValue(true, jsonLinks, "reviewers"));
			// self is the only link read without the prefix.
			app.setSelf(this.getValue(false, jsonLinks, "self"));
			app.setCandidate(candidate);
			
		}catch (Exception e) {
			//a malformed application is returned partially filled
		}

		return app;
		
	}
	
	/**
	 * Gives the age of completed_at in its largest nonzero unit, truncated: 1 day 3 hours gives
	 * "1d", 2 h 59 min gives "2h", and 45 s gives "45s". Joda parses the string, so it must be ISO
	 * 8601 or the constructor throws, which ends the caller's filling.
	 */
	private String getCompletedAtFormatted(String completed_at){
		String completed_at_ann;
		DateTime dt 			= new DateTime(completed_at);
		Date completedDate 		= dt.toDate();
		Date currentDate 		= Calendar.getInstance().getTime();
		long diff 				= currentDate.getTime() - completedDate.getTime();		
		long diffSeconds 		= diff / 1000 % 60;
		long diffMinutes 		= diff / (60 * 1000) % 60;
		long diffHours 			= diff / (60 * 60 * 1000) % 24;
		long diffDays 			= diff / (24 * 60 * 60 * 1000);
		
		if (diffDays != 0){
			completed_at_ann = diffDays + "d";
		}else if (diffHours != 0){
			completed_at_ann = diffHours + "h";
		}else if (diffMinutes !=0){
			completed_at_ann= diffMinutes+ "m";
		}else{
			completed_at_ann= diffSeconds+ "s";
		}
		return completed_at_ann;
	}

	/**
	 * Reads json["dalmevik:" + link].href, or json[link].href when embedded is false; a missing key
	 * gives null. For example, "votes" reads dalmevik:votes.
	 */
	private String getValue(boolean embedded, JSONObject json, String link){
		String value=null;
	
		try {
			if (embedded)
				value=json.getJSONObject("dalmevik:"+link).getString("href");
			else
		//self ref doesn't have the dalmevik: prefix
				value=json.getJSONObject(link).getString("href");
		} catch (Exception e) {
			value=null;
		}
		
		return value;
		
	}
	
	
	/**
	 * The path is the data directory followed by the file name FileManager derives from the URL;
	 * any exception gives a null path.
	 */
	private String getThumbnailPath(String thumbnailURL) {
		String thumbnailPath = null;
		FileManager fileManager= new FileManager();
		
		try {
			String thumbnailName= fileManager.getThumbnailName(thumbnailURL);
			thumbnailPath= fileManager.getDataDirectory(context)+ thumbnailName;
		} catch (Exception e) {
		}
		return thumbnailPath;
	}
	
}
