/*
 * Keeps the app's process-wide state as public static fields: activity and context handles,
 * storage folder paths, display and camera settings, and preference keys paired with the values
 * currently in effect. It also holds preview buffers and the date formats. Any code may read or
 * overwrite these fields at any time, and nothing here synchronizes that access. The class also
 * builds fresh BitmapFactory.Options objects and offers several FileFilter instances for listing
 * folders. Each filter accepts existing directories plus existing files whose lowercased name ends
 * with one of its extensions.
 */
package com.velleren.easytimelapse.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Display;
import android.view.Surface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.velleren.easytimelapse.status.Status;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AppShared {
    /**
     * These handles start null and stay null until other code assigns them, so using them before
     * that throws NullPointerException.
     */
    public static AppCompatActivity gActivity = null;
    public static Context gContext = null;
    public static Resources gResources = null;

    public static boolean EnableErrorLogTextFile = false;
    public static final String RootFolderName = "easytimelapse";
    public static final String TimelapseFolderName = "timelapse";
    public static final String ImageFolderName = "images";
    public static final String ThumbFolderName = "thumbs";
    public static final String RecordFolderName = "records";
    public static final String TempFolderName = "temp";
    public static final String VideoFolderName = "video";
    public static final String PARM_SHOW_AD = "show_ad";

    /**
     * Built once when the class is initialized, with a trailing slash, giving the external storage
     * path followed by "/easytimelapse/".
     */
    public static String gRootFolder = Environment.getExternalStorageDirectory().toString() + "/" + AppShared.RootFolderName + "/";
    /**
     * Copies the string at class initialization, so a later assignment to gRootFolder does not
     * change RootFolder.
     */
    public static String RootFolder = gRootFolder;
    public static String SelectedFilePath = "";
    public static String SelectedGpsPath = "";

    public static String PrefUserFolder = "";
    public static DocumentFile CurrentTimelapseUserFolder = null;

    public static boolean DEBUG = false;
    public static int DisplayWidth = 480;
    public static int DisplayHeight = 800;
    public static int gOrientation = -1;
    /**
     * Both rotation fields default to the Surface.ROTATION_90 constant until display code
     * overwrites them.
     */
    public static int DisplayOrientation = Surface.ROTATION_90;
    public static int gRotation = Surface.ROTATION_90;
    public static int gDegrees;
    public static Display gDisplay = null;
    public static boolean gDeviceUpsideDown = false;

    public static byte[] gPreviewData = null;
    public static int[] gPreviewDataInt = null;
    public static SharedPreferences gPreferences = null;

    public static Display display;

    // Timelapse
    public static int TimelapseValue = 10;
    public static int TimelapseInterval = 10;

    public static final String SUPPORTED_PREVIEW_SIZE = "preview-size-values";

    public static final String PREF_TIMELAPSE_VALUE_KEY = "pref_timelapse_value_key";
    public static final String PREF_ROOT_FOLDER_KEY = "pref_root_folder_key";
    public static final String PREF_USER_FOLDER_KEY = "pref_user_folder_key";

    public static final String PREF_TIME_MODE_KEY = "pref_time_mode_key";
    public static String TimeMode = "seconds";

    public static final String PREF_CONTIUOUS_FOCUSMODE_KEY = "pref_continuous_focusmode_key";
    /**
     * These three values are what ContinuousFocusing holds; it starts as CONTIUOUS_FOCUSMODE_FAST,
     * which is 2.
     */
    public final static int CONTIUOUS_FOCUSMODE_NONE = 1;
    public final static int CONTIUOUS_FOCUSMODE_FAST = 2;
    public final static int CONTIUOUS_FOCUSMODE_SLOW = 3;

    public static int ContinuousFocusing = CONTIUOUS_FOCUSMODE_FAST;

    public static final String PREF_CAMERA_OFF_KEY = "pref_camera_off_key";

    public static final String PREF_VIDEO_SIZE_KEY = "pref_camera_videosize_key";
    public static ArrayList<String> gVideoSizes = new ArrayList<>();
    /**
     * Size strings use the "WIDTHxHEIGHT" form, as in the default "720x480" shared by the video,
     * preview and picture sizes.
     */
    public static String RecordVideoSize = "720x480";
    public static String[] gVideoSizeEntries;
    public static String[] gVideoSizeValues;

    public static final String PREF_FLASH_MODE_KEY = "pref_flash_mode_key";
    public static String FlashMode = "off";

    public static final String PREF_FOCUS_MODE_KEY = "pref_focus_mode_key";
    public static String FocusMode = "infinity";

    public static final String PREF_RECORD_TIME_KEY = "pref_record_time_key";
    public static int RecordTime = 300;

    public static final String PREF_PREVIEW_SIZE_KEY = "pref_preview_size_key";
    public static String PreviewSize = "720x480";

    public static final String PREF_PICTURE_SIZE_KEY = "pref_picture_size_key";
    public static String PictureSize = "720x480";

    /**
     * RecordMode holds one of these three codes and starts as RECORD_MODE_PHOTO.
     */
    public static final int RECORD_MODE_PHOTO = 1;
    public static final int RECORD_MODE_BURST = 2;
    public static final int RECORD_MODE_VIDEO = 3;

    public static boolean CloseBetweenTimelapse = true;
    public static int RecordMode = RECORD_MODE_PHOTO;
    /**
     * SimpleDateFormat keeps mutable state, so these shared instances must not be used by two
     * threads at once; they use the default locale.
     */
    public static SimpleDateFormat FormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * A separate instance with the same pattern as FormatDate, so formatting with one never
     * disturbs the other's internal state.
     */
    public static SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat FormatDateSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static ArrayList<File> FileInfoListForVideo = new ArrayList<File>();
    public static int VideoSize = 640;

    public static final String PREF_RECORD_MODE_KEY = "pref_record_mode_key";
    public static int ImageInterval = 1000;
    public static boolean LoopEncoding = false;
    public static boolean CropFit = true;

    public static int TimelapseImageSize = 640;

    public static boolean EnableContinuousFocus = true;
    public static boolean EnableContinuousFocus2 = false;

    public static Camera.Parameters gCameraParameters = null;

    public static boolean FrontCameraOnly = false;
    public static int FrontCameraId = 0;
    public static int CameraId = 0;
    public static String CameraFacing = "back";

    public static int CameraRotation = 0;

    public static int gPreviewWidth = 0;
    public static int gPreviewHeight = 0;

    public static Bitmap TempImage = null;

    /**
     * Boxed Boolean: reading it as a plain boolean unboxes it, so assigning null here would make
     * such reads throw NullPointerException.
     */
    public static Boolean TimelapseRunning = false;

    /**
     * Takes RootFolder's value at class initialization; later changes to RootFolder are not
     * reflected here.
     */
    public static String CurrentTimelapseFolder = RootFolder;
    public static Bitmap PreviewImage = null;

    public static Status gStatus = null;

    public static long ShowAdCheckTime = -1;
    public static boolean ShowAdView = true;

    /**
     * One options object shared by all users, unlike GetNewBitmapOptions, which hands out a fresh
     * object on each call.
     */
    public static BitmapFactory.Options gBitmapOptions = new BitmapFactory.Options();


    private static AppShared Shared = null;
    /**
     * Because this method is not static, it can only be called on an existing instance. It creates
     * the stored Shared instance on the first call and then returns that same object. If
     * construction throws, the trace is printed and null is returned.
     */
    public AppShared getInstance() {
        try {
            if (Shared == null) Shared = new AppShared();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Shared;
    }

    // Sample size is applied only when positive
    public static BitmapFactory.Options GetNewBitmapOptions(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (inSampleSize > 0) {
            options.inSampleSize = inSampleSize;
        }
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32768];
        return options;
    }

    /**
     * The widest filter, covering images, video, audio, GPS tracks, documents, APKs and archives.
     * Matching is on the lowercased name, so "IMG_01.JPG" passes, and "logs.tar.gz" passes through
     * ".gz".
     */
    public static FileFilter FileListFilter = new FileFilter() {
        public boolean accept(File file)
        {
            boolean result = false;

            try {
                // Checking existence first drops entries removed after the directory was listed.
                // Such entries, and anything that makes the check throw, return false.
                if (file.exists()) {
                    String name = file.getName().toLowerCase();
                    // Returns false early when no extension matches and the entry is not a
                    // directory; otherwise control reaches the line that sets result to true.
                    if (! (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".dng")
                            || name.endsWith(".mp4") || name.endsWith(".mp3") || name.endsWith(".mov") || name.endsWith(".avi") || name.endsWith(".wmv")
                            || name.endsWith(".gps") || name.endsWith(".gpx")
                            || name.endsWith(".pdf") || name.endsWith(".txt") || name.endsWith(".htm") || name.endsWith(".html") || name.endsWith(".rtf") || name.endsWith(".doc") || name.endsWith(".xml") || name.endsWith(".csv") || name.endsWith(".docx")
                            || name.endsWith(".apk") || name.endsWith(".xls") || name.endsWith(".xlsx")
                            || name.endsWith(".zip") || name.endsWith(".gz") || name.endsWith(".7z") || name.endsWith(".rz") || name.endsWith(".rar") || name.endsWith(".tar")
                            || file.isDirectory()))
                        return result;

                    result = true;
                }
            } catch(Exception ex) {
                // A failure while inspecting the file only prints the trace; result is still
                // false, so the entry is excluded.
                ex.printStackTrace();
            }

            return result;
        }
    };

    /**
     * Accepts only .mp4 files and directories, the same rule VideoListFilter applies.
     */
    public static FileFilter VideoFileListFilter = new FileFilter() {
        public boolean accept(File file)
        {
            boolean result = false;

            try {
                if (file.exists()) {
                    String name = file.getName().toLowerCase();
                    if (!(name.endsWith(".mp4") || file.isDirectory()))
                        return result;

                    result = true;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }
    };

    /**
     * Accepts jpg, png and dng images plus directories.
     */
    public static FileFilter ImageFileListFilter = new FileFilter() {
        public boolean accept(File file)
        {
            boolean result = false;

            try {
                if (file.exists()) {
                    String name = file.getName().toLowerCase();
                    if (!(name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".dng") || file.isDirectory()))
                        return result;

                    result = true;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }
    };

    /**
     * Like ImageFileListFilter but without dng, so "raw.DNG" is rejected here and accepted there.
     */
    public static FileFilter ImageListFilter =new FileFilter() {
        public boolean accept(File file)
        {
            boolean result = false;

            try {
                if (file.exists()) {
                    String name = file.getName().toLowerCase();
                    if (!(name.endsWith(".jpg") || name.endsWith(".png") || file.isDirectory()))
                        return result;

                    result = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }
    };

    /**
     * Same rule as VideoFileListFilter: .mp4 files and directories only.
     */
    public static FileFilter VideoListFilter = new FileFilter() {
        public boolean accept(File file)
        {
            boolean result = false;

            try {
                if (file.exists()) {
                    String name = file.getName().toLowerCase();
                    if (!(name.endsWith(".mp4") || file.isDirectory()))
                        return result;

                    result = true;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }
    };

    /**
     * Accepts .gps files together with .mp4 files and directories, so one listing can show both
     * kinds of file.
     */
    public static FileFilter GpsFileListFilter = new FileFilter() {
        public boolean accept(File file)
        {
            boolean result = false;

            try {
                if (file.exists()) {
                    String name = file.getName().toLowerCase();
                    if (!(name.endsWith(".gps") || name.endsWith(".mp4") || file.isDirectory()))
                        return result;

                    result = true;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }
    };
}
