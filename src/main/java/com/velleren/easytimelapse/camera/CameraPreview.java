/*
 * Runs a single shared android.hardware.Camera behind a SurfaceView, and keeps almost all of its
 * state in static fields, so the camera, holder and listener are shared by every instance and by
 * the static helpers called from elsewhere. The surface callbacks drive the camera's life:
 * surfaceCreated opens the camera, and surfaceChanged sets preview size, picture size, focus mode,
 * flash mode and display rotation from the values in AppShared and then starts the preview.
 * surfaceDestroyed releases the camera. To take a photo, TakePhoto posts a short delayed runnable
 * that restarts the preview and starts autofocus; the autofocus callback calls takePicture, and
 * the JPEG callback decodes the result into AppShared.TempImage and passes it to the registered
 * CameraEvents listener. RequestPreviewFrame sends single preview frames to the same listener, and
 * the focus helpers switch between continuous, auto, infinity and fixed modes on the open camera.
 */
package com.velleren.easytimelapse.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Size;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.velleren.easytimelapse.AppMainTimelapse;
import com.velleren.easytimelapse.shared.AppShared;
import com.velleren.easytimelapse.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances only register the surface callbacks; the camera they open is stored statically, so the
 * last surface to be created owns mCamera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Listener for preview frames and decoded photos; while it is null, both are dropped without
     * error.
     */
    public static CameraEvents mCameraEvents;

    public static SurfaceHolder mHolder;
    /**
     * The one open camera, or null before surfaceCreated, after a failed open and after a release;
     * most static helpers check it and return early when it is null.
     */
    public static Camera mCamera;
    public static Handler previewHandlerRemote;
    public static int previewMessageRemote;
    public static Context ParentContext;

    /**
     * Set once by the constructor from the SDK level; it chooses how RequestPreviewFrame registers
     * mCameraPreviewCallback.
     */
    private static boolean useOneShotPreviewCallback;
    private static int previewMessage;
    private static Handler previewHandler;
    /**
     * Written by resetContinuousFocus and resetInfinityFocus; it is true only after one of the
     * continuous modes or "auto" was applied to the parameters.
     */
    public static boolean AutoFocusMode;

    /**
     * Holds the Camera.CameraInfo facing constant of the last camera that GetCameraIdByFacing
     * matched; frontCam and rearCam come from the package manager feature checks in
     * getCamerasAvailability.
     */
    public static int CameraFacing;
    public static boolean frontCam;
    public static boolean rearCam;
    public static boolean continuousFocusAvailable;
    private static final int AutofocusDuration = 3000;

    private static int PHOTO_WIDTH,PHOTO_HEIGHT;

    public static Context mContext;
    
    /**
     * Only PreviewDataReady and NewPhotoReady are called from this class.
     */
    public interface CameraEvents
    {
        public abstract void PreviewDataReady(byte[] data);
        public abstract void NewPhotoDataReady(byte[] data);
        public abstract void NewPhotoReady(Bitmap bmp);
        public abstract void IntervalElapsed();
    }

    /**
     * Replaces the single listener; passing null stops frame and photo delivery.
     */
    public static void SetCameraEvents(CameraEvents cameraEvents)
    {
        mCameraEvents = cameraEvents;
    }

    public static Camera GetCamera()
    {
        return mCamera;
    }

    /**
     * Camera.getParameters returns a separate Parameters object, so changes made to it take effect
     * only after being passed back through SetParameters; returns null when no camera is open.
     */
    public static Camera.Parameters GetCameraParameters()
    {
        Camera.Parameters params = null;
        if (mCamera != null)
        {
            params = mCamera.getParameters();
        }
        return params;
    }
    
    public static void SetParameters(Camera.Parameters params)
    {
        if (mCamera != null)
        {
        	mCamera.setParameters(params);
        }
    }

    /**
     * The camera passed in always ends up at 0 degrees; surfaceChanged separately computes and
     * applies a rotation from AppShared.gDegrees and the camera's mounting orientation.
     */
    public static void setCameraDisplayOrientation(AppCompatActivity activity, int cameraId, Camera camera)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRotation();

        // the display rotation is ignored, the preview is always set to 0 degrees
        int degrees = 0;
        camera.setDisplayOrientation(degrees);
    }

    /**
     * Registering this view as the holder callback is what starts the whole camera lifecycle; the
     * constructor also overwrites the static ParentContext and mHolder, so the most recently built
     * instance wins.
     */
    public CameraPreview(Context context)
    {
        super(context);
        ParentContext = context;
        if (ParentContext == null)
        {
            ParentContext = (Context) getParent();
        }

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Push-buffer surfaces were required for camera preview on old platforms; newer platforms
        // ignore this deprecated setting.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Build.VERSION.SDK is the level as a string; on Cupcake or lower the preview callback is
        // registered as a repeating callback that removes itself, while later levels use the
        // one-shot registration.
        if(Integer.parseInt(Build.VERSION.SDK)<=Build.VERSION_CODES.CUPCAKE) useOneShotPreviewCallback = false;
        else useOneShotPreviewCallback = true;
    }

    /**
     * With one camera, the feature flags choose it: back when a rear camera exists, otherwise
     * front. With several cameras, the id whose facing matches AppShared.CameraFacing is opened.
     * Any exception while opening or attaching the display releases the camera and leaves mCamera
     * null.
     */
    public void surfaceCreated(SurfaceHolder holder)
    {
    	try
    	{
            mHolder = holder;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            if(cameraCount == 1)
            {
            	getCamerasAvailability();
            	
            	if(rearCam)
					{
            			AppShared.CameraFacing = "back";
						// Camera.open() without an id opens the first back-facing camera, so
						// AppShared.CameraId is not updated on this path.
						mCamera = Camera.open();
					}
				else if(frontCam)
							{
								AppShared.CameraFacing = "front";
								AppShared.CameraId = GetCameraIdByFacing(cameraInfo,cameraCount); 
								mCamera = Camera.open(AppShared.CameraId);
							}
            }
            else
            {
	            // AppShared.CameraFacing must hold "back" or "front" here; any other value makes
	            // GetCameraIdByFacing return 0.
	            AppShared.CameraId = GetCameraIdByFacing(cameraInfo,cameraCount); 
	            mCamera = Camera.open(AppShared.CameraId);
            }
    		
            // The display must be attached before surfaceChanged calls startPreview, or no frames
            // would be drawn.
            mCamera.setPreviewDisplay(holder);
        } catch (Exception exception)
        {
            // Releasing on failure keeps the hardware from staying locked by a half-opened camera.
            if (mCamera != null)
            {
                mCamera.stopPreview();
                mCamera.release();
            }
            mCamera = null;
        } finally
        {
        }
    }
    
    /**
     * Resets AppShared.CameraId to 0, then fills cameraInfo for ids 0 up to cameraCount-1 and
     * stops at the first id whose facing matches AppShared.CameraFacing. Example: two cameras, id
     * 0 back and id 1 front, with facing "front" gives 1 and sets CameraFacing to
     * CAMERA_FACING_FRONT. If nothing matches, or CameraFacing is null and the exception is
     * logged, the result is 0. cameraInfo is left holding the last camera inspected.
     */
    public static int GetCameraIdByFacing(Camera.CameraInfo cameraInfo, int cameraCount)
    {
    	try
    	{
    	AppShared.CameraId = 0;
		for(int i=0; i<cameraCount; i++)
		{
			Camera.getCameraInfo(i, cameraInfo);
			if(AppShared.CameraFacing.equalsIgnoreCase("back"))
			    {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
						{
							AppShared.CameraId = i;
							CameraFacing = cameraInfo.facing; 
							break;
						}
			    }
			else if (AppShared.CameraFacing.equalsIgnoreCase("front"))
			    {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			        	{
			        		AppShared.CameraId = i;
							CameraFacing = cameraInfo.facing; 
					break;
			        	}
			    }

		}
        	
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }

        return AppShared.CameraId;
    }
    
    private static void getCamerasAvailability()
    {
        // Needs AppShared.gContext to be set before the first surface is created; FEATURE_CAMERA
        // means a camera facing away from the screen.
        Context context = 		AppShared.gContext ;
        PackageManager packageManager = context.getPackageManager();
         
       
        if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
        		frontCam=true;
        else
        	frontCam=false;
        
        if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        		rearCam=true;
        else
        	rearCam=false;

    }
    
    /**
     * Clearing the preview callback before stopping keeps frames from reaching the listener during
     * teardown; the finally block releases the camera even when stopping throws.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {// Surface will be destroyed when we return, so stop the preview.
        try
        {
            if (mCamera != null)
            {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            }
        } catch (Exception exception)
        {
            exception.printStackTrace();
        } finally
        {
            if (mCamera != null)
            {
                mCamera.release();
                mCamera = null;
            }
        }
    }

	/**
	 * Returns true only on an exact width and height match; a null list throws inside the try and
	 * gives false.
	 */
	private static boolean previewSizeExists(List<Camera.Size> mysupporteds, int mywidth, int myheight) 
	{
	    boolean ret=false;
	    
	    try
	    {
	    	for ( Camera.Size s : mysupporteds ) 
	    	{
	    		if(s.width== mywidth && s.height==myheight) 
	    		{ret=true; break;};
	    	}
	    }
	    catch (Exception ex)
	    {
	    	ex.printStackTrace();
	    }
	    return ret;
	}

    /**
     * Stops the preview, picks and applies the preview size, picture size, focus mode and flash
     * mode, sets the display rotation and restarts the preview. AppShared.PictureSize, FocusMode
     * and FlashMode are replaced with supported values when the camera rejects them.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        Camera.Size optimalPreviewSize = null;
        // 640x480 is the preview target whenever AppShared.PictureSize is empty.
        int defaultPreviewWidth=640,defaultPreviewHeight=480;


        try
        {
            // The preview size can only be changed while the preview is stopped, so stopping comes
            // first; with no open camera this throws and only the finally block runs.
            mCamera.stopPreview();

            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters != null)
            {
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                if (sizes != null)
                {
                    // The saved picture size, in "WxH" form, becomes the preview target when the
                    // camera also lists it as a preview size.
                    if( (AppShared.PictureSize!=null) && (AppShared.PictureSize.length()>0) )
                    {//check if this cameras supports this picture size

                        // android.util.Size exists only from Lollipop, so older levels split the
                        // string by hand; an unlisted size there falls back to the surface size,
                        // not 640x480.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        {
                            String[] dims = AppShared.PictureSize.split("x");
                            defaultPreviewWidth = Integer.parseInt(dims[0]);
                            defaultPreviewHeight = Integer.parseInt(dims[1]);

                            if ( !previewSizeExists( sizes, defaultPreviewWidth, defaultPreviewHeight ) )
                            {
                                // fall back to the surface dimensions
                                defaultPreviewWidth = w;
                                defaultPreviewHeight = h;
                            }
                        }
                        else
                        {
                            // On Lollipop and later, a size not offered as a preview size falls
                            // back to 640x480.
                            android.util.Size mysize = Util.StringToSize(AppShared.PictureSize );
                            android.util.Size mysize2;
                            boolean check = false;
                            for (Camera.Size s : sizes)
                            {
                                if(s.width == mysize.getWidth() && s.height == mysize.getHeight())
                                { check = true;break;}
                            }
                            if(check)
                               mysize2 =  Util.StringToSize(AppShared.PictureSize);
                            else
                               mysize2 = new android.util.Size(640, 480);

                            defaultPreviewWidth = mysize2.getWidth();
                            defaultPreviewHeight = mysize2.getHeight();
                        }


                    }


                    // getOptimalPreviewSize is always given the longer side first. For example, a
                    // 480x640 target is passed as 640,480 with a ratio of 1.333.
                    if(defaultPreviewWidth>defaultPreviewHeight)
                        optimalPreviewSize = getOptimalPreviewSize(sizes, defaultPreviewWidth, defaultPreviewHeight, false);
                    else
                        optimalPreviewSize = getOptimalPreviewSize(sizes, defaultPreviewHeight, defaultPreviewWidth, false);

                    // A non-empty list always gives a result from getOptimalPreviewSize; this
                    // covers an empty list, where get(0) throws and the error is logged.
                    if (optimalPreviewSize == null) optimalPreviewSize = sizes.get(0);
                    
                    parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
                    
                    AppShared.gPreviewWidth = optimalPreviewSize.width;
                    AppShared.gPreviewHeight = optimalPreviewSize.height;
                    // Publishes the chosen preview size and allocates one int per pixel, for
                    // example 640*480 = 307200 entries, for other code to reuse.
                    AppShared.gPreviewDataInt = new int[optimalPreviewSize.width * optimalPreviewSize.height];
                }


                sizes = parameters.getSupportedPictureSizes();
                if (sizes != null)
                {
                    // An empty saved picture size defaults to 640x480 before it is checked against
                    // the camera's list.
                    if( (AppShared.PictureSize==null) || (AppShared.PictureSize.length()<=0) ) AppShared.PictureSize = "640x480";
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    {
                        String[] dims = AppShared.PictureSize.split("x");
                        int width = Integer.parseInt(dims[0]);
                        int height = Integer.parseInt(dims[1]);

                        boolean bcheck = false;

                        for (Camera.Size s : sizes)
                        {
                            if (s.width == width && s.height == height)
                            {
                                bcheck = true;
                                break;
                            }
                        }

                        // An unlisted picture size is replaced by 640x480 in both AppShared and
                        // the parameters, so the rest of the app sees the value actually
                        // requested.
                        if (!bcheck)
                        {
                            AppShared.PictureSize = "640x480";
                            width = 640;
                            height = 480;
                            parameters.setPictureSize(width, height);
                        }
                        else
                            parameters.setPictureSize(width, height);
                    }
                    else
                    {
                        android.util.Size mysize1 = Util.StringToSize(AppShared.PictureSize);
                        android.util.Size mysize2;
                        boolean check = false;

                        for (Camera.Size s : sizes)
                        {
                            if(s.width == mysize1.getWidth() && s.height == mysize1.getHeight())
                            {check = true;break;}
                        }
                        if(check)
                            mysize2 =  Util.StringToSize(AppShared.PictureSize);
                        else
                        {
                            AppShared.PictureSize = "640x480";
                            mysize2 = new android.util.Size(640, 480);
                        }

                        int width = mysize2.getWidth();
                        int height = mysize2.getHeight();

                        parameters.setPictureSize(width, height);
                    }

                }

                // The sizes are applied here and the parameters are applied again once the focus
                // and flash modes are set.
                mCamera.setParameters(parameters);
                
                List<String> focusModes = parameters.getSupportedFocusModes();
                if(focusModes!=null && focusModes.size()>0) //FocusMode
                {
                boolean matched = false;
                for(String s : focusModes)
                {
                	// Matching ignores case; a null AppShared.FocusMode never matches, so the
                	// first supported mode is chosen and saved back.
                	if(s.equalsIgnoreCase(AppShared.FocusMode))
                	{matched=true;break;}
                }
                
                if(matched) parameters.setFocusMode(AppShared.FocusMode);
                else
                {
        			AppShared.FocusMode = focusModes.get(0);
        			parameters.setFocusMode(focusModes.get(0));
                }
                }

                // getSupportedFlashModes returns null when the camera has no flash setting, and
                // the flash mode is then left alone.
                List<String> listFlashModes = parameters.getSupportedFlashModes();
                if(listFlashModes!=null && listFlashModes.size()>0 ) //FlashMode
                {
                    boolean matched = false;
                    for(String s : listFlashModes)
                    {
                        if(s.equalsIgnoreCase(AppShared.FlashMode))
                        {matched=true;break;}
                    }

                    if(matched) parameters.setFlashMode(AppShared.FlashMode);
                    else
                    {
                        AppShared.FlashMode = listFlashModes.get(0);
                        parameters.setFlashMode(listFlashModes.get(0));
                    }
                }


                mCamera.setParameters(parameters);
            }

            // Display orientation combines the camera's mounting angle with AppShared.gDegrees.
            // The front camera result is mirrored: mounting 270 with 90 degrees gives (270+90)%360
            // = 0, then (360-0)%360 = 0. The back camera: mounting 90 with 0 degrees gives 90.
            if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.GINGERBREAD)
            {//android 2.3+
    			Camera.CameraInfo info = new Camera.CameraInfo();
    			Camera.getCameraInfo(AppShared.CameraId, info);
    		    int result;
    		    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
    		    {
    		        result = (info.orientation + AppShared.gDegrees) % 360;
    		        result = (360 - result) % 360;
    		    } else
    		    {
    		        result = (info.orientation - AppShared.gDegrees + 360) % 360;
    		    }
    			AppShared.CameraRotation = result;
    		    mCamera.setDisplayOrientation(result);
			}
            
            mCamera.startPreview();

            PHOTO_WIDTH = (int) (AppShared.gPreviewWidth * 1.5);
            PHOTO_HEIGHT = (int) (AppShared.gPreviewHeight * 1.5);

        }catch (Exception e)
        {
            // Configuration errors are only logged, and the preview may stay stopped.
            e.printStackTrace();
        }finally {
            // Whether or not configuration succeeded, a message to
            // AppMainTimelapse.ResetCameraViewRatio is posted from the UI thread with a 500 ms
            // delay.
            AppMainTimelapse.mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    AppMainTimelapse.ResetCameraViewRatio.sendEmptyMessageDelayed(0, 500);
                }
            });
        }
    }

    /**
     * First pass: a size is kept only if its width to height ratio is within 0.1 of w/h and its
     * height is strictly closer to h than every size kept so far, so matchedSizes gets steadily
     * closer. If none pass, the tolerance widens to 0.4. With isPortrtait false, as surfaceChanged
     * passes, the kept size with the closest height wins. Example: target 1280x720 (ratio 1.778)
     * against 1920x1080, 1280x720 and 640x480 keeps the first two and returns 1280x720. If no size
     * passes either tolerance, the size with the closest height is returned whatever its ratio.
     * The result is null only for a null or empty list.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, boolean isPortrtait)
    {
        double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        double minHeightDiff = Double.MAX_VALUE;
        Camera.Size previousMatchedSupportedSize=null;
        int targetHeight = h;
        List<Camera.Size> matchedSizes = new ArrayList<Camera.Size>();

        for (Camera.Size size : sizes)
        {
            double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            
            if (Math.abs(size.height - targetHeight) < minHeightDiff)
            {
                minHeightDiff = Math.abs(size.height - targetHeight);
                matchedSizes.add(size);
                previousMatchedSupportedSize=size;
            }
        }
        
        // No size within the aspect tolerance, retry with a wider tolerance
        if ( matchedSizes.size()<1 )
        {
        for (Camera.Size size : sizes)
        {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE*4)
                continue;
            	
            if (Math.abs(size.height - targetHeight) < minHeightDiff)
            {
                minHeightDiff = Math.abs(size.height - targetHeight);
                matchedSizes.add(size);
                previousMatchedSupportedSize=size;
            }
        }   	     
        }
        
        if( matchedSizes.size() > 0 )
        {
        	for ( int i=0; i< matchedSizes.size(); i++ )
        	{
        		Camera.Size size = matchedSizes.get(i);
        		if(optimalSize==null)
        			optimalSize = size;
        		else if (isPortrtait)
        		{
        			if ( size.width < optimalSize.width && size.width > previousMatchedSupportedSize.width )
        				optimalSize = size;
        			else if ( size.width > optimalSize.width && size.width > previousMatchedSupportedSize.width )
        			{
        				optimalSize = size;
        				break;
        			}
        		}
        		else if (Math.abs(size.height - targetHeight) < Math.abs(optimalSize.height - targetHeight))
        			optimalSize = size;
        	}        	      	
        }
        
        // Still nothing, take the closest height and ignore the aspect ratio
        if ( optimalSize == null)
        {
            for (Camera.Size size : sizes)
            {
                if (Math.abs(size.height - targetHeight) < minDiff) 
                {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                    matchedSizes.add(optimalSize);
                }
            }
        }
        
        return optimalSize;
    }
    
    
    /**
     * Cancels any running autofocus, then looks for "continuous-picture" and then
     * "continuous-video". Either one sets continuousFocusAvailable, but it is applied only when
     * AppShared.EnableContinuousFocus2 is set. "auto" is applied when EnableContinuousFocus is set
     * and no continuous mode was applied. If none of the three modes are supported, both flags end
     * up false. The caller's params object is changed and then applied to the camera.
     */
    public static void resetContinuousFocus(Camera.Parameters params)
	{
    	try
    	{
            if(mCamera==null) return;

	         mCamera.cancelAutoFocus();  
            
	         List<String> supportedModes = params.getSupportedFocusModes();
	         
	         if(supportedModes!=null)
	         {
	    	 try
	 	 		{
	 	 		 boolean gotSupport = false;				
	 	 		 continuousFocusAvailable = false;
	 	 		 AutoFocusMode = false;
	 	 		 
	 	 		// check continuous picture mode
	 	 		gotSupport = false;
	 	         for(String mode : supportedModes)
		 	 		{
		 	         	if(mode.equalsIgnoreCase("continuous-picture"))
			         		{
			         			continuousFocusAvailable = true;
		 	         			gotSupport = true;
			         			if(AppShared.EnableContinuousFocus2)
			         			{	
			         				params.setFocusMode("continuous-picture");
				         			AutoFocusMode = true;				         				
			         			}	
			         			break;
			         		}	
		 	 		}
	 	         
	 	 		// check continuous video mode
	 	         if(!gotSupport)
	 	         {
	 	        	for(String mode : supportedModes)
		 	 			{
		 		         	if(mode.equalsIgnoreCase("continuous-video"))
			         			{
			         				continuousFocusAvailable = true;
			         				gotSupport=true;
				         			if(AppShared.EnableContinuousFocus2)
				         			{	
				         				params.setFocusMode("continuous-video");
					         			AutoFocusMode = true;				         				
				         			}	
			         				break;			         				
			         			}		
		 	 			}
	 	         }
	 	        
	 	 		 // auto mode, used when continuous focus is disabled or unavailable
	 	         for(String mode : supportedModes)
		 	 	 	{
		 	         	if(mode.equalsIgnoreCase("auto"))
		         			{
		         				if(AppShared.EnableContinuousFocus)
		         					if(AppShared.EnableContinuousFocus2  && continuousFocusAvailable)
		         						{}
		         					else
			         					{
							         		params.setFocusMode("auto");
							         		AutoFocusMode = true;					         		
			         					}		         				
		         				gotSupport=true;
		         				break;
		         			}			         		 
		 	 		}
	 	         
	 	         if(!gotSupport)
	 	         {
	 	        	continuousFocusAvailable = false;
	 	        	AutoFocusMode = false;
	 	         }
	 	 		}catch(Exception exx){}
	         }
	         	         
	         mCamera.setParameters(params);
    	}
    	catch (Exception e)
    	{
    		AutoFocusMode = false;
    		e.printStackTrace();
		}
	}
    
    /**
     * Cancels autofocus and clears AutoFocusMode, then prefers "infinity" and falls back to
     * "fixed". If neither is supported, the focus mode in params is left as it was, and the
     * parameters are applied anyway.
     */
    public static void resetInfinityFocus(Camera.Parameters params)
	{
    	try
    	{
            if(mCamera==null) return;
            
	         mCamera.cancelAutoFocus();
	         List<String> supportedModes = params.getSupportedFocusModes();
	         AutoFocusMode = false;
	         if(supportedModes!=null)
	         {
	    	 try
	 	 		{
	         boolean gotSupport = false;
	         for(String mode : supportedModes)
	         {
	         	if(mode.equalsIgnoreCase("infinity"))
         			{
         				gotSupport=true;
         				params.setFocusMode("infinity");
         				AutoFocusMode = false;
         				break;
         			}
	         }

	         if(!gotSupport)
	         {
		         for(String mode : supportedModes)
		         {
		         	if(mode.equalsIgnoreCase("fixed"))
	         			{//android support fixed focus
	         				gotSupport=true;
	         				params.setFocusMode("fixed");
	         				AutoFocusMode = false;
	         				break;
	         			}
		         }
	         }
	 	 		}catch(Exception exx){}
	         }
	         
	         mCamera.setParameters(params);
    	}
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
	}
    
    /**
     * On the Cupcake-or-lower path this is registered as a repeating callback, so it unregisters
     * itself on the first frame. Both paths therefore send the listener one frame per
     * RequestPreviewFrame call.
     */
    public static Camera.PreviewCallback mCameraPreviewCallback = new Camera.PreviewCallback()
    {
        public void onPreviewFrame(byte[] data, Camera camera)
        {
            if (mCamera == null)
                return;
            if (!useOneShotPreviewCallback)
            {
                mCamera.setPreviewCallback(null);
            }

            if (mCameraEvents != null)
            {
                mCameraEvents.PreviewDataReady(data);
            }
        }
    };

    /**
     * Asks for exactly one preview frame; a frame arrives only while the preview is running, and
     * nothing happens when no camera is open.
     */
    public static void RequestPreviewFrame()
    {
        if (mCamera != null)
        {
            if (useOneShotPreviewCallback)
            {
                mCamera.setOneShotPreviewCallback(mCameraPreviewCallback);
            } else
            {
                mCamera.setPreviewCallback(mCameraPreviewCallback);
            }
        }
    }

    /**
     * Restarts the preview first; when the camera supports an auto-exposure lock it is cleared,
     * otherwise the preview is stopped and started again. Errors are only logged.
     */
    public static void ReleaseAutoExposureLock()
    {
    	try
    	{
            if(mCamera==null) return;    		
            mCamera.startPreview();
    	if ( mCamera.getParameters().isAutoExposureLockSupported() )
   		{
   			android.hardware.Camera.Parameters params = mCamera.getParameters();
			params.setAutoExposureLock(false);
			mCamera.setParameters(params);
   		}
    	else
    	{
           mCamera.stopPreview();
           mCamera.startPreview();    		
    	}
    	} catch (Exception e)
    	{
			e.printStackTrace();
		}
    }

    private static Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() 
    {
        // A picture is taken whether focusing succeeded or not. From Lollipop, autofocus is
        // cancelled before takePicture; on older levels, a successful focus takes the picture
        // first and cancels afterwards. AutofocusInAction is cleared even when these calls throw.
        public void onAutoFocus(boolean success, Camera camera)
        {
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    if (!success)
                    {
                        mCamera.cancelAutoFocus();

                        if( (AppShared.FocusMode == null) || (AppShared.FocusMode.length() <= 0) ) {}
                        else if ( AppShared.FocusMode.equalsIgnoreCase("auto") )
                        {
                        }
                    }
                    else {
                        mCamera.cancelAutoFocus();

                        if( (AppShared.FocusMode == null) || (AppShared.FocusMode.length() <= 0) ) {}
                        else if ( AppShared.FocusMode.equalsIgnoreCase("auto") )
                        {}
                    }

                    mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
                }
                else
                {
                    if (success)
                    {
                        mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);

                        mCamera.cancelAutoFocus();
                    }
                    else
                    {
                        mCamera.cancelAutoFocus();
                        mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            AutofocusInAction = false;
        }
  };


    private static Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    {
        public void onShutter()
        {
        }
    };

    /** Handles data for raw picture */
    static android.hardware.Camera.PictureCallback rawCallback = new android.hardware.Camera.PictureCallback()
    {
        // Passing a raw callback asks the camera for raw data; the data is not used here.
        public void onPictureTaken(byte[] data, Camera camera)
        {
        }
    };

    /** Handles data for jpeg picture */
    private static Camera.PictureCallback jpegCallback = new Camera.PictureCallback()
    {
        // Decodes the JPEG into AppShared.TempImage and passes the bitmap to NewPhotoReady.
        // BitmapFactory returns null for data it cannot decode, and the listener then receives
        // null. The purgeable and input-shareable options only have an effect on older platforms.
        public void onPictureTaken(byte[] rawData, Camera camera)
        {
         	try
        	{
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inTempStorage = new byte[32 * 1024];

			AppShared.TempImage = BitmapFactory.decodeByteArray(rawData, 0, rawData.length,opts);
			if (mCameraEvents != null)
			{
				mCameraEvents.NewPhotoReady(AppShared.TempImage);
			}
        	} catch (Exception e)
        	{
				e.printStackTrace();
			}
			finally
			{
			}
        }
    };

    /**
     * Handler() binds to the Looper of the thread that first loads this class, so
     * TakePhotoRunnable runs on that thread.
     */
    private static Handler TakePhotoHandler = new Handler();
    private static Runnable TakePhotoRunnable = new Runnable()
    {
        public void run()
        {
            try
            {
                if(mCamera!=null)
                {
                    AutofocusInAction = true;
                    // takePicture leaves the preview stopped, and autofocus needs a running
                    // preview, so every shot restarts it first.
                    mCamera.startPreview();
                    mCamera.autoFocus(autoFocusCallback);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };
    private static DismissAutofocus myDismissAutofocus = new DismissAutofocus();
    private static Handler myAutofocusHandler = new Handler();
    private static class DismissAutofocus implements Runnable
    {
        public void run()
        {
            if(myAutofocusHandler!=null)
            {
                myAutofocusHandler = null;
            }

            if(AutofocusInAction)
            {
                mCamera.cancelAutoFocus();
                mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
                AutofocusInAction = false;
            }
        }
    }

    /**
     * Removing the pending runnable before posting merges calls made within 20 ms into a single
     * capture.
     */
    public static void TakePhoto()
    {
        try
        {
            TakePhotoHandler.removeCallbacks(TakePhotoRunnable);
            TakePhotoHandler.postDelayed(TakePhotoRunnable, 20);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
//Camera release
    public static void ReleaseCamera()
    {
    // Does nothing when no camera is open; otherwise stops the preview, releases the camera and
    // clears mCamera so that later helpers and surfaceDestroyed skip it.
    if (mCamera != null)
    {
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }
    } 

    
	/**
	 * Same exact match as previewSizeExists but reads the open camera's list; it returns false
	 * when no camera is open or reading the list fails.
	 */
	public static boolean PreviewSizeExist(int aWidth, int aHeight)
	{
		boolean retResult=false;
		
		if(mCamera==null) return false; 
		
		try
		{
			Camera.Parameters parameters = GetCameraParameters();
					
		    for ( Camera.Size s : parameters.getSupportedPreviewSizes() ) 
			    {
			        if(s.width==aWidth && s.height==aHeight) {retResult=true;break;};
			    }
	
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{		
		}
		return retResult;
	}

    /**
     * True from the moment TakePhotoRunnable starts autofocus until the autofocus callback has
     * finished taking the picture.
     */
    private static boolean AutofocusInAction = false;
    private static int numberOfPhotosLeft = 2;
  	
	private static PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
	private static PaintFlagsDrawFilter remfil = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
}
