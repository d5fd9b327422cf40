/*
 * Loads one application thumbnail off the main thread, then on the main thread shows it in a list
 * row together with the row's seen overlay and hiring-status badge. execute takes two strings: the
 * image URL and a local file path. downloadBitmap decodes the file if it exists. Otherwise it
 * downloads the URL, decodes it and saves it as PNG to that path for later calls. The views are
 * held through weak references so a pending task does not keep a discarded row alive, and
 * onPostExecute touches them only while the image view is reachable and a bitmap was obtained.
 */
package com.dalmevik.recruiter.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<ProgressBar> progressReference;
    private final WeakReference<ImageView> hiringViewReference;
    private final WeakReference<TextView> opacityReference;
    private Application application;

    public ImageDownloaderTask(ImageView imageView, ProgressBar progressBar, ImageView hiringStatusImg, Application application, TextView opacityView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        progressReference = new WeakReference<ProgressBar>(progressBar);
        hiringViewReference = new WeakReference<ImageView>(hiringStatusImg);
        opacityReference = new WeakReference<TextView>(opacityView);
        this.application = application;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // params[0] is the URL and params[1] the cache path; fewer than two arguments throw
        // ArrayIndexOutOfBoundsException.
        return downloadBitmap(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task's result is dropped, so its views are left as they are.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            // When no bitmap arrives (an error status, an undecodable body or an exception),
            // nothing in the row changes and the progress bar keeps its current visibility.
            if (imageView != null && bitmap != null) {
                ProgressBar progress = progressReference.get();
                TextView textView = opacityReference.get();
                imageView.setImageBitmap(bitmap);
                progress.setVisibility(View.GONE);
                // The overlay text view is shown for seen applications and hidden for unseen ones.
                if(this.application.isSeen()){
                    textView.setVisibility(View.VISIBLE);
                }else{
                    textView.setVisibility(View.GONE);
                }

                if (hiringViewReference != null) {
                    ImageView hiringStatusImg = hiringViewReference.get();
                    if (hiringStatusImg != null) {
                        // Status is matched ignoring case. "approved" and "dismissed" each show
                        // their drawable, while any other value or null hides the badge with
                        // INVISIBLE, which keeps its layout space.
                        if(this.application.getHiringStatus() != null) {
                            if (this.application.getHiringStatus().equalsIgnoreCase("approved")) {
                                hiringStatusImg.setImageResource(R.drawable.approved_hiring_status);
                                hiringStatusImg.setVisibility(View.VISIBLE);
                            } else if (this.application.getHiringStatus().equalsIgnoreCase("dismissed")) {
                                hiringStatusImg.setImageResource(R.drawable.dismissed_hiring_status);
                                hiringStatusImg.setVisibility(View.VISIBLE);
                            } else {
                                hiringStatusImg.setVisibility(View.INVISIBLE);
                            }
                        }else{
                            hiringStatusImg.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

        }
    }

    private static Bitmap downloadBitmap(String url, String path) {
        // A new client is created per call and closed in the outer finally on every path,
        // including cache hits and early returns.
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(url);

        try {
        	//check if file was already downloaded
        	File imageFile = new File(path);
        	// Existence of the file alone decides. Its content is decoded with no network request,
        	// and if decoding fails the result is null.
        	if (imageFile.exists()){
        		return BitmapFactory.decodeFile(path);
        	} else {
	            HttpResponse response = client.execute(getRequest);
	            final int statusCode = response.getStatusLine().getStatusCode();
	            // Any status other than 200 returns null without creating the cache file.
	            if (statusCode != HttpStatus.SC_OK) {
	                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
	                return null;
	            }
	
	            final HttpEntity entity = response.getEntity();
	            if (entity != null) {
	                InputStream inputStream = null;
	                try {
	                    inputStream = entity.getContent(); 
	                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
	                    // A body that is no image is not saved, so a later call downloads it again
	                    if (bitmap == null) {
	                        return null;
	                    }
	                    // PNG is lossless, so the quality value 90 has no effect; the file stream
	                    // is closed even if compression throws.
	                    FileOutputStream out = new FileOutputStream(path);
	                    try {
	                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
	                    } finally {
	                        out.close();
	                    }
	                    // return it
	                    return bitmap;
	                } finally {
	                    // Closing the stream and consuming the entity release the connection
	                    // before the client is closed in the outer finally.
	                    if (inputStream != null) {
	                        inputStream.close();  
	                    }
	                    entity.consumeContent();
	                }
	            }
        	} 
        } catch (Exception e) {
            // Could provide a more explicit error message for IOException or IllegalStateException
            getRequest.abort();
            // Any exception above, including an I/O error writing the cache file, aborts the
            // request and is logged with the URL only; the method then returns null.
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
        } finally {
            if (client != null) {
                client.close();
            }
        }
        // Reached after an exception or when the response carries no entity.
        return null;
    }
}
