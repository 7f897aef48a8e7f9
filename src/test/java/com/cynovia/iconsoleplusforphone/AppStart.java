/*
 * Launches the main activity as the launcher would and reports what its first screen shows, both
 * as text on standard output and as an image file. AppTestSupport.freshApp must run first: it
 * resets the app's singletons, registers the service binders and pairs the console that the
 * activity binds to while it is being set up. Then every visible non-empty TextView is printed in
 * depth-first view order. Then the decor view is drawn into an ARGB bitmap that is saved as a PNG
 * under target.
 */
package com.cynovia.iconsoleplusforphone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not one of the tests: launches ADMainActivity in Robolectric with
 * the stand-ins running, prints the texts of the screen that opens and writes a PNG of it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppTestSupport.RealTabHost.class, AppTestSupport.RealTabSpec.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.freshApp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ADMainActivity activity = Robolectric.buildActivity(ADMainActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();

        System.out.println("== " + activity.getTitle() + " ==");
        printTexts(root);

        // setup() has laid the window out, so the decor view's width and height are positive; a
        // zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist, or FileOutputStream throws FileNotFoundException.
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 is ignored by the compressor.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    // isShown is false for a view or any descendant of a view that is not VISIBLE, so a hidden
    // group's whole subtree is skipped without visiting its children.
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
