/*
 * Holds one team membership (id, name, the user's role and an optional privacy-policy URL) and
 * builds lists of them from a JSON array. Role strings become Role values on construction, and
 * getRoleName turns them back into the same lowercase strings, so a role survives a round trip
 * through JSON or the database.
 */
package com.dalmevik.recruiter.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team {

    public static final String API_TEAM = "team";
    private static final String API_TEAM_ID = "id";
    private static final String API_TEAM_NAME = "name";
    private static final String API_TEAM_ROLE = "user_role";
    private static final String API_PRIVACY_POLICY = "privacy_policy";

    private String id;
    private String name;
    /**
     * Null when the role string matched none of the five known names.
     */
    private Role role;
    private String privacyPolicy;

    public enum Role {
        INTERVIEWER,
        ADMIN,
        REVIEWER,
        OWNER,
        OBSERVER
    }

    public Team(String id, String name, String role, String privacyPolicy) {
        this.id = id;
        this.name = name;
        this.role = getRoleType(role);
        this.privacyPolicy = privacyPolicy;
    }

    /**
     * Used only by the JSON parser, which sets the privacy policy afterwards when present, so
     * otherwise it stays null.
     */
    private Team(String id, String name, String role) {
        this.id = id;
        this.name = name;
        this.role = getRoleType(role);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Role getRole() {
        return role;
    }

    /**
     * Inverse of getRoleType, e.g. REVIEWER gives "reviewer"; TeamsControl stores this string and
     * later passes it back through the public constructor.
     */
    public String getRoleName() {
        String result = null;
        switch (role) {
            case OWNER:
                result = "owner";
                break;
            case ADMIN:
                result = "admin";
                break;
            case INTERVIEWER:
                result = "interviewer";
                break;
            case REVIEWER:
                result = "reviewer";
                break;
            case OBSERVER:
                result = "observer";
                break;
        }
        return result;
    }

    private void setPrivacyPolicy(String url) {
        privacyPolicy = url;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    /**
     * An entry that is not an object or lacks id, name or user_role throws JSONException and is
     * dropped, so the list can be shorter than the array.
     */
    public static ArrayList<Team> getTeamsFromJSON(JSONArray jArray) {
        ArrayList<Team> teams = new ArrayList<>();
        for (int i=0; i<jArray.length(); i++) {

            try {
                JSONObject jObject = jArray.getJSONObject(i);
                Team team = new Team(
                        jObject.getString(API_TEAM_ID),
                        jObject.getString(API_TEAM_NAME),
                        jObject.getString(API_TEAM_ROLE)
                );

                // A missing privacy policy only leaves the field null; the team is still added.
                try {
                    team.setPrivacyPolicy(jObject.getString(API_PRIVACY_POLICY));
                } catch (JSONException e) { }

                teams.add(team);
            } catch (JSONException e) {}
        }
        return teams;
    }

    /**
     * Matching is exact and case-sensitive, so "Admin" or any other unlisted string yields null;
     * the string switch needs a non-null argument.
     */
    private Role getRoleType(String roleString) {
        Role role = null;
        switch (roleString) {
            case "admin":
                role = Role.ADMIN;
                break;
            case "interviewer":
                role = Role.INTERVIEWER;
                break;
            case "reviewer":
                role = Role.REVIEWER;
                break;
            case "owner":
                role = Role.OWNER;
                break;
            case "observer":
                role = Role.OBSERVER;
                break;
        }

        return role;
    }

}
