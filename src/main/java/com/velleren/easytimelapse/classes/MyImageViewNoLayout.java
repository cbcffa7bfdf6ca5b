/*
 * Shows a bitmap without triggering a relayout: setImageBitmapNoLayoutRequest lowers a shared flag
 * around setImageBitmap, and the requestLayout override drops requests while it is down.
 */
package com.velleren.easytimelapse.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageViewNoLayout extends ImageView {

	/**
	 * True except during setImageBitmapNoLayoutRequest.
	 */
	private boolean mLayoutRequest = true;
	
    public MyImageViewNoLayout(Context context) {
        super(context);
        mLayoutRequest = true;
    }

    public MyImageViewNoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageViewNoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLayoutRequest = true;
    }
    
    public void setImageBitmapNoLayoutRequest(Bitmap bm) {
    	mLayoutRequest = false;
    	setImageBitmap(bm);
        // Restored so later layout requests still go through.
        mLayoutRequest = true;    	
    }
    
    @Override
    public void requestLayout() {
		if (mLayoutRequest)
			super.requestLayout();
    }

}
