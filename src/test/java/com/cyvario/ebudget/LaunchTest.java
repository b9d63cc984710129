/*
 * Launches MainActivity in Robolectric, checks that it runs under AppTheme and shows the NIK
 * field, then draws its whole window with native graphics into a 1080 x 1920 PNG file.
 * TestSupport.startServer runs first, so the screen finds a server URL and Retrofit is ready.
 */
package com.cyvario.ebudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: MainActivity launched with the app's theme and layouts, drawn with native
 * graphics and saved as a picture (target/main.png, or the path in ebudget.shot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, because it sets ebudget.url and resets the stub
        // server's data.
        TestSupport.startServer();
    }

    @Test
    public void launchesOnTheLoginForm() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The theme comes from the manifest's activity info, so this checks the declared theme,
        // not one set in code.
        assertEquals(R.style.AppTheme, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_nik).getVisibility());

        View decor = activity.getWindow().getDecorView();
        // The window's decor view is given an exact 1080 x 1920 size and laid out by hand, so the
        // draw below has real bounds.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // ARGB_8888 bitmap of the same size as the layout, so the whole decor fits.
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The path is relative to the working directory, and its parent directory must already
        // exist or FileOutputStream throws.
        File file = new File(System.getProperty("ebudget.shot", "target/main.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when it can't write; PNG is lossless, so the quality of 100
            // has no effect.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
