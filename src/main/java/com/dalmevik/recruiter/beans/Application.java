/*
 * Holds one candidate's application to an interview: ids, status and completion text, display
 * flags, the candidate, REST links, and the lists of questions and answers. It moves between
 * Android components as a Parcelable. writeToParcel and readFromParcel must list the fields in the
 * same order and with the same types, because a Parcel is read back by position. CREATOR rebuilds
 * an instance by running the no-argument constructor first and then reading into it. The getters
 * and setters hand out and take the stored objects directly, so list changes made by callers are
 * seen by this instance.
 */
package com.dalmevik.recruiter.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Application implements Parcelable {

    private String idInterview;
    private String id;
    private String completedAtAgo;
    private String hiringStatus;
    private String completedAt;
    private boolean isSeen;
    private String thumbnailRef;
    private String thumbnail;
    private boolean isSelected;
    private Candidate candidate;
    /**
     * This field and the other link fields down to reviewersLink are not set by the constructor,
     * so they stay null until a setter or readFromParcel fills them.
     */
    private String hiringStatusLink;
    private String answersLink;
    private String interviewLink;
    private String questionsLink;
    private String votesLink;
    private String commentsLink;
    private String likesLink;
    private String reviewersLink;
    private String self;
    private String allow;
    private ArrayList<Question> questions;
    private ArrayList<Answer> answers;
    private boolean hasBeenEvaluated;
    /**
     * UpdateRatingTask reads this link from a freshly fetched Application to send a question-level
     * rating; it starts as null, not as an empty string.
     */
    private String questionLevelEvalLink;

    /**
     * Strings start empty and the lists start empty rather than null, so callers can add to
     * getQuestions() or getAnswers() without a null check.
     */
    public Application(){
        idInterview = "";
        id = "";
        completedAtAgo = "";
        hiringStatus = "";
        completedAt = "";
        isSeen = false;
        thumbnailRef="";
        thumbnail="";
        isSelected = false;
        candidate = new Candidate();
        self = "";
        questions = new ArrayList<>();
        answers = new ArrayList<>();
        allow = "";
        questionLevelEvalLink = null;
    }

    private Application(Parcel parcel){
        // this() must run first because readTypedList adds into the existing questions and answers
        // lists; without them there would be no list to fill.
        this();
        readFromParcel(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(idInterview);
        dest.writeString(id);
        dest.writeString(completedAtAgo);
        dest.writeString(hiringStatus);
        dest.writeString(completedAt);
        // Booleans are written as int 1 or 0, and readFromParcel maps any non-zero int back to
        // true.
        dest.writeInt(isSeen ? 1 : 0);
        dest.writeString(thumbnailRef);
        dest.writeString(thumbnail);
        dest.writeInt(isSelected ? 1 : 0);
        // The Candidate is written as a nested Parcelable with the same flags, and readFromParcel
        // reads it back with Candidate's class loader.
        dest.writeParcelable(candidate, flags);
        dest.writeString(hiringStatusLink);
        dest.writeString(answersLink);
        dest.writeString(interviewLink);
        dest.writeString(questionsLink);
        dest.writeString(votesLink);
        dest.writeString(commentsLink);
        dest.writeString(likesLink);
        dest.writeString(reviewersLink);
        dest.writeString(self);
        dest.writeString(allow);
        dest.writeInt(hasBeenEvaluated ? 1 : 0);
        // questionLevelEvalLink sits after the evaluated flag and before the lists; moving any
        // write here needs the matching read moved to the same position.
        dest.writeString(questionLevelEvalLink);

        // The lists are written last, as typed lists of Question and Answer, and are read back
        // with the matching CREATOR objects.
        dest.writeTypedList(questions);
        dest.writeTypedList(answers);

    }

    private void readFromParcel(Parcel in){
        idInterview = in.readString();
        id = in.readString();
        completedAtAgo = in.readString();
        hiringStatus = in.readString();
        completedAt = in.readString();
        isSeen = (in.readInt() == 0) ? false : true;
        thumbnailRef=in.readString();
        thumbnail=in.readString();
        isSelected = (in.readInt() == 0) ? false : true;
        // If a null Candidate was written, readParcelable returns null here and replaces the
        // default Candidate set by this().
        candidate = in.readParcelable(Candidate.class.getClassLoader());
        hiringStatusLink = in.readString();
        answersLink = in.readString();
        interviewLink = in.readString();
        questionsLink = in.readString();
        votesLink = in.readString();
        commentsLink = in.readString();
        likesLink = in.readString();
        reviewersLink = in.readString();
        self = in.readString();
        allow = in.readString();
        hasBeenEvaluated = (in.readInt() == 0) ? false : true;
        questionLevelEvalLink = in.readString();

        // readTypedList reads back as many elements as writeTypedList recorded and adds them into
        // the lists created by the no-argument constructor.
        in.readTypedList(questions, Question.CREATOR);
        in.readTypedList(answers, Answer.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable machinery finds this static field by name to rebuild instances;
     * createFromParcel goes through the private Parcel constructor.
     */
    public static final Creator<Application> CREATOR = new Creator<Application>() {

        @Override
        public Application createFromParcel(Parcel parcel) {
            return new Application(parcel);
        }

        @Override
        public Application[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new Application[size];
        }
    };

    public String getHiringStatusLink() {
        return hiringStatusLink;
    }

    public void setHiringStatusLink(String hiringStatusLink) {
        this.hiringStatusLink = hiringStatusLink;
    }

    public String getAnswersLink() {
        return answersLink;
    }

    public void setAnswersLink(String answersLink) {
        this.answersLink = answersLink;
    }

    public String getInterviewLink() {
        return interviewLink;
    }

    public void setInterviewLink(String interviewLink) {
        this.interviewLink = interviewLink;
    }

    public String getQuestionsLink() {
        return questionsLink;
    }

    public void setQuestionsLink(String questionsLink) {
        this.questionsLink = questionsLink;
    }

    public String getVotesLink() {
        return votesLink;
    }

    public void setVotesLink(String votesLink) {
        this.votesLink = votesLink;
    }

    public String getCommentsLink() {
        return commentsLink;
    }

    public void setCommentsLink(String commentsLink) {
        this.commentsLink = commentsLink;
    }

    public String getLikesLink() {
        return likesLink;
    }

    public void setLikesLink(String likesLink) {
        this.likesLink = likesLink;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getCompletedAtAgo() {
        return completedAtAgo;
    }

    public void setCompletedAtAgo(String completedAtAgo) {
        this.completedAtAgo = completedAtAgo;
    }

    public String getHiringStatus() {
        return hiringStatus;
    }

    public void setHiringStatus(String hiringStatus) {
        this.hiringStatus = hiringStatus;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean value) {
        this.isSeen = value;
    }

    public Candidate getCandidate() {
        return candidate;
    }

    public void setCandidate(Candidate candidate) {
        this.candidate = candidate;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailRef() {
        return thumbnailRef;
    }

    public void setThumbnailRef(String thumbnailRef) {
        this.thumbnailRef = thumbnailRef;
    }

    public String getReviewersLink() {
        return reviewersLink;
    }

    public void setReviewersLink(String reviewersLink) {
        this.reviewersLink = reviewersLink;
    }

    /**
     * Set only through setHasBeenEvaluated or when read from a Parcel; it defaults to false.
     */
    public boolean hasBeenEvaluated() {
        return hasBeenEvaluated;
    }

    public void setHasBeenEvaluated(boolean hasBeenEvaluated) {
        this.hasBeenEvaluated = hasBeenEvaluated;
    }

    public String getQuestionLevelEvalLink() {
        return questionLevelEvalLink;
    }

    public void setQuestionLevelEvalLink(String questionLevelEvalLink) {
        this.questionLevelEvalLink = questionLevelEvalLink;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Question> getQuestions() {
        return questions;
    }

    /**
     * Stores the given list as it is, so later changes the caller makes to it show up here.
     */
    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdInterview() {
        return idInterview;
    }

    public void setIdInterview(String idInterview) {
        this.idInterview = idInterview;
    }

    @Override
    public String toString() {
        // Candidate, questions and answers are printed through their own toString methods, so the
        // text grows with the size of the lists.
        return "Application [idInterview=" + idInterview + ", id=" + id + ", completedAtAgo=" + completedAtAgo
                + ", hiringStatus=" + hiringStatus + ", completedAt=" + completedAt + ", isSeen=" + isSeen
                + ", thumbnailRef=" + thumbnailRef + ", thumbnail=" + thumbnail + ", candidate=" + candidate
                + ", isSelected=" + isSelected + ", hiringStatusLink=" + hiringStatusLink + ", answersLink="
                + answersLink + ", interviewLink=" + interviewLink + ", questionsLink=" + questionsLink + ", votesLink="
                + votesLink + ", commentsLink=" + commentsLink + ", likesLink=" + likesLink + ", reviewersLink="
                + reviewersLink + ", self=" + self + ", questions=" + questions + ", answers=" + answers + "]";
    }

    public String getAllow() {
        return allow;
    }

    public void setAllow(String allow) {
        this.allow = allow;
    }
}
