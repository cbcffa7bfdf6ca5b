/*
 * Shows a picture for one DocumentFile: first an icon chosen from the file name's extension, then,
 * for images and videos, a thumbnail that replaces the icon if one can be loaded. The
 * four-argument constructor records the file's URI and lower-cased name, then either shows the
 * unknown-file icon at once or calls PrepareIconAndCheckImageLoadable. When that method reports a
 * loadable type, LoadImageRunnable is posted to run LoadImage 50 ms later on the main thread.
 * LoadImage searches the thumbnail folder under the user folder. mBitmap and mUseIcon carry state
 * between these steps.
 */
package com.velleren.easytimelapse.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;

import com.velleren.easytimelapse.R;
import com.velleren.easytimelapse.shared.AppShared;
import com.velleren.easytimelapse.util.UriUtil;

public class MyImageView3 extends ImageView {

    private String mFileName;
    private DocumentFile mFile;
    private Uri mImageUri;
    private int mIcon;
    private int mWidth, mHeight;

    private Bitmap mBitmap;
    /**
     * When true, SetImage decodes and shows the resource mIcon instead of the bitmap held in
     * mBitmap.
     */
    private boolean mUseIcon = false;
	
    /**
     * This constructor leaves mFile and mFileName null, and PrepareIconAndCheckImageLoadable and
     * LoadImage read both, so those methods need the four-argument constructor.
     */
    public MyImageView3(Context context) {
        super(context);
    }

    public String getmFileName() {
        return mFileName;
    }

    public MyImageView3(Context context, DocumentFile file, int width, int height) {
        super(context);

        mFile = file;
        if (mFile.exists()) {
            mImageUri = mFile.getUri();
            // Lower-casing lets the extension checks match any case, e.g. "IMG_01.JPG" becomes
            // "img_01.jpg", which ends with ".jpg".
            mFileName = mFile.getName().toLowerCase();
            mUseIcon = false;
        } else {
            mUseIcon = true;
        }
        mWidth = width;
        mHeight = height;

        // In edit mode, and for a missing file, no file access is attempted; the unknown icon is
        // shown through SetImage with CENTER scaling.
        if (getRootView().isInEditMode() || !mFile.exists()) {
            mUseIcon = true;
            mIcon = R.drawable.ic_menu_list_unknown;
            SetImage();
        } else {
            // thumbnail is loaded shortly after construction on the main thread
            if (PrepareIconAndCheckImageLoadable()) {
                // Removing any pending run before posting keeps at most one delayed load queued
                // for this view.
                LoadImageHandler.removeCallbacks(LoadImageRunnable);
                LoadImageHandler.postDelayed(LoadImageRunnable, 50);
            } else {
                this.mUseIcon = true;
            }
        }
    }

    /**
     * Bound to the main looper so LoadImage, which calls setImageBitmap, runs on the UI thread.
     */
    public final Handler LoadImageHandler = new Handler(Looper.getMainLooper());

    public final Runnable LoadImageRunnable = new Runnable() {
        @Override
        public void run() {
            LoadImage();
        }
    };


