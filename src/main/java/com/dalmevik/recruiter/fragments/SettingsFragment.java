/*
 * Fills the settings area with logout, push-notification, support, policy and organization
 * controls. onActivityCreated looks each view up in the host activity, so they must already be in
 * its hierarchy, then wires them in a fixed sequence of setup methods. The notification switch
 * stores its state in the "userPreferences" shared preferences. The organization list builds one
 * section per organization with its teams. Tapping a team asks OrganizationManager to switch to
 * it, and an empty organization list shows a contact-support message with a clickable email link
 * instead.
 */
package com.dalmevik.recruiter.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityMain;
import com.dalmevik.recruiter.activity.ActivitySupport;
import com.dalmevik.recruiter.adapter.AdapterSettingOrganization;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.manager.OrganizationManager;
import com.dalmevik.recruiter.manager.PreferenceManager;

import java.util.HashMap;
import java.util.Locale;

/**
 * Fragment that provide settings functionality like logout, check organizations and
 * to turn on/off push notifications.
 */
public class SettingsFragment extends Fragment {
    /**
     * Logout control, found in the activity's drawer rather than this fragment's own view.
     */
    private Button logout;
    private Switch pushNotificationSwitch;
    /**
     * Request code passed with the connectivity check when a team is tapped.
     */
    private final int ORGANIZATION = 1006;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root parameters are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_settings, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These views are looked up through the activity rather than the root view, so they must exist
        // in the activity's hierarchy by now.
        logout = getActivity().findViewById(R.id.left_drawer_logout);

        //Logout button set up
        setupLogOutButton();

        pushNotificationSwitch = getActivity().findViewById(R.id.switch_settings_notification);

        //Notification Switch
        setupPushNotificationSwitch();

        //Support and Privacy settings
        setupSupportAndPrivacy();

