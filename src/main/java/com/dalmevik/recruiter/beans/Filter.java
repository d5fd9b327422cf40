/*
 * Groups the selectable options of one feed filter under a type and a display name, resolving the
 * name from string resources once, when the filter is built.
 */
package com.dalmevik.recruiter.beans;

import android.content.Context;

import com.dalmevik.recruiter.R;

import java.util.ArrayList;

public class Filter {

    private FilterType filterType;
    private String name;
    /**
     * Kept as the list passed in, and getFilterOptions returns this same list, so changes to its
     * options made elsewhere are seen here too.
     */
    private ArrayList<FilterOption> filterOptions;
    
    public Filter (FilterType filterType, ArrayList<FilterOption> filterOptions, Context context) {

        this.filterType = filterType;
        // The name is resolved once, here. filterType is assigned first because resolveName switches
        // on it.
        name = resolveName(context);
        this.filterOptions = filterOptions;
    }

    private String resolveName(Context context) {

        String filterName = null;

        // STATUS and POSITION each map to their own resource string.
        switch (this.filterType) {

            case STATUS:
                filterName = context.getResources().getString(R.string.feed_filter_status) ;
                break;

            case POSITION:
                filterName = context.getResources().getString(R.string.feed_filter_positions);
                break;

        }

        return filterName;
    }

    public String getName() {
        return name;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public ArrayList<FilterOption> getFilterOptions() {
        return filterOptions;
    }

    public enum FilterType {
        STATUS,
        POSITION
    }



}
