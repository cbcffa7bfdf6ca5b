/*
 * An activity that shows a camera preview and takes timed photos into a new session folder.
 * Touching the preview starts or stops a session. While a session runs, each TimerSessionFinished
 * callback calls CameraPreview.TakePhoto, and NewPhotoReady saves the returned bitmap. The file
 * goes either into a user-picked document tree or under a plain file path. State is shared through
 * static AppShared fields, chiefly TimelapseRunning, which every photo step checks. A
 * StatusService reports battery and free storage to the status line.
 */
package com.velleren.easytimelapse;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.velleren.easytimelapse.camera.CameraPreview;
import com.velleren.easytimelapse.classes.MyImageViewNoLayout;
import com.velleren.easytimelapse.classes.MyTimerView;
import com.velleren.easytimelapse.shared.AppShared;
import com.velleren.easytimelapse.status.Status;
import com.velleren.easytimelapse.status.StatusHelper;
import com.velleren.easytimelapse.status.StatusService;
import com.velleren.easytimelapse.util.GeneralHelper;
import com.velleren.easytimelapse.util.Util;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppMainTimelapse extends AppCompatActivity implements CameraPreview.CameraEvents, MyTimerView.MyTimerEvents, Status.StatusEvent {

    /**
     * Static and assigned in onCreate, so it holds the most recently created instance.
     */
    public static AppCompatActivity mActivity;
    /**
     * Static, like the next field, because the static ResetCameraViewRatio handler can only reach
     * static members.
     */
    private static FrameLayout layoutCameraPreview;
    private static CameraPreview mCameraPreview;
    private MyTimerView myTimerView;
    private TextView textViewTimeLeft;
    private TextView textViewStatus;
    private MyImageViewNoLayout imageViewLastPhoto;
    private StatusService mStatusService;
    /**
     * Reset to 0 by StartTimelapse and pre-incremented per saved photo, so the first file gets
     * number 00001.
     */
    private int mPhotoCount = 0;
    /**
     * Timestamp of the session's start; it names the session folder and prefixes every photo file
     * in it.
     */
    private String mSessionName;

    // fits the preview view to the ratio of the preview size inside its container
    public static Handler ResetCameraViewRatio = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Returns early until a preview size is known, which also keeps the divisions
                // below from dividing by zero.
                if (mCameraPreview == null || AppShared.gPreviewWidth <= 0 || AppShared.gPreviewHeight <= 0) return;

                int width = layoutCameraPreview.getWidth();
                int height = layoutCameraPreview.getHeight();
                // Compares cross products instead of ratios, so no floating point is needed. For a
                // 1080x1920 container and a 640x480 preview, 518400 is not greater than 1228800,
                // so the height becomes 1080*480/640 = 810 and the preview is 1080x810, centered.
                if (width * AppShared.gPreviewHeight > height * AppShared.gPreviewWidth) {
                    width = height * AppShared.gPreviewWidth / AppShared.gPreviewHeight;
                } else {
                    height = width * AppShared.gPreviewHeight / AppShared.gPreviewWidth;
                }
                mCameraPreview.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_main_timelapse);
        mActivity = this;

        try {
            // Runs before the views are built, ahead of the AppShared reads below.
            GeneralHelper.LoadPreferenceSetting(this);
            GeneralHelper.LoadDeviceRotation(this);

            layoutCameraPreview = findViewById(R.id.layoutCameraPreview);
            mCameraPreview = new CameraPreview(this);
            layoutCameraPreview.addView(mCameraPreview);
            // Static registration; OnTouch and the photo callbacks below arrive through it.
            CameraPreview.SetCameraEvents(this);

            textViewTimeLeft = findViewById(R.id.textViewTimeLeft);
            textViewStatus = findViewById(R.id.textViewStatus);
            imageViewLastPhoto = findViewById(R.id.imageViewLastPhoto);
            myTimerView = findViewById(R.id.myTimerView);
            myTimerView.SetTimerEvent(this);
            myTimerView.SetTimerValue(AppShared.TimelapseValue);

            // StatusUpdated receives this service's results and posts them to the UI thread.
            mStatusService = new StatusService(this, this);
            mStatusService.Start(0, 30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // StopTimelapse clears the running flag before the camera is released, so no further
            // photo is requested.
            mStatusService.Stop();
            StopTimelapse();
            CameraPreview.ReleaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void StartTimelapse() {
        try {
            // Pattern gives a sortable 15-character name in the device's default locale and time
            // zone.
            mSessionName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (Util.isUserFolderMode()) {
                DocumentFile root = DocumentFile.fromTreeUri(this, Uri.parse(AppShared.PrefUserFolder));
                // Nested creation: a TimelapseFolderName folder in the picked tree, then the
                // session folder inside it.
                AppShared.CurrentTimelapseUserFolder = Util.CreateNewUserFolder(Util.CreateNewUserFolder(root, AppShared.TimelapseFolderName), mSessionName);
            } else {
                // The trailing "/" lets NewPhotoReady append a file name directly.
                AppShared.CurrentTimelapseFolder = AppShared.gRootFolder + AppShared.TimelapseFolderName + "/" + mSessionName + "/";
                Util.CheckAndCreateSubFolder(AppShared.gRootFolder + AppShared.TimelapseFolderName, mSessionName);
            }
            mPhotoCount = 0;
            // Set before the timer starts, so the very first TimerSessionFinished already takes a
            // photo.
            AppShared.TimelapseRunning = true;
            myTimerView.SetTimerValue(AppShared.TimelapseValue);
            myTimerView.StartTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StopTimelapse() {
        // Cleared first, so a photo still in flight is dropped by NewPhotoReady's check.
        AppShared.TimelapseRunning = false;
        myTimerView.ResetTimer();
    }

    @Override
    public void OnTouch(MotionEvent event) {
        // Only the press toggles; otherwise the move and release events of the same tap would
        // toggle again.
        if (event.getAction() != MotionEvent.ACTION_DOWN) return;

        if (AppShared.TimelapseRunning) {
            StopTimelapse();
        } else {
            StartTimelapse();
        }
    }

    @Override
    public void TimerSessionFinished() {
        if (AppShared.TimelapseRunning) {
            CameraPreview.TakePhoto();
        }
    }

    @Override
    public void NewPhotoReady(Bitmap bmp) {
        try {
            // Null bitmaps and photos that arrive after a stop are discarded without advancing the
            // counter.
            if (bmp == null || !AppShared.TimelapseRunning) return;

            // unique across sessions: the thumbs/ cache of the chosen folder is keyed by file name
            String fileName = mSessionName + String.format("_%05d.jpg", ++mPhotoCount);
            // The first photo of a session is named after the session, followed by "_00001.jpg";
            // %05d pads to five digits and simply grows wider past 99999.
            if (Util.isUserFolderMode()) {
                DocumentFile photo = AppShared.CurrentTimelapseUserFolder.createFile("image/jpeg", fileName);
                OutputStream out = getContentResolver().openOutputStream(photo.getUri());
                // JPEG at quality 90, the same quality as the file-path branch.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } else {
                Util.SaveBitmapToFile(bmp, AppShared.CurrentTimelapseFolder + fileName, Bitmap.CompressFormat.JPEG, 90);
            }
            // Shows the bitmap that was just saved as the last-photo thumbnail.
            imageViewLastPhoto.setImageBitmapNoLayoutRequest(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void TimerLeftString(final String pTimeLeft) {
        // The timer may report from another thread, and views may only be touched on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewTimeLeft.setText(pTimeLeft);
            }
        });
    }

    @Override
    public void StatusUpdated(final Status status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast truncates the battery percent, so 87.9 shows as 87.
                textViewStatus.setText("Battery " + (int) status.BatteryStatus.Percent + "%   Storage " + StatusHelper.GetMbToGb(status.StorageStatus.Available) + " free");
            }
        });
    }

    /**
     * Required by the implemented interfaces; this activity ignores these events.
     */
    @Override
    public void CurrentTime(float pCurrentTime, float pPercentage) {
    }

    @Override
    public void PreviewDataReady(byte[] data) {
    }

    @Override
    public void NewPhotoDataReady(byte[] data) {
    }

    @Override
    public void IntervalElapsed() {
    }
}
