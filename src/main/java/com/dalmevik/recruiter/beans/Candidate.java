/*
 * Holds one candidate's identity and the title of their interview, and turns them into and back
 * from an Android Parcel. writeToParcel writes the six strings in one fixed order. The framework
 * calls CREATOR.createFromParcel, which goes through the private constructor to readFromParcel and
 * reads them back in that same order.
 */
package com.dalmevik.recruiter.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Candidate of one application, with the title of the interview taken. It travels inside an
 * Application parcel.
 */
public class Candidate implements Parcelable {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String name;
    private String interviewTitle;

    /**
     * Strings start empty rather than null.
     */
    public Candidate() {
        id = "";
        firstName = "";
        lastName = "";
        email = "";
        name = "";
        interviewTitle = "";
    }

    /**
     * Used only by CREATOR, and it skips the empty-string defaults, so a field that was null when
     * written comes back null.
     */
    private Candidate(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * The write order must match readFromParcel field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(interviewTitle);
    }

    /**
     * Each readString takes the next value in sequence, so a field added or moved on one side only
     * would shift every later value into the wrong field.
     */
    private void readFromParcel(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        name = in.readString();
        interviewTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild a Candidate from a parcel, so
     * it must keep this name and stay static.
     */
    public static final Creator<Candidate> CREATOR = new Creator<Candidate>() {

        @Override
        public Candidate createFromParcel(Parcel parcel) {
            return new Candidate(parcel);
        }

        @Override
        public Candidate[] newArray(int size) {
            return new Candidate[size];
        }
    };

    /**
     * id has no getter in this class, yet it is still written to and read from the parcel.
     */
    public void setId(String id) {
        this.id = id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInterviewTitle() {
        return interviewTitle;
    }

    public void setInterviewTitle(String interviewTitle) {
        this.interviewTitle = interviewTitle;
    }
}
