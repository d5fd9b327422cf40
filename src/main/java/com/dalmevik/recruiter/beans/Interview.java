/*
 * Holds one interview: its ids, title, counts of total and unseen applications, paging links and a
 * selection flag. It passes between Android components as a Parcelable. writeToParcel and
 * readFromParcel must keep the same field order and types, since a Parcel is read back by
 * position. clone builds a separate Interview through the setters, so toggling isSelected on the
 * copy leaves the original alone.
 */
package com.dalmevik.recruiter.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Interview implements Parcelable{

    private String idInterview;
    private String idOrganization;
    private String title;
    private int unseenApplications;
    private String applicationsLink;
    private boolean isSelected;
    /**
     * next, previous and self start as null, unlike the other strings, which start empty.
     * Parcel.writeString accepts null and readString returns it, so the null survives parcelling.
     */
    private String next;
    private String previous;
    private String self;
    private int totalApplications;
    private String allow;

    public Interview(){

        idInterview = "";
        idOrganization = "";
        title = "";
        unseenApplications = 0;
        applicationsLink = "";
        isSelected = false;
        next = null;
        previous = null;
        self = null;
        totalApplications = 0;
        allow = "";
    }

    private Interview(Parcel parcel) {

        // Unlike the public constructor, this one skips the defaults; readFromParcel assigns every
        // one of the eleven fields, so none keeps a Java default.
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors in the parcelled data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(idInterview);
        parcel.writeString(idOrganization);
        parcel.writeString(title);
        parcel.writeInt(unseenApplications);
        parcel.writeString(applicationsLink);
        // isSelected is written as 1 or 0, and reading maps any non-zero value to true.
        parcel.writeInt(isSelected ? 1 : 0);
        parcel.writeString(next);
        parcel.writeString(previous);
        parcel.writeString(self);
        parcel.writeInt(totalApplications);
        // A field added here must be read at the same position in readFromParcel.
        parcel.writeString(allow);

    }

    private void readFromParcel(Parcel parcel) {
        idInterview = parcel.readString();
        idOrganization = parcel.readString();
        title = parcel.readString();
        unseenApplications = parcel.readInt();
        applicationsLink = parcel.readString();
        isSelected = (parcel.readInt() == 0) ? false : true;
        next = parcel.readString();
        previous = parcel.readString();
        self = parcel.readString();
        totalApplications = parcel.readInt();
        allow = parcel.readString();
    }

    /**
     * Found by name by the Parcelable machinery; createFromParcel uses the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Interview> CREATOR = new Parcelable.Creator<Interview>() {

        @Override
        public Interview createFromParcel(Parcel parcel) {
            return new Interview(parcel);
        }

        @Override
        public Interview[] newArray(int size) {
            // Returns an array of nulls of the given size.
            return new Interview[size];
        }
    };

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getIdOrganization() {
        return idOrganization;
    }

    public void setIdOrganization(String idOrganization) {
        this.idOrganization = idOrganization;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUnseenApplications() {
        return unseenApplications;
    }

    public void setUnseenApplications(int unseenApplications) {
        this.unseenApplications = unseenApplications;
    }

    public String getApplicationsLink() {
        return applicationsLink;
    }

    public void setApplicationsLink(String applicationsLink) {
        this.applicationsLink = applicationsLink;
    }

    public String getNext() {
        return next;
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

    public String getIdInterview() {
        return idInterview;
    }

    public void setIdInterview(String idInterview) {
        this.idInterview = idInterview;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public int getTotalApplications() {
        return totalApplications;
    }

    public void setTotalApplications(int totalApplications) {
        this.totalApplications = totalApplications;
    }

    @Override
    public String toString() {
        // The text covers the ids, title, unseen count, applications link, selection flag and
        // paging links.
        return "Interview [idInterview=" + idInterview + ", idOrganization=" + idOrganization + ", title=" + title
                + ", unseenApplications=" + unseenApplications + ", applicationsLink=" + applicationsLink
                + ", isSelected=" + isSelected + ", next=" + next + ", previous=" + previous + ", self=" + self + "]";
    }

    public String getAllow() {
        return allow;
    }

    public void setAllow(String allow) {
        this.allow = allow;
    }

    /**
     * Copies all eleven fields into a new Interview made by the public constructor. The strings
     * are immutable, so sharing them still leaves the two objects independent.
     */
    @Override
    public Interview clone(){

        Interview interview = new Interview();

        interview.setIdInterview(idInterview);
        interview.setIdOrganization(idOrganization);
        interview.setTitle(title);
        interview.setUnseenApplications(unseenApplications);
        interview.setApplicationsLink(applicationsLink);
        interview.setSelected(isSelected);
        interview.setNext(next);
        interview.setPrevious(previous);
        interview.setSelf(self);
        interview.setTotalApplications(totalApplications);
        interview.setAllow(allow);

        return interview;
    }
}
