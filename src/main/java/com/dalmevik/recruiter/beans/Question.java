package com.dalmevik.recruiter.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalmevik.recruiter.extras.Commons;

/**
 * One interview question. Its subtype tells a written question ("text_answer") from a video one.
 */
public class Question implements Parcelable {

    private String title;
    private String subtype;

    /**
     * Strings start empty rather than null, so a new question is a video question.
     */
    public Question() {
        title = "";
        subtype = "";
    }

    private Question(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtype);
    }

    private void readFromParcel(Parcel in) {
        title = in.readString();
        subtype = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {

        @Override
        public Question createFromParcel(Parcel parcel) {
            return new Question(parcel);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    /**
     * True only for the "text_answer" subtype; any other or missing subtype is a video question.
     */
    public boolean isWritten() {
        return Commons.SUBTYPE_WRITTEN.equals(subtype);
    }
}
