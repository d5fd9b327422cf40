package com.dalmevik.recruiter.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer of an application: the written text, or the video stream link with its length and
 * how much of it was watched (both in milliseconds), plus the reviewer's rating (0 = unrated).
 */
public class Answer implements Parcelable {

    private String text;
    private String stream;
    private int rating;
    private long streamLength;
    private long streamLengthWatched;

    /**
     * text starts empty and stream null; the rating and lengths start at 0.
     */
    public Answer() {
        text = "";
        stream = null;
        rating = 0;
        streamLength = 0;
        streamLengthWatched = 0;
    }

    private Answer(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * The write order must match readFromParcel field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(stream);
        dest.writeInt(rating);
        dest.writeLong(streamLength);
        dest.writeLong(streamLengthWatched);
    }

    private void readFromParcel(Parcel in) {
        text = in.readString();
        stream = in.readString();
        rating = in.readInt();
        streamLength = in.readLong();
        streamLengthWatched = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {

        @Override
        public Answer createFromParcel(Parcel parcel) {
            return new Answer(parcel);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    /**
     * An answer with text is a written one; a video answer comes without text.
     */
    public boolean isWritten() {
        return text != null && !text.isEmpty();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public long getStreamLength() {
        return streamLength;
    }

    public void setStreamLength(long streamLength) {
        this.streamLength = streamLength;
    }

    public long getStreamLengthWatched() {
        return streamLengthWatched;
    }

    public void setStreamLengthWatched(long streamLengthWatched) {
        this.streamLengthWatched = streamLengthWatched;
    }
}
