/*
 * Plain holder for one comment: its text, its author and its two creation times, each null until
 * its setter runs. Unlike Owner, which it holds, it is not Parcelable, so it cannot travel in a
 * parcel. createdAt can be set but has no getter here.
 */
package com.dalmevik.recruiter.beans;

/**
 * One comment on an application, with its author.
 */
public class Comment {

    private String text;
    private String createdAt;
    private String createdAgo;
    private Owner owner;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAgo() {
        return createdAgo;
    }

    public void setCreatedAgo(String createdAgo) {
        this.createdAgo = createdAgo;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }
}
