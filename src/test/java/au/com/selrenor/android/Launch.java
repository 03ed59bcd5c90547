/*
 * Drives the app under Robolectric from its first screen to whichever screen stops starting
 * others, then draws that screen into a bitmap and writes it out as a PNG. The backend is created
 * before the first activity, so screens that call it while starting find it running. It is stopped
 * only after the image is written. NATIVE graphics mode is what makes the draw call produce real
 * pixels rather than an empty bitmap.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program (README: mvn -q test -Dtest=Launch): the backend stand-in, then the app through its launcher,
 * following each screen that starts the next; prints the screen it reached and saves it to target/screen.png.
 * Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        TestBackend backend = new TestBackend();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each built activity's shadow is asked for the intent it started. The loop builds that
        // class with that same intent so its extras and action reach the new screen, and it ends
        // at the first screen that starts nothing.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        // Because the condition is never true, when this wait ends is left to TestBackend.await
        // itself.
        TestBackend.await(root, () -> false);
        // The canvas is a fixed 1080x1920, whatever size the view tree was laid out at.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when encoding fails, and the assertion turns that into a test
            // failure.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Reached " + activity.getClass().getSimpleName() + "; the screen is in " + png.getAbsolutePath());
        backend.stop();
    }
}
