/*
 * Drives the capture screen under Robolectric. Each test opens it from the main screen's start
 * button, plays the window system's surface callbacks, and taps the timer view to start or stop a
 * session. It then checks the photos written to disk and the text on screen. setUp fakes the
 * device around the screen, and the static capture controller lets leaveTheScreen destroy
 * whichever screen the test opened. Photos are taken on a real Timer thread, so waits use real
 * sleeps followed by idling the main looper.
 */
package com.velleren.easytimelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velleren.easytimelapse.camera.CameraPreview;
import com.velleren.easytimelapse.shared.AppShared;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import stubs.LocalDocumentsProvider;
import stubs.ShadowCameraDevice;

/**
 * Every test here runs with the ShadowCameraDevice shadow from the test stubs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraDevice.class)
public class AppMainTimelapseTest {
    /**
     * A temporary tree used only by the user-folder test, registered with LocalDocumentsProvider.
     */
    @Rule public TemporaryFolder picked = new TemporaryFolder();

    @Before
    public void setUp() {
        // the host's part: a back camera, permissions, the battery broadcast and the storage stats
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Level 80 of scale 100 is what the status line later shows as Battery 80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // 262144 free and available blocks are what the status line turns into 1.00 GB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1048576, 262144, 262144);
        // Written before any screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_timelapse_value_key", 1).commit();
        // as in a new process, the root folder starts as the default one
        AppShared.RootFolder = AppShared.gRootFolder = Environment.getExternalStorageDirectory() + "/easytimelapse/";
    }

    static ActivityController<AppMainTimelapse> capture;

    @After
    public void leaveTheScreen() {
        capture.destroy();
    }

    static AppMainTimelapse OpenCaptureScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageButtonStart).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The start button's intent is passed on so the capture screen gets the same extras as in
        // the app.
        capture = Robolectric.buildActivity(AppMainTimelapse.class, intent).setup();
        AppMainTimelapse activity = capture.get();

        // the window system's part: the preview's surface is created and sized
        SurfaceView preview = (SurfaceView) ((FrameLayout) activity.findViewById(R.id.layoutCameraPreview)).getChildAt(0);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Every callback the preview registered is told the surface was created and then given an
        // 800x480 size, in that order.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
        }
        // One second of main-looper time lets work posted by the callbacks run before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    static void Tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time, sent through dispatchTouchEvent so the
        // view's touch handling runs as it would for a finger.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    // the timer runs on a real Timer thread: wait for it, then run what it handed to the UI thread
    static void WaitTimer(int intervals) throws InterruptedException {
        for (int i = 0; i < intervals; i++) {
            Thread.sleep(1400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void tapStartsASessionThatTakesAPhotoEachIntervalUntilTappedAgain() throws Exception {
        AppMainTimelapse activity = OpenCaptureScreen();
        File timelapse = new File(AppShared.gRootFolder, "timelapse");

        Tap(activity.findViewById(R.id.myTimerView));
        WaitTimer(2);

        // One tap makes exactly one session folder under timelapse.
        File[] sessions = timelapse.listFiles();
        assertEquals(1, sessions.length);
        File[] photos = sessions[0].listFiles();
        assertTrue(photos.length >= 2);
        for (File photo : photos) {
            Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
            assertNotNull(bitmap);
            // 720x480 is not a size the camera has: it falls back to 640x480
            assertEquals(640, bitmap.getWidth());
            assertEquals(480, bitmap.getHeight());
        }
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.imageViewLastPhoto)).getDrawable());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.textViewTimeLeft)).getText().toString());
        // Both numbers come from setUp's battery broadcast and storage stats.
        assertEquals("Battery 80%   Storage 1.00 GB free", ((TextView) activity.findViewById(R.id.textViewStatus)).getText().toString());

        // The second tap stops the session: after a full idle, the photo count must stay the same
        // over two more intervals.
        Tap(activity.findViewById(R.id.myTimerView));
        shadowOf(Looper.getMainLooper()).idle();
        int taken = sessions[0].listFiles().length;
        WaitTimer(2);
        assertEquals(taken, sessions[0].listFiles().length);
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void aSupportedPictureSizeIsKeptAndThePreviewFitsItsRatio() throws Exception {
        // 800x600 is a size the camera supports, so the photo keeps its 800 width.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_picture_size_key", "800x600").commit();
        AppMainTimelapse activity = OpenCaptureScreen();

        View container = activity.findViewById(R.id.layoutCameraPreview);
        View preview = ((FrameLayout) container).getChildAt(0);
        assertEquals(800, container.getWidth());
        assertEquals(480, container.getHeight());
        // The 800x480 container holds a 4:3 preview scaled to its height: 480 * 4 / 3 = 640 wide.
        assertEquals(640, preview.getLayoutParams().width);
        assertEquals(480, preview.getLayoutParams().height);
        // of the 4:3 preview sizes 320x240 and 640x480, the one closest to 600 high
        assertEquals(640, AppShared.gPreviewWidth);

        Tap(activity.findViewById(R.id.myTimerView));
        WaitTimer(1);
        File photo = new File(AppShared.CurrentTimelapseFolder).listFiles()[0];
        assertEquals(800, BitmapFactory.decodeFile(photo.getPath()).getWidth());
    }

    @Test
    public void anUnsetPictureSizeFallsBackTo640x480AndThePreviewStarts() {
        // An empty saved size is replaced by the 640x480 default, and the preview still starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_picture_size_key", "").commit();
        OpenCaptureScreen();
        assertEquals("640x480", AppShared.PictureSize);
        assertTrue(shadowOf(CameraPreview.GetCamera()).isPreviewing());
    }

    @Test
    public void aSingleCameraThatReportsNoFeatureLeavesTheScreenOpenWithoutACamera() {
        // Only the camera feature is turned off; the back camera registered in setUp is still
        // there.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        AppMainTimelapse activity = OpenCaptureScreen();
        assertNull(CameraPreview.GetCamera());
        // The screen stays open with no camera rather than finishing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void inUserFolderModeTheSessionIsWrittenUnderTheChosenTree() throws Exception {
        // The tree is chosen before the main screen opens, so the session goes through the
        // document provider.
        AppUserFoldersTest.ChooseFolder(LocalDocumentsProvider.Register(picked.getRoot()));
        AppMainTimelapse activity = OpenCaptureScreen();

        Tap(activity.findViewById(R.id.myTimerView));
        WaitTimer(1);

        File[] sessions = new File(picked.getRoot(), "timelapse").listFiles();
        assertEquals(1, sessions.length);
        File photo = sessions[0].listFiles()[0];
        // Photos are named after their session folder with a five-digit counter, starting at
        // 00001.
        assertEquals(sessions[0].getName() + "_00001.jpg", photo.getName());
        assertEquals(640, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        // The default storage folder's timelapse folder stays empty.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "easytimelapse/timelapse").list().length);
    }
}
