package com.dalmevik.recruiter.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Author of a vote or a comment. Only the email is required by the API; the names may stay null.
 * It travels inside a Vote parcel.
 */
public class Owner implements Parcelable {

    private String email;
    private String fullName;
    private String firstName;
    private String lastName;

    public Owner() {
    }

    private Owner(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(fullName);
        dest.writeString(firstName);
        dest.writeString(lastName);
    }

    private void readFromParcel(Parcel in) {
        email = in.readString();
        fullName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Owner> CREATOR = new Creator<Owner>() {

        @Override
        public Owner createFromParcel(Parcel parcel) {
            return new Owner(parcel);
        }

        @Override
        public Owner[] newArray(int size) {
            return new Owner[size];
        }
    };

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The owner's full name as the API sends it.
     */
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
