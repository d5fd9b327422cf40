package com.dalmevik.recruiter.beans;

/*
    An Evaluation object contains the information required to tell the API
    to apply a rating. It consists of an Organization, an Application, as well
    as a Rating value and Index.
 */
public class Evaluation {

    private Organization organization;
    private Application application;
    private int rating;
    private int index;

    /**
     * All fields are set once here and there are no setters, so an Evaluation does not change
     * after it is built. UpdateRatingTask reads its application, rating and index.
     */
    public Evaluation(Organization organization, Application application, int rating, int index){
        this.organization = organization;
        this.application = application;
        this.rating = rating;
        this.index = index;
    }

    public Organization getOrganization() {
        return organization;
    }

    public Application getApplication() {
        return application;
    }

    public int getRating() {
        return rating;
    }

    public int getIndex() {
        return index;
    }

}
