/*
 * An ImageView for one file in a listing that first shows an icon chosen by the file's extension.
 * The constructor decides via PrepareIconAndCheckImageLoadable whether a thumbnail is possible. If
 * so, it schedules LoadImage 50 ms later on the main thread. LoadImage takes a cached thumbnail
 * when one exists; otherwise it builds one from the image or video, saves it to the cache, and
 * replaces the icon.
 */
package com.velleren.easytimelapse.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.velleren.easytimelapse.R;
import com.velleren.easytimelapse.shared.AppShared;
import com.velleren.easytimelapse.util.Util;

import java.io.File;

public class MyImageView2 extends ImageView {

    public Point ImageSize = new Point(0, 0);

    private File mFile;
    private String mFileName;
    /**
     * Drawable id. A caller-given value is kept for unmatched extensions, except -1, which falls
     * back to the unknown-file icon.
     */
    private int mIcon;
    /**
     * Target size for thumbnails made from images; video thumbnails ignore it.
     */
    private int mWidth, mHeight;

    private Bitmap mBitmap;
    private boolean mUseIcon = false;

    public MyImageView2(Context context) {
        super(context);
    }

    public MyImageView2(Context context, File file, boolean useIcon, int icon, int width, int height) {
        super(context);

        mFile = file;
        // Lowercased so the extension checks ignore case, e.g. "IMG.JPG" matches jpg.
        mFileName = file.getName().toLowerCase();
        mUseIcon = useIcon;
        mIcon = icon;
        mWidth = width;
        mHeight = height;

        // thumbnail is loaded shortly after construction on the main thread
        if (PrepareIconAndCheckImageLoadable() && !mUseIcon) {
            // Removing first keeps at most one pending load per view.
            LoadImageHandler.removeCallbacks(LoadImageRunnable);
            LoadImageHandler.postDelayed(LoadImageRunnable, 50);
        }
    }

    /**
     * Field initializers run before the constructor body, so this handler and the runnable already
     * exist when the constructor posts to them.
     */
    public final Handler LoadImageHandler = new Handler(Looper.getMainLooper());

    public final Runnable LoadImageRunnable = new Runnable() {
        @Override
        public void run() {
            LoadImage();
        }
    };

    private boolean IsVideo() {
        // matches must cover the whole name, hence the ".*" prefix; "clip.mp4.bak" does not count
        // as a video.
        return mFileName.matches(".*\\.(mp4|mp3|mov|avi)");
    }

    // the icon by extension, shown until the thumbnail is loaded; returns whether a thumbnail can be made
    public boolean PrepareIconAndCheckImageLoadable() {
        boolean result = false;

        try {
            // Folders get the folder icon and return false, so no thumbnail is ever loaded for
            // them.
            if (mFile.isDirectory()) {
                mIcon = R.drawable.ic_folder_white_24dp;
                mUseIcon = true;
            } else if (mFileName.matches(".*\\.(jpg|png|gif|dng)")) {
                mIcon = R.drawable.ic_action_picture;
                result = true;
            } else if (IsVideo()) {
                mIcon = R.drawable.ic_action_video;
                result = true;
            } else if (mFileName.endsWith(".apk")) {
                mIcon = R.drawable.ic_adb_white_48dp;
            } else if (mFileName.matches(".*\\.(gps|gpx)")) {
                mIcon = R.drawable.ic_action_place;
            } else if (mFileName.endsWith(".pdf")) {
                mIcon = R.drawable.ic_menu_list_pdf;
            } else if (mFileName.matches(".*\\.(zip|gz|7z|rz|rar|tar)")) {
                mIcon = R.drawable.ic_menu_list_zip;
            } else if (mFileName.matches(".*\\.xlsx?")) {
                mIcon = R.drawable.ic_menu_list_xls;
            } else if (mFileName.matches(".*\\.(txt|html?|docx?|xml|csv|rtf)")) {
                mIcon = R.drawable.ic_menu_list_txt;
            } else if (mIcon == -1) {
                mIcon = R.drawable.ic_menu_list_unknown;
            }

            mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
            setImageBitmap(mBitmap);
            // The folder icon is shown unscaled and centered, while file icons stretch to fill the
            // view.
            setScaleType(mFile.isDirectory() ? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_XY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void LoadImage() {
        try {
            String thumbPath = Util.GetThumbPath(mFile.getAbsolutePath());

            // On a cache miss the new thumbnail is saved at quality 80, so the next view of the
            // same file decodes the cached copy.
            if (Util.ThumbExists(mFile)) {
                mBitmap = BitmapFactory.decodeFile(thumbPath);
            } else {
                mBitmap = IsVideo() ? Util.GetVideoThumbnail(mFile.getAbsolutePath()) : Util.GetThumbnailSize(mFile.getAbsolutePath(), mWidth, mHeight);
                if (mBitmap != null) {
                    Util.SaveThumbFile(mBitmap, thumbPath, 80);
                }
            }

            // If no thumbnail could be made, the extension icon stays.
            if (mBitmap != null) {
                setImageBitmap(mBitmap);
                setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
