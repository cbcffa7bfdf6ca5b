/*
 * Runs the main screen under Robolectric and checks its version label, its ad banner, the buttons
 * that open other screens, how it answers a permission result and where its help link leads. Start
 * optionally grants permissions to the application and then drives MainActivity through its whole
 * start-up with setup(). StartedActivity clicks a view and reads which activity class the click
 * started. Grants are made before setup() so that the activity already holds them while it starts;
 * without them it files a permission request instead, which the second test answers.
 */
package com.velleren.easytimelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.google.android.gms.ads.AdView;
import com.velleren.easytimelapse.shared.AppShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Four permissions, granted together when Start is asked to; the second test expects the
     * activity to request the same number.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * With granted false nothing is granted, so the activity starts without permissions and
     * records a request the test can answer.
     */
    private MainActivity Start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call reports only
     * what that click started; it is null if the click started nothing, and the chained calls then
     * throw.
     */
    private String StartedActivity(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenShowsVersionLoadsTheAdAndOpensItsScreens() {
        MainActivity activity = Start(true);

        assertEquals("1.0.3", ((TextView) activity.findViewById(R.id.textViewVersion)).getText().toString());
        AdView adView = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(adView.isLoading());

        assertEquals(AppMainTimelapse.class.getName(), StartedActivity(activity, R.id.imageButtonStart));
        assertEquals(AppXFileExplorer.class.getName(), StartedActivity(activity, R.id.imageButtonFiles));
        // The files click also leaves shared static state behind: the selected path is set to the
        // root folder.
        assertEquals(AppShared.gRootFolder, AppShared.SelectedFilePath);
        assertEquals(AppUserFolderSetting.class.getName(), StartedActivity(activity, R.id.imageFolderSetting));
    }

    @Test
    public void deniedPermissionsAreNamedInASnackbarAndGrantedOnesLoadTheAd() {
        MainActivity activity = Start(false);
        // Without permissions the banner stays hidden and no ad is requested.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4, request.requestedPermissions.length);
        // Answers are matched by index to the requested names, so denying indexes 1 and 3 denies
        // the second and fourth requested permissions, which the snackbar text below names as
        // record audio and read storage.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The snackbar is posted to the main looper, so it only appears in the view tree once the
        // looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        TextView snackbarText = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("record audio, read storage permission(s) required.", snackbarText.getText().toString());

        int[] allGranted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // A second answer with every permission granted is enough to start the ad load, and the
        // load is seen at once without idling the looper.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, allGranted);
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }

    @Test
    public void helpOpensTheHelpWebsite() {
        MainActivity activity = Start(true);
        activity.findViewById(R.id.imageViewHelp).performClick();

        // Help starts a plain VIEW intent for the web address rather than an activity inside the
        // app.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.timelapse-help.example", intent.getDataString());
    }
}
