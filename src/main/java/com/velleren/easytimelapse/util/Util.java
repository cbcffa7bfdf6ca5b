/*
 * Static helpers used across the app. They read device state (display rotation and size, camera
 * capabilities, storage space, battery) into AppShared fields, save preferences, and decode,
 * scale, rotate and encode bitmaps. They also describe image and video files, map paths to
 * thumbnail names, compress byte arrays and manage storage-access user folders. Most methods catch
 * their own exceptions and return a fallback such as null, 0, "na" or a placeholder string instead
 * of throwing. Several bitmap helpers also keep their result in a class-wide static field that the
 * next call replaces. Some calls need earlier setup: the camera list getters need
 * GetCameraParameters, and many helpers need AppShared.gContext, gActivity, gResources or display
 * to be set.
 */
package com.velleren.easytimelapse.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.velleren.easytimelapse.R;
import com.velleren.easytimelapse.shared.AppShared;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Util {

	/**
	 * Starts at -1 so LoadImageThumbSize sees a negative value and fills in both container sizes
	 * on its first call; LayerContainerHeight starts positive, so the width alone triggers that
	 * first load.
	 */
	public static int LayerContainerWidth = -1;
	public static int LayerContainerHeight = 1;
	/**
	 * Preview height in dp; GetImagePreviewHeight converts it to pixels on each call, so this
	 * value must stay in dp.
	 */
	public static int LayerContainerHeightPreview = 280;
	
	/**
	 * Thumbnail container size in dp, converted to pixels by LoadImageThumbSize; for example 120
	 * dp at density 2.0 becomes 240 px.
	 */
	public static final int ImageThumbWidth = 120;
	public static final int ImageThumbHeight = 120;

	/**
	 * Scratch state shared by GetVideoFileData, GetVideoFileDataUserFolder, GetImageFileData and
	 * GetImageFileDataUserFolder. Each call reassigns these fields and recycles and clears bmp in
	 * its finally block, so those calls must not overlap.
	 */
	private static BitmapFactory.Options scaleOption = null;
	private static ByteArrayOutputStream stream = null;
	private static Bitmap bmp = null;
	
	/**
	 * Last sticky battery intent and its filter, written by GetBatteryStatus on every call and
	 * left here for other readers.
	 */
	public static Intent BatteryStatus;
	public static IntentFilter BatteryStatusFilter;

	private static final String TAG = "Util";
	
	// Bitmap variables
	static public Bitmap BitmapTemporary = null;
	static public Bitmap BitmapForThumb = null;
	static public Bitmap BitmapForProcessing = null;

	/**
	 * Hold the latest result of the scale, rotate and flip helpers below. Each call replaces the
	 * field and returns that same object, so a later call overwrites what an earlier caller might
	 * still read through the field; FlipBitmap also writes RotatedBitmap.
	 */
	public static Bitmap ScaledBitmap = null;
	public static Bitmap RotatedBitmap = null;
	public static Bitmap ScaledRotatedBitmap = null;

	/**
	 * Snapshot filled by GetBatteryStatus. The fields are package-private, so only code in this
	 * package reads them directly, and Scale has no initializer and stays 0 until filled.
	 */
	public static class BatteryStatusData {
		boolean Charging = false;
		int Level = 0;
		int Scale;
		float Percent = 0;
		int ChargePlug = 0;
	}

	/**
	 * Accepts regular files whose lowercased name ends in jpg, png or mp4. The match needs no dot,
	 * so "A.JPG" passes and so does "photojpg", while directories are always refused.
	 */
	public static class FolderFileFilterToSend implements FileFilter{
	    private String[] extension = {"jpg", "png", "mp4"};

	    @Override
	    public boolean accept(File pathname) {
	        if(pathname.isDirectory()){
	            return false;
	        }

	        String path = pathname.getName().toLowerCase();
	        for (String type : extension) {
	        	if(path.endsWith(type)){
	        		return true;
	        	}
	        }
	        return false;
	    }
	}
	
	/**
	 * Returns the installed package's versionName, or "?" when the package manager cannot find
	 * this package.
	 */
	public static String GetVersionName(Context context){
		String versionName = "?";
		try{
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) { }
		return versionName;
	}
	
	/**
	 * Returns the installed versionCode, or -1 if the lookup throws.
	 */
	public static int GetVersionCode(Context context) {
		int versionCode = -1;
		try {
			String packageName = context.getPackageName();
		    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		    versionCode = packageInfo.versionCode;
		}
		catch (Exception e) { e.printStackTrace(); }
		return versionCode;
	}
	
	/**
	 * Fills AppShared.gRotation, gDegrees, gDeviceUpsideDown and DisplayOrientation from the
	 * activity's configuration and display. Defaults of 0 degrees and ROTATION_90 are set first,
	 * so a failure partway through still leaves known values.
	 */
	public static void LoadDeviceRotation(Activity activity) {
		try{
			AppShared.gDegrees = 0;
			AppShared.gRotation = Surface.ROTATION_90;
			Configuration conf = activity.getResources().getConfiguration(); 
			AppShared.DisplayOrientation = conf.orientation;
			
			//after 8
			if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO){
				if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					AppShared.DisplayOrientation = conf.orientation;
				}
				else {
					AppShared.DisplayOrientation = conf.orientation;
				}
	
				// Maps the display rotation to degrees; only ROTATION_270 counts as upside down,
				// so a 180 rotation leaves gDeviceUpsideDown false.
				AppShared.gRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				switch (AppShared.gRotation) {
					case Surface.ROTATION_0:
						AppShared.gDegrees = 0;
						AppShared.gDeviceUpsideDown = false;
						break;
					case Surface.ROTATION_90: 
						AppShared.gDegrees = 90;
						AppShared.gDeviceUpsideDown = false;
						break;
					case Surface.ROTATION_180:
						AppShared.gDegrees = 180;
						AppShared.gDeviceUpsideDown = false;
						break;
					case Surface.ROTATION_270:
						AppShared.gDegrees = 270;
						AppShared.gDeviceUpsideDown = true;
						break;
				}						
			}
			else{
				// Older releases report no rotation, so landscape is taken as ROTATION_90 with 90
				// degrees and anything else as ROTATION_0.
				if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE){
					AppShared.gRotation = Surface.ROTATION_90;
					AppShared.gDegrees = 90;
					AppShared.gDeviceUpsideDown = false;
				}
				else{
					AppShared.gDegrees = 0;
					AppShared.gRotation = Surface.ROTATION_0;
					AppShared.gDeviceUpsideDown = false;
				}
				
			}
		}
		catch(Exception e) { e.printStackTrace(); }
		finally{
			
		}
	}

	/**
	 * Combines an orientation-sensor angle with the camera's mounting orientation to get the
	 * clockwise rotation to apply to a captured picture; an unknown angle gives 0.
	 */
	public static int GetImageRotation(Camera.CameraInfo info, int rotation) {
	    int degrees = 0;
	    if(rotation == OrientationEventListener.ORIENTATION_UNKNOWN){ return 0;}
	    try{
		    // round to the closest 90 degree so getting a higher or lower rotation is not an issue.
		    degrees = (rotation + 45) / 90 * 90;
		    // Example: a sensor angle of 350 rounds to (395/90)*90 = 360. A back camera mounted at
		    // 90 then gives (90+360)%360 = 90, while a front camera at 270 gives (270-360+360)%360
		    // = 270; the subtraction accounts for the mirrored front lens.
		    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		        degrees = (info.orientation - degrees + 360) % 360;
		    } else { // back-facing
		        degrees = (info.orientation + degrees) % 360;
		    }
	    }
	    catch(Exception e) { e.printStackTrace(); }
		finally{ }
		return degrees;
	}

	/**
	 * Parses "WxH", so "1920x1080" gives (1920, 1080). Any failure, including a null string,
	 * leaves the point at (0, 0), because x and y are assigned only after both numbers parse.
	 */
	public static Point GetStringToSizePoint(String str){
		Point data = new Point();
		try {
			String[] values = str.split("x");
			int width = Integer.parseInt(values[0]);  
			int height = Integer.parseInt(values[1]);
			data.x = width;
			data.y = height;
		} catch (Exception e) { e.printStackTrace(); } 
		finally{ }
		return data;
	}
	
	/**
	 * Inverse of GetStringToSizePoint: a 1920 by 1080 size becomes "1920x1080".
	 */
	public static String GetStringFromSize(Camera.Size size){
		return String.valueOf(size.width) + "x" + String.valueOf(size.height);
	}
	
	/**
	 * Caches the default preferences in AppShared.gPreferences on first use; later calls return
	 * that instance whatever context they pass.
	 */
	public static SharedPreferences GetAppSharedPreference(Context context){
		if(AppShared.gPreferences == null){
			AppShared.gPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return AppShared.gPreferences;
	}

	/**
	 * Every SavePreference helper uses commit, which writes to storage before returning, so the
	 * value is saved once the call ends but the calling thread waits for the write.
	 */
	public static void SavePreferenceString(SharedPreferences prefs, String PrefName, String value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PrefName, value);
		editor.commit();
	}
	
	public static void SavePreferenceBoolean(SharedPreferences prefs, String PrefName, boolean value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PrefName, value);
		editor.commit();
	}

	/**
	 * Goes through the cached preferences with AppShared.gContext, so that context must be set
	 * before this overload runs.
	 */
	public static void SavePreferenceBoolean(String PrefName, boolean value){
		SharedPreferences.Editor editor = GetAppSharedPreference(AppShared.gContext).edit();
		editor.putBoolean(PrefName, value);
		editor.commit();
	}

	public static void SavePreferenceInteger(SharedPreferences prefs, String PrefName, int value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PrefName, value);
		editor.commit();
	}

	public static void SavePreferenceInteger(Context context, String PrefName, int value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PrefName, value);
		editor.commit();
	}

	public static void SavePreferenceLong(SharedPreferences prefs, String PrefName, long value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PrefName, value);
		editor.commit();
	}

	public static void SavePreferenceFloat(SharedPreferences prefs, String PrefName, float value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(PrefName, value);
		editor.commit();
	}

	/**
	 * Stores the integer as its decimal string, for example 5 as "5", so it must be read back with
	 * getString and parsed, not with getInt.
	 */
	public static void SavePreferenceSetting(Context context, String PrefName, int value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PrefName, String.valueOf(value));
		editor.commit();
	}

	public static void SavePreferenceSetting(Context context, String PrefName, String value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PrefName, value);
		editor.commit();
	}
	
	/**
	 * True only when external storage is mounted read-write; a read-only mount, any other state or
	 * an exception gives false.
	 */
	public static boolean CheckSDCardIsAvailable() {
		boolean cardAvailable = false;
		try {
			String ExtStorageState = Environment.getExternalStorageState();
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;		
			//we can read the External Storage...
			if (Environment.MEDIA_MOUNTED.equals(ExtStorageState)) {
			    //We can read and write the media
			    mExternalStorageAvailable = mExternalStorageWriteable = true;
			}
			else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(ExtStorageState)) {
				//We can only read the media
			    mExternalStorageAvailable = true;
			    mExternalStorageWriteable = false;
			}
			else {
			    //Something else is wrong. It may be one of many other states, but all we need
			    //to know is we can neither read nor write
			    mExternalStorageAvailable = mExternalStorageWriteable = false;
			}
			cardAvailable = (mExternalStorageAvailable && mExternalStorageWriteable);
		} catch (Exception e) {	}
		return cardAvailable;
	}

	/**
	 * Makes sure parentFolder exists, then the named child folder inside it, and returns true if
	 * the child already existed or was just created. Slashes are stripped from the name, so "a/b"
	 * becomes the folder "ab".
	 */
	public static boolean CheckAndCreateSubFolder(String parentFolder, String name){
		boolean exist = false;
		try{
			File checkFolder = new File(parentFolder);
			// mkdir creates one level only: if the parent's own parent is missing this fails, and
			// the child mkdir below then returns false.
			if(checkFolder.exists() == false) checkFolder.mkdir();
			
			String dirStr = "";
			// Example: parent "/sdcard/App" with name "Thumbs" gives "/sdcard/App/Thumbs/" whether
			// or not the parent ends in a slash.
			if(parentFolder.endsWith("/")) dirStr = parentFolder + name.replace("/", "") + "/";
			else dirStr = parentFolder + "/" + name.replace("/", "") + "/";
			checkFolder = new File(dirStr);
			if(checkFolder.exists() == false){
				exist = checkFolder.mkdir();
			}
			else {
				// An existing path counts as success even if it is a plain file rather than a
				// folder.
				exist = true;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace(); 
		} 
		finally { }
		return exist;
	}	
	
	/**
	 * Converts a value in density independent pixels to device pixels.
	 * 
	 * @param context
	 * @param px A value in dp (density independent pixels)
	 * @return The rounded pixel value equivalent to the dp value
	 */
	public static int GetDisplayPixel(Context context, int px) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 45 dp at density 1.5 gives
		// 67.5 + 0.5 = 68 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px * scale + 0.5f);
	}

	/**
	 * Shows a one-button alert with the fixed alert icon; the context must be able to host a
	 * window, such as an activity.
	 */
	public static void ShowBadValueMessage(Context context, String title, String message){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title);
		dialogBuilder.setIcon(R.drawable.ic_dialog_alert_holo_dark);
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.show();		
	}
	
	/**
	 * Same dialog as ShowBadValueMessage, with an icon resource chosen by the caller.
	 */
	public static void ShowMessage(Context context, String title, String message, int iconID){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title);
		dialogBuilder.setIcon(iconID);
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.show();		
	}

	/**
	 * Builds "W x H   ( h:mm:ss )" from the video's metadata. On any failure, including a missing
	 * duration that makes the parse throw, the fallback "0 x 0  0 sec." is returned.
	 */
	public static String GetVideoSizeLength(String filePath){
		int minutes = 0;
		int seconds = 0;
		String info = "0 x 0  0 sec.";
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
			
			String metaHeight = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String metaWidth = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String metaDuration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
				
			// Example: a duration of 3725500 ms gives 3725 s and 62 min, so 1 hour, 2 minutes and
			// 5 seconds, shown as "1:02:05".
			seconds = Integer.valueOf(metaDuration) / 1000;
			minutes = seconds / 60;
			
			int newSec = seconds % 60;
			int newMinutes = minutes % 60;
			int newHour = minutes / 60;
			
			info = metaWidth + " x " + metaHeight + "   " + "( " + String.format("%d:%02d:%02d", newHour, newMinutes, newSec) + " )";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Like GetVideoSizeLength but pads hours to two digits and, when a frame count is present,
	 * appends the average frame rate.
	 */
	public static String GetVideoSizeFrameLength(String filePath){
		int minutes = 0;
		int seconds = 0;
		String info = "0 x 0  0 sec.";
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
			
			String metaHeight = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String metaWidth = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String metaDuration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
			String metaFrameCount = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
			retriever.release();
			
			seconds = Integer.valueOf(metaDuration) / 1000;
			minutes = seconds / 60;
			
			int newSec = seconds % 60;
			int newMinutes = minutes % 60;
			int newHour = minutes / 60;
			
			info = metaWidth + " x " + metaHeight + "   " + "( " + String.format("%02d:%02d:%02d", newHour, newMinutes, newSec) + " )";
			
			// Frames times 1000 over the duration in ms gives frames per second, so 300 frames
			// over 10000 ms gives 30. The 1000L makes the product a long so that large frame
			// counts cannot overflow int. A zero duration throws here, and the size and time
			// string built above is returned without a rate.
			if(metaFrameCount != null && metaFrameCount.length() > 0)
				info = info + "   " +  String.valueOf((int)(Integer.parseInt(metaFrameCount) * 1000L / Integer.parseInt(metaDuration))) + " f/sec";
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Returns the video's pixel size, or (0, 0) if the metadata cannot be read. Width is parsed
	 * first, so a failure on the height leaves x set and y at 0.
	 */
	public static Point GetVideoSize(String filePath){
		Point sizeVideo = new Point(0,0);
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
			String metaHeight = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String metaWidth = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			retriever.release();
			
			sizeVideo.x = Integer.parseInt(metaWidth);
			sizeVideo.y = Integer.parseInt(metaHeight);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sizeVideo;
	}

	/**
	 * Reads only the image header: with inJustDecodeBounds set, decodeFile decodes no pixels and
	 * returns null but fills outWidth and outHeight. A file that cannot be decoded reports -1 for
	 * both.
	 */
	public static Point GetImageSize(String filePath) {
		Point imageSize = new Point(0,0);
		try{
			BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(filePath, o);				
			imageSize.x = o.outWidth;
			imageSize.y = o.outHeight;
		}catch(Exception e){ 
			e.printStackTrace();
		}
		return imageSize;
	}

	/**
	 * Same header read as GetImageSize, formatted as "W x H".
	 */
	public static String GetImageSizeString(String filePath) {
		int width = 0;
		int height = 0;
		try{
			BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(filePath, o);				
			width = o.outWidth;
			height = o.outHeight;
		}catch(Exception e){ 
			e.printStackTrace();
		}
		return String.valueOf(width) + " x " + String.valueOf(height);
	}


	/**
	 * Decodes a downsampled copy whose width ends up between about width/2 and width, halving
	 * until one more halving would drop below width/2.
	 */
	public static Bitmap GetThumbnailSize(String filePath, int width, int height){
		Bitmap bitImage = null;
		try {
		    // Decode image size
			int scale = 1;
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(filePath, o);
		    
			int tmpW = o.outWidth;
			int tmpH = o.outHeight;
			// Trace for a 4000 px wide image and width 120: 4000, 2000, 1000, 500, 250, 125, 62,
			// with the scale doubling at each step. At 62 the test 31 < 60 ends the loop, so
			// inSampleSize is 64 and the decoded image is about 62 px wide.
			while(true){
				if (tmpW / 2 < width/2) {
				    break;
				}
				tmpW /= 2;
				tmpH /= 2;
				scale *= 2;
			}
			
		    // Decode with inSampleSize
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    // A fresh options object is needed because the first one still has inJustDecodeBounds
		    // set and would decode no pixels.
		    o2.inSampleSize = scale;
		    
		    bitImage = BitmapFactory.decodeFile(filePath, o2);			
		} catch (Exception e) { e.printStackTrace(); }
		return bitImage;
	}

	/**
	 * Resizes to exactly width by height without filtering, so the aspect ratio is not kept; the
	 * result also replaces ScaledBitmap.
	 */
	public static Bitmap GetScaledBitmap(Bitmap sourceBitmap, int width, int height) {
		try {
			ScaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
		} catch (Exception e) { ScaledBitmap = null; e.printStackTrace(); }
		return ScaledBitmap;
	}

	/**
	 * Rotates the whole bitmap with filtering; at 90 or 270 degrees the output has width and
	 * height swapped. The result is stored in RotatedBitmap and is null on failure.
	 */
	public static Bitmap GetRotatedBitmap(Bitmap sourceBitmap, int degrees) {
		try {
			int w = sourceBitmap.getWidth();
			int h = sourceBitmap.getHeight();
			
			Matrix mtx = new Matrix();
			mtx.setRotate(degrees);
			
			RotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx, true);
		} catch (Exception e) { RotatedBitmap = null; e.printStackTrace(); }
		return RotatedBitmap;
	}

	/**
	 * Mirrors through a -1 scale on each chosen axis. With neither flag set the matrix is the
	 * identity, and createBitmap may then return the source itself rather than a copy.
	 */
	public static Bitmap FlipBitmap(Bitmap sourceBitmap, boolean flipH, boolean flipV) {
		try {
			int w = sourceBitmap.getWidth();
			int h = sourceBitmap.getHeight();
			
			float sx = 1; float sy = 1;
			
			Matrix mtx = new Matrix();
			
			if(flipH) sx = -1;
			if(flipV) sy = -1;
		
			// change values
			if(flipH || flipV) mtx.postScale(sx, sy);
			
			RotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx, true);
		} catch (Exception e) { RotatedBitmap = null; e.printStackTrace(); }
		return RotatedBitmap;
	}

	/**
	 * For 90 and 270 degrees the source is first stretched to height by width so that, after
	 * rotating, the output keeps the original width by height. For example, 1920x1080 is stretched
	 * to 1080x1920 and rotates back to 1920x1080 with the content stretched. Other angles are
	 * rotated without the resize.
	 */
	public static Bitmap GetRotatedBitmapKeepAspect(Bitmap sourceBitmap, int degrees) {
		try {
			int width = sourceBitmap.getWidth();
			int height = sourceBitmap.getHeight();
			
			Matrix mtx = new Matrix();
			mtx.setRotate(degrees);
			
			if(degrees == 90 || degrees == 270) {
				ScaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, height, width, true);
				RotatedBitmap = Bitmap.createBitmap(ScaledBitmap, 0, 0, height, width, mtx, true);
			}
			else {
				RotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, mtx, true);
			}
			
		} catch (Exception e) { RotatedBitmap = null; e.printStackTrace(); }
		return RotatedBitmap;
	}
	
	/**
	 * Rotates first, then resizes the rotated image to exactly width by height, so the target
	 * should already account for a 90 or 270 degree swap. Both RotatedBitmap and
	 * ScaledRotatedBitmap are overwritten.
	 */
	public static Bitmap GetScaledRotatedBitmap(Bitmap sourceBitmap, int degrees, int width, int height) {
		try {
			int w = sourceBitmap.getWidth();
			int h = sourceBitmap.getHeight();
			
			Matrix mtx = new Matrix();
			mtx.setRotate(degrees);
			
			RotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx, true);
			ScaledRotatedBitmap = Bitmap.createScaledBitmap(RotatedBitmap, width, height, false);
			
		} catch (Exception e) { ScaledRotatedBitmap = null; e.printStackTrace(); }
		return ScaledRotatedBitmap;
	}
	
	/**
	 * Rotation only, with the result stored in ScaledRotatedBitmap rather than RotatedBitmap.
	 */
	public static Bitmap GetScaledRotatedBitmap(Bitmap sourceBitmap, int degrees) {
		try {
			int w = sourceBitmap.getWidth();
			int h = sourceBitmap.getHeight();
			
			Matrix mtx = new Matrix();

			mtx.setRotate(degrees);
			
			ScaledRotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx, true);			
		} catch (Exception e) { ScaledRotatedBitmap = null; e.printStackTrace(); }
		return ScaledRotatedBitmap;
	}

	/**
	 * Fixes the width at 640 and scales the height to keep the aspect ratio: 4000x3000 gives 3000
	 * * 0.16 = 480, so {640, 480}. An outWidth of 0 makes the float factor infinite, and the cast
	 * then gives Integer.MAX_VALUE for a positive height.
	 */
	public static int[] GetOptimalScaledSizeToSendRemote(int outWidth, int outHeight){
		int tmpH = (int) ((float)outHeight * ((float)640 / (float)outWidth));
		int[] size = new int[2];
		try {
			size[0] = 640; size[1] = tmpH;
		} catch (Exception e) { e.printStackTrace(); }
		return size;
	}
	
	/**
	 * Looks the file path up in the MediaStore images table and returns the micro thumbnail of the
	 * first matching row; no match or any error gives null.
	 */
	public static Bitmap GetMediaThumnails(Activity mActivity, Context context, String filePath, int width, int height){
		Bitmap ThumbImage = null;
		try {
			String[] t = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
			
			Cursor myCursor = mActivity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, t,	MediaStore.Images.Media.DATA + "=?", new String[] { filePath }, null);
			if (myCursor.getCount() > 0) {
				myCursor.moveToFirst();
				// Column 0 is _ID from the projection; it is read as a string and parsed to the
				// numeric id that getThumbnail needs.
				int id = Integer.valueOf(myCursor.getString(0));
				ThumbImage = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			}
			myCursor.close();
		} catch (Exception e) { e.printStackTrace(); }
		return ThumbImage;
	}	
	
	/**
	 * Extracts the launcher icon from an APK file that does not have to be installed.
	 */
	public static Bitmap GetApkIcon(Context context, String filePath) {
		Bitmap bmp = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
			if(info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					// Pointing both source paths at the archive lets loadIcon read the icon
					// resources from that file.
					appInfo.sourceDir 	  = filePath;
					appInfo.publicSourceDir = filePath;
				}
				Drawable icon = appInfo.loadIcon(context.getPackageManager());
				// An icon that is not a plain bitmap is drawn at its intrinsic size into a new
				// ARGB_8888 bitmap; an intrinsic size of -1 makes createBitmap throw, which gives
				// null.
				if (icon instanceof BitmapDrawable) {
					bmp = ((BitmapDrawable) icon).getBitmap();
				} else {
					bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					icon.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
					icon.draw(new Canvas(bmp));
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		return bmp;
	}

	/**
	 * Guesses a MIME type from the path's extension, or returns null when none is known.
	 */
	public static String GetFileMimeType2(String url)
	{
	    String type = null;
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    // getFileExtensionFromUrl gives an empty string rather than null when there is no
	    // extension, and that then maps to null. The dng test is case-sensitive: "x.dng" becomes
	    // image/png, while "x.DNG" is looked up unchanged.
	    if (extension != null) {
	    	//adding maybe a pic extension
	    	if(extension.equals("dng")) extension = "png"; 
	    	
	        MimeTypeMap mime = MimeTypeMap.getSingleton();
	        type = mime.getMimeTypeFromExtension(extension);
	    }
	    return type;
	}

	/**
	 * Asks the content resolver, so this works for content URIs; null comes back when the provider
	 * reports no type.
	 */
	public static String GetFileMimeType(Context context, Uri uri)
	{
	    return context.getContentResolver().getType(uri);
	}

	/**
	 * Returns the largest power-of-two sample size that keeps both sides at or above the target.
	 * For 4000x3000 and 80x60, halving goes 2000x1500, 1000x750, 500x375, 250x187 and 125x93; then
	 * 62 < 80 stops it, giving 32. An unreadable file reports -1 and gives 1.
	 */
	public static int GetBitmapScaleForPlayerCustom(String path, int width, int height) {
		int scale = 1;
		
		try{
			BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(path, o);
		    
			int tmpW = o.outWidth;
			int tmpH = o.outHeight;
			while(true){
				if (tmpW/2 < width || tmpH/2 < height) {
				    break;
				}
				tmpW /= 2;
				tmpH /= 2;
				scale *= 2;
			}
		}catch(Exception e){ e.printStackTrace(); }
		return scale;
	}
	
	/**
	 * Before FROYO the bundled video icon is returned; later releases ask ThumbnailUtils for a
	 * micro video thumbnail, which can be null when no frame can be extracted.
	 */
	public static Bitmap GetVideoThumbnail(String filePath){
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = 1;
	        o.inDither = false;  
	        o.inPurgeable = true;  
	        o.inInputShareable = true;  
	        o.inTempStorage = new byte[32 * 1024];  
			return BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
		}
		else{
			return android.media.ThumbnailUtils.createVideoThumbnail(filePath, android.provider.MediaStore.Images.Thumbnails.MICRO_KIND);
		}
	}
	
	/**
	 * Header-only size read, same as GetImageSize.
	 */
	public static Point GetCurrentImageSize(String path){
		Point imageSize = new Point(0,0);
		try{
			BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(path, o);				
			imageSize.x = o.outWidth;
			imageSize.y = o.outHeight;
		}catch(Exception e){ 
			e.printStackTrace();
		}
		return imageSize;
	}
	
	/**
	 * Reads the header through a read-only descriptor opened from the document's URI with
	 * AppShared.gActivity's content resolver. The result is (0, 0) on error and (-1, -1) if the
	 * content is not an image.
	 */
	public static Point GetCurrentImageSizeUserFolder(DocumentFile mDocumentFile){
		Point imageSize = new Point(0,0);
		
		ParcelFileDescriptor parcelFileDescriptor = null;
		FileDescriptor fileDescriptor = null;
		try {

			parcelFileDescriptor = AppShared.gActivity.getContentResolver().openFileDescriptor(mDocumentFile.getUri(), "r");
			fileDescriptor = parcelFileDescriptor.getFileDescriptor();

			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, option);

			parcelFileDescriptor.close();
			imageSize.x = option.outWidth;
			imageSize.y = option.outHeight;
		} catch (Exception e) { e.printStackTrace(); }

		return imageSize;
	}	

	/**
	 * Builds a ":::"-separated record of name, modified date in AppShared.formatDate and size
	 * text, followed by a trailing separator, for example "a.jpg:::<date>:::1.50 MB
	 * (4000x3000):::". Videos get " (video)" instead of dimensions.
	 */
	public static String GetFileInfoString(File file){
		String message = "";
		try{
			Date lastModified = new Date(file.lastModified());

			// The suffix test is case-sensitive, so "clip.MP4" takes the image branch and its
			// header read reports -1x-1.
			if(file.getName().endsWith("mp4")){
				message = file.getName();
				message += ":::" + AppShared.formatDate.format(lastModified);
				message += ":::" + Util.GetFileSizeString(file.length());
				message += " (video)";
				message += ":::";
			}
			else{
				Point sizePoint = GetCurrentImageSize(file.getAbsolutePath());
				message = file.getName();
				message += ":::" + AppShared.formatDate.format(lastModified);
				message += ":::" + Util.GetFileSizeString(file.length());
				message += " (" + String.valueOf(sizePoint.x) + "x" + String.valueOf(sizePoint.y) + ")";
				message += ":::";
			}
		} catch (Exception ex){ ex.printStackTrace(); } finally{}
		return message;
	}
	
	/**
	 * Same record as GetFileInfoString for a DocumentFile, with the dimensions read through its
	 * URI.
	 */
	public static String GetFileInfoStringUserFolder(DocumentFile fileUri){
		String message = "";
		try{
			Date lastModified = new Date(fileUri.lastModified());

			if(fileUri.getName().endsWith("mp4")){
				message = fileUri.getName();
				message += ":::" + AppShared.formatDate.format(lastModified);
				message += ":::" + Util.GetFileSizeString(fileUri.length());
				message += " (video)";
				message += ":::";
			}
			else{
				Point sizePoint = GetCurrentImageSizeUserFolder(fileUri);
				message = fileUri.getName();
				message += ":::" + AppShared.formatDate.format(lastModified);
				message += ":::" + Util.GetFileSizeString(fileUri.length());
				message += " (" + String.valueOf(sizePoint.x) + "x" + String.valueOf(sizePoint.y) + ")";
				message += ":::";
			}
		} catch (Exception ex){ ex.printStackTrace(); } finally{}
		return message;
	}	
	
	/**
	 * Returns JPEG bytes at quality 75 of a micro thumbnail of the video. The bundled video icon
	 * is used before FROYO or when no frame can be extracted. The bitmap is recycled afterwards,
	 * so only the byte array outlives the call.
	 */
	public static byte[] GetVideoFileData(File file) {
		byte[] byteArray = null;
		try{
			if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
				bmp = null;
				scaleOption = null;
				
				scaleOption = new BitmapFactory.Options();
				scaleOption.inSampleSize = 1;
				scaleOption.inDither = false;  
				scaleOption.inPurgeable = true;  
				scaleOption.inInputShareable = true;  
				scaleOption.inTempStorage = new byte[32 * 1024];  
	
				bmp = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
			}
			else{
				bmp = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);				
				if(bmp == null){
					scaleOption = null;
					bmp = null;
					
					scaleOption = new BitmapFactory.Options();
					scaleOption.inSampleSize = 1;
					scaleOption.inDither = false;  
					scaleOption.inPurgeable = true;  
					scaleOption.inInputShareable = true;  
					scaleOption.inTempStorage = new byte[32 * 1024];  

					bmp = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);					
				}
			}
			
			stream = null;
			stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
			byteArray = stream.toByteArray();
		}
		catch(Exception ex){ ex.printStackTrace(); }
		finally{
			// Recycling frees the pixel memory at once, and bmp is cleared so the shared field
			// never holds a recycled bitmap between calls.
			if(bmp != null){
				if(!bmp.isRecycled()) { bmp.recycle(); }
				bmp = null;
			}
			
			if(stream != null){ try{ stream.close(); }catch(IOException ex){ ex.printStackTrace();} }
		}
		return byteArray;
	}
	
	/**
	 * Encodes the bundled video icon as JPEG bytes at quality 75 and recycles the bitmap before
	 * returning.
	 */
	public static byte[] GetVideoFileDataUserFolder(DocumentFile mDocumentFile) {
		byte[] byteArray = null;
		try{
				bmp = null;

				bmp = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
			
			stream = null;
			stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
			byteArray = stream.toByteArray();
		}
		catch(Exception ex){ ex.printStackTrace(); }
		finally{
			if(bmp != null){
				if(!bmp.isRecycled()) { bmp.recycle(); }
				bmp = null;
			}
			
			if(stream != null){ try{ stream.close(); }catch(IOException ex){ ex.printStackTrace();} }
		}
		return byteArray;
	}	

	/**
	 * Decodes the image at the sample size GetBitmapScaleForPlayerCustom gives for 80x60, so each
	 * side stays at or above that, then compresses it to JPEG at 75. Returns null when the file
	 * cannot be decoded.
	 */
	public static byte[] GetImageFileData(File file) {
		byte[] byteArray = null;
		try{
			bmp = null;
			int scaled = GetBitmapScaleForPlayerCustom(file.getAbsolutePath(), 80, 60);

			scaleOption = null;
			scaleOption = new BitmapFactory.Options();
			scaleOption.inSampleSize = scaled;
			scaleOption.inDither = false;  
			scaleOption.inPurgeable = true;  
			scaleOption.inInputShareable = true;  
			scaleOption.inTempStorage = new byte[32 * 1024];  
			bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), scaleOption);
			
			stream = null;
			stream = new ByteArrayOutputStream();
			if(bmp != null) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				byteArray = stream.toByteArray();
			} else {
				byteArray = null;
			}
		} 
		catch(Exception ex){ ex.printStackTrace(); }
		finally{
			if(bmp != null){
				if(!bmp.isRecycled()) { bmp.recycle(); }
				bmp = null;
			}
				
			if(stream != null){ try{ stream.close(); }catch(IOException ex){ ex.printStackTrace();} }
		}
		return byteArray;
	}
	
	/**
	 * URI variant: the bitmap comes from UriUtil.getBitmapScaledFromUri with 80 and 60, and the
	 * same JPEG encoding, recycling and null-on-failure rules then apply.
	 */
	public static byte[] GetImageFileDataUserFolder(DocumentFile mDocumentFile) {
		byte[] byteArray = null;
		try{
			bmp = null;
			bmp = UriUtil.getBitmapScaledFromUri(mDocumentFile.getUri(), 80, 60);
			
			stream = null;
			stream = new ByteArrayOutputStream();
			if(bmp != null) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				byteArray = stream.toByteArray();
			} else {
				byteArray = null;
			}
		} 
		catch(Exception ex){ ex.printStackTrace(); }
		finally{
			if(bmp != null){
				if(!bmp.isRecycled()) { bmp.recycle(); }
				bmp = null;
			}
				
			if(stream != null){ try{ stream.close(); }catch(IOException ex){ ex.printStackTrace();} }
		}
		return byteArray;
	}	
	
	/**
	 * Decodes the string with Base64.decode, then decodes those bytes as an image; null comes back
	 * on any failure or when the bytes are not an image.
	 */
	public static Bitmap GetBitmapFromStringData(String imageString) {
		Bitmap bitmap = null;
		try {
			byte[] byteArray = Base64.decode(imageString);
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		} catch (Exception e) { e.printStackTrace(); }
		return bitmap;
	}
	
	/**
	 * True only when the text parses as a signed 64-bit integer: "12" and "-7" pass, while "1.5",
	 * "", null and values beyond the long range do not.
	 */
	public static boolean isLong(String input) {
		boolean boolReturnValue = false;
		try{
			Long.parseLong(input);
			boolReturnValue = true;
		} catch(Exception ex){
			boolReturnValue = false;
		}
		return boolReturnValue;
	}

	/**
	 * False for a missing path, and also when creating the File throws, for example for a null
	 * path.
	 */
	public static boolean FileOrFolderExists(String filePath) {
		boolean ReturnValue = false;
		try {
			File f = new File(filePath);
			ReturnValue = f.exists();
		} catch (Exception e) { }
		return ReturnValue;
	}

	/**
	 * Each byte is masked with 0xFF to read it as unsigned and padded to two lowercase digits, so
	 * {0x0A, (byte)0xFF} gives "0aff".
	 */
	public static String ByteArrayToHexString(byte[] b) {
		StringBuilder r = new StringBuilder();
		for (byte elem : b) {
			int element = elem & 0xFF;
			if (element < 0x10)
				r.append("0");
			r.append(Integer.toHexString(element));
		}
		return r.toString();
	}
	
	/**
	 * Reverse of ByteArrayToHexString: "0aff" gives {10, -1}. An odd length throws on the last
	 * pair, and a non-hex character yields -1 from Character.digit, which is folded into the byte
	 * without any error.
	 */
	public static byte[] HexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}

	/**
	 * Writes the exception's full stack trace to fullPath, replacing any existing file. With the
	 * error-log flag off nothing is written and true is returned; false means the write threw.
	 */
	public static boolean SaveExceptionToFile(String fullPath, Exception ex){
		boolean saved = true;
		if(AppShared.EnableErrorLogTextFile == false) return saved;
		try{
			File file = new File(fullPath);
			BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(file));
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			buf.write(exceptionAsString.getBytes());
			buf.flush();
			buf.close();
		}
		catch (Exception e) { 
			e.printStackTrace();
			saved = false;
		}
		return saved;
	}

	/**
	 * Same flag and overwrite rules as SaveExceptionToFile; the string is encoded with the
	 * platform's default charset.
	 */
	public static boolean SaveStringToFile(String fullPath, String value){
		boolean saved = true;
		if(AppShared.EnableErrorLogTextFile == false) return saved;
		try{
			File file = new File(fullPath);
			BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(file));
			buf.write(value.getBytes());
			buf.flush();
			buf.close();
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			saved = false;
		}
		return saved;
	}

	/**
	 * Reports whether the GPS provider is switched on; a null LocationManager would throw to the
	 * caller.
	 */
	public static Boolean IsGPSEnabled(Context context){
	    final LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

	    if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
	        return false;
	    }
	    return true;
	}

	/**
	 * Scans running tasks for one whose base or top activity matches the class's canonical name,
	 * ignoring case. Since LOLLIPOP getRunningTasks returns only the caller's own tasks, so this
	 * mainly finds this app's activities. Any exception gives false.
	 */
	public static Boolean IsActivityRunning(Context context, Class activityClass)
	{
	    boolean isActivityFound = false;
	    try{
		    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	
		    // Integer.MAX_VALUE asks for as many tasks as the system will report.
		    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
	
		    String baseActivity = "";
		    String topActivity = "";
		    
		    for (int i = 0; i < taskInfo.size(); i++) {
		        ActivityManager.RunningTaskInfo task = taskInfo.get(i);
		        baseActivity = task.baseActivity.getClassName();
		        topActivity = task.topActivity.getClassName();
		        
		        // compare by canonical class name, ignoring case
		        if(activityClass.getCanonicalName().equalsIgnoreCase(baseActivity) || activityClass.getCanonicalName().equalsIgnoreCase(topActivity)){ 
		            isActivityFound = true;
		            break;
		        }
		    }   
	    }
	    catch(Exception ex) { }
	    finally { }
	    return isActivityFound;
	}	
	
	/**
	 * Before layout the decor view reports 0 by 0, and with a null activity there is no view at
	 * all; both cases fall back to AppShared.display, which must already be set.
	 */
	public static void LoadDisplayWidthHeight(Activity activity) {
		View view = null;
		try {
			if (activity != null) {
				view = activity.getWindow().getDecorView();
			}
			
			if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
				AppShared.DisplayWidth = view.getWidth();
				AppShared.DisplayHeight = view.getHeight();
			} else {
				AppShared.DisplayWidth = AppShared.display.getWidth();
				AppShared.DisplayHeight = AppShared.display.getHeight();
			}
			
		} catch(Exception e){ 
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Decodes at the power-of-two sample size that keeps the width at or above the target. For
	 * example, 4000 px with width 1080 stops at 2000 because 1000 < 1080, which gives a scale of
	 * 2.
	 */
	public static Bitmap GetImageForPlayer(String filePath, int width){
		Bitmap bitImage = null;
		try {
		    // Decode image size
			int scale = 1;
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(filePath, o);
		    
			int tmpW = o.outWidth;
			int tmpH = o.outHeight;
			while(true){
				if (tmpW/2 < width) {
				    break;
				}
				tmpW /= 2;
				tmpH /= 2;
				scale *= 2;
			}
			
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize = scale;
		    
		    bitImage = BitmapFactory.decodeFile(filePath, o2);			
		} catch (Exception e) { e.printStackTrace(); }
		return bitImage;
	}	

	/**
	 * Height-only version of GetImageForPlayer: 3000 px with height 200 halves to 1500, 750 and
	 * 375, then 187 < 200 stops it, giving scale 8 and a 375 px tall result.
	 */
	public static Bitmap GetImageForFolderList(String filePath, int height){
		Bitmap bitImage = null;
		try {
		    // Decode image size
			int scale = 1;
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(filePath, o);
		    
			int tmpH = o.outHeight;
			while(true){
				if (tmpH/2 < height) {
				    break;
				}
				tmpH /= 2;
				scale *= 2;
			}
			
		    // Decode with inSampleSize
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize = scale;
		    
		    bitImage = BitmapFactory.decodeFile(filePath, o2);			
		} catch (Exception e) { e.printStackTrace(); }
		return bitImage;
	}
	
	/**
	 * Judges installation by asking for a launch intent, so an installed package with no launcher
	 * activity reports false.
	 */
	public static boolean IsAppInstalled(Context context, String packageName) {
		boolean installed = false;
		try{
			PackageManager pm = context.getPackageManager();
			if(pm.getLaunchIntentForPackage(packageName) != null){
				installed = true;
			}
		}
		catch(Exception e) { e.printStackTrace(); }
		return installed;
	}

	/**
	 * Starts the package's launcher activity, or shows a short toast when the package has no
	 * launch intent.
	 */
	public static void LaunchApp(Context context, String packageName) {
		try
		{
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			
			if (intent != null)
			{
			    intent.addCategory(Intent.CATEGORY_LAUNCHER);
			    context.startActivity(intent);
			}
			else
			{
			    Toast.makeText(context, "Images To Video could not be launched.", Toast.LENGTH_SHORT).show();
			}
			
		} catch(Exception e){ e.printStackTrace(); }
	}

	/**
	 * Compresses with Deflater at best compression into a zlib stream, not a zip archive, which
	 * UnzipByteArray reverses. finish() must come before the loop, or finished() never becomes
	 * true.
	 */
	public static byte[] ZipByteArray(byte[] bytesToCompress){
		byte[] returnValues = null;
		try{
			Deflater compressor = new Deflater();
			compressor.setLevel(Deflater.BEST_COMPRESSION);
	        
			compressor.setInput(bytesToCompress);
			compressor.finish();
	
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
	
			byte[] buf = new byte[1024*4];
			
			try{
				// Each deflate call fills up to 4 KB, and looping until finished() drains all of
				// the output whatever its size.
				while (!compressor.finished()) {
			        int count = compressor.deflate(buf);
			        bos.write(buf, 0, count);
			    }
			}
			catch(Exception e){ e.printStackTrace(); }
			finally{
				try{
					bos.close(); 
				}
				catch(Exception ex){ ex.printStackTrace(); }			
			}
			// end() frees the native zlib memory immediately instead of leaving it for the garbage
			// collector.
			compressor.end();
			returnValues = bos.toByteArray();
		}
		catch(Exception e){ e.printStackTrace(); }
		
		return returnValues;
	}
	
	/**
	 * Wraps the bytes as a single zip entry named "data", which UnzipByteData reads back. close()
	 * writes the archive directory, so the buffer is read only after it.
	 */
	public static byte[] ZipByteData(byte[] bytesToCompress){
		byte[] byteData = null;
		ZipOutputStream zipOutputStream = null;
		ByteArrayOutputStream bos = null;
		try{
			bos = new ByteArrayOutputStream();
			zipOutputStream = new ZipOutputStream(bos);
		    ZipEntry entry = new ZipEntry("data");
		    zipOutputStream.putNextEntry(entry);
		    zipOutputStream.write(bytesToCompress);
		    zipOutputStream.close();
		}
		catch(Exception e) { e.printStackTrace(); }
		//return compressed data
		byteData = bos.toByteArray();
		return byteData;	        
	}
	
	/**
	 * Inflates a zlib stream such as the output of ZipByteArray. The loop stops when the stream
	 * ends, when input runs out with no output, as with truncated data, or on an error, and
	 * returns whatever was inflated so far.
	 */
	public static byte[] UnzipByteArray(byte[] compressedData){
		ByteArrayOutputStream bos = null;
		try{
			Inflater decompressor = new Inflater();
			decompressor.setInput(compressedData);

			bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024*4];
			while (!decompressor.finished()) {
				try {
					int count = decompressor.inflate(buf);
					if (count == 0 && decompressor.needsInput()) break;
					bos.write(buf, 0, count);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			decompressor.end();
			
			try { bos.close();
			} catch (Exception ex) { ex.printStackTrace(); }
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return bos.toByteArray();
	}
	
	/**
	 * Returns the contents of the first zip entry only. Input that is not a zip has no entry, so
	 * read returns -1 at once and the result is an empty array.
	 */
	public static byte[] UnzipByteData(byte[] buffer){
		ZipInputStream zipInputStream = null;
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int readBytes = -1;
		try {
			bis = new ByteArrayInputStream(buffer);
			zipInputStream = new ZipInputStream(bis);
			// The entry itself is not needed; this call only positions the stream at the first
			// entry's data.
			zipInputStream.getNextEntry();
			byte[] binaryData = new byte[4096];
			while ((readBytes = zipInputStream.read(binaryData)) != -1) {
				stream.write(binaryData, 0, readBytes);
			}
		} catch (Exception ex) { ex.printStackTrace(); 
		} finally { try { stream.close(); } catch (Exception ex) { ex.printStackTrace(); } }
		return stream.toByteArray();
	}

	/**
	 * Same formatting as GetFileSizeString.
	 */
	public static String GetFileSizeString1(long size) {
		double kilobyte = size / 1024.0;
		double megabyte = kilobyte/1024;
		double gigabyte = megabyte/1024;

		String info = "0.0";
		try {
			if(size > 512){
				if(kilobyte > 512){
					if(megabyte >= 1024){
						info = String.format("%1$.2f GB", gigabyte);
					}
					else {
						info = String.format("%1$.2f MB", megabyte);
					}
				}
				else{
					info = String.format("%1$.2f KB", kilobyte);
				}
			}
			else{
				info = String.valueOf(size) + " B";
			}
		}catch(Exception ex){ ex.printStackTrace(); }

		return info;
	}

	/**
	 * Same decor-view-then-display fallback as LoadDisplayWidthHeight.
	 */
	public static void LoadDisplayWidthHeight2(Activity activity) {
		View decorView = null;
		try{
			if(activity != null) { decorView = activity.getWindow().getDecorView(); }
			if(decorView != null && decorView.getWidth() > 0 && decorView.getHeight() > 0){
				AppShared.DisplayWidth = decorView.getWidth();
				AppShared.DisplayHeight = decorView.getHeight();
			}
			else{
				AppShared.DisplayWidth = AppShared.display.getWidth();
				AppShared.DisplayHeight = AppShared.display.getHeight();
			}
		}
		catch(Exception ex){ ex.printStackTrace(); }
	}

	/**
	 * Accepts an optional sign, digits, and an optional fraction with digits on both sides: "-3"
	 * and "+2.50" pass, ".5", "5." and "1e3" fail, and null throws.
	 */
	public static boolean IsNumeric(String inputMessage){
		return (inputMessage.matches("[-+]?\\d+(\\.\\d+)?"));
	}

	/**
	 * Picks the unit by thresholds: up to 512 bytes as "N B", up to 512 KB in KB, below 1024 MB in
	 * MB, otherwise GB, each with two decimals. For example, 1536 gives "1.50 KB" and 600000 gives
	 * "0.57 MB". String.format uses the default locale, so the decimal mark may be a comma.
	 */
	public static String GetFileSizeString(long size) {
		double kilobyte = size / 1024.0;
		double megabyte = kilobyte/1024;
		double gigabyte = megabyte/1024;

		String info = "0.0";
		try {
			if(size > 512){
				if(kilobyte > 512){
					if(megabyte >= 1024){
						info = String.format("%1$.2f GB", gigabyte);
					}
					else {
						info = String.format("%1$.2f MB", megabyte);
					}
				}
				else{
					info = String.format("%1$.2f KB", kilobyte);
				}
			}
			else{
				info = String.valueOf(size) + " B";
			}
		}catch(Exception ex){ ex.printStackTrace(); }

		return info;
	}
	
	/**
	 * Delegates with the absolute path, so the thumbnail name depends on where the file lives.
	 */
	public static boolean ThumbExists(File file) {
		return Util.ThumbExists(file.getAbsolutePath());
	}
	
	/**
	 * Maps a path to a flat name inside the thumb folder by lowercasing it and turning slashes
	 * into dots, so "/sdcard/DCIM/A.JPG" becomes ".sdcard.dcim.a.jpg". Paths that differ only in
	 * case share one thumbnail.
	 */
	public static boolean ThumbExists(String fileName) {
		boolean r = false;
		try {
			String ThumbFolder = AppShared.RootFolder + AppShared.ThumbFolderName + "/";
			String ThumbPath = ThumbFolder + fileName.toLowerCase().replace("/", ".");
			
			r = new File(ThumbPath).exists();
			
		} catch(Exception ex){ ex.printStackTrace(); }
		return r;
	}
	
	/**
	 * Paths already inside the thumb or image folder are returned unchanged. The prefix check runs
	 * before lowercasing, so it is case-sensitive. Every other path gets the same flattened name
	 * as ThumbExists.
	 */
	public static String GetThumbPath(String fileName) {
		String ThumbPath = "";
		try{
			String ImageFolder = AppShared.RootFolder + AppShared.ImageFolderName + "/";

			ThumbPath = AppShared.RootFolder + AppShared.ThumbFolderName + "/";
			
			if(fileName.startsWith(ThumbPath) || fileName.startsWith(ImageFolder)) {
				ThumbPath = fileName;
			} else {
				ThumbPath = ThumbPath + fileName.toLowerCase().replace("/", ".");
			}
			
		} catch(Exception ex){ ex.printStackTrace(); }
		return ThumbPath;
	}

	/**
	 * Writes the bitmap as JPEG at the given quality, replacing any file at that path; errors are
	 * only printed.
	 */
	public static void SaveThumbFile(Bitmap bitmap, String ThumbPath, int quality) {
		try {
			FileOutputStream out;
			
			out = new FileOutputStream(ThumbPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			
		} catch(Exception ex){ ex.printStackTrace(); }		
	}

	public static boolean ThumbFileExists(String thumbPath) {
		boolean r = false;
		try {
			r = new File(thumbPath).exists();
		} catch(Exception ex){ ex.printStackTrace(); }
		return r;
	}
	
	/**
	 * Deletes every entry in the thumb folder. A missing folder makes listFiles return null and
	 * nothing happens, and a non-empty subfolder stays because delete fails on it.
	 */
	public static void ClearThumbImages() {
		try {
			String ThumbFolder = AppShared.RootFolder + AppShared.ThumbFolderName + "/";
			File[] files = new File(ThumbFolder).listFiles();
			if(files != null && files.length > 0) {
				for(File file : files) {
					file.delete();
				}
			}
		} catch(Exception ex){ ex.printStackTrace(); }
	}


	/**
	 * Needs AppShared.gContext for the screen density; once both sizes are non-negative, later
	 * calls leave them unchanged.
	 */
	public static void LoadImageThumbSize() {

		try {

			if (Util.LayerContainerHeight < 0 || Util.LayerContainerWidth < 0){
				//only load when the container size is not set yet
				Util.LayerContainerWidth = Util.GetDisplayPixel(AppShared.gContext, Util.ImageThumbWidth);
				Util.LayerContainerHeight = Util.GetDisplayPixel(AppShared.gContext, Util.ImageThumbHeight);
			}

		} catch (Exception ex) { ex.printStackTrace(); }

	}

	/**
	 * Converts the 280 dp preview height to pixels; if that throws, the raw dp value is returned
	 * instead.
	 */
	public static int GetImagePreviewHeight() {
		int height = Util.LayerContainerHeightPreview;
		try {
			height = Util.GetDisplayPixel(AppShared.gContext, Util.LayerContainerHeightPreview);
		} catch (Exception ex) { ex.printStackTrace(); }
		return height;
	}


	/**
	 * Same exact-size scaling as GetScaledBitmap, but it returns a new reference without touching
	 * ScaledBitmap.
	 */
	public static Bitmap GetScaledBitmap2(Bitmap sourceBitmap, int newWidth, int newHeight) {
		Bitmap newBitmap = null;
		try {
			newBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, false);
		} catch (Exception e) { e.printStackTrace(); }
		return newBitmap;
	}


	/**
	 * Draws the source into a new ARGB_8888 bitmap of the same size through a canvas, giving a
	 * mutable copy that can be drawn on; the null source rectangle means the whole source.
	 */
	public static Bitmap GetBitmapMutable(Bitmap bitmap) {
		Bitmap btoReturn = null;
		try {
			btoReturn = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(btoReturn);
			
			Rect srcRect = new Rect();
			srcRect.left = 0;
			srcRect.top = 0;
			srcRect.right = btoReturn.getWidth();
			srcRect.bottom = btoReturn.getHeight();
			canvas.drawBitmap(bitmap, null, srcRect, null);
		} catch(Exception ex) { ex.printStackTrace(); }
		finally { }
		return btoReturn;		
	}

	/**
	 * Converts a frame made of a full-size luma plane followed by an interleaved two-byte chroma
	 * plane, where each chroma pair serves a 2x2 pixel block, into packed ints in out. out needs
	 * width*height entries and fg at least width*height bytes.
	 */
	public static void decodeYUV(int[] out, byte[] fg, int width, int height)
		    throws NullPointerException, IllegalArgumentException {

			try {

						int sz = width * height;
						if (out == null)
							throw new NullPointerException("buffer 'out' is null");
						if (out.length < sz)
							throw new IllegalArgumentException("buffer 'out' size " + out.length + " < minimum " + sz);
						if (fg == null)
							throw new NullPointerException("buffer 'fg' is null");
						if (fg.length < sz)
							throw new IllegalArgumentException("buffer 'fg' size " + fg.length + " < minimum " + sz * 3 / 2);
						int i, j;
						int Y, Cr = 0, Cb = 0;
						int pixPtr = 0;
						int jDiv2 = 0;
						int R, G, B;
						int off = 0;
						for (j = 0; j < height; j++) {
							pixPtr = j * width;
							jDiv2 = j >> 1;
							for (i = 0; i < width; i++) {
								// Java bytes are signed, so adding 256 to a negative Y recovers
								// its 0..255 value.
								Y = fg[pixPtr];
								if (Y < 0)
									Y += 256;
								// Chroma is read on even columns and reused for the odd column
								// after it; off points into the chroma plane at row j/2, skipping
								// i>>1 pairs of two bytes.
								if ((i & 0x1) != 1) {
									off = sz + (jDiv2) * width + (i >> 1) * 2;
									Cb = fg[off];
									// These branches turn the signed byte into its unsigned value
									// minus 128: byte -1 (255) gives 127 and byte 0 gives -128,
									// which centres chroma on zero.
									if (Cb < 0)
										Cb += 128;
									else
										Cb -= 128;
									Cr = fg[off + 1];
									if (Cr < 0)
										Cr += 128;
									else
										Cr -= 128;
								}
								//ITU R BT.601 conversion
								//
								R = Y + Cr + (Cr >> 2) + (Cr >> 3) + (Cr >> 5);
								// R adds 1 + 1/4 + 1/8 + 1/32 = 1.40625 times Cr to Y before
								// clamping to 0..255. Right shifts of negative values round toward
								// minus infinity.
								if (R < 0)
									R = 0;
								else
									if (R > 255)
										R = 255;
								// G subtracts Cb times 1/4 - 1/16 - 1/32 = 0.15625 and Cr times
								// 1/2 - 1/8 - 1/16 - 1/32 = 0.28125, then clamps.
								G = Y - (Cb >> 2) + (Cb >> 4) + (Cb >> 5) - (Cr >> 1) + (Cr >> 3) + (Cr >> 4) + (Cr >> 5);
								if (G < 0)
									G = 0;
								else
									if (G > 255)
										G = 255;
								// B adds 1 + 1/2 + 1/4 + 1/64 = 1.765625 times Cb to Y, then
								// clamps.
								B = Y + Cb + (Cb >> 1) + (Cb >> 2) + (Cb >> 6);
								if (B < 0)
									B = 0;
								else
									if (B > 255)
										B = 255;
								// Packs opaque alpha with B in bits 16..23, G in bits 8..15 and R
								// in bits 0..7; pixPtr advances in step with the luma index.
								out[pixPtr++] = 0xff000000 + (B << 16) + (G << 8) + R;
							}
						}

			}catch(Exception ex) { ex.printStackTrace(); throw ex; }
			finally { }
		}

	/**
	 * Compares against the exact runtime class name, so a subclass of the named class does not
	 * match; a null name throws inside and gives false.
	 */
	public static boolean IsSameClass(Context context, String fullClassName) {
		boolean b = false;
		try {
			b = fullClassName.equals(context.getClass().getName());
		} catch(Exception ex) { ex.printStackTrace(); }
		return b;
	}

	/**
	 * Posts the toast to the UI thread, so this can be called from any thread; the toast is
	 * centred and shown for the long duration.
	 */
	public static void ShowWrongConnectionModeMessage(Activity mActivity, final Context context) {
		try {
			mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
					Toast toast = Toast.makeText(context, "Please check Connection Mode, and try again.", Toast.LENGTH_LONG); 
					toast.setGravity(Gravity.CENTER, 0, 0);					
					toast.show();
	            }
	        });
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Fixes the requested orientation to the one currently shown, judged from both the rotation
	 * and the display's shape, so devices whose natural orientation is landscape are handled too.
	 * For example, ROTATION_90 on a display that is now taller than wide maps to reverse portrait.
	 * UnlockScreenOrientation releases the lock.
	 */
	public static void LockScreenOrientation(Activity activity) {
		
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();
			int height;
			int width;
	 
			// getSize exists only from HONEYCOMB_MR2, so older releases use the deprecated width
			// and height getters.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				height = display.getHeight();
				width = display.getWidth();
			} else {
				Point size = new Point();
				display.getSize(size);
				height = size.y;
				width = size.x;
			}
			switch (rotation) {
			case Surface.ROTATION_90:
				if (width > height)
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case Surface.ROTATION_180:
				if (height > width)
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			case Surface.ROTATION_270:
				if (width > height)
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			default :
				if (height > width)
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	public static void UnlockScreenOrientation(Activity activity) {
		try {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * The intent is built from AppShared.gContext; CLEAR_TOP with SINGLE_TOP reuses an existing
	 * instance of cls and removes the activities above it instead of stacking a new copy.
	 */
	public static void LaunchActivity(Activity activity, Class<?> cls) {
		try {
			Intent mainIntent = new Intent(AppShared.gContext, cls);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(mainIntent);
			
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW; when no app can handle it, the exception
	 * is only printed.
	 */
	public static void LaunchWebsite(Activity activity, String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(i);
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Opens a camera once, copies its parameters into AppShared.gCameraParameters and releases it
	 * so the camera is free for other code. It returns at once when parameters are already cached,
	 * so a failed attempt is retried on the next call.
	 */
	public static void GetCameraParameters(Context context){
		if(AppShared.gCameraParameters != null) return;
		Camera camera = null;		
		PackageManager pm = context.getPackageManager(); 
		
		try {
	    	// FEATURE_CAMERA refers to a back camera. Without it the cameras are scanned one by
	    	// one from GINGERBREAD on, and older releases give up.
	    	if ( !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ){
				if( Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD ) {
					return;
				}

				// look through the cameras for one to open
				Camera.CameraInfo info = new Camera.CameraInfo();
				int numCameras = Camera.getNumberOfCameras();
				boolean hasMultipleCameras = numCameras > 1 ? true : false;
		        
				for (int i = 0; i < numCameras; i++) {
					Camera.getCameraInfo(i, info);
	
					// With a single camera, it is opened only if it faces front and is then
					// recorded as front-only. With several cameras, the first back-facing one is
					// opened.
					if( !hasMultipleCameras ) {
						// we have only one camera
		        		try {
		        			if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
								camera = Camera.open(i);
								AppShared.FrontCameraOnly = true;
								AppShared.FrontCameraId = i;
								AppShared.CameraId = i;
								break;
							}
						}
		        		catch(RuntimeException e) { }
					}
					else if( info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
						camera = Camera.open(i);
						AppShared.CameraId = i;
						break;
					}
					else {
						AppShared.FrontCameraOnly = false;
					}
				}
			}
			else {
				// Camera.open() with no id opens the first back-facing camera.
				camera = Camera.open();
			}
			
			if( camera == null ) {
				return;
			}
			AppShared.gCameraParameters = camera.getParameters();
			
			camera.release();
			camera = null;
			
		} catch (Exception e) { 
			if(camera != null){
				AppShared.gCameraParameters = camera.getParameters();
				camera.release();
				camera = null;
			}
		}
		finally{
			if(camera != null){
				AppShared.gCameraParameters = camera.getParameters();
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Needs GetCameraParameters to have run first. Without cached parameters it returns "na",
	 * otherwise a comma-separated list such as "4000x3000,1920x1080".
	 */
	public static String GetCameraPictureSizes(){
		String infos = "na";
		try{
			if(AppShared.gCameraParameters == null) return infos;
			  
			List<Camera.Size> pictureSizes = AppShared.gCameraParameters.getSupportedPictureSizes();
			if(pictureSizes != null){
				infos = "";
				for (int i=0; i < pictureSizes.size(); i++){
					infos += (i == 0) ? "" : ",";
					infos += SizeToString(pictureSizes.get(i));
				}
			} 
		} catch (Exception ex){ ex.printStackTrace(); }
		return infos;
	}

	/**
	 * Comma-separated focus modes, or "na" when there are no cached parameters or no list.
	 */
	public static String GetCameraFocusModes(){
		String infos = "na";
		try{
			if(AppShared.gCameraParameters == null) return infos;
			  
			List<String> pictureSizes = AppShared.gCameraParameters.getSupportedFocusModes();
			if(pictureSizes != null){
				infos = "";
				for (int i=0; i < pictureSizes.size(); i++){
					infos += (i == 0) ? "" : ",";
					infos += pictureSizes.get(i);
				}
			} 
		} catch (Exception ex){ ex.printStackTrace(); }
		return infos;
	}

	/**
	 * Comma-separated flash modes; "na" when the device reports no list, as it does without a
	 * flash.
	 */
	public static String GetCameraFlashModes(){
		String infos = "na";
		try{
			if(AppShared.gCameraParameters == null) return infos;
			  
			List<String> pictureSizes = AppShared.gCameraParameters.getSupportedFlashModes();
			if(pictureSizes != null){
				infos = "";
				for (int i=0; i < pictureSizes.size(); i++){
					infos += (i == 0) ? "" : ",";
					infos += pictureSizes.get(i);
				}
			} 
		} catch (Exception ex){ ex.printStackTrace(); }
		return infos;
	}
	
	public static String SizeToString(Camera.Size size) {
		return String.valueOf(size.width) + "x" + String.valueOf(size.height);
	}

	/**
	 * Parses "WxH" into a Size. null, "null" in any case or an empty string gives null, while
	 * malformed text throws to the caller.
	 */
	public static Size StringToSize(String stringValue){
		if(stringValue == null || stringValue.equalsIgnoreCase("null") || stringValue.length() < 1) return null;
		
		String[] values = stringValue.split("x");
		int width = Integer.parseInt(values[0]);  
		int height= Integer.parseInt(values[1]);
		return new Size(width, height);
	}

	/**
	 * Returns true when opening, compressing and closing all ran without an exception; an existing
	 * file at the path is replaced.
	 */
	public static boolean SaveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, Integer quality) {
		boolean r = false;
		try {
			FileOutputStream out;
			out = new FileOutputStream(path);
			bitmap.compress(format, quality, out);
			out.close();
			r = true;
		} catch(Exception ex) { r = false; ex.printStackTrace(); }
		return r;
	}


	/**
	 * Refreshes the storage, SD card and battery figures in AppShared.gStatus in that order. The
	 * storage steps handle their own errors, and an exception from the battery step is caught
	 * here.
	 */
	public static void LoadStatusData() {
		try {
			
			LoadStorageStatusData();
			LoadStorageStatusDataSDCard();
			GetBatteryLevel();
			
		} catch (Exception ex) { ex.printStackTrace(); }
	}	
	
	/**
	 * Returns {total MB, available MB, percent available} for primary external storage, with all
	 * zeros if the query fails.
	 */
	private static long[] GetExternalStorageStatus() {
		long Total = 0L;
		long Available = 0L;
		long Percent = 0L;
		long[] values = new long[3];
		
		try {

			int blockSize;
			int totalBlocks;
			int availableBlocks;
			StatFs stat;		
			stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			// Just in case we re-run this method, restat again
			stat.restat(Environment.getExternalStorageDirectory().getAbsolutePath());
			// Get the block size and total number of blocks
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
			availableBlocks = stat.getAvailableBlocks();
			
			// Block values are widened to long before multiplying so large volumes do not
			// overflow; for example, 4096-byte blocks times 7,812,500 blocks is 32,000,000,000
			// bytes, or 30517 MB.
			Total = ((long)blockSize * (long)totalBlocks) / 1048576L;
			Available = ((long)blockSize * (long)availableBlocks) / 1048576L;
			// Under 10 MB free the percent is reported as 0; otherwise, for example, 3906 MB of
			// 30517 MB gives 12.
			Percent = (Available < 10L) ? 0L :((Available * 100) / Total);
			
			values[0] = Total;
			values[1] = Available;
			values[2] = Percent;
			
		} catch (Exception e) { e.printStackTrace(); }
		return values;
	}	
	
	/**
	 * Copies the three figures into the storage status in index order: total, available, percent.
	 */
	public static void LoadStorageStatusData() {
		try {
			
			long[] values = GetExternalStorageStatus();
			AppShared.gStatus.StorageStatus.TotalSpace = values[0];
			AppShared.gStatus.StorageStatus.Available = values[1];
			AppShared.gStatus.StorageStatus.Percent = values[2];
			
		} catch (Exception ex) { ex.printStackTrace(); }
	}	

	/**
	 * Looks under /storage for the first entry that is readable, mounted and removable and
	 * measures it the same way. With no such entry, or no /storage folder, the primary storage
	 * figures are returned, so the SD values then equal the internal ones.
	 */
	private static long[] GetExternalStorageStatusSDCard() {
		long Total = 0L;
		long Available = 0L;
		long Percent = 0L;
		
		long[] values = {0L, 0L, 0L};
		
		try {

			File sdcard = null;
			
			File baseFolder = new File("/storage");
			
			if(baseFolder.exists()){
				File[] files = baseFolder.listFiles();
				
				if(files != null && files.length > 0){
					for(File file : files){
						try{
							// The mount state is checked first; isExternalStorageRemovable throws
							// for a path that is not a storage volume, and the short-circuit skips
							// it for such paths. Any exception still ends the whole scan.
							if(file.exists() && file.canRead() && Environment.getExternalStorageState(file).equals(Environment.MEDIA_MOUNTED) && Environment.isExternalStorageRemovable(file)){
								sdcard = file;
								break;
							}
						}
						catch(Exception ex) { ex.printStackTrace(); break; }
					}
				}
	
				if(sdcard != null){
					
					String sdCardRoot = sdcard.getAbsolutePath();
	
					int blockSize;
					int totalBlocks;
					int availableBlocks;
					StatFs stat;		
					stat = new StatFs(sdCardRoot);
					// Just in case we re-run this method, restat again
					stat.restat(sdCardRoot);
					// Get the block size and total number of blocks
					blockSize = stat.getBlockSize();
					totalBlocks = stat.getBlockCount();
					availableBlocks = stat.getAvailableBlocks();
					
					Total = ((long)blockSize * (long)totalBlocks) / 1048576L;
					Available = ((long)blockSize * (long)availableBlocks) / 1048576L;
					Percent = (Available < 10L) ? 0L :((Available * 100) / Total);
					
					values[0] = Total;
					values[1] = Available;
					values[2] = Percent;
				}				
				else{
					values = GetExternalStorageStatus();
				}
			}
			else{
				values = GetExternalStorageStatus();
			}		
		} catch (Exception e) { e.printStackTrace(); }
		return values;
	}	
	
	/**
	 * Stores the SD card figures, which equal the primary storage ones when no removable volume is
	 * found.
	 */
	public static void LoadStorageStatusDataSDCard() {
		try {
			
			long[] values = GetExternalStorageStatusSDCard();
			AppShared.gStatus.StorageStatus.TotalSpaceSD = values[0];
			AppShared.gStatus.StorageStatus.AvailableSD = values[1];
			AppShared.gStatus.StorageStatus.PercentSD = values[2];
			
		} catch (Exception ex) { ex.printStackTrace(); }
	}	
	
	/**
	 * Formats a megabyte count as MB below 1024 and otherwise as GB after dividing by 1024: 512
	 * gives "512.00 MB" and 1536 gives "1.50 GB".
	 */
	public static String GetMbToGb(long value) {
		String result = "0.0";
		try {
			
			if(value < 1024){
				result = String.format("%1$.2f MB", (float)value);
			}
			else {
				result = String.format("%1$.2f GB", value/1024f);
			}
			
		} catch(Exception ex){ ex.printStackTrace(); }
		return result;
	}

	/**
	 * Reads the sticky battery intent into AppShared.gStatus.BatteryStatus using
	 * AppShared.gContext. Nothing is caught here, so a null intent throws to the caller.
	 */
	public static void GetBatteryLevel() {
		float batteryPct = 0f;
		String action = "";
		IntentFilter ifilter = new IntentFilter();
			ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	        ifilter.addAction(Intent.ACTION_BATTERY_LOW);
	        ifilter.addAction(Intent.ACTION_BATTERY_OKAY);
	        ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
	        ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
	        
		// A null receiver registers nothing and only returns the current sticky intent matching
		// the filter, which is the battery-changed broadcast.
		Intent batteryStatus = AppShared.gContext.registerReceiver(null, ifilter);
        	action = batteryStatus.getAction();
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		
		// Level over scale gives a fraction, so 45 / 100 = 0.45 is stored as 45.0; if both extras
		// are missing, -1 / -1 gives 100.
		batteryPct = level / (float) scale;
		AppShared.gStatus.BatteryStatus.Percent = batteryPct * 100;

        // EXTRA_PLUGGED is 0 on battery power, so none of the plug flags below match and Charging
        // starts false.
        AppShared.gStatus.BatteryStatus.ChargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);				
		
        AppShared.gStatus.BatteryStatus.UsbPlug = (AppShared.gStatus.BatteryStatus.ChargePlug == BatteryManager.BATTERY_PLUGGED_USB);
        AppShared.gStatus.BatteryStatus.AcPlug = (AppShared.gStatus.BatteryStatus.ChargePlug == BatteryManager.BATTERY_PLUGGED_AC);
        AppShared.gStatus.BatteryStatus.WirelessPlug = (AppShared.gStatus.BatteryStatus.ChargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS);
		
		AppShared.gStatus.BatteryStatus.Charging = AppShared.gStatus.BatteryStatus.UsbPlug || AppShared.gStatus.BatteryStatus.AcPlug || AppShared.gStatus.BatteryStatus.WirelessPlug;
		
		// These overrides apply only when the returned intent carries a power-connected or
		// power-disconnected action; otherwise the value based on the plug type stands.
		if(action.equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED)) {
			AppShared.gStatus.BatteryStatus.Charging = true;
	    }
		else if (action.equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED)){
			AppShared.gStatus.BatteryStatus.Charging = false;
	    }
	}
	
	/**
	 * Builds a standalone snapshot and also keeps the sticky intent and its filter in the class
	 * fields. Both charging and full status count as charging. A null context gives null, and
	 * missing level and scale extras give -1 / -1, which is 100 percent.
	 */
	public static BatteryStatusData GetBatteryStatus(Context context) {
		if(context == null) return null;
		
		BatteryStatusData bdata = new BatteryStatusData();
		try {
			
			//the battery is charging when status == BatteryManager.BATTERY_STATUS_CHARGING or status == BatteryManager.BATTERY_STATUS_FULL
			
			Util.BatteryStatusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Util.BatteryStatus = context.registerReceiver(null, Util.BatteryStatusFilter);
			int chargeStatus = Util.BatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
	        bdata.Charging = chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING || chargeStatus == BatteryManager.BATTERY_STATUS_FULL;

		    bdata.Level =  Util.BatteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		    bdata.Scale =  Util.BatteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		    bdata.Percent = ((float)bdata.Level / (float)bdata.Scale) * 100;

		    bdata.ChargePlug = Util.BatteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		        
		} catch (Exception ex) {  ex.printStackTrace(); }
		return bdata;
	}

	
	/**
	 * Parses a storage-access tree URI and makes sure the timelapse and thumb folders exist
	 * directly under it; an unresolvable URI does nothing.
	 */
	public static void CheckAndCreateUserFolders(String treeUri) {
		try {
			
			Uri uri = Uri.parse(treeUri);
			DocumentFile mDocumentFile = DocumentFile.fromTreeUri(AppShared.gContext, uri);
			if(mDocumentFile != null) {
				CreateUserFolder(mDocumentFile, AppShared.TimelapseFolderName);
				CreateUserFolder(mDocumentFile, AppShared.ThumbFolderName);
			}
			
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * True when a child with that name already exists, of any kind, or was just created; false for
	 * a missing or non-folder root or a failed create.
	 */
	public static boolean CreateUserFolder(DocumentFile rootDocumentFile, String newFolderName) {
		boolean r = false;
		try {
			if(rootDocumentFile == null || rootDocumentFile.exists() == false || rootDocumentFile.isDirectory() == false) return r;
			
			// findFile matches by display name and is checked first so that an existing folder is
			// reused instead of another being created.
			DocumentFile existinFolder = rootDocumentFile.findFile(newFolderName);
			if(existinFolder != null) return true;
			
			DocumentFile created = rootDocumentFile.createDirectory(newFolderName);
			if (created != null && created.exists()) {
				r = true;
			}
		} catch (Exception e) { e.printStackTrace(); }
		return r;
	}

	/**
	 * Returns the existing child with that name or a newly created folder; null for an invalid
	 * root or a failed create.
	 */
	public static DocumentFile CreateNewUserFolder(DocumentFile rootDocumentFile, String newFolderName) {
		DocumentFile mDocumentFile = null;
		try {
			if(rootDocumentFile == null || rootDocumentFile.exists() == false || rootDocumentFile.isDirectory() == false) return mDocumentFile;
			
			mDocumentFile = rootDocumentFile.findFile(newFolderName);
			if(mDocumentFile == null) {
				mDocumentFile = rootDocumentFile.createDirectory(newFolderName);
			}
			
		} catch (Exception e) { e.printStackTrace(); }
		return mDocumentFile;
	}

	/**
	 * Any child with that name counts, file or folder; a null root throws to the caller.
	 */
	public static boolean isUserFolderExists(DocumentFile rootDocumentFile, String newFolderName) {
		boolean status = false;
		DocumentFile mDocumentFile = rootDocumentFile.findFile(newFolderName);
		if(mDocumentFile != null) status = true;
		return status;
	}

	/**
	 * Returns "WxH" from the image header read through the URI, "0x0" on error and "-1x-1" if the
	 * content is not an image.
	 */
	public static String GetImageSizeUri(Uri imageUri) {
		String imageSize = "0x0";

		ParcelFileDescriptor parcelFileDescriptor = null;
		FileDescriptor fileDescriptor = null;
		try {
			
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			
			parcelFileDescriptor = AppShared.gActivity.getContentResolver().openFileDescriptor(imageUri, "r");
			fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, option);
			
			parcelFileDescriptor.close();

			imageSize = String.valueOf(option.outWidth) +  "x" + String.valueOf(option.outHeight);
			
		} catch (Exception e) { e.printStackTrace(); }
		return imageSize;
	}	
	
	/**
	 * Same metadata read as GetVideoSizeLength for a content URI, in the tighter form "WxH
	 * (hh:mm:ss)".
	 */
	public static String GetVideoSizeLengthUri(Uri videoUri){
		int minutes = 0;
		int seconds = 0;
		String info = "0 x 0  0 sec.";
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(AppShared.gContext, videoUri);
			
			String metaHeight = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String metaWidth = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String metaDuration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
				
			seconds = Integer.valueOf(metaDuration) / 1000;
			minutes = seconds / 60;
			
			int newSec = seconds % 60;
			int newMinutes = minutes % 60;
			int newHour = minutes / 60;
			
			info = metaWidth + "x" + metaHeight + "   " + "(" + String.format("%02d:%02d:%02d", newHour, newMinutes, newSec) + ")";
		
		} catch (Exception e) { e.printStackTrace(); }
		return info;
	}

	/**
	 * True only when height, width and duration are all present and each parses to at least 1;
	 * missing or non-numeric metadata gives false.
	 */
	public static boolean isVideoPlayableDocumentUri(Uri videoUri) throws IOException {
		boolean result = false;
		try {
		
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(AppShared.gContext, videoUri);
			
			String metaHeight = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String metaWidth = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String metaDuration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
			
			if(metaHeight == null) return false;
			if(metaWidth == null) return false;
			if(metaDuration == null) return false;

			if(Integer.parseInt(metaHeight) >= 1 && Integer.parseInt(metaWidth) >= 1 && Integer.parseInt(metaDuration) >= 1) result = true;
			else result = false;
			
		} catch (Exception e) { e.printStackTrace(); }

		return result;
	}	
	
	/**
	 * User-folder mode is on whenever the stored folder preference is a non-empty string.
	 */
	public static boolean isUserFolderMode(){
		if(AppShared.PrefUserFolder != null && AppShared.PrefUserFolder.length() > 0) return true;
		return false;
	}

	/**
	 * DocumentFile.fromTreeUri needs LOLLIPOP, so older releases return false. The folder must
	 * exist and be a readable, writable directory; a bad URI throws inside and gives false.
	 */
	public static boolean isUserFolderAvailable(String treeUri) {
		boolean status = false;
		try {
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
			
			Uri uri = Uri.parse(treeUri);
			DocumentFile mDocumentFile = DocumentFile.fromTreeUri(AppShared.gContext, uri);
			
			if(mDocumentFile.exists() && mDocumentFile.canRead() && mDocumentFile.canWrite() && mDocumentFile.isDirectory()) {
				status = true;
			}
			
		} catch (Exception ex) { ex.printStackTrace(); }
		return status;
	}

	/**
	 * Same checks for an already resolved DocumentFile; a null argument throws inside and gives
	 * false.
	 */
	public static boolean isUserFolderAvailable(DocumentFile documentFile) {
		boolean status = false;
		try {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
			
			if(documentFile.exists() && documentFile.canRead() && documentFile.canWrite() && documentFile.isDirectory()) {
				status = true;
			}
			
		} catch (Exception ex) { ex.printStackTrace(); }
		return status;
	}

}
