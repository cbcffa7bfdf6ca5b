/*
 * Browses a document tree the user granted, starting from the tree URI saved in
 * AppShared.PrefUserFolder, and lets each file be opened, shared or deleted. mCurrentFolder is the
 * only navigation state. LoadFileList reads its children into mFileList, and the inner adapter
 * renders that list row by row. Entering a folder, going back and deleting each change that state
 * or the files under it, then call LoadFileList again. Back steps to the parent document and
 * leaves the screen at the tree root. Row clicks are wired in onBindViewHolder, so each row's
 * listeners refer to the DocumentFile bound at that moment.
 */
package com.velleren.easytimelapse;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.easytimelapse.classes.MyImageView3;
import com.velleren.easytimelapse.shared.AppShared;
import com.velleren.easytimelapse.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class AppUserFolders extends AppCompatActivity {

    private DocumentFile mRootFolder;
    private DocumentFile mCurrentFolder;
    private TextView textViewCurrentPath;
    private RecyclerView recyclerViewFiles;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * set in onCreate stays valid.
     */
    private ArrayList<DocumentFile> mFileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_file_explorer);

        // fromTreeUri yields the tree's root document, which has no parent; onBackPressed relies
        // on that to know when to leave.
        mRootFolder = DocumentFile.fromTreeUri(this, Uri.parse(AppShared.PrefUserFolder));
        mCurrentFolder = mRootFolder;
        textViewCurrentPath = findViewById(R.id.textViewCurrentPath);
        recyclerViewFiles = findViewById(R.id.recyclerViewFiles);
        recyclerViewFiles.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must be attached before LoadFileList runs, because LoadFileList notifies it
        // through getAdapter().
        recyclerViewFiles.setAdapter(new UserFolderListAdapter());
        LoadFileList();
    }

    private void LoadFileList() {
        try {
            DocumentFile[] files = mCurrentFolder.listFiles();
            // Sorts by name with String.compareTo, so the order is case-sensitive by code point:
            // thumbs comes before timelapse because h sorts before i, and a name starting with an
            // upper-case letter comes before one starting with a lower-case letter.
            Arrays.sort(files, new Comparator<DocumentFile>() {
                @Override
                public int compare(DocumentFile a, DocumentFile b) {
                    return a.getName().compareTo(b.getName());
                }
            });
            mFileList.clear();
            mFileList.addAll(Arrays.asList(files));
            recyclerViewFiles.getAdapter().notifyDataSetChanged();
            // The path line shows the decoded last segment of the folder's document URI, not a
            // file-system path.
            textViewCurrentPath.setText(Uri.decode(mCurrentFolder.getUri().getLastPathSegment()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ItemViewClicked(DocumentFile file) {
        try {
            // Folders are entered in place; anything else is handed to an outside viewer with a
            // one-off read grant on its document URI.
            if (file.isDirectory()) {
                mCurrentFolder = file;
                LoadFileList();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(file.getUri(), file.getType());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ItemShareClicked(DocumentFile file) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(file.getType());
            intent.putExtra(Intent.EXTRA_STREAM, file.getUri());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletion waits for the positive button of the shared confirmation dialog; the list is
     * reloaded only after the delete call.
     */
    private void ItemDeleteClicked(final DocumentFile file) {
        AppXFileExplorer.ConfirmDelete(this, file.getName(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                file.delete();
                LoadFileList();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Children returned by listFiles know their parent, so back walks up one level at a time
        // until it reaches the root, whose parent is null.
        if (mCurrentFolder.getParentFile() == null) {
            super.onBackPressed();
        } else {
            mCurrentFolder = mCurrentFolder.getParentFile();
            LoadFileList();
        }
    }

    private class UserFolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View myView = LayoutInflater.from(AppUserFolders.this).inflate(R.layout.cardview_fileinfo_explorer_list_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated row.
            return new RecyclerView.ViewHolder(myView) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int viewPosition) {
            try {
                final DocumentFile file = mFileList.get(viewPosition);
                // Lower-cased only for the extension checks below, so IMG.JPG is treated like
                // img.jpg.
                String name = file.getName().toLowerCase();
                View item = holder.itemView;

                FrameLayout imageContainer = item.findViewById(R.id.layoutImageContainer);
                // Rows are recycled, so the previous thumbnail view is removed before a new one is
                // added.
                imageContainer.removeAllViews();
                int w = Util.GetDisplayPixel(AppShared.gContext, 96);
                int h = Util.GetDisplayPixel(AppShared.gContext, 72);
                // A fresh MyImageView3 is created for the file on every bind, at the pixel size
                // computed from 96 by 72.
                imageContainer.addView(new MyImageView3(AppUserFolders.this, file, w, h), new FrameLayout.LayoutParams(w, h));

                ((TextView) item.findViewById(R.id.textViewItemTitle)).setText(file.getName());
                ((TextView) item.findViewById(R.id.textViewItemDateTime)).setText(AppShared.formatDate.format(new Date(file.lastModified())));
                TextView fileSize = item.findViewById(R.id.textViewFileSize);
                // The size line depends on the type. A folder shows its child count, as in 3
                // files. An mp4, jpg, png or dng shows what Util reports for the media, then three
                // spaces and the byte size, such as 640x480 followed by the size.
                if (file.isDirectory()) {
                    fileSize.setText(file.listFiles().length + " files");
                } else if (name.endsWith(".mp4")) {
                    fileSize.setText(Util.GetVideoSizeLengthUri(file.getUri()) + "   " + Util.GetFileSizeString(file.length()));
                } else if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".dng")) {
                    fileSize.setText(Util.GetImageSizeUri(file.getUri()) + "   " + Util.GetFileSizeString(file.length()));
                } else {
                    fileSize.setText(Util.GetFileSizeString(file.length()));
                }

                item.findViewById(R.id.layoutSelected).setVisibility(View.GONE);
                // Folders show no delete or share button; the handlers below are still attached
                // but cannot be tapped on a folder row.
                item.findViewById(R.id.imageViewDelete).setVisibility(file.isDirectory() ? View.GONE : View.VISIBLE);
                item.findViewById(R.id.imageViewVideo2).setVisibility(name.endsWith(".mp4") ? View.VISIBLE : View.GONE);
                ImageView shareButton = item.findViewById(R.id.imgFileShare);
                shareButton.setImageResource(R.drawable.ic_action_share_dark);
                shareButton.setVisibility(file.isDirectory() ? View.GONE : View.VISIBLE);

                // Listeners are replaced on each bind, so a recycled row never acts on the file it
                // showed before.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ItemViewClicked(file);
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ItemShareClicked(file);
                    }
                });
                item.findViewById(R.id.imageViewDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ItemDeleteClicked(file);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mFileList.size();
        }
    }
}
