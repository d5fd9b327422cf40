/*
 * Drives the media cache against the stub server. A first request downloads a video off the
 * calling thread, writes it to the app's external files directory and hands the bytes to the
 * listener; a second request answers at once from disk. A missing video reaches onError with an
 * empty array, and a downloaded thumbnail that is no image is not left on disk. setUp registers
 * one listener whose two callbacks store into result and error, which the tests poll.
 */
package com.dalmevik.recruiter.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalmevik.recruiter.fragments.MainFlow;
import com.dalmevik.recruiter.stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class LRUMediaCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LRUMediaCache cache;
    private byte[] result;
    private byte[] error;

    @Before
    public void setUp() {
        StubServer.start();
        cache = LRUMediaCache.newInstance(0, context);
        cache.addResultListener(new ResponseListener() {
            @Override
            public void onError(byte[] byteArr) {
                error = byteArr;
            }

            @Override
            public void getReadyForResult(byte[] byteArr) {
                result = byteArr;
            }
        });
    }

    @Test
    public void mediaIsDownloadedOnceAndThenServedFromDisk() throws Exception {
        cache.callForMediaFile("https://recruiter-api.prod.example/videos/301-1.mp4", null);
        // Still null right after the call, so the download runs in the background; waitUntil idles
        // the main looper until the listener fills result.
        assertNull(result);
        MainFlow.waitUntil(() -> result != null);
        byte[] downloaded = result;
        // The file on disk is named after the URL's last path segment, 301-1.mp4, and holds
        // exactly the bytes delivered.
        assertArrayEquals(downloaded, Files.readAllBytes(new File(context.getExternalFilesDir(null), "301-1.mp4").toPath()));
        // The cache is one for the app: asking for it again keeps what it holds
        assertNotNull(LRUMediaCache.newInstance(0, context).get("301-1.mp4"));

        // Cleared so the next assertion passes only if the second call delivers the bytes at once,
        // with no waiting.
        result = null;
        cache.callForMediaFile("https://recruiter-api.prod.example/videos/301-1.mp4", null);
        assertArrayEquals(downloaded, result);
    }

    @Test
    public void failedDownloadReachesOnError() {
        cache.callForMediaFile("https://recruiter-api.prod.example/videos/999-1.mp4", null);
        MainFlow.waitUntil(() -> error != null);
        // The failure reports an empty array rather than null, which is what lets the wait on
        // error end.
        assertEquals(0, error.length);
        assertNull(result);
    }

    @Test
    public void thumbnailThatIsNoImageIsNotKept() throws Exception {
        // As on a device, bytes that are no image decode to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The download method is private and static, so it is reached by reflection and invoked
        // with a null receiver; its arguments are the URL and the target path.
        Method download = Class.forName("com.dalmevik.recruiter.api.ImageDownloaderTask")
                .getDeclaredMethod("downloadBitmap", String.class, String.class);
        download.setAccessible(true);
        File thumbnail = new File(context.getFilesDir(), "301.png");
        // The URL serves a video, so decoding gives no bitmap and the method returns null.
        assertNull(download.invoke(null, "https://recruiter-api.prod.example/videos/301-1.mp4", thumbnail.getPath()));
        assertFalse(thumbnail.exists());
    }
}
