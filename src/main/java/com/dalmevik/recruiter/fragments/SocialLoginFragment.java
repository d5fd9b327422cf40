/*
 * Offers login through three social platforms, a SAML subdomain, a forgotten-subdomain link and a
 * close button, all handled in one onClick. Each action is passed to the host ActivityLogin, which
 * must be the activity this fragment runs in. After a tap, the social buttons lose their listeners
 * until something calls enableSocialLoginButtons(true), which blocks repeated starts. If
 * setSamlRedirectionUri was given a non-null value before onActivityCreated, the screen opens with
 * the saved subdomain filled in and a SAML error dialog shown. This is a framework
 * android.app.Fragment, not an androidx one.
 */
package com.dalmevik.recruiter.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityLogin;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.login.SocialAccessManager;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.manager.TrackingManager;

/**
 * The layout that holds the the social login buttons
 */

public class SocialLoginFragment extends Fragment implements OnClickListener {
    /**
     * The three social buttons are kept as fields so their listeners can be attached and removed
     * later.
     */
    private LinearLayout loginLinkedInBtn;
    private LinearLayout loginGoogleBtn;
    private LinearLayout loginFacebookBtn;
    private EditText samlEditText;
    /**
     * Only checked for null; a non-null value at onActivityCreated triggers the SAML error dialog.
     */
    private Uri samlRedirectionUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root parameters are not applied from a
        // container.
        return inflater.inflate(R.layout.fragment_social_login, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayout loginCloseBtn = getView().findViewById(R.id.btn_social_login_close_container);

        samlEditText = getView().findViewById(R.id.et_saml_subdomain);
        samlEditText.requestFocus();
        Button samlLoginButton = getView().findViewById(R.id.btn_saml_login);
        TextView forgottenSamlSubdomain = getView().findViewById(R.id.tv_forgot_subdomain);

        loginLinkedInBtn = getView().findViewById(R.id.btn_login_linkedin);
        TextView linkedInTxt = getView().findViewById(R.id.txtLinkedIn);

        loginFacebookBtn = getView().findViewById(R.id.btn_login_facebook);
        TextView facebookTxt = getView().findViewById(R.id.txtFacebook);

        loginGoogleBtn = getView().findViewById(R.id.btn_login_google);
        TextView googleTxt = getView().findViewById(R.id.txtGoogle);

        // One format string serves every platform, with the platform name filled in.
        facebookTxt.setText(getString(R.string.login_btn, "Facebook"));
        linkedInTxt.setText(getString(R.string.login_btn, "LinkedIn"));
        googleTxt.setText(getString(R.string.login_btn, "Google"));

        // These three listeners stay attached for the fragment's life; the social buttons are
        // handled separately.
        loginCloseBtn.setOnClickListener(this);
        samlLoginButton.setOnClickListener(this);
        forgottenSamlSubdomain.setOnClickListener(this);

        //init listeners
        enableSocialLoginButtons(true);

        if(samlRedirectionUri != null) {
            showSAMLLoginError();
        }

        TrackingManager.getInstance().trackScreen(SocialLoginFragment.class.getSimpleName());

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_login_linkedin:
                // Removes the social listeners before delegating, so further taps do nothing until
                // they are enabled again.
                enableSocialLoginButtons(false);
                ((ActivityLogin) getActivity()).initSocialLogin(SocialAccessManager.SocialPlatformType.LINKEDIN);
                break;
            case R.id.btn_login_facebook:
                enableSocialLoginButtons(false);
                ((ActivityLogin) getActivity()).initSocialLogin(SocialAccessManager.SocialPlatformType.FACEBOOK);
                break;
            case R.id.btn_login_google:
                enableSocialLoginButtons(false);
                ((ActivityLogin) getActivity()).initSocialLogin(SocialAccessManager.SocialPlatformType.GOOGLE);
                break;
            case R.id.btn_social_login_close_container:
                ((ActivityLogin) getActivity()).hideSocialFragment();
                break;
            case R.id.btn_saml_login:
                // Trimmed before the check, so input of only spaces counts as empty and shows the
                // error.
                String samlSubdomain = samlEditText.getText().toString().trim();

                if(samlSubdomain.isEmpty()){
                    samlEditText.setError(getResources().getString(R.string.login_saml_subdomain_empty_error));
                }else{
                    // Clears any earlier error before delegating.
                    samlEditText.setError(null);

                    ((ActivityLogin)getActivity()).initSAMLLogin(samlSubdomain);
                }

                break;
            case R.id.tv_forgot_subdomain:
                initForgotSubdomainIntent();
                break;
        }
    }

    /**
     * Public so the host can restore the social buttons after a login attempt. Called before
     * onActivityCreated, the fields are still null and the method does nothing.
     */
    public void enableSocialLoginButtons(boolean enable) {
        //check if views are initialized
        if (loginLinkedInBtn != null && loginGoogleBtn != null && loginFacebookBtn != null) {
            //attach or clean up the listeners
            if (enable) {
                loginLinkedInBtn.setOnClickListener(this);
                loginFacebookBtn.setOnClickListener(this);
                loginGoogleBtn.setOnClickListener(this);
            } else {
                loginLinkedInBtn.setOnClickListener(null);
                loginFacebookBtn.setOnClickListener(null);
                loginGoogleBtn.setOnClickListener(null);
            }
        }

    }

    /**
     * <p>Initializes an implicit intent to handle the forgotten samlSubdomain in the webapp</p>
     */
    private void initForgotSubdomainIntent() {
        // The host comes from Commons.ENVIRONMENT, so the recovery page follows the configured
        // environment.
        Intent ioIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://" + Commons.ENVIRONMENT + "/users/recover_subdomain_mobile_form"));
        // If no app can open the link, nothing happens.
        if (ioIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(ioIntent);
        }
    }

    public void setSamlRedirectionUri(Uri uri){
        this.samlRedirectionUri = uri;
    }

    /**
     * <p>Here we will control the behaviour due to an error with the Single Sign on</p>
     */
    private void showSAMLLoginError(){
        // Restores the last saved subdomain so the user can retry without retyping it.
        String samlSubdomain = PreferenceManager.getSAMLSubdomain(getActivity().getApplicationContext());

        samlEditText.setText(samlSubdomain);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.login_saml_error);
        // The empty listener only labels the button; pressing it still dismisses the dialog.
        builder.setPositiveButton(R.string.login_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog dialog = builder.create();
        // The title feature must be requested before show, which is why it comes here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

}