    /**
     * Returns true only for the image and video extensions; directories and every other type
     * return false. If an exception occurs, it is printed and whatever result was set so far is
     * returned.
     */
    public boolean PrepareIconAndCheckImageLoadable() {
        boolean result = false;

        try {
            // With mUseIcon false and the file gone, the unknown icon is shown with FIT_CENTER and
            // no load is requested.
            if (!mUseIcon && !mFile.exists()) {
                mIcon = R.drawable.ic_menu_list_unknown;

                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                setImageBitmap(mBitmap);

                if (getScaleType() != ImageView.ScaleType.FIT_CENTER)
                    setScaleType(ImageView.ScaleType.FIT_CENTER);

                return false;
            }

            // The first matching branch wins, e.g. "clip.mp4" gets the video icon and result true,
            // while "notes.txt" gets the text icon and false.
            if (mFile.isDirectory()) {
                mIcon = R.drawable.ic_folder_white_24dp;
                mUseIcon = true;
            } else if (mFileName.endsWith(".jpg") || mFileName.endsWith(".png") || mFileName.endsWith(".gif") || mFileName.endsWith(".dng")) {
                mIcon = R.drawable.ic_action_picture;
                result = true;
            }  else if (mFileName.endsWith(".mp4") || mFileName.endsWith(".mp3") || mFileName.endsWith(".mov") || mFileName.endsWith(".avi")) {
                mIcon = R.drawable.ic_action_video;
                result = true;
            } else if (mFileName.endsWith(".apk")) {
                mIcon = R.drawable.ic_adb_white_48dp;
            } else if (mFileName.endsWith(".gps") || mFileName.endsWith(".gpx")) {
                mIcon = R.drawable.ic_action_place;
            } else if (mFileName.endsWith(".pdf")) {
                mIcon = R.drawable.ic_menu_list_pdf;
            } else if (mFileName.endsWith(".zip") || mFileName.endsWith(".gz") || mFileName.endsWith(".7z") || mFileName.endsWith(".rz") || mFileName.endsWith(".rar") || mFileName.endsWith(".tar")) {
                mIcon = R.drawable.ic_menu_list_zip;
            } else if (mFileName.endsWith(".xlsx") || mFileName.endsWith(".xls")) {
                mIcon = R.drawable.ic_menu_list_xls;
            } else if (mFileName.endsWith(".gpx") || mFileName.endsWith(".gpx")) {
                mIcon = R.drawable.ic_action_place;
            } else if (mFileName.endsWith(".txt") || mFileName.endsWith(".htm") || mFileName.endsWith(".html") || mFileName.endsWith(".doc") || mFileName.endsWith(".xml") || mFileName.endsWith(".csv") || mFileName.endsWith(".docx") || mFileName.endsWith(".rtf")) {
                mIcon = R.drawable.ic_menu_list_txt;
            } else {
                mIcon = R.drawable.ic_menu_list_unknown;
            }

            // get default image/icon
            if (mFile.isDirectory()) {
                // Scale is halved only when the scale type changes, so repeated calls do not
                // shrink a folder icon further.
                if (getScaleType() != ImageView.ScaleType.CENTER) {
                    setScaleType(ImageView.ScaleType.CENTER);
                    setScaleX(0.5f);
                    setScaleY(0.5f);
                }
            } else {
                if (getScaleType() != ImageView.ScaleType.FIT_XY)
                    setScaleType(ImageView.ScaleType.FIT_XY);
            }

            mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
            setImageBitmap(mBitmap);
                
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * With mUseIcon set, decodes mIcon and centers it; otherwise shows the current mBitmap fitted
     * to the view.
     */
    public void SetImage() {
        try {
            if (mUseIcon) {
                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                setImageBitmap(mBitmap);

                if (getScaleType() != ImageView.ScaleType.CENTER)
                    setScaleType(ImageView.ScaleType.CENTER);
            } else {
                setImageBitmap(mBitmap);

                if (getScaleType() != ImageView.ScaleType.FIT_CENTER)
                    setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A file whose parent folder has the thumbnail folder's name (ignoring case) is itself a
     * thumbnail and is decoded from its own URI. Otherwise the thumbnail URI is built from the
     * thumbnail folder's URI, an encoded "/" and the file name with ".dng" and ".mp4" replaced by
     * ".jpg", e.g. "a.dng" gives "…%2Fa.jpg". Any exception is printed and the icon stays.
     */
    public void LoadImage() {
        try {
            // check thumbnail dir
            DocumentFile tmpDocDir = DocumentFile.fromTreeUri(AppShared.gContext, Uri.parse(AppShared.PrefUserFolder));
            DocumentFile tmpDocDirThumbs = tmpDocDir.findFile(AppShared.ThumbFolderName);
            // get thumbnail uri
            
            if (mFile.getParentFile().getName().equalsIgnoreCase(tmpDocDirThumbs.getName())) {
                mBitmap = UriUtil.getThumbnailFromDocumentUri(mFile.getUri());
            } else {
                Uri thumbUri = Uri.parse(tmpDocDirThumbs.getUri().toString() + Uri.encode("/") + mFile.getName().replace(".dng", ".jpg").replace(".mp4", ".jpg"));

                DocumentFile documentFile = DocumentFile.fromSingleUri(AppShared.gContext, thumbUri);
                // If a single-document wrapper cannot be made for the URI, a tree wrapper is tried
                // instead.
                if (documentFile == null) {
                    documentFile = DocumentFile.fromTreeUri(AppShared.gContext, thumbUri);
                }

                mBitmap = null; // the view keeps the type icon from PrepareIconAndCheckImageLoadable unless a thumbnail is found

                if (documentFile.exists()) {
                    mBitmap = UriUtil.getThumbnailFromDocumentUri(thumbUri);
                }

                if (mBitmap == null) {
                    // If no thumbnail was found at the built URI, UriUtil is asked for one using
                    // the thumbnail folder and the original file.
                    mBitmap = UriUtil.GetThumbBitmapFromDocumentUri(tmpDocDirThumbs, mFile);
                }
            }

            if (mBitmap != null) {
                setImageBitmap(mBitmap);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
