/*
 * Starts the app the way Android would and checks the launcher screen in two ways. The first test
 * confirms the application class and the home tab, lets about a second of frames run, and draws
 * the window into a 720×1280 bitmap. It writes that bitmap to target/screenshots/start.png and
 * checks that the image has several colours and that the slider differs from the row just above
 * it. The second test checks how the "fragid", "PaySuccessActivity" and "CartActivity" extras
 * choose the tab. Both tests read the tab host through the static MimoActivity.mTabhost, which
 * holds the most recently set-up activity's tab host.
 */
package com.velmelio.mimo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.GetApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The start: Robolectric creates GetApp and the launcher MimoActivity, as Android does. The first test is also the
 * README's start command: it writes the first screen to target/screenshots/start.png.
 */
@RunWith(MimoTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MimoActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startOpensTheHomeTabAndDrawsIt() throws Exception {
        // Robolectric creates the application from the manifest, so this checks that the manifest
        // names GetApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GetApp);
        MimoActivity activity = Robolectric.buildActivity(MimoActivity.class).setup().get();
        assertEquals(0, MimoActivity.mTabhost.getCurrentTab());
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home instanceof HomeFragment && home.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.managerPrint).getVisibility());

        // A second of frames: the slider's pictures load and are laid out, as a user sees them.
        for (int i = 0; i < 60; i++) {
            // Each pass moves the main looper's clock forward 16 ms and also sleeps 16 ms of real
            // time, so work on other threads can finish; 60 passes come to about one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
        }
        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at exactly 720×1280, the size of the bitmap drawn
        // below.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The file path is relative to the working directory the test runs in, and mkdirs creates
        // target/screenshots if it is missing.
        File out = new File(System.getProperty("user.dir"), "target/screenshots/start.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        Set<Integer> colours = new HashSet<Integer>();
        // Every 16th pixel in each direction is sampled, which gives 45 × 80 = 3600 samples.
        for (int y = 0; y < 1280; y += 16) {
            for (int x = 0; x < 720; x += 16) {
                colours.add(shot.getPixel(x, y));
            }
        }
        // More than three distinct sampled colours means the screen was really drawn and is not a
        // blank background.
        assertTrue("the first screen shows more than one colour", colours.size() > 3);
        View slider = activity.findViewById(R.id.slider);
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        // The slider's centre pixel is compared with the pixel one row above the slider's top
        // edge; a loaded picture makes them differ.
        int middle = shot.getPixel(at[0] + slider.getWidth() / 2, at[1] + slider.getHeight() / 2);
        assertTrue("the slider shows its picture", middle != shot.getPixel(at[0] + slider.getWidth() / 2, at[1] - 1));
    }

    @Test
    public void extrasPickTheTab() {
        // A "fragid" of 1 at start opens tab 1, the "myworks" fragment.
        MimoActivity activity = Robolectric.buildActivity(MimoActivity.class,
                new Intent().putExtra("fragid", 1)).setup().get();
        assertEquals(1, MimoActivity.mTabhost.getCurrentTab());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("myworks").isVisible());

        // onNewIntent is called directly: a "PaySuccessActivity" extra of 3 switches to tab 2
        // ("account") and hides "myworks".
        activity.onNewIntent(new Intent().putExtra("PaySuccessActivity", 3));
        assertEquals(2, MimoActivity.mTabhost.getCurrentTab());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("account").isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("myworks").isHidden());

        // A "CartActivity" extra of 2 brings the activity back to tab 0.
        activity.onNewIntent(new Intent().putExtra("CartActivity", 2));
        assertEquals(0, MimoActivity.mTabhost.getCurrentTab());
    }
}