        //Organization
        setupOrganizationList();


    }

    private void setupLogOutButton() {
        logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ActivityMain) getActivity()).logOut("none");
            }
        });
    }

    /**
     * The listener is attached before the stored value is applied, so restoring false also writes
     * false back through the listener.
     */
    private void setupPushNotificationSwitch() {
        // Attach a listener to check for changes in state
        pushNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the new value is stored before the callback
                // returns.
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("push_notification_enabled", isChecked);
                editor.commit();
            }
        });

        // Missing key defaults to true; the switch is only changed when false was stored,
        // otherwise it keeps its layout state.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("push_notification_enabled", true)) {
            pushNotificationSwitch.setChecked(false);
        }

    }

    private void setupSupportAndPrivacy() {
        TextView supportTV = getActivity().findViewById(R.id.tv_drawer_report);
        supportTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the support screen of this app.
                Intent i = new Intent(getContext(), ActivitySupport.class);
                startActivity(i);
            }
        });


        TextView policyTV = getActivity().findViewById(R.id.tv_drawer_policy_terms);
        singleTextView(policyTV, getString(R.string.drawer_left_setting_policy));
    }

    /**
     * Turns text of the form "A/B" into two links, with A opening the privacy policy and B the
     * terms. Example: "Privacy/Terms" puts a span on 0 to 7, keeps "/" at 7, and puts a span on 8
     * to 13. Text without exactly one "/" leaves the view untouched.
     */
    private void singleTextView(TextView textView, String text){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String[] parts = text.split("/");
        // Resolved once here and captured by both spans, so the URLs follow the locale at setup
        // time.
        final HashMap<String, String> urlsPrivacyAndTerms = getPrivacyAndTerms();
        if(parts.length == 2) {

            ssb.append(parts[0]);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String urlString = urlsPrivacyAndTerms.get("privacyPolicy");

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                }
            }, ssb.length() - parts[0].length(), ssb.length(), 0);

            ssb.append("/");

            ssb.append(parts[1]);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String urlString = urlsPrivacyAndTerms.get("termsOfService");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                }

                @Override
                public void updateDrawState(TextPaint ds) {}

            }, ssb.length() - parts[1].length(), ssb.length(), 0);

            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ssb, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Builds locale-specific policy and terms URLs by checking the language tag for "en", then
     * "es", then "de", falling back to the English paths. Example: tag "es-ES" contains "es", so
     * both URLs get the "es/" path.
     */
    private HashMap<String, String> getPrivacyAndTerms(){
        HashMap<String, String> hashMap = new HashMap<>();
        String baseUrl = "https://www.recruitco.example/";
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;

        if (locale.toLanguageTag().contains("en")) {
            hashMap.put("privacyPolicy", baseUrl + "en/privacy-policy");
            hashMap.put("termsOfService", baseUrl + "en/terms-conditions");
        } else if (locale.toLanguageTag().contains("es")) {
            hashMap.put("privacyPolicy", baseUrl + "es/privacy-policy");
            hashMap.put("termsOfService", baseUrl + "es/terms-conditions");
        } else if (locale.toLanguageTag().contains("de")) {
            hashMap.put("privacyPolicy", baseUrl + "de/privacy-policy");
            hashMap.put("termsOfService", baseUrl + "de/terms-conditions");
        } else {
            hashMap.put("privacyPolicy", baseUrl + "en/privacy-policy");
            hashMap.put("termsOfService", baseUrl + "en/terms-conditions");
        }
        return hashMap;
    }

    /**
     * Hides the progress container once the list is built, then shows either the list or the
     * no-teams message.
     */
    private void setupOrganizationList() {
        final User user = PreferenceManager.getUserPreference(getContext());
        ListView organizationList = getActivity().findViewById(R.id.left_drawer_organization_list);
        final AdapterSettingOrganization settingOrganizationAdapter = new AdapterSettingOrganization(getContext(), user);

        // Each organization becomes a section whose own ArrayAdapter lists its teams by name.
        for (Organization organization : OrganizationManager.getInstance(getContext()).getOrganizationList()) {
            ArrayAdapter<Team> teamsAdapter = new ArrayAdapter(getContext(), R.layout.team_list_item, R.id.team_item_name, organization.getTeams());
            settingOrganizationAdapter.addOrganizationSection(organization, teamsAdapter);
        }

        organizationList.setAdapter(settingOrganizationAdapter);
        organizationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Relies on the adapter storing each row's Team in the row view's tag.
                Team team = (Team) view.getTag();
                // Proceeds only when isInternetAvailability returns true; it receives false and
                // the ORGANIZATION code.
                if (((ActivityMain) getActivity()).isInternetAvailability(false, ORGANIZATION)) {
                    boolean teamRequested = OrganizationManager.getInstance(getContext()).setNewTeam(team);
                    // The adapter refreshes its user and redraws only when setNewTeam reports the
                    // request was made.
                    if (teamRequested) {
                        settingOrganizationAdapter.updateUser();
                        settingOrganizationAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        getActivity().findViewById(R.id.rl_settings_progress_container).setVisibility(View.GONE);
        if(OrganizationManager.getInstance(getContext()).getOrganizationList().isEmpty()) {
            String contactSupportMessage = getString(R.string.contact_support_message);
            String supportMessage = getString(R.string.drawer_left_dalmevik_support_message);
            // Replaces the "##" placeholder with the support text. Example: "Write to ## for help"
            // becomes "Write to <support text> for help".
            String message = contactSupportMessage.replace("##", supportMessage);

            TextView tvContactSupport = getActivity().findViewById(R.id.rl_settings_contact_support_text);
            tvContactSupport.setText(message);
            tvContactSupport.setMovementMethod(LinkMovementMethod.getInstance());
            // Setting a LinkMovementMethod makes TextView keep its text as a Spannable, which this
            // cast relies on, so the order of these calls matters.
            Spannable spans = (Spannable) tvContactSupport.getText();

            // The span covers exactly the substituted support text inside the final message.
            int start = message.indexOf(supportMessage);
            int end = start + supportMessage.length();

            spans.setSpan(new SupportEmailSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A transparent highlight avoids a colored box appearing over the link when it is
            // pressed.
            tvContactSupport.setHighlightColor(Color.TRANSPARENT);

            getActivity().findViewById(R.id.rl_settings_no_teams_container).setVisibility(View.VISIBLE);
        } else {
            organizationList.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Inner non-static span so it can use the fragment's getString, getResources and
     * startActivity; used for the support link.
     */
    class SupportEmailSpan extends ClickableSpan{

        @Override
        public void onClick(View textView) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // An empty mailto URI limits handlers to email apps, and the recipient goes in
                // EXTRA_EMAIL.
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                // The same string shown as link text is used as the recipient address.
                String[] mTo = new String[]{getString(R.string.drawer_left_dalmevik_support_message)};
                intent.putExtra(Intent.EXTRA_EMAIL, mTo);
                startActivity(intent);
            } catch(ActivityNotFoundException e){
                e.printStackTrace();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Show the link as black underlined text
            ds.setColor(getResources().getColor(R.color.black));
            ds.setUnderlineText(true);
        }
    }
}
