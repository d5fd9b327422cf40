/*
 * Plain holder of the logged-in user's fields, written and read only through its setters and
 * getters. No constructor sets anything, so every field starts null, and no setter checks or
 * changes the value it is given.
 */
package com.dalmevik.recruiter.beans;

/**
 * The logged in user, as saved in preferences and in t_user. organization and teamId name the
 * organization and team the user last chose; they are null until one is chosen.
 */
public class User {

    private String id;
    private String email;
    /**
     * Kept exactly as passed to setPassword; getPassword hands back the same string.
     */
    private String password;
    private String firstName;
    private String lastName;
    private String organization;
    private String teamId;
    private String environment;
    private String initialLoginRole;

    /**
     * Returns null when setId was never called, so callers must allow for a user without an id.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getInitialLoginRole() {
        return initialLoginRole;
    }

    public void setInitialLoginRole(String initialLoginRole) {
        this.initialLoginRole = initialLoginRole;
    }
}
