/*
 * Supplies media bytes for a URL through a process-wide singleton, checking in turn an in-memory
 * map of file names, the app's external files directory, and finally an HTTP download. Results
 * never come back as return values: every path ends by calling each registered ResponseListener,
 * either getReadyForResult with the bytes or onError with an empty array. Downloads run in an
 * AsyncTask whose background step writes the file to disk and records it in the map, and whose
 * completion step on the main thread notifies listeners. Storage and lookup both use the URL's
 * last path segment plus an optional extension as the file name.
 */
package com.dalmevik.recruiter.cache;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.collection.LruCache;

import com.dalmevik.recruiter.extras.Commons;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Media cache
 *
 */
public final class LRUMediaCache {

    /**
     * Maps stored file names, not URLs, to files; static and created once, by the first
     * constructor call.
     */
    private static LruCache<String, File> _lruMap;
    private static LRUMediaCache _instance;
    private ArrayList<ResponseListener> listenerList = new ArrayList<ResponseListener>();
    /**
     * Replaced on every newInstance call, so directory lookups use the most recent caller's
     * context.
     */
    private static Context _ctx = null;

    /**
     * Private constructor. Use newInstance to create the cache manager.
     */
    private LRUMediaCache(Integer maxKb) {
        _lruMap = new LruCache<>(maxKb);
    }

    /**
     * Creates the cache manager on the first call; later calls return the same one
     *
     * @return LRUMediaCache
     */
    public static LRUMediaCache newInstance(Integer maxKb, Context context) {
        _ctx = context;
        LRUMediaCache instance = _instance;
        if (null == instance) {
            // maxKb only matters on the first call; zero or negative falls back to 8192, and later
            // calls ignore it.
            if (maxKb <= 0) {
                maxKb = 8192;
            }
            instance = _instance = new LRUMediaCache(maxKb);
        }
        return instance;
    }

