package com.dalmevik.recruiter.beans;

/**
 * One row of an application's activity feed: a comment (type Commons.ACTIVITY_COMMENT, text is the
 * comment) or a vote (type Commons.ACTIVITY_VOTE, text is the vote status), with the author's name
 * and how long ago it happened.
 */
public class ApplicationActivity {

    private Integer type;
    private String name;
    private String timeAgo;
    private String text;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
