/*
 * Lets the user pick the team to work in from the organizations stored in the local database. Each
 * organization becomes one section of an AdapterOrganization, and its teams are listed through a
 * plain ArrayAdapter. When a team is tapped, the user stored in preferences gets the current
 * environment, the team id and that team's organization id, and is saved back before the main
 * screen starts.
 */
package com.dalmevik.recruiter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.adapter.AdapterOrganization;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.database.DatabaseHandler;
import com.dalmevik.recruiter.database.OrganizationControl;
import com.dalmevik.recruiter.database.TeamsControl;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.PreferenceManager;
import com.dalmevik.recruiter.manager.TrackingManager;

/**
 * Lists the user's organizations and their teams after a login with several teams. The tapped team
 * is saved to the user's preferences and the main screen starts.
 */
public class ActivityOrganization extends ActivityParent {

    private DatabaseHandler dataBaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);

        // The handler comes from the application context, so it does not hold on to this activity.
        dataBaseHandler = DatabaseHandler.getInstance(getApplicationContext());
        ListView orgTeamList = findViewById(R.id.organization_list);
        AdapterOrganization adapterTeam = new AdapterOrganization(this);

        for (Organization organization : OrganizationControl.getAllOrganizations(dataBaseHandler)) {
            // The team rows use team_list_item, and ArrayAdapter writes each Team's toString()
            // into team_item_name.
            ArrayAdapter<Team> teamDataAdapter = new ArrayAdapter<>(this,
                    R.layout.team_list_item, R.id.team_item_name,
                    organization.getTeams());
            adapterTeam.addOrganizationSection(organization, teamDataAdapter);
        }
        orgTeamList.setAdapter(adapterTeam);

        orgTeamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The team is read from the tapped row's tag rather than looked up by its
                // position.
                Team oTeam = (Team) view.getTag();
                User user = PreferenceManager.getUserPreference(getApplicationContext());
                user.setEnvironment(Commons.ENVIRONMENT);
                user.setTeamId(oTeam.getId());
                // The organization id is looked up in the database from the team id, not taken
                // from the section that was tapped.
                user.setOrganization(TeamsControl.getOrganizationId(oTeam.getId(), dataBaseHandler));
                PreferenceManager.saveUserPreferences(user, getApplicationContext());
                // The main screen reads the saved preferences, so they are written before it
                // starts.
                startActivity(new Intent(getBaseContext(), ActivityMain.class));
            }
        });

        TrackingManager.getInstance().trackScreen(ActivityOrganization.class.getSimpleName());
    }
}
