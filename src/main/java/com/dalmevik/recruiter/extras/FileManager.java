package com.dalmevik.recruiter.extras;

import android.content.Context;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Names and places the files the app keeps in its private data directory.
 */
public class FileManager {

    /**
     * The URL's path with every character other than a letter, digit or dot turned into "_", so
     * thumbnails of different URLs get different names. For example
     * "https://host/applications/7/thumbnail.jpg" gives "_applications_7_thumbnail.jpg". A null or
     * malformed URL throws.
     */
    public String getThumbnailName(String thumbnailURL) throws MalformedURLException {
        return new URL(thumbnailURL).getPath().replaceAll("[^A-Za-z0-9.]", "_");
    }

    /**
     * The app's private files directory, ending with a separator so a file name can be appended.
     */
    public String getDataDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
