package com.dalmevik.recruiter.beans;

/**
 * One button of the candidate action bar. type is the base action (Commons.ACTION_COMMENT,
 * ACTION_VOTE or ACTION_HIRING_STATUS) and actionId the concrete one (for example
 * Commons.ACTION_LIKE), which is also the id of the button's view. selected tells whether the
 * button shows as active.
 */
public class Action {

    private int type;
    private int actionId;
    private String link;
    private boolean selected;

    public Action(int type, int actionId, String link, boolean selected) {
        this.type = type;
        this.actionId = actionId;
        this.link = link;
        this.selected = selected;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
