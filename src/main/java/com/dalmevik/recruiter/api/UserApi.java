/*
 * Fetches the root document of the user API for the saved user and chooses credentials by how that
 * user logged in. getUserApiRoot builds the host from the stored environment, asks getLoginType
 * for the login kind, and calls the matching request overload. A missing user, a missing login
 * type or a failed request yields null.
 */
package com.dalmevik.recruiter.api;

import android.content.Context;

import com.dalmevik.recruiter.activity.ActivityLogin;
import com.dalmevik.recruiter.activity.ActivityLogin.LoginType;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.login.SocialAccessManager;
import com.dalmevik.recruiter.login.SocialAccessManager.SocialPlatformType;
import com.dalmevik.recruiter.manager.PreferenceManager;

import org.json.JSONObject;

public class UserApi {

	/**
	 * Retrieves the User API link root.
	 * @param context The current context
	 * @return JSONObject containing the User API root link
	 */
	public static JSONObject getUserApiRoot(Context context) {

		User user = PreferenceManager.getUserPreference(context);
		if (user == null)
			return null;

		String userApiLink = "https://user-api." + user.getEnvironment();

		JSONObject userApi = null;
		LoginType loginType = getLoginType(context);

		if (loginType == null)
			return null;
		try {

			// EMAIL is used only when both the stored email and the password exist; otherwise no
			// request is made and null is returned.
			if (loginType.equals(ActivityLogin.LoginType.EMAIL)
					&& user.getEmail() != null
					&& user.getPassword() != null) {

				userApi = APIRequest.executeGetRequest(userApiLink,
						user.getEmail(), user.getPassword(), context);

			} else if (loginType.equals(ActivityLogin.LoginType.SOCIAL)) {

				SocialPlatformType socialPlatformType = SocialAccessManager
						.getLoggedInSocialPlatform(context);
				String socialAccessToken = PreferenceManager
						.getSocialPlatformToken(context);

				userApi = APIRequest.executeGetRequest(userApiLink,
						socialPlatformType, socialAccessToken, context);

			} else if (loginType.equals(ActivityLogin.LoginType.SAML)) {
				// SAML sends the stored SAML token with the NONE platform.
				userApi = APIRequest.executeGetRequest(userApiLink,
						SocialPlatformType.NONE,
						PreferenceManager.getSAMLToken(context), context);
			}

		} catch (APIException e) {

		}
		// APIException is swallowed above, so a failed request also returns null.
		return userApi;
	}

	/**
	 * Also copies the user's environment into Commons.ENVIRONMENT as a side effect. SAML needs no
	 * social platform and a SAML token; SOCIAL needs a platform and no SAML token; every other
	 * combination, such as both or neither, falls to EMAIL.
	 */
	private static LoginType getLoginType(Context context) {
		User user = PreferenceManager.getUserPreference(context);
		if (user == null)
			return null;
		Commons.ENVIRONMENT = user.getEnvironment();
		SocialPlatformType socialPlatformType = SocialAccessManager
				.getLoggedInSocialPlatform(context);
		String samlToken = PreferenceManager.getSAMLToken(context);
		return socialPlatformType.equals(SocialPlatformType.NONE)
				&& samlToken != null ? LoginType.SAML
				: !socialPlatformType.equals(SocialPlatformType.NONE)
						&& samlToken == null ? LoginType.SOCIAL
						: LoginType.EMAIL;
	}
}
