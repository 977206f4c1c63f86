/*
 * Launches the app and checks that the login form is on top. It prints the screen's class name and
 * visible texts, then draws the whole window into a bitmap and writes it as target/screen.png.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evvivan.ruc.ui.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start, as the README's start command runs it: prints the screen and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppRun {
    @Test
    public void launcherReachesTheLoginForm() throws Exception {
        ParentActivity activity = launch();
        assertTrue(top(activity) instanceof LoginFragment);
        System.out.println("Screen: " + top(activity).getClass().getSimpleName());
        System.out.println("Texts: " + visibleTexts(activity));
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so each side is at least 1 pixel before
        // layout has sized the window.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // Native graphics mode, set on the class, makes this draw produce real pixels.
        root.draw(new Canvas(shot));
        // Creates the target directory when absent; the file stream below cannot create missing
        // directories.
        new File("target").mkdirs();
        // The stream is closed even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
