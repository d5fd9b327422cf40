package com.dalmevik.recruiter;

import android.app.Application;

import com.dalmevik.recruiter.manager.TrackingManager;

/**
 * Sets up the process-wide managers before any screen starts.
 */
public class RecruiterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TrackingManager.init(this);
    }
}
