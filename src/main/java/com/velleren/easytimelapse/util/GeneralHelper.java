/*
 * Loads saved settings into AppShared's static fields, writes single preference values, creates
 * the app's storage folders, and derives the supported video sizes and display rotation from the
 * camera and the window. LoadPreferenceSetting sets gRootFolder, which CheckAndCreateAppFolders
 * then uses as its base path, so folder creation depends on the settings having been loaded.
 * LoadVideoSizePreference fetches camera parameters through Util and fills AppShared's video size
 * fields. Most methods catch exceptions and print them, so callers see only unchanged fields or a
 * false result.
 */
package com.velleren.easytimelapse.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Surface;

import androidx.appcompat.app.AppCompatActivity;

import com.velleren.easytimelapse.R;
import com.velleren.easytimelapse.shared.AppShared;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class GeneralHelper {
	

	public static void LoadPreferenceSetting(Context context) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	
		try {
			
			// The default is AppShared.RootFolder, so a stored value only changes gRootFolder when
			// it differs from the current one, ignoring case.
			String _RootFolder = sp.getString(AppShared.PREF_ROOT_FOLDER_KEY, AppShared.RootFolder);
			
			//User Root Folder was set 
			if (_RootFolder != null && !_RootFolder.equalsIgnoreCase(AppShared.gRootFolder)) {
				
				// Makes sure the path ends in the app folder name plus a slash, because later code
				// appends subfolder names directly to gRootFolder.
				if( !_RootFolder.endsWith(AppShared.RootFolderName + "/")) {
					_RootFolder = _RootFolder + AppShared.RootFolderName + "/";
				}
				
				AppShared.gRootFolder = _RootFolder;
			}			
			
			AppShared.TimelapseValue = sp.getInt(AppShared.PREF_TIMELAPSE_VALUE_KEY, 10);
			AppShared.ContinuousFocusing = sp.getInt(AppShared.PREF_CONTIUOUS_FOCUSMODE_KEY, AppShared.CONTIUOUS_FOCUSMODE_FAST);
			AppShared.FocusMode = sp.getString(AppShared.PREF_FOCUS_MODE_KEY, "infinity");
			AppShared.FlashMode = sp.getString(AppShared.PREF_FLASH_MODE_KEY, "off");
			AppShared.PreviewSize = sp.getString(AppShared.PREF_PREVIEW_SIZE_KEY, "720x480");
			AppShared.PictureSize = sp.getString(AppShared.PREF_PICTURE_SIZE_KEY, "720x480");
			
			AppShared.TimelapseInterval = sp.getInt(AppShared.PREF_TIMELAPSE_VALUE_KEY, 10);
			AppShared.RecordMode = sp.getInt(AppShared.PREF_RECORD_MODE_KEY, AppShared.RECORD_MODE_PHOTO);
			AppShared.CloseBetweenTimelapse =sp.getBoolean(AppShared.PREF_CAMERA_OFF_KEY, true);
			AppShared.TimeMode = sp.getString(AppShared.PREF_TIME_MODE_KEY, "seconds");
			
			// This block runs after the check above and can overwrite gRootFolder again. With an
			// empty user folder, both root fields point to the app folder on external storage.
			AppShared.PrefUserFolder = sp.getString(AppShared.PREF_USER_FOLDER_KEY, "");
			if(AppShared.PrefUserFolder==null || AppShared.PrefUserFolder.length()<=0){				
				
				AppShared.RootFolder = Environment.getExternalStorageDirectory().toString() + "/" + AppShared.RootFolderName + "/";
				AppShared.gRootFolder = AppShared.RootFolder;
			}
			else{
				// On this path gRootFolder is left as set above; only RootFolder takes the user
				// folder.
				boolean pathAvailable = Util.isUserFolderAvailable(AppShared.PrefUserFolder);
				if (pathAvailable){
					AppShared.RootFolder = AppShared.PrefUserFolder;
					Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
				}
				else{
					// A user folder that is no longer available is cleared both in memory and in
					// storage, so later loads start with the default path.
					AppShared.PrefUserFolder = "";
					sp.edit().putString(AppShared.PREF_USER_FOLDER_KEY, "").commit();
					AppShared.RootFolder = Environment.getExternalStorageDirectory().toString() + "/" + AppShared.RootFolderName + "/";
					AppShared.gRootFolder = AppShared.RootFolder;
				}
			}
		} 
		catch (Exception e) 
		{e.printStackTrace();}
		
	}
	
	/**
	 * commit writes synchronously. The returned success flag is ignored by this helper and the two
	 * that follow.
	 */
	public static void SavePreferenceString(SharedPreferences prefs, String key, String keyVal) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, keyVal);
		editor.commit();
	}
	
	public static void SavePreferenceInteger(SharedPreferences prefs, String key, int keyVal) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, keyVal);
		editor.commit();
	}
	
	public static void SavePreferenceBoolean(SharedPreferences prefs, String key, boolean keyVal) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, keyVal);
		editor.commit();
	}
	
	
	public static boolean CheckAndCreateAppFolders() {
		boolean result = false;
		
		try {
		
			// The thumbnail folder is attempted only if the timelapse folder exists. The result
			// reports only the timelapse folder.
			result = CheckAndCreateSubFolder(AppShared.gRootFolder, AppShared.TimelapseFolderName);
			if (result) {
				CheckAndCreateSubFolder(AppShared.gRootFolder, AppShared.ThumbFolderName);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * mkdir creates a single level, so if the parent of folderPath is missing, both calls fail and
	 * the result is false. folderPath must end with a slash, for example "/root/App/" plus
	 * "Thumbs" gives "/root/App/Thumbs/".
	 */
	public static boolean CheckAndCreateSubFolder(String folderPath, String subFolder) {
		boolean result = false;
		
		try {
		
			File folder = new File(folderPath);
			if (!folder.exists()) {
				folder.mkdir();
			}
			
			File subFolderFile = new File(folderPath + subFolder + "/");
			if (!subFolderFile.exists()) {
				subFolderFile.mkdir();
			}
			
			// Returns true for a folder that already existed as well as for one created here.
			result = subFolderFile.isDirectory();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
		
		public static void LoadVideoSizePreference(Context context, SharedPreferences sp) {
			
			// The list is reused and emptied rather than replaced, so any existing reference to it
			// sees the new contents.
			if(AppShared.gVideoSizes == null)
				AppShared.gVideoSizes = new ArrayList<String>();
			else
				AppShared.gVideoSizes.clear();
			
			Util.GetCameraParameters(context);
			
			// Video sizes are built only if the camera parameters are non-null after the Util
			// call. Otherwise gVideoSizes stays empty.
			if(AppShared.gCameraParameters != null) {
				
				createVideoSizeSettings(context);
			}
		}
		
		private static void createVideoSizeSettings(Context context) {
			
			String[] desiredEntries = context.getResources().getStringArray(R.array.pref_camera_videosize_entries);
			String[] desiredEntryValues = context.getResources().getStringArray(R.array.pref_camera_videosize_entryvalues);
			ArrayList<String> testArrayList = null; 
			
			// The first two version branches do the same thing: split the comma-separated preview
			// size string into a list.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
				
				String values = AppShared.gCameraParameters.get(AppShared.SUPPORTED_PREVIEW_SIZE);
				// Returning here happens before the entry arrays are reset, so they keep whatever
				// values they held before.
				if(values == null)
					return;
				
				StringTokenizer tokenizer = new StringTokenizer(values, ",");
				testArrayList = new ArrayList<String>();
				while (tokenizer.hasMoreElements())
					testArrayList.add(tokenizer.nextToken());
			
			} else if ((Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) && (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)) {
					
				String values = AppShared.gCameraParameters.get(AppShared.SUPPORTED_PREVIEW_SIZE);
				if(values == null)
					return;
				
				StringTokenizer tokenizer = new StringTokenizer(values, ",");
				testArrayList = new ArrayList<String>();
				while (tokenizer.hasMoreElements())
					testArrayList.add(tokenizer.nextToken());
			} else if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
				
				List<Camera.Size> videoSizes = AppShared.gCameraParameters.getSupportedVideoSizes();
				// if video-sizes supported specific, else to the same as preview sizes
				String values = "";
				if (videoSizes == null)
					values = AppShared.gCameraParameters.get(AppShared.SUPPORTED_PREVIEW_SIZE);
				else
				{
					// Joins the sizes without a leading comma, for example 1280x720 and 640x480
					// give "1280x720,640x480". A non-null but empty list gives "", which yields no
					// sizes.
					for (Camera.Size size : videoSizes) 
					{
						String videoSize = String.valueOf(size.width) + "x" + String.valueOf(size.height);
						values += (values.length()<1) ? videoSize : "," + videoSize;
					}
				}
				
				if(values == null)
					return;
				
				StringTokenizer tokenizer = new StringTokenizer(values, ",");
				testArrayList = new ArrayList<String>();
				while (tokenizer.hasMoreElements())
					testArrayList.add(tokenizer.nextToken());
			}
			
			
			ArrayList<String> entriesList = new ArrayList<String>();
			ArrayList<String> entryValuesList = new ArrayList<String>();
			
			
			AppShared.gVideoSizeEntries = null;
			AppShared.gVideoSizeValues = null ;
			
			// The two resource arrays are paired by index, so the entries array must be at least
			// as long as the values array. The output keeps the resource order, not the camera's
			// order.
			for (int i=0; i < desiredEntryValues.length; i++) {
							
				int idx = testArrayList.indexOf(desiredEntryValues[i]); 
				
				if(idx != -1) {
					entriesList.add(desiredEntries[i]);
					entryValuesList.add(desiredEntryValues[i]);
					
					// entry format: "label,value,selectedFlag"
					String theEntry = desiredEntries[i];
					theEntry += ("," + desiredEntryValues[i]) ;
					theEntry += ",";
					// The last field is 1 only for the size that matches the saved
					// RecordVideoSize. This marks the current choice in each "label,value,flag"
					// string.
					if(desiredEntryValues[i].equals(AppShared.RecordVideoSize)) 
						theEntry += "1";
					else
						theEntry += "0";
					
					AppShared.gVideoSizes.add(theEntry);
				}
			}
			
			// The arrays stay null when nothing matched. entriesList and gVideoSizes grow
			// together, so their lengths are equal.
			if (AppShared.gVideoSizes != null && AppShared.gVideoSizes.size() > 0) {
				
				int videoSizeCount = AppShared.gVideoSizes.size();
				AppShared.gVideoSizeEntries = new String[videoSizeCount];
				AppShared.gVideoSizeValues = new String[videoSizeCount] ;
				
				for(int i = 0; i <entriesList.size(); i++) {
					AppShared.gVideoSizeEntries[i] = entriesList.get(i);
					AppShared.gVideoSizeValues[i] = entryValuesList.get(i);
				}
				
			}
		
	}
		
		@SuppressLint("NewApi")
		public static void LoadDeviceRotation(AppCompatActivity activity) {
	
				
				try {
							
						// These defaults remain if an exception is thrown before a branch assigns
						// new values.
						AppShared.gDegrees = 0;
						AppShared.gRotation = Surface.ROTATION_90;
									
						// On the oldest versions only the configuration orientation is known, so
						// landscape maps to 90 degrees and anything else maps to 0.
						if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
							
							if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								AppShared.gRotation = Surface.ROTATION_90;
								AppShared.gDegrees = 90;
								AppShared.gDeviceUpsideDown = false;
							} else {
								AppShared.gDegrees = 0;
								AppShared.gRotation = Surface.ROTATION_0;
								AppShared.gDeviceUpsideDown = false;
							}	
						
						} else {
							AppShared.gRotation = activity.getWindowManager().getDefaultDisplay().getRotation();

							
							// A rotation outside the four cases keeps 0 degrees and leaves
							// gDeviceUpsideDown at its previous value, because that field is not
							// reset at the start.
							switch (AppShared.gRotation) {
							case Surface.ROTATION_0: {
								AppShared.gDegrees = 0;
								AppShared.gDeviceUpsideDown = false;
								
								break;
								
							}
							case Surface.ROTATION_90: {
								AppShared.gDegrees = 90;
								AppShared.gDeviceUpsideDown = false;
								
								break;
							}
							case Surface.ROTATION_180: {
								
								AppShared.gDegrees = 180;
								// Both 180 and 270 count as upside down.
								AppShared.gDeviceUpsideDown = true;
								break;
							}
							case Surface.ROTATION_270: {
								AppShared.gDegrees = 270;
								AppShared.gDeviceUpsideDown = true;
		
								break;
							}
							}
						
						}
		                   
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

}