    /**
     * Retrieves media stream based on image url
     */
    public synchronized void callForMediaFile(String aKey, String extension) {

        File _dataFile = null;
        // Example: a key ending in /media/clip with extension "mp4" gives "clip.mp4"; the download
        // task builds the same name, so both lookups agree.
        String mediaFileName = Uri.parse(aKey).getLastPathSegment();

        if(extension != null && !extension.isEmpty()) {
            mediaFileName += "." + extension;
        }

        if (mediaFileName != null) {
            _dataFile = _lruMap.get(mediaFileName);
        }

        // Still not found, then check in sdcard
        if (_dataFile == null) {
            // If building the path throws, _dataFile stays null and control falls through to the
            // download branch.
            try {
                _dataFile = new File(getDataDirectory(_ctx) + mediaFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Even SdCard not has data then download from internet
        if (_dataFile != null && _dataFile.exists()) {
            // A file found on disk is read whole into memory but not added to the map; only
            // writeFileToDisk registers names.
            int size = (int) _dataFile.length();
            byte[] bytes = new byte[size];
            try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(_dataFile))) {
                buf.read(bytes, 0, bytes.length);
            } catch (FileNotFoundException e) {
                // Read failures report an empty array to onError and skip the success
                // notification.
                notifyErrorListener(new byte[0]);
                return;
            } catch (IOException e) {
                notifyErrorListener(new byte[0]);
                return;
            }
            notifyListener(bytes);
        } else {
            // Passes the URL and extension so the task can rebuild the same file name; listeners
            // hear back from onPostExecute.
            new HttpRequest().execute(aKey, extension);
        }
    }

    /**
     * Get the data of cache by provided key
     */
    public synchronized File get(String aKey) {
        return _lruMap.get(aKey);
    }

    /**
     * Put the data bytes by provided key
     */
    public synchronized File put(String aKey, File aVal) {
        return _lruMap.put(aKey, aVal);
    }

    /**
     * Add a new listener for request completion
     *
     * @param l ResponseListener
     */
    public void addResultListener(ResponseListener l) {
        listenerList.add(l);
    }

    /**
     * Remove listener after request completion
     *
     * @param l ResponseListener
     */
    public void removeResultListener(ResponseListener l) {
        listenerList.remove(l);
    }

    private synchronized void notifyErrorListener(byte[] input) {
        for (ResponseListener rl : listenerList) {
            rl.onError(input);
        }
    }

    private synchronized void notifyListener(byte[] input) {
        for (ResponseListener rl : listenerList) {
            rl.getReadyForResult(input);
        }
    }

    /**
     * The trailing slash lets callForMediaFile append the file name directly; this throws if
     * getExternalFilesDir gives null, and both callers catch it.
     */
    private String getDataDirectory(Context context) throws Exception {
        return context.getExternalFilesDir(null).getPath() + "/";
    }

    /**
     * Registers the name in the memory map once the file is written, so the next lookup skips the
     * disk check. A failed write leaves no file behind.
     */
    private synchronized void writeFileToDisk(byte[] input, String key) {
        File file = null;
        try {
            file = new File(getDataDirectory(_ctx), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(input);
            outputStream.flush();
            _lruMap.put(key, file);
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null)
                file.delete();
        }
    }

    // Async process for http request
    private class HttpRequest extends AsyncTask<String, Void, byte[]> {

        /**
         * Runs off the main thread; mediaUrl[0] is the URL and the optional mediaUrl[1] the
         * extension. Any exception, or a status other than Commons.HTTP_STATUS_OK, returns an
         * empty array, which onPostExecute treats as an error.
         */
        protected byte[] doInBackground(String... mediaUrl) {
            HttpURLConnection conn;
            try {
                OkHttpClient client = new OkHttpClient();
                conn = client.open(new URL(mediaUrl[0]));


                String mediaFileName = Uri.parse(mediaUrl[0]).getLastPathSegment();
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == Commons.HTTP_STATUS_OK) {
                    InputStream is_file = null;
                    byte[] data;
                    try {
                        is_file = conn.getInputStream();
                        // Copies the body in 8192-byte chunks until read returns -1, so the whole
                        // file is held in memory before it is written.
                        byte[] buf_bytes = new byte[8192];
                        int n_bytes = 0;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        while ((n_bytes = is_file.read(buf_bytes)) != -1)
                            baos.write(buf_bytes, 0, n_bytes);
                        baos.close();
                        data = baos.toByteArray();
                    } catch (FileNotFoundException e) {
                        return new byte[0];
                    } catch (IOException e) {
                        return new byte[0];
                    } finally {
                        // An error while closing the stream discards the downloaded data by
                        // returning an empty array from finally.
                        try {
                            if (is_file != null)
                                is_file.close();
                            is_file = null;
                        } catch (IOException ioe) {
                            return new byte[0];
                        }
                    }

                    // Store under the same name callForMediaFile looks up
                    String extension = mediaUrl.length > 1 ? mediaUrl[1] : null;
                    if (extension != null && !extension.isEmpty()) {
                        mediaFileName += "." + extension;
                    }

                    // write the data to SD card
                    writeFileToDisk(data, mediaFileName);

                    // The data is returned even if writeFileToDisk failed, since that method only
                    // logs and deletes the file.
                    return data;
                }

            } catch (MalformedURLException e) {
                return new byte[0];
            } catch (ProtocolException e) {
                return new byte[0];
            } catch (IOException e) {
                Log.v("EXCEPTION", e.getMessage());
                return new byte[0];
            }
            return new byte[0];
        }

        /**
         * Runs on the main thread after doInBackground; a zero-length result is the only error
         * signal, so a successful but empty download also reaches onError.
         */
        protected void onPostExecute(byte[] result) {
            if (result.length == 0) {
                notifyErrorListener(result);
            } else {
                notifyListener(result);
            }
        }


    }
}
