/*
 * Browses the app's own storage as plain files, keeping the current folder in the static
 * AppShared.SelectedFilePath rather than in the activity. LoadFileList lists that path and wraps
 * each entry in a MyListAdapters.FileInfo. It then installs a new FileExplorerListAdapter, whose
 * row events come back to this activity through the AdapterItemEvents methods. Entering a folder,
 * or pressing back above the starting folder, rewrites SelectedFilePath and reloads. Viewing and
 * sharing go out as intents carrying FileProvider content URIs.
 */
package com.velleren.easytimelapse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.easytimelapse.classes.MyListAdapters;
import com.velleren.easytimelapse.shared.AppShared;
import com.velleren.easytimelapse.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AppXFileExplorer extends AppCompatActivity implements MyListAdapters.AdapterItemEvents {

    /**
     * The folder that was current when the screen opened; back finishes the screen here even if
     * the path has parents.
     */
    private File mRootFolder;
    private TextView textViewCurrentPath;
    private RecyclerView recyclerViewFiles;
    private ArrayList<MyListAdapters.FileInfo> mFileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_file_explorer);

        mRootFolder = new File(AppShared.SelectedFilePath);
        textViewCurrentPath = findViewById(R.id.textViewCurrentPath);
        recyclerViewFiles = findViewById(R.id.recyclerViewFiles);
        recyclerViewFiles.setLayoutManager(new LinearLayoutManager(this));
        LoadFileList();
    }

    private void LoadFileList() {
        try {
            mFileList.clear();
            // listFiles returns null for a path that is not a readable folder, which leaves the
            // list empty.
            File[] files = new File(AppShared.SelectedFilePath).listFiles(AppShared.FileListFilter);
            if (files != null) {
                // File sorting compares path strings, so on Android's file system the order is
                // case-sensitive.
                Arrays.sort(files);
                for (File file : files) {
                    mFileList.add(MyListAdapters.getInstance().new FileInfo(file, false));
                }
            }

            // A new adapter is installed on every load instead of notifying the old one; FileInfo
            // and the adapter are inner classes, so each is created through the MyListAdapters
            // instance.
            MyListAdapters.FileExplorerListAdapter adapter = MyListAdapters.getInstance().new FileExplorerListAdapter(this, mFileList);
            adapter.SetItemEvents(this);
            recyclerViewFiles.setAdapter(adapter);
            textViewCurrentPath.setText(AppShared.SelectedFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri GetFileUri(File file) {
        // The authority must match the FileProvider the app declares. A file outside its
        // configured paths makes getUriForFile throw IllegalArgumentException, which the callers
        // catch and print.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    @Override
    public void ItemViewClicked(MyListAdapters.FileInfo fileInfo) {
        try {
            File file = fileInfo.GetFile();
            if (file.isDirectory()) {
                // The trailing slash is kept on every stored path, as onBackPressed appends one
                // too.
                AppShared.SelectedFilePath = file.getAbsolutePath() + "/";
                LoadFileList();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(GetFileUri(file), Util.GetFileMimeType2(file.getAbsolutePath()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ItemShareClicked(MyListAdapters.FileInfo fileInfo) {
        try {
            File file = fileInfo.GetFile();
            Intent intent;
            if (file.isDirectory()) {
                // Sharing a folder sends every file that passes Util.FolderFileFilterToSend,
                // sorted, as one ACTION_SEND_MULTIPLE with a wildcard type.
                ArrayList<Uri> uris = new ArrayList<>();
                File[] files = file.listFiles(new Util.FolderFileFilterToSend());
                Arrays.sort(files);
                for (File item : files) {
                    uris.add(GetFileUri(item));
                }
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType(Util.GetFileMimeType2(file.getAbsolutePath()));
                intent.putExtra(Intent.EXTRA_STREAM, GetFileUri(file));
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ItemDeleteClicked(final MyListAdapters.FileInfo fileInfo) {
        ConfirmDelete(this, fileInfo.GetFile().getName(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fileInfo.GetFile().delete();
                LoadFileList();
            }
        });
    }

    /**
     * Shared with AppUserFolders; onDelete runs only for the positive button, and Cancel, having
     * no listener, just dismisses.
     */
    public static void ConfirmDelete(Activity activity, String name, DialogInterface.OnClickListener onDelete) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_dialog_alert_holo_dark)
                .setTitle("Delete")
                .setMessage("Delete " + name + "?")
                .setPositiveButton("Delete", onDelete)
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onBackPressed() {
        File current = new File(AppShared.SelectedFilePath);
        // File drops the trailing slash when it normalises a path, so equals matches mRootFolder.
        // With root /sdcard/easytimelapse/ and current /sdcard/easytimelapse/timelapse/, back
        // stores /sdcard/easytimelapse/, and the next back finishes.
        if (current.equals(mRootFolder) || current.getParentFile() == null) {
            super.onBackPressed();
        } else {
            AppShared.SelectedFilePath = current.getParent() + "/";
            LoadFileList();
        }
    }
}
