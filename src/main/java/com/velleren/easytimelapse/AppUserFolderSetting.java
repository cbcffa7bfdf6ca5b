/*
 * Lets the user pick or clear a storage folder tree that the app keeps as a preference. On create
 * it loads preferences, makes sure the app folders exist, shows the saved folder (or "NA"), and
 * wires two buttons. One button opens the system folder picker, whose result arrives in
 * onActivityResult. The other resets to the default root folder under external storage. Both paths
 * save the preference, reload settings through GeneralHelper, and update the AppShared folder
 * fields and the on-screen label.
 */
package com.velleren.easytimelapse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velleren.easytimelapse.shared.AppShared;
import com.velleren.easytimelapse.util.GeneralHelper;
import com.velleren.easytimelapse.util.Util;

public class AppUserFolderSetting extends AppCompatActivity {
    /**
     * Matched in onActivityResult so that only the folder picker's result is handled here.
     */
    private static final int REQUEST_CODE_STORAGE_ACCESS = 101; // set folder name dialog return
    /**
     * Set in prepareApp; the click listeners and onActivityResult use it to save preferences.
     */
    private static Context mContext;
    private static Activity mActivity;
    private static TextView textViewCurrentFolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_user_folder_setting);

        GeneralHelper.LoadPreferenceSetting(this);
        GeneralHelper.CheckAndCreateAppFolders();

        prepareApp();
    }

    private void prepareApp() {
        try {
            mContext = this;
            mActivity = this;

            Log.i("DBG", AppShared.PrefUserFolder);

            textViewCurrentFolder = findViewById(R.id.textViewCurrentFolder);

            // A null or empty preference means no user folder has been chosen, so "NA" is shown
            // instead.
            if(AppShared.PrefUserFolder!=null && AppShared.PrefUserFolder.length()>0){
                textViewCurrentFolder.setText(AppShared.PrefUserFolder);
            }else {
                textViewCurrentFolder.setText("NA");
            }

            Button btnSetFolder = findViewById(R.id.buttonSelectFolder);
            btnSetFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS);
                }
            });

            Button btnResetFolder = findViewById(R.id.buttonResetFolder);
            btnResetFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the saved key and reloads settings, then forces the in-memory folder
                    // fields back to the default so later code uses the external storage root. For
                    // example, with storage at /storage/emulated/0 and a folder name of Lapse,
                    // both root fields become /storage/emulated/0/Lapse/ with a trailing slash.
                    Util.SavePreferenceSetting(mContext,AppShared.PREF_USER_FOLDER_KEY,"");
                    GeneralHelper.LoadPreferenceSetting(mContext);
                    AppShared.PrefUserFolder = "";
                    AppShared.RootFolder = Environment.getExternalStorageDirectory().toString() + "/" + AppShared.RootFolderName + "/";
                    AppShared.gRootFolder = Environment.getExternalStorageDirectory().toString() + "/" + AppShared.RootFolderName + "/";
                    textViewCurrentFolder.setText("NA");
                    textViewCurrentFolder.invalidate();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == REQUEST_CODE_STORAGE_ACCESS) {
            if (resultCode == Activity.RESULT_OK) {
                // The string form of the picked tree URI is what gets stored and shown; a
                // cancelled pick (non-OK result) changes nothing.
                Uri treeUri = resultData.getData();
                String sWork = treeUri.toString();
                AppShared.PrefUserFolder = sWork;
                Util.SavePreferenceSetting(mContext,AppShared.PREF_USER_FOLDER_KEY,sWork);
                GeneralHelper.LoadPreferenceSetting(mContext);
                textViewCurrentFolder.setText(sWork);
                textViewCurrentFolder.invalidate();

                // Taking persistable read and write permission lets the app keep using this tree
                // URI after a restart, not only in this session.
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                mActivity.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            }
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }
}
