/*
 * Tests three helpers: creating a sub folder, unzipping damaged compressed data and loading camera
 * parameters on a device whose only camera faces front. The folder test uses a JUnit temporary
 * folder, and the camera test sets up device features and camera info through Robolectric shadows.
 * The camera test also writes and reads shared static state in AppShared.
 */
package com.velleren.easytimelapse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.velleren.easytimelapse.shared.AppShared;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSubFolderThatCannotBeMadeIsReportedAsMissing() throws Exception {
        // A plain file takes the folder name, so a sub folder can never be created beneath it.
        File notAFolder = folder.newFile("easytimelapse");
        assertTrue(GeneralHelper.CheckAndCreateSubFolder(folder.getRoot() + "/", "timelapse"));
        assertFalse(GeneralHelper.CheckAndCreateSubFolder(notAFolder + "/", "timelapse"));
    }

    @Test
    public void damagedCompressedDataEndsTheUnzipping() throws Exception {
        // Random bytes from a fixed seed give the same input every run and barely compress, so
        // half of the compressed stream holds only part of the data.
        byte[] data = new byte[20000];
        new Random(1).nextBytes(data);
        byte[] deflated = Util.ZipByteArray(data);
        // Unzipping runs on its own thread with a ten-second limit, so if cut input made it loop
        // forever the test would fail instead of hanging.
        Future<byte[]> inflated = Executors.newSingleThreadExecutor().submit(() -> Util.UnzipByteArray(Arrays.copyOf(deflated, deflated.length / 2)));
        assertTrue(inflated.get(10, TimeUnit.SECONDS).length < data.length);

        // The output of ZipByteData cut to 32 bytes must unzip to an empty array rather than
        // throw.
        assertEquals(0, Util.UnzipByteData(Arrays.copyOf(Util.ZipByteData(data), 32)).length);
    }

    @Test
    public void aDeviceWithOnlyAFrontCameraHasItsParametersLoaded() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Camera features are reported and one camera is added at index 0 facing front, with no
        // back camera.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        // Cached parameters are cleared first, so the check below shows that GetCameraParameters
        // filled them in.
        AppShared.gCameraParameters = null;

        Util.GetCameraParameters(RuntimeEnvironment.getApplication());
        assertTrue(AppShared.FrontCameraOnly);
        assertNotNull(AppShared.gCameraParameters);
    }
}
