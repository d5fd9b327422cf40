/*
 * Runs the app under Robolectric from its launcher intent with StubServer started. It then
 * launches each activity that the current one starts, until it reaches one that starts nothing
 * more. That last activity's window is laid out at 1080 by 1920 pixels, drawn into a bitmap and
 * saved as a PNG. Its visible, non-empty, horizontally on-screen texts are printed in view-tree
 * order.
 */
package com.dalmevik.recruiter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmevik.recruiter.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: launches the manifest's launcher activity the way the host does, with the
 * stand-in server running, follows the screens it opens by itself, then saves a screenshot of the
 * first screen shown to target/start-screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Takes the intent from the package manager, so the first activity is whichever one the
        // manifest marks as launcher, not a class named here.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(intent);
        Intent next;
        // getNextStartedActivity removes the intent it returns. If A starts B and B starts
        // nothing, the loop stops at B and B is the one captured.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(next);
        }
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full 1080x1920 size whatever its content asks
        // for. Without measure and layout before draw, the views would have zero size and the
        // bitmap would be blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The output directory comes from the stub.build system property, and is target when that
        // property is unset.
        File file = new File(System.getProperty("stub.build", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", screenshot " + file);
        printTexts(root);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, because the class is loaded by that name;
        // asSubclass throws if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling the main looper runs work posted during setup, so any startActivity made from a
        // handler is already queued when the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A view counts as on screen when its left edge lies within the root's width, which leaves out
     * pages placed to the right, such as those of a pager. Only the horizontal axis is tested.
     */
    private static boolean onScreen(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0] >= 0 && location[0] < view.getRootView().getWidth();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so recursion stops here and none of
        // its descendants are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && onScreen(view)) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
