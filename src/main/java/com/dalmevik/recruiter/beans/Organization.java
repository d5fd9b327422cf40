/*
 * Holds one organization the user can sign in to: its id and name, the login options string, an
 * optional SAML access token, and its teams with one active team. It also keeps the links, counts
 * and paging markers used to browse its interviews and applications. One constructor takes
 * ready-made teams and the other parses them from a JSON array. Fields that neither constructor
 * sets stay null, 0 or false until their setters run.
 */
package com.dalmevik.recruiter.beans;

import android.content.Context;

import com.dalmevik.recruiter.manager.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;

public class Organization {

    private String organizationId;
    private String name;
    private Team activeTeam;
    private ArrayList<Team> teams;
    private String self;
    private String interviewsLink;
    private String applicationsLink;
    private int applicationsQty;
    private boolean isSelected;
    private String next;
    private String previous;
    private boolean isExpired;
    private String nextPosition;
    private String previousPosition;
    /**
     * Read as free text: the isXLoginEnabled checks look for substrings in it, so "email,saml"
     * turns on both email and SAML login.
     */
    private String loginOptions;
    private String samlAccessToken;

    /**
     * Leaves samlAccessToken null and keeps the given teams list by reference.
     */
    public Organization(String organizationId, String name, String loginOptions, ArrayList<Team> teams){

        this.organizationId = organizationId;
        this.name = name;
        this.loginOptions = loginOptions;
        this.teams = teams;

    }

    public Organization(String organizationId, String name, String loginOptions, String samlAccessToken, JSONArray teamsJSON){

        this.organizationId = organizationId;
        this.name = name;
        this.loginOptions = loginOptions;
        this.samlAccessToken = samlAccessToken;
        this.teams = Team.getTeamsFromJSON(teamsJSON);
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getName() {
        return name;
    }

    public String getLoginOptions() {
        return loginOptions;
    }

    public boolean isSAMLLoginEnabled() {
        // A null options string turns off every login type instead of throwing. The match is a
        // plain contains, so any text holding "saml" counts.
        return  loginOptions == null ? false : loginOptions.contains("saml");
    }

    public boolean isEmailLoginEnabled() {
        return loginOptions == null ? false : loginOptions.contains("email");
    }

    public boolean isSocialLoginEnabled() {
        return loginOptions == null ? false: loginOptions.contains("social");
    }

    public String getSamlAccessToken() {
        return samlAccessToken;
    }

    public void saveSAMLToken(Context ctx) {
        // Passes the token and the organization id to PreferenceManager; nothing is stored in this
        // object.
        PreferenceManager.saveSAMLToken(ctx, samlAccessToken, organizationId);
    }

    public ArrayList<Team> getTeams() {
        return teams;
    }

    public void setActiveTeam(Team activeTeam) {
        this.activeTeam = activeTeam;
    }

    public void setActiveTeamByTeamId(String teamId) {

        // Scans every team with no early exit, so if two teams share the id the later one becomes
        // active, and with no match activeTeam keeps its old value. equals is called on teamId, so
        // a null teamId throws when there is at least one team.
        for (Team eachTeam: this.teams) {
            if (teamId.equals(eachTeam.getId())) {
                this.activeTeam = eachTeam;
            }
        }
    }

    public Team getActiveTeam() {
        return activeTeam;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getApplicationsLink() {
        return applicationsLink;
    }

    public void setApplicationsLink(String applicationsLink) {
        this.applicationsLink = applicationsLink;
    }

    public String getInterviewsLink() {
        return interviewsLink;
    }

    public void setInterviewsLink(String interviewsLink) {
        this.interviewsLink = interviewsLink;
    }

    public int getApplicationsQty() {
        return applicationsQty;
    }

    public void setApplicationsQty(int applicationsQty) {
        this.applicationsQty = applicationsQty;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getNext() {
        // A null next link comes back as an empty string, while getPrevious returns null
        // unchanged.
        return (next == null) ? "" : next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getNextPosition() {
        return nextPosition;
    }

    public void setNextPosition(String nextPosition) {
        this.nextPosition = nextPosition;
    }

    public String getPreviousPosition() {
        return previousPosition;
    }

    public void setPreviousPosition(String previousPosition) {
        this.previousPosition = previousPosition;
    }

    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public boolean isExpired() {
        return isExpired;
    }
}
