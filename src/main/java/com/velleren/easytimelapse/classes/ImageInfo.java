/*
 * Holds a path and a selected flag, both fixed at construction, with getters only and no setters.
 */
package com.velleren.easytimelapse.classes;

public class ImageInfo {
    private String mPath;
    private boolean mSelected = false;

    public ImageInfo(String path, boolean selected) {
        mPath = path;
        mSelected = selected;
    }

    public String GetPath() {
        return mPath;
    }

    public boolean IsSelected() {
        return mSelected;
    }
}
