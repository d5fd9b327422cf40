/*
 * Describes one choice inside a filter: its display name, whether it is selected, and an item
 * count. Options built from a FilterOptionType take their name from string resources. Options
 * built from a plain name have no type and start with the count already given.
 */
package com.dalmevik.recruiter.beans;

import android.content.Context;

import com.dalmevik.recruiter.R;

public class FilterOption {

    private String name;
    private FilterOptionType filterOptionType;
    private int itemCount;
    private boolean isSelected;
    /**
     * Kept apart from itemCount so that a count of 0 can be told from no count; both constructors
     * leave it false.
     */
    private boolean isItemCountSet;

    public FilterOption(FilterOptionType filterOptionType, boolean isSelected, Context context) {

        this.filterOptionType = filterOptionType;
        // filterOptionType must be assigned before this call, because resolveName switches on it.
        this.name = resolveName(context);
        this.isSelected = isSelected;
    }

    /**
     * Leaves filterOptionType null and isItemCountSet false.
     */
    public FilterOption(String name, int itemCount, boolean isSelected) {

        this.name = name;
        this.itemCount = itemCount;
        this.isSelected = isSelected;

    }

    private String resolveName(Context context) {

        String filterName = null;

        // Only PENDING and COMPLETED have resource names, so a POSITION option built with the
        // first constructor ends up with a null name.
        switch (this.filterOptionType) {

            case PENDING:
                filterName = context.getResources().getString(R.string.feed_filter_pending) ;
                break;

            case COMPLETED:
                filterName = context.getResources().getString(R.string.feed_filter_completed);
                break;



        }

        return filterName;

    }

    public String getName() {
        return name;
    }

    public FilterOptionType getFilterOptionType() {
        return filterOptionType;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;

    }

    public int getItemCount() {
        return itemCount;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsItemCountSet(boolean isItemCountSet) {
        this.isItemCountSet = isItemCountSet;
    }

    public boolean isItemCountSet() {
        return isItemCountSet;
    }

    public enum FilterOptionType {
        PENDING,
        COMPLETED,
        POSITION
    }

}
