/*
 * Launches the app the way the launcher does, grants every permission the main screen requests and
 * saves a picture of the resulting screen as a PNG. The test reads the request the activity
 * recorded, grants those names to the application and then reports them all as granted to the
 * activity before drawing. SaveScreen can render any view at a fixed size and is public and static
 * so that other tests can reuse it.
 */
package com.velleren.easytimelapse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

// Starts the app as the launcher does, answers the permission dialog with "allow" and writes a
// picture of the main screen to target/screens/main.png: mvn -B test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is also made at the application level, so later permission checks agree with
        // the result reported on the next line.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array holds only zeros, and zero is PERMISSION_GRANTED, so every requested
        // permission is reported as allowed.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Work the result handler posts must run before the screen is drawn, or it would be
        // missing from the picture.
        shadowOf(Looper.getMainLooper()).idle();

        SaveScreen(activity.getWindow().getDecorView(), "main");
    }

    public static void SaveScreen(View view, String name) throws Exception {
        // The view is measured and laid out at a fixed 480 by 800 pixels so that it has a size to
        // draw at, matching the bitmap below.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs returning false when the folder
        // already exists is ignored, so reruns still work.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality value has no effect; an existing file of the same
            // name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
