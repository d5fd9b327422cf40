/*
 * Sends a support request built from a subject, a message and, for a signed-out user, an email
 * address. onCreate wires the views, loads the stored user and prefills subject and message from
 * intent extras. When onClick receives the send button, it reads the fields into email, subject
 * and request, validates them and starts SupportMessage. That task posts the request as JSON on a
 * worker thread through sendSupportMessage, which reads those same three fields. It then shows a
 * dialog on the main thread that either closes the screen or re-enables the button.
 */
package com.dalmevik.recruiter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.api.APIRequest;
import com.dalmevik.recruiter.beans.Interview;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.extras.Environment;
import com.dalmevik.recruiter.extras.Tool;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.manager.TrackingManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySupport extends ActivityParent{
	
	/**
	 * JSON key names of the support request; TAG1 is the fixed tag put on each request beside the
	 * locale tag.
	 */
	final private String REQUESTER = "requester";
	final private String NAME = "name";
	final private String EMAIL = "email";
	final private String SUBJECT = "subject";
	final private String COMMENT = "comment";
	final private String BODY = "body";
	final private String TAGS = "tags";
	final private String TAG1 = "android_recruiters";
	private static final String TICKET = "ticket";

	
	private EditText inputSubject;
	private EditText inputRequest;
	
	private EditText inputEmail;
	private TextView labelEmail;
	private Button btnSend;

	private String email;
	private String subject;
	private String request;

	/**
	 * Signed-in user from preferences, or null when nobody is signed in; null decides whether the
	 * email field shows and where the sender address comes from.
	 */
	private User user;



	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);
		
		inputSubject = findViewById(R.id.support_subject);
		inputRequest = findViewById(R.id.support_request);
		btnSend = findViewById(R.id.support_btnSend);

		inputEmail = findViewById(R.id.support_email);
		labelEmail = findViewById(R.id.support_lblEmail);
		
		user = PreferenceManager.getUserPreference(ActivitySupport.this);

		
		// Callers may open the screen with SUBJECT and MESSAGE extras to prefill the form; a
		// missing key leaves that field empty, and any failure here is ignored so the form still
		// opens.
		if(getIntent().getExtras() != null){
		    try{
		    	String subject = getIntent().getExtras().getString("SUBJECT", null);
		    	String message = getIntent().getExtras().getString("MESSAGE", null);
		    	
		    	if(subject !=null){
		    		inputSubject.setText(subject);
		    	}
		    	if(message !=null){
		    		inputRequest.setText(message);
		    	}
		    }catch(Exception e){}
		}
		
		boolean isUserLogged = (user ==null) ? false : true;
		//if the user is not loggued, then the email is required
		if(isUserLogged){
			// A signed-in user's stored address is used instead, so the email label and field are
			// hidden.
			labelEmail.setVisibility(View.GONE);
			inputEmail.setVisibility(View.GONE);
		}
		
		// Swaps the pressed and released backgrounds on the send button; returning false leaves
		// the event unconsumed so the normal click still fires.
		btnSend.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.bg_login_down);
					v.invalidate();
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.bg_login_up);
					v.invalidate();
					break;
				}
				return false;
			}
		});

		TrackingManager.getInstance().trackScreen(ActivitySupport.class.getSimpleName());
		
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity, so tapping empty space dismisses
		// the keyboard; false keeps the event unhandled.
		hideSoftKeyboard(this);
		return false;
	}

	private void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);

			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// caught and nothing happens.
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {

		}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	/**
	 * Acts only for the send button. The three inputs are reread on every tap, so the device
	 * suffix added to subject below is not appended twice when a failed send is retried.
	 */
	public void onClick(View v) {

		if ((v.getId() == R.id.support_btnSend)) {
			subject = inputSubject.getText().toString();
			request = inputRequest.getText().toString();
			if(user !=null)
				email = user.getEmail();
			else
				email = inputEmail.getText().toString();

			// isValidInput tests raw length, so a subject of two spaces passes it; this trimmed
			// test then stops the send without setting an error on the field.
			if (isValidInput()) {
				if ((subject.trim().length() > 0) && (request.trim().length() > 0)) {
					
					//Append android OS, app version, phone model name
					try{
						// Example: subject Login becomes Login - [Android] [Employer] [v3.4.1]
						// [OS-vRELEASE] [Model-MODEL], with the OS release and model read from
						// Build.
						String device = " [OS-v" + Build.VERSION.RELEASE + "] ";
						String deviceModel = "[Model-" + android.os.Build.MODEL + "]";
						String platformInfo =  " - [Android] [Employer] [v3.4.1]"; 						
						subject += platformInfo + device + deviceModel; 						
					}catch(Exception e){

					}
					
					// Sending starts only when the connectivity check inherited from
					// ActivityParent passes. The button is disabled first so a second tap cannot
					// start a parallel request, and only the failure path of handleResponse
					// enables it again.
					if (isInternetAvailability(false, 500)) {
						btnSend.setEnabled(false);
						new SupportMessage().execute();
					}

				}
			}
		}
	}

	/**
	 * Checks email, then subject, then request, and stops at the first failure, so only one field
	 * shows an error at a time. For a signed-in user the email comes from the stored user, not
	 * from the hidden field.
	 */
	private boolean isValidInput() {

		if (!Tool.isValidEmail(email)) {
			inputEmail.setError(getResources().getString(R.string.login_usernameError));
			return false;
		} else if (subject.length() == 0) {
			inputSubject.setError(getResources().getString(R.string.support_invalid_subject));
			return false;
		} else if (request.length() == 0) {
			inputRequest.setError(getResources().getString(R.string.support_invalid_request));
			return false;
		}

		return true;
	}


	
	/**
	 * Builds {ticket: {requester: {name, email}, subject, comment: {body}, tags}} from the fields
	 * set in onClick and posts it to the given URL. The email serves as both requester name and
	 * address, and tags hold TAG1 and the default locale, for example en_US. A JSON error leaves
	 * result null; an APIException from the request passes to the caller.
	 */
	private JSONObject sendSupportMessage(String ZENDESK_URL) throws APIException {
		
    	JSONObject result = null;
		
		try {

			//JSON REQUEST
			JSONObject json = new JSONObject();
			
			//Requester Object
			JSONObject requester = new JSONObject();
			requester.put(NAME, email);
			requester.put(EMAIL, email);
			
			//Ticket Object
			JSONObject ticket = new JSONObject();
			ticket.put(REQUESTER, requester);
			ticket.put(SUBJECT, subject);
			
			//Comment Object
			JSONObject comment = new JSONObject();
			comment.put(BODY, request);
			ticket.put(COMMENT, comment);
			
			//Tags Array
			JSONArray tags = new JSONArray();
			tags.put(TAG1);
			String userLocale = Locale.getDefault().toString();
			tags.put(userLocale);
			ticket.put(TAGS, tags);

			//Set root object
			json.put(TICKET, ticket);

			//call api to send ticket
			result = APIRequest.executeSupportRequest(ZENDESK_URL, json, getApplicationContext());

		} catch (JSONException e) {

		}

		return result;
	}
	

	
	


	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Runs the send off the main thread. status starts as success and is replaced by the
	 * APIException error code when sending fails; the progress dialog shows before the work and is
	 * dismissed in handleResponse.
	 */
	class SupportMessage extends AsyncTask<String, Interview, String> {
		int status = Commons.HTTP_STATUS_SUCCESS;
		ProgressDialog progressDialog;
		
		public SupportMessage() {
			progressDialog = new ProgressDialog(ActivitySupport.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				
				// The endpoint URL depends on the environment selected in Commons.
				String ZENDESK_URL= Environment.getInstance(Commons.ENVIRONMENT).getZendeskURL();
				// The reply is discarded; success is judged only by whether sendSupportMessage
				// throws.
				sendSupportMessage(ZENDESK_URL);
				
			} catch (APIException e) {
				status = e.getErrorCode();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			handleResponse();
		}

		private void handleResponse() {
			progressDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySupport.this);
			// Any status above the success code counts as failure: the button is enabled for a
			// retry and OK only closes the dialog. Otherwise OK finishes the activity.
			if(status > Commons.HTTP_STATUS_SUCCESS){
				btnSend.setEnabled(true);
				builder.setMessage(R.string.support_failure);

				builder.setPositiveButton(R.string.login_dialog_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int id) {
						dialog.dismiss();
					}
				});
			}
			else{
				builder.setMessage(R.string.support_success);
				builder.setPositiveButton(R.string.login_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								finish();
							}
						});

			}
			AlertDialog dialog = builder.create();
			// The title feature is requested before show, so the dialog appears without a title
			// bar.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();

		}
	}

}
