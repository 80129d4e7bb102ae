/*
 * Runs the whole app against a local backend server started on a free port, whose URL is published
 * as a system property before the manifest's launcher activity is built under Robolectric. The
 * main looper is stepped until the app has loaded its store list or 15 seconds pass. The screen is
 * then drawn to target/start-screen.png and its visible texts are printed depth first. The server
 * is stopped whether or not these steps succeed.
 */
package fr.brivevio.osmose;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.jaredrummler.materialspinner.MaterialSpinner;

import fr.brivevio.osmose.network.Network;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would (README: mvn test -Dtest=Start): the backend stand-in, then
 * OsmoseApplication and the manifest's launcher activity under Robolectric. It prints the texts
 * on the first screen and saves a screenshot of it. The test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which url() then reports.
        Backend backend = Backend.start(0);
        // Set before the activity is built, so the app starts with this server's address under
        // Network.SERVER_SETTING.
        System.setProperty(Network.SERVER_SETTING, backend.url());
        try {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            // Each turn runs 100 ms of main-looper work and then sleeps 50 ms so background
            // threads can progress. The loop ends once Data.stores is set, or after 15 seconds
            // without failing.
            for (long end = System.currentTimeMillis() + 15000; Data.stores == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // Runs what the last turn posted, so the views are current before drawing.
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's size, set by the w1024dp-h768dp-land qualifiers; a
            // zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
            System.out.println("Texts on screen:");
            printTexts(root);
        } finally {
            backend.stop();
        }
    }

    /**
     * A view that is not shown is skipped together with its children, because isShown also checks
     * ancestors. A MaterialSpinner prints its item list, and other text views print only when
     * their text is non-empty. View groups are walked child by child in order.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof MaterialSpinner) {
            System.out.println("  " + ((MaterialSpinner) view).getItems());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
