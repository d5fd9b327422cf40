/*
 * Bundles a vote link and method with the current Vote and a list of Votes, and passes them
 * between Android components as a Parcelable in the fixed order link, method, currentVote, votes.
 */
package com.dalmevik.recruiter.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MainVote implements Parcelable{

    private String link;
    private String method;
    private Vote currentVote;
    private ArrayList<Vote> votes;

    public MainVote() {

        this.link = "";
        this.method = "";
        this.currentVote = null;
        this.votes = new ArrayList<Vote>();
    }

    private MainVote(Parcel parcel) {

        // this() runs first so that votes is an empty list before readTypedList adds the parcelled
        // Votes to it.
        this();
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(link);
        parcel.writeString(method);
        // currentVote may be null; writeParcelable records the null and readParcelable then
        // returns null.
        parcel.writeParcelable(currentVote, i);
        parcel.writeTypedList(votes);
    }

    private void readFromParcel(Parcel parcel) {

        link = parcel.readString();
        method = parcel.readString();
        // Vote's class loader is passed so that the nested Parcelable can be rebuilt.
        currentVote = parcel.readParcelable(Vote.class.getClassLoader());
        parcel.readTypedList(votes, Vote.CREATOR);
    }

    public static final Creator<MainVote> CREATOR = new Creator<MainVote>() {

        @Override
        public MainVote createFromParcel(Parcel parcel) {
            return new MainVote(parcel);
        }

        @Override
        public MainVote[] newArray(int size) {
            return new MainVote[size];
        }
    };

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Vote getCurrentVote() {
        return currentVote;
    }

    public void setCurrentVote(Vote currentVote) {
        this.currentVote = currentVote;
    }

    public ArrayList<Vote> getVotes() {
        return votes;
    }

    /**
     * Stores the caller's list itself, and getVotes hands out that same list.
     */
    public void setVotes(ArrayList<Vote> votes) {
        this.votes = votes;
    }

}
