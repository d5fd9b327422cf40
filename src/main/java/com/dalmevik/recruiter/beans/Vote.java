package com.dalmevik.recruiter.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vote on an application: its status ("recommended", "neutral" or "not recommended"), when it
 * was last updated, who cast it, and its own link, used to PUT a changed vote. It travels inside
 * a MainVote parcel.
 */
public class Vote implements Parcelable {

    private String id;
    private String updatedAgo;
    private String updatedAt;
    private String status;
    private Owner owner;
    private String link;

    /**
     * Fields stay null until their setters run.
     */
    public Vote() {
    }

    private Vote(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * The write order must match readFromParcel field for field. owner may be null; writeParcelable
     * records the null and readParcelable returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(updatedAgo);
        dest.writeString(updatedAt);
        dest.writeString(status);
        dest.writeParcelable(owner, flags);
        dest.writeString(link);
    }

    private void readFromParcel(Parcel in) {
        id = in.readString();
        updatedAgo = in.readString();
        updatedAt = in.readString();
        status = in.readString();
        owner = in.readParcelable(Owner.class.getClassLoader());
        link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Vote> CREATOR = new Creator<Vote>() {

        @Override
        public Vote createFromParcel(Parcel parcel) {
            return new Vote(parcel);
        }

        @Override
        public Vote[] newArray(int size) {
            return new Vote[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdatedAgo() {
        return updatedAgo;
    }

    public void setUpdatedAgo(String updatedAgo) {
        this.updatedAgo = updatedAgo;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
