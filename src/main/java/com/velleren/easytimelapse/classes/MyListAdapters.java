/*
 * Supplies the RecyclerView adapters that show files as cards: a file and folder list, an image
 * grid, a video list and a file explorer list, all built on the FileInfo item wrapper. Each
 * adapter keeps the list handed to its constructor, and each bind creates a fresh image view for
 * the item through FileInfo.SetImageProperties, puts it into the card's image container, and fills
 * the text fields from the file's type, size, dimensions or child counts. Clicks leave the
 * adapters in two ways: FileInfoListAdapter uses the static FileListEvent registered with
 * SetFileEvent, while the video and explorer adapters use an AdapterItemEvents set on each
 * adapter. The adapters and FileInfo are inner classes, so they are created through an outer
 * instance such as the one getInstance returns.
 */
package com.velleren.easytimelapse.classes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleren.easytimelapse.R;
import com.velleren.easytimelapse.shared.AppShared;
import com.velleren.easytimelapse.util.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class MyListAdapters
{
    /**
     * Single shared instance, created lazily by getInstance, that serves as the enclosing instance
     * for FileInfo and the adapters.
     */
    private static MyListAdapters mMyListAdapters;
    /**
     * One listener shared by every FileInfoListAdapter; while it is null, share and delete clicks
     * in that adapter do nothing.
     */
    private static FileListEvent mFileEvent;

    /**
     * Static lists shared across the app; the adapters in this file get their lists through their
     * constructors rather than reading these fields.
     */
    public static ArrayList<FileInfo> FileInfoArrayList = new ArrayList<>();
    public static ArrayList<FileInfo> ImagesArrayList = new ArrayList<>();

    /**
     * Evaluated once, when the single instance is built, so AppShared.gContext must already be set
     * before the first getInstance call.
     */
    public int ThumbSize = Util.GetDisplayPixel(AppShared.gContext, 64);
    public int IconSize = Util.GetDisplayPixel(AppShared.gContext, 64);

    /**
     * Set by VideoListAdapter when a folder card is clicked, just before the click callback runs;
     * file clicks leave it unchanged, and it starts as null.
     */
    public static File FileInfoListRootFile = null;

    /**
     * The instance is built on the first call, and every later call returns that same object.
     */
    public static MyListAdapters getInstance()
    {
        if (mMyListAdapters == null)
        {
            mMyListAdapters = new MyListAdapters();
        }
        return mMyListAdapters;
    }

    /**
     * Replaces any listener set earlier; passing null turns off the share and delete callbacks.
     */
    public static void SetFileEvent(FileListEvent eventListener)
    {
        mFileEvent = eventListener;
    }

    public static void AddNewFileInfo(File newFile, boolean selected)
    {
    }

    /**
     * Callbacks raised by FileInfoListAdapter; FileShareClick and FileDeleteClick receive the
     * adapter position the card was bound at together with its FileInfo.
     */
    public interface FileListEvent
    {
        void FileDeleteClick(int viewPosition, FileInfo fileInfo);
        void FileShareClick(int viewPosition, FileInfo fileInfo);
        void FileInfoClick(int viewPosition, FileInfo fileInfo);
        void FileListImageClick(int imageViewId, FileInfo fileInfo);
    }

    /**
     * Callbacks for VideoListAdapter and FileExplorerListAdapter; their click handlers call them
     * directly, so SetItemEvents must be called before the user can tap a card.
     */
    public interface AdapterItemEvents
    {
        void ItemDeleteClicked(FileInfo fileInfo);
        void ItemShareClicked(FileInfo fileInfo);
        void ItemViewClicked(FileInfo fileInfo);
    }

    /**
     * Wraps one File with a selection flag and the image view built for its current bind. As an
     * inner class it needs an outer instance, for example getInstance().new FileInfo(file, false).
     */
    public class FileInfo implements Serializable
    {
        private  File mFile = null;
        private boolean mSelected = false;

        /**
         * Replaced on every SetImageProperties call, so it always refers to the view made by the
         * latest bind.
         */
        private MyImageView2 mMyImageView = null;
        private int mImageWidth = 0;
        private int mImageHeight = 0;
        /**
         * SetImageProperties turns this on for folders only after it has already built the view,
         * so the change affects only views built on later binds. For a folder constructed with
         * false, the first bind builds its view with false, and every bind after that uses true.
         */
        private boolean mUseIcon = false;

        /**
         * Selection always starts cleared, whatever the caller's state was before.
         */
        public FileInfo(File myFile, boolean useIcon)
        {
            mFile = myFile;
            mSelected = false;

            mUseIcon = useIcon;
        }

        /**
         * Builds the File from a path string; the file does not have to exist.
         */
        public FileInfo(String myFile, boolean useIcon)
        {
            mFile = new File(myFile);
            mSelected = false;

            mUseIcon = useIcon;
        }

        public File GetFile()
        {
            return mFile;
        }

        /**
         * Returns the empty string when no file is held; otherwise returns the absolute path.
         */
        public String Path()
        {
            if (mFile == null)
            {
                return "";
            }

            return mFile.getAbsolutePath();
        }

        public boolean IsSelected()
        {
            return mSelected;
        }

        /**
         * Called by the adapters' checkbox listeners with the box's new checked state.
         */
        public void Selected(boolean selectedState)
        {
            mSelected = selectedState;
        }

        /**
         * Builds a new MyImageView2 at the given pixel size on each call and drops the earlier
         * view, then records the size for ImageWidth and ImageHeight. Any exception is printed; if
         * the constructor itself throws, the earlier view stays in place.
         */
        public void SetImageProperties(int width, int height)
        {
            try
            {
                mImageWidth = width;
                mImageHeight = height;
                mMyImageView = new MyImageView2(AppShared.gContext, mFile, mUseIcon, -1, width, height);

                // Folders are drawn at half scale on both axes, so in a 104 by 80 container the
                // view appears 52 by 40; files are drawn at full scale.
                if (mFile.isDirectory())
                {
                    mUseIcon = true;
                    mMyImageView.setScaleX(0.5f);
                    mMyImageView.setScaleY(0.5f);
                }
                else
                {
                    mMyImageView.setScaleX(1.0f);
                    mMyImageView.setScaleY(1.0f);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Adopts a view that was made elsewhere and takes the size from its parent's current
         * layout; without a parent, the earlier width and height are kept.
         */
        public void SetMyImageView(MyImageView2 myImageView)
        {
            mMyImageView = myImageView;
            View parent = (View) mMyImageView.getParent();
            if (parent != null)
            {
                mImageWidth = parent.getWidth();
                mImageHeight = parent.getHeight();
            }
        }

        public MyImageView2 GetMyImageView()
        {
            return mMyImageView;
        }

        /**
         * Returns the last width set by SetImageProperties or SetMyImageView, or 0 if neither has
         * run.
         */
        public int ImageWidth()
        {
            return mImageWidth;
        }

        public int ImageHeight()
        {
            return mImageHeight;
        }
    }

    /**
     * Card list of files and folders built from cardview_fileinfo_list_item, with a checkbox, a
     * share or zip button and a delete button; share and delete go out through the static
     * mFileEvent.
     */
    public class FileInfoListAdapter extends RecyclerView.Adapter<FileInfoListAdapter.ViewHolder>
    {
        /**
         * Holds the caller's list itself rather than a copy, so the caller must notify the adapter
         * after changing it.
         */
        private ArrayList<FileInfo> mList;
        private Context mContext;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // If inflating fails, the exception is printed and null is returned.
            ViewHolder viewHolder = null;
            try
            {
                // create a new view
                View myView = LayoutInflater.from(mContext).inflate(R.layout.cardview_fileinfo_list_item, parent, false);

                // specify an viewHolder (that describes the view's contents, as per the better performance-advantage using a ViewHolder)
                viewHolder = new ViewHolder(myView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return viewHolder;
        }

        /**
         * The raw list is assigned unchecked, so its elements must be FileInfo; any other element
         * causes a ClassCastException in onBindViewHolder, which is caught and printed there.
         */
        public FileInfoListAdapter(Context ctx, ArrayList fileInfoList)
        {
            mList = fileInfoList;
            mContext = ctx;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int viewPosition)
        {
            try
            {
                // An index out of range or a wrong element type throws here; the catch at the end
                // prints it, and the card keeps whatever it showed before.
                FileInfo fileInfo = mList.get(viewPosition);

                if (holder.ImageContainer != null)
                {
                    // A recycled holder still holds the previous item's image view, which must be
                    // removed before the new one is added below.
                    if (holder.ImageContainer.getChildCount() > 0)
                    {
                        holder.ImageContainer.removeAllViews();
                    }

                    // The container is sized from 104 by 80, and the same pixel values go to
                    // SetImageProperties so the new view is built at the container's size.
                    int w = Util.GetDisplayPixel(AppShared.gContext, 104);
                    int h = Util.GetDisplayPixel(AppShared.gContext, 80);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);
                    holder.ImageContainer.setLayoutParams(ll);
                    fileInfo.SetImageProperties(w, h);
                    // Must come after SetImageProperties, because that call replaces the view that
                    // GetMyImageView returns.
                    fileInfo.GetMyImageView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    // Folders use CENTER, which draws the drawable unscaled; files use FIT_CENTER,
                    // which fits the image inside the container while keeping its aspect ratio.
                    if (fileInfo.GetFile().isDirectory())
                    {
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
                    }
                    else
                    {
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    holder.ImageContainer.addView(fileInfo.GetMyImageView());
                }

                if (holder.Title != null)
                {
                    // Files and folders both show their bare name.
                    if (fileInfo.GetFile().isFile())
                    {
                        holder.Title.setText(fileInfo.GetFile().getName());
                    }
                    else
                    {
                        holder.Title.setText(fileInfo.GetFile().getName());
                    }
                }

                if (holder.FileSize != null)
                {
                    // The size is shown only for regular files; for folders the field is GONE and
                    // takes up no space.
                    if (fileInfo.GetFile().isFile())
                    {
                        holder.FileSize.setVisibility(View.VISIBLE);
                        long fSize = fileInfo.GetFile().length();
                        String fSizeString = Util.GetFileSizeString(fSize);
                        holder.FileSize.setText(fSizeString);
                    }
                    else
                    {
                        holder.FileSize.setVisibility(View.GONE);
                    }
                }

                if (holder.DateTime != null)
                {
                    if (fileInfo.GetFile().isFile())
                    {
                        // The extension test is a case-sensitive match on the end of the name with
                        // no dot, so IMG.JPG falls through to the last-modified date branch.
                        if (fileInfo.GetFile().getName().endsWith("png") || fileInfo.GetFile().getName().endsWith("jpg"))
                        {
                            // The dimensions are also stored on the image view, and the text
                            // reads, for example, "1920 x 1080".
                            Point imageSize = Util.GetImageSize(fileInfo.GetFile().getAbsolutePath());
                            fileInfo.GetMyImageView().ImageSize = imageSize;
                            String imageSizeText = String.valueOf(fileInfo.GetMyImageView().ImageSize.x) + " x " + String.valueOf(fileInfo.GetMyImageView().ImageSize.y);
                            holder.DateTime.setText(imageSizeText);
                        }
                        else if (fileInfo.GetFile().getName().endsWith("mp4"))
                        {
                            String videoText = Util.GetVideoSizeLength(fileInfo.GetFile().getAbsolutePath());
                            holder.DateTime.setText(videoText);
                        }
                        else
                        {
                            // Any other file shows its last-modified time, formatted by
                            // AppShared.formatDate.
                            Date d = new Date(fileInfo.GetFile().lastModified());
                            holder.DateTime.setText(AppShared.formatDate.format(d));
                        }
                    }
                    else
                    {
                        // For a folder, the entries that pass AppShared.ImageListFilter are split
                        // into subfolders and everything else. Two subfolders and 15 other entries
                        // give "2 folders, 15 images". When listFiles returns null, for example
                        // because the folder is unreadable, both counts stay 0.
                        int subFoldersCount = 0;
                        int imgFilesCount = 0;
                        File allFiles[] = fileInfo.GetFile().listFiles(AppShared.ImageListFilter);
                        if (allFiles != null)
                        {
                            for (File file : allFiles)
                            {
                                if (file.isDirectory())
                                {
                                    subFoldersCount++;
                                }
                                else
                                {
                                    imgFilesCount++;
                                }
                            }
                        }
                        holder.DateTime.setText(String.valueOf(subFoldersCount) + " folders, " + String.valueOf(imgFilesCount) + " images");
                    }
                }

                if (holder.Selected != null)
                {
                   // For a folder the checkbox is disabled and made INVISIBLE, so it still takes
                   // its space and the row layout stays aligned with file rows.
                   if (fileInfo.GetFile().isDirectory())
                   {
                       holder.SelectedContainer.setVisibility(View.INVISIBLE);
                       holder.Selected.setEnabled(false);

                   }
                   else
                   {
                       holder.SelectedContainer.setVisibility(View.VISIBLE);
                       holder.Selected.setEnabled(true);
                       // The checked state comes back from the FileInfo, because a recycled holder
                       // still shows the previous item's state.
                       holder.Selected.setChecked(fileInfo.IsSelected());
                       // The tag is refreshed on every bind, so the listener always updates the
                       // FileInfo that is bound when the click happens.
                       holder.Selected.setTag(fileInfo);
                       holder.Selected.setOnClickListener(new View.OnClickListener()
                       {
                           public void onClick(View view)
                           {
                               CheckBox checkBox = (CheckBox)view;
                               FileInfo itemFile = (FileInfo) checkBox.getTag();
                               itemFile.Selected(checkBox.isChecked());
                           }
                       });
                   }
                }

                if (holder.ShareButton != null)
                {
                    // Files get the share icon and folders the zip icon; both report
                    // FileShareClick, so the receiver has to check the file type itself.
                    if (fileInfo.GetFile().isFile())
                    {
                        holder.ShareButton.setImageResource(R.drawable.ic_action_share_dark);
                        holder.ShareButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.ShareButton.setImageResource(R.drawable.ic_action_zip);
                        holder.ShareButton.setVisibility(View.VISIBLE);
                    }
                    holder.ShareButton.setTag(fileInfo);
                    holder.ShareButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            // With no listener registered, the click is ignored.
                            if (mFileEvent != null)
                            {
                                mFileEvent.FileShareClick(viewPosition, fileInfo);
                            }
                        }
                    });
                }

                if (holder.DeleteButton != null)
                {
                    // The delete button is shown only for regular files; for folders it is set to
                    // GONE.
                    if (fileInfo.GetFile().isFile())
                    {
                        holder.DeleteButton.setVisibility(View.VISIBLE);
                        holder.DeleteButton.setTag(fileInfo);
                        holder.DeleteButton.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                if (mFileEvent != null)
                                {
                                    // Checks again, at click time, that the path is still a
                                    // regular file, because the file on disk may have changed
                                    // since the bind.
                                    if (fileInfo.GetFile().isFile())
                                    {
                                        mFileEvent.FileDeleteClick(viewPosition, fileInfo);
                                    }
                                }
                            }
                        });
                    }
                    else
                    {
                        holder.DeleteButton.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount()
        {
            // The count follows the shared list directly, so the caller's changes show up after a
            // notify call.
            return mList.size();
        }

        /**
         * Each view is looked up once per card; any id missing from the layout leaves its field
         * null, and the bind skips the steps guarded by that field.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public FrameLayout ImageContainer;
            public TextView Title;
            public TextView DateTime;
            public TextView FileSize;

            public CheckBox Selected;
            public LinearLayout SelectedContainer;
            public ImageButton ShareButton;
            public ImageButton DeleteButton;

            public ViewHolder(View itemView)
            {
                super(itemView);
                ImageContainer = itemView.findViewById(R.id.layoutImageContainer);
                Title = itemView.findViewById(R.id.textViewItemTitle);
                DateTime = itemView.findViewById(R.id.textViewItemDateTime);
                Selected = itemView.findViewById(R.id.checkBoxItemSelected);
                SelectedContainer = itemView.findViewById(R.id.layoutSelected);
                FileSize = itemView.findViewById(R.id.textViewFileSize);
                ShareButton = itemView.findViewById(R.id.imgFileShare);
                DeleteButton = itemView.findViewById(R.id.imageViewDelete);
            }
        }
    }

    /**
     * Grid of square thumbnails, fed either by a FileInfo list or by an ImageInfo list; when both
     * are given, the FileInfo list wins in both bind and count.
     */
    public class ImagesListAdapter extends RecyclerView.Adapter<ImagesListAdapter.ViewHolder>
    {
        private ArrayList<FileInfo> mList;
        /**
         * Set only by the three-argument constructor; it is used only when mList is null.
         */
        private ArrayList<ImageInfo> mImageList;
        private Context mContext;
        /**
         * The cell is square, with both sides derived from 104 through Util.GetDisplayPixel.
         */
        private int mWidth;
        private int mHeight;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            ViewHolder viewHolder = null;
            try
            {
                // create a new view
                View myView = LayoutInflater.from(mContext).inflate(R.layout.cardview_images_list_item, parent, false);

                // specify an viewHolder (that describes the view's contents, as per the better performance-advantage using a ViewHolder)
                viewHolder = new ViewHolder(myView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return viewHolder;
        }

        /**
         * Leaves mImageList null, so only FileInfo items are shown.
         */
        public ImagesListAdapter(Context ctx, ArrayList fileInfoList)
        {
            mList = fileInfoList;
            mContext = ctx;

            mWidth = Util.GetDisplayPixel(ctx, 104);
            mHeight = Util.GetDisplayPixel(mContext, 104);
        }

        /**
         * To show ImageInfo items, pass null as fileInfoList; a non-null fileInfoList takes
         * precedence over imageList.
         */
        public ImagesListAdapter(Context ctx, ArrayList fileInfoList, ArrayList imageList)
        {
            mList = fileInfoList;
            mImageList = imageList;
            mContext = ctx;

            mWidth = Util.GetDisplayPixel(ctx, 104);
            mHeight = Util.GetDisplayPixel(mContext, 104);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int viewPosition)
        {
            try
            {
                FileInfo fileInfo = null;
                ImageInfo imageInfo = null;
                // Picks the source with the same precedence that getItemCount uses, so positions
                // always index the list that was counted.
                if (mList != null)
                {
                    fileInfo = mList.get(viewPosition);
                }
                else if (mImageList != null)
                {
                    imageInfo = mImageList.get(viewPosition);
                }

                if (holder.ImageContainer != null)
                {
                    // The size is set before the branch so both kinds of item share the same
                    // square cell.
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(mWidth, mHeight);
                    holder.ImageContainer.setLayoutParams(ll);

                    if (fileInfo != null)
                    {
                        // Clears the view left over from the previous bind before adding the new
                        // one; only the FileInfo path adds a child view.
                        if (holder.ImageContainer.getChildCount() > 0)
                        {
                            holder.ImageContainer.removeAllViews();
                        }
                        fileInfo.SetImageProperties(mWidth, mHeight);
                        fileInfo.GetMyImageView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        if (fileInfo.GetFile().isDirectory())
                        {
                            fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
                        }
                        else
                        {
                            fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }

                        holder.ImageContainer.addView(fileInfo.GetMyImageView());

                        if (holder.Selected != null)
                        {
                            if (fileInfo.GetFile().isDirectory())
                            {
                                // Here a folder's checkbox area is GONE and collapsed, unlike the
                                // INVISIBLE area in the file list.
                                holder.SelectedContainer.setVisibility(View.GONE);
                                holder.Selected.setEnabled(false);

                            }
                            else
                            {
                                holder.SelectedContainer.setVisibility(View.VISIBLE);
                                holder.Selected.setEnabled(true);
                                holder.Selected.setChecked(fileInfo.IsSelected());
                                holder.Selected.setTag(fileInfo);
                                holder.Selected.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View view)
                                    {
                                        CheckBox checkBox = (CheckBox) view;
                                        FileInfo itemFile = (FileInfo) checkBox.getTag();
                                        itemFile.Selected(checkBox.isChecked());
                                    }
                                });
                            }
                        }
                    }
                    else if (imageInfo != null)
                    {
                        // The ImageInfo path decodes the whole image into Util.BitmapTemporary,
                        // calls Util.LoadImageThumbSize, and then scales the bitmap to
                        // Util.LayerContainerWidth by Util.LayerContainerHeight. These are static
                        // Util fields that every bind overwrites, so the steps must run in this
                        // order.
                        Util.BitmapTemporary = BitmapFactory.decodeFile(imageInfo.GetPath());
                        Util.LoadImageThumbSize();
                        Util.BitmapForThumb = Util.GetScaledBitmap(Util.BitmapTemporary, Util.LayerContainerWidth, Util.LayerContainerHeight);
                        // Bitmap.copy makes a separate RGB_565 bitmap that cannot be changed, so
                        // the cell keeps its own image after the next bind replaces
                        // Util.BitmapForThumb.
                        holder.Image.setImageBitmap(Util.BitmapForThumb.copy(Bitmap.Config.RGB_565, false));

                        // For ImageInfo items, selection is shown by the container's background
                        // color rather than by a checkbox.
                        if (imageInfo.IsSelected())
                        {
                            holder.ImageContainer.setBackgroundColor(mContext.getResources().getColor(R.color.redD_d4));
                        }
                        else
                        {
                            holder.ImageContainer.setBackgroundColor(mContext.getResources().getColor(R.color.bw00_20));
                        }

                        // The tag carries the ImageInfo bound to this cell, so code handling the
                        // image view can get the item back.
                        holder.Image.setTag(imageInfo);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount()
        {
            // Returns 0 when neither list was supplied.
            if (mList != null)
            {
                return mList.size();
            }
            else if (mImageList != null)
            {
                return mImageList.size();
            }
            return 0;
        }

        /**
         * Holds the views of one grid cell; any id missing from the layout leaves its field null.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public FrameLayout ImageContainer;
            public ImageView Image;
            public TextView Title;
            public TextView DateTime;
            public CheckBox Selected;
            public LinearLayout SelectedContainer;

            public ViewHolder(View itemView)
            {
                super(itemView);
                ImageContainer = itemView.findViewById(R.id.layoutImageContainer);
                Image = itemView.findViewById(R.id.myImageView);
                Title = itemView.findViewById(R.id.textViewItemTitle);
                DateTime = itemView.findViewById(R.id.textViewItemDateTime);
                Selected = itemView.findViewById(R.id.checkBoxItemSelected);
                SelectedContainer = itemView.findViewById(R.id.layoutSelected);
            }
        }
    }

    /**
     * Card list of video files and folders built from cardview_fileinfo_video_list_item. Tapping a
     * card reports it through AdapterItemEvents, and tapping a folder also records it in
     * FileInfoListRootFile.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder>
    {
        private ArrayList<FileInfo> mList;
        private Context mContext;
        /**
         * Must be set through SetItemEvents before cards can be tapped.
         */
        private AdapterItemEvents mItemEvents;

        @Override
        public VideoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            ViewHolder viewHolder = null;
            try
            {
                // create a new view
                View myView = LayoutInflater.from(mContext).inflate(R.layout.cardview_fileinfo_video_list_item, parent, false);

                // specify an viewHolder (that describes the view's contents, as per the better performance-advantage using a ViewHolder)
                viewHolder = new ViewHolder(myView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return viewHolder;
        }

        public VideoListAdapter(Context ctx, ArrayList fileInfoList)
        {
            mList = fileInfoList;
            mContext = ctx;
        }

        public void SetItemEvents(AdapterItemEvents events)
        {
            mItemEvents = events;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int viewPosition)
        {
            try
            {
                FileInfo fileInfo = mList.get(viewPosition);

                if (holder.ImageContainer != null)
                {
                    // Removes the image view left over from the previous bind on this recycled
                    // holder.
                    if (holder.ImageContainer.getChildCount() > 0)
                    {
                        holder.ImageContainer.removeAllViews();
                    }

                    // The container here is smaller than in the file list: 96 by 72 through
                    // Util.GetDisplayPixel, and the same values size the new image view.
                    int w = Util.GetDisplayPixel(AppShared.gContext, 96);
                    int h = Util.GetDisplayPixel(AppShared.gContext, 72);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);
                    holder.ImageContainer.setLayoutParams(ll);
                    fileInfo.SetImageProperties(w, h);
                    fileInfo.GetMyImageView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    if (fileInfo.GetFile().isDirectory())
                    {
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
                    }
                    else
                    {
                        // FIT_XY stretches a file's image to fill the container exactly, ignoring
                        // its aspect ratio.
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    holder.ImageContainer.addView(fileInfo.GetMyImageView());
                }

                if (holder.Title != null)
                {
                    if (fileInfo.GetFile().isFile())
                    {
                        holder.Title.setText(fileInfo.GetFile().getName());
                    }
                    else
                    {
                        holder.Title.setText(fileInfo.GetFile().getName());
                    }
                }

                if (holder.FileSize != null)
                {
                    if (fileInfo.GetFile().isFile())
                    {
                        holder.FileSize.setVisibility(View.VISIBLE);
                        long fSize = fileInfo.GetFile().length();
                        String fSizeString = Util.GetFileSizeString(fSize);
                        holder.FileSize.setText(fSizeString);
                    }
                    else
                    {
                        holder.FileSize.setVisibility(View.GONE);
                    }
                }

                if (holder.DateTime != null)
                {
                    if (fileInfo.GetFile().isFile())
                    {
                        // Uses the same case-sensitive suffix test as the file list: png and jpg
                        // show their dimensions, and mp4 shows the text from
                        // Util.GetVideoSizeLength.
                        if (fileInfo.GetFile().getName().endsWith("png") || fileInfo.GetFile().getName().endsWith("jpg"))
                        {
                            Point imageSize = Util.GetImageSize(fileInfo.GetFile().getAbsolutePath());
                            fileInfo.GetMyImageView().ImageSize = imageSize;
                            String imageSizeText = String.valueOf(fileInfo.GetMyImageView().ImageSize.x) + " x " + String.valueOf(fileInfo.GetMyImageView().ImageSize.y);
                            holder.DateTime.setText(imageSizeText);
                        }
                        else if (fileInfo.GetFile().getName().endsWith("mp4"))
                        {
                            String videoText = Util.GetVideoSizeLength(fileInfo.GetFile().getAbsolutePath());
                            holder.DateTime.setText(videoText);
                        }
                        else
                        {
                            Date d = new Date(fileInfo.GetFile().lastModified());
                            holder.DateTime.setText(AppShared.formatDate.format(d));
                        }
                    }
                    else
                    {
                        int subFoldersCount = 0;
                        int imgFilesCount = 0;
                        // Counts with AppShared.FileListFilter rather than the image filter, and
                        // labels the non-folder entries "files"; for example "1 folders, 6 files".
                        File allFiles[] = fileInfo.GetFile().listFiles(AppShared.FileListFilter);
                        if (allFiles != null)
                        {
                            for (File file : allFiles)
                            {
                                if (file.isDirectory())
                                {
                                    subFoldersCount++;
                                }
                                else
                                {
                                    imgFilesCount++;
                                }
                            }
                        }
                        holder.DateTime.setText(String.valueOf(subFoldersCount) + " folders, " + String.valueOf(imgFilesCount) + " files");
                    }
                }

                // The whole card is the click target; the listener closes over this bind's
                // fileInfo and position.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The root is recorded before the callback, so the receiver can already
                        // read FileInfoListRootFile when ItemViewClicked runs.
                        if (fileInfo.GetFile().isDirectory())
                        {
                            FileInfoListRootFile = fileInfo.GetFile();
                        }

                        // Passes the list element at the position this card was bound at.
                        mItemEvents.ItemViewClicked(mList.get(viewPosition));
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount()
        {
            return mList.size();
        }

        /**
         * Reads straight from the shared list; a position out of range throws
         * IndexOutOfBoundsException.
         */
        public FileInfo getItem(int position)
        {
            return  mList.get(position);
        }

        /**
         * Holds the views of one video card; any id missing from the layout leaves its field null.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public FrameLayout ImageContainer;
            public TextView Title;
            public TextView DateTime;
            public TextView FileSize;

            public CheckBox Selected;

            public ViewHolder(View itemView)
            {
                super(itemView);
                ImageContainer = itemView.findViewById(R.id.layoutImageContainer);
                Title = itemView.findViewById(R.id.textViewItemTitle);
                DateTime = itemView.findViewById(R.id.textViewItemDateTime);
                Selected = itemView.findViewById(R.id.checkBoxItemSelected);
                FileSize = itemView.findViewById(R.id.textViewFileSize);
            }
        }
    }

    /**
     * Explorer list of files and folders built from cardview_fileinfo_explorer_list_item. It uses
     * the generic holder type so several view types are possible, but getItemViewType always
     * returns VIEW_TYPE_ITEM, so every row is a file card. Row, share and delete taps all report
     * through AdapterItemEvents.
     */
    public class FileExplorerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<FileInfo> mList;
        private Context mContext;
        private AdapterItemEvents mItemEvents;

        /**
         * onCreateViewHolder inflates a card only for a type other than VIEW_TYPE_AD.
         */
        private static final int VIEW_TYPE_ITEM = 0;
        private static final int VIEW_TYPE_AD = 1;

        /**
         * Holds the views of one explorer row; imageViewVideo is the marker that is shown for mp4
         * files.
         */
        public class ViewHolderItem extends RecyclerView.ViewHolder
        {
            public FrameLayout ImageContainer;
            public TextView Title;
            public TextView DateTime;
            public TextView FileSize;
            public ImageView DeleteButton;
            public ImageView ShareButton;
            public CheckBox Selected;
            public LinearLayout SelectedContainer;
            public ImageView imageViewVideo;

            public ViewHolderItem(View itemView)
            {
                super(itemView);
                ImageContainer = itemView.findViewById(R.id.layoutImageContainer);
                Title = itemView.findViewById(R.id.textViewItemTitle);
                DateTime = itemView.findViewById(R.id.textViewItemDateTime);
                Selected = itemView.findViewById(R.id.checkBoxItemSelected);
                SelectedContainer = itemView.findViewById(R.id.layoutSelected);
                FileSize = itemView.findViewById(R.id.textViewFileSize);
                DeleteButton = itemView.findViewById(R.id.imageViewDelete);
                ShareButton = itemView.findViewById(R.id.imgFileShare);
                imageViewVideo = itemView.findViewById(R.id.imageViewVideo2);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // For the ad type, and when inflating fails, this stays null and is returned as it is.
            ViewHolderItem viewHolder = null;
            try
            {
                // create a new view
                if (viewType != VIEW_TYPE_AD)
                {
                    View myView = LayoutInflater.from(mContext).inflate(R.layout.cardview_fileinfo_explorer_list_item, parent, false);
                    // specify an viewHolder (that describes the view's contents, as per the better performance-advantage using a ViewHolder)
                    viewHolder = new ViewHolderItem(myView);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return viewHolder;
        }

        public FileExplorerListAdapter(Context ctx, ArrayList fileInfoList)
        {
            mList = fileInfoList;
            mContext = ctx;
        }

        public void SetItemEvents(AdapterItemEvents events)
        {
            mItemEvents = events;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int viewPosition)
        {
            try
            {
                // Only item rows are bound, and the cast below relies on onCreateViewHolder having
                // made a ViewHolderItem for every type other than VIEW_TYPE_AD.
                if (getItemViewType(viewPosition) != VIEW_TYPE_AD)
                {
                    ViewHolderItem holder = (ViewHolderItem) viewHolder;
                    FileInfo fileInfo = mList.get(viewPosition);
                    int w = Util.GetDisplayPixel(AppShared.gContext, 96);
                    int h = Util.GetDisplayPixel(AppShared.gContext, 72);
                    // The orientation is read from AppShared.gResources on each bind, so after a
                    // rotation only rows bound again pick up the new container layout.
                    Configuration conf = AppShared.gResources.getConfiguration();
                    int viewOrientation = conf.orientation;


                    if (holder.ImageContainer != null)
                    {
                        if (holder.ImageContainer.getChildCount() > 0)
                        {
                            holder.ImageContainer.removeAllViews();
                        }

                        // In landscape the container spans the full row width at height h; in
                        // portrait it is w by h. Either way it is centered.
                        if (viewOrientation == Configuration.ORIENTATION_LANDSCAPE)
                        {
                            FrameLayout.LayoutParams ll2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
                            ll2.gravity = Gravity.CENTER;
                            holder.ImageContainer.setLayoutParams(ll2);
                        }
                        else
                        {
                            FrameLayout.LayoutParams ll2 = new FrameLayout.LayoutParams(w, h);
                            ll2.gravity = Gravity.CENTER;
                            holder.ImageContainer.setLayoutParams(ll2);
                        }

                        fileInfo.SetImageProperties(w, h);
                        // The image view is always w wide at full container height and centered,
                        // so in landscape it sits in the middle of the wider container.
                        FrameLayout.LayoutParams ll3 = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT);
                        ll3.gravity = Gravity.CENTER;
                        fileInfo.GetMyImageView().setLayoutParams(ll3);
                        holder.ImageContainer.addView(fileInfo.GetMyImageView());
                    }

                    if (holder.Title != null)
                    {
                        if (fileInfo.GetFile().isFile())
                        {
                            holder.Title.setText(fileInfo.GetFile().getName());
                        }
                        else
                        {
                            holder.Title.setText(fileInfo.GetFile().getName());
                        }
                    }
                    if (holder.FileSize != null)
                    {
                        if (fileInfo.GetFile().isFile())
                        {
                            holder.FileSize.setVisibility(View.VISIBLE);
                            long fSize = fileInfo.GetFile().length();
                            // For png, jpg and dng files the text is the dimensions joined by "x"
                            // with no spaces, then three spaces, then the size from
                            // Util.GetFileSizeString, for example "4000x3000" followed by that
                            // size.
                            if (fileInfo.GetFile().getName().endsWith("png") || fileInfo.GetFile().getName().endsWith("jpg") || fileInfo.GetFile().getName().endsWith("dng"))
                            {
                                Point imageSize = Util.GetImageSize(fileInfo.GetFile().getAbsolutePath());
                                fileInfo.GetMyImageView().ImageSize = imageSize;
                                String imageSizeText = String.valueOf(fileInfo.GetMyImageView().ImageSize.x) + "x" + String.valueOf(fileInfo.GetMyImageView().ImageSize.y);
                                imageSizeText += "   " + Util.GetFileSizeString(fSize);
                                holder.FileSize.setText(imageSizeText);
                                // The video marker is hidden for images here and shown for mp4
                                // files below.
                                holder.imageViewVideo.setVisibility(View.GONE);
                            }
                            else if (fileInfo.GetFile().getName().endsWith("mp4"))
                            {
                                File myParent = fileInfo.GetFile().getParentFile();
                                // An mp4 inside a folder whose name matches
                                // AppShared.ThumbFolderName, ignoring case, shows "0x0" and is not
                                // read through Util.GetVideoSizeLength.
                                if ((myParent != null) && myParent.getName().equalsIgnoreCase(AppShared.ThumbFolderName))
                                {
                                    String fSizeString = "0x0" + "   " + Util.GetFileSizeString(fSize);
                                    holder.FileSize.setText(fSizeString);
                                }
                                else
                                {
                                    String videoText = Util.GetVideoSizeLength(fileInfo.GetFile().getAbsolutePath());
                                    videoText += "   " + Util.GetFileSizeString(fSize);
                                    holder.FileSize.setText(videoText);
                                }
                                holder.imageViewVideo.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                String fSizeString = Util.GetFileSizeString(fSize);
                                holder.FileSize.setText(fSizeString);
                            }
                        } else
                        {
                            // A folder gets blank text here; the DateTime step below overwrites it
                            // with the folder count.
                            holder.FileSize.setText("  ");
                            holder.FileSize.setVisibility(View.VISIBLE);
                        }
                    }
                    if (holder.DateTime != null)
                    {
                        // Only files show a date; folders show counts instead.
                        if (fileInfo.GetFile().isFile()) {
                            Date d = new Date(fileInfo.GetFile().lastModified());
                            holder.DateTime.setText(AppShared.formatDate.format(d));
                        }
                        else
                        {
                            // A folder is listed twice. AppShared.ImageListFilter entries are
                            // split into subfolders and others, and AppShared.VideoListFilter
                            // entries are counted only if they are files. Three subfolders, 10
                            // other image entries and 4 video files give "3 folders" in FileSize
                            // and "10 images,   4 videos" in DateTime. An unreadable folder gives
                            // 0 for each count.
                            int subFoldersCount = 0;
                            int imgFilesCount = 0;
                            File allFiles[] = fileInfo.GetFile().listFiles(AppShared.ImageListFilter);
                            if (allFiles != null)
                            {
                                for (File file : allFiles)
                                {
                                    if (file.isDirectory())
                                    {
                                        subFoldersCount++;
                                    }
                                    else
                                    {
                                        imgFilesCount++;
                                    }
                                }
                            }
                            int videoFilesCount = 0;
                            allFiles = fileInfo.GetFile().listFiles(AppShared.VideoListFilter);
                            if (allFiles != null)
                            {
                                for (File file: allFiles)
                                {
                                    if (file.isFile())
                                    {
                                        videoFilesCount++;
                                    }
                                }
                            }
                            // The folder count goes into the FileSize field here, so the two text
                            // lines share the three counts between them.
                            holder.FileSize.setVisibility(View.VISIBLE);
                            holder.FileSize.setText(String.valueOf(subFoldersCount) + " folders");
                            holder.DateTime.setText(String.valueOf(imgFilesCount) + " images,   " + String.valueOf(videoFilesCount) + " videos" );
                        }
                    }

                    // The explorer has no selection mode, so the checkbox area is always
                    // collapsed.
                    holder.SelectedContainer.setVisibility(View.GONE);

                    if (holder.DeleteButton != null)
                    {
                        // Delete is hidden for folders, but the listener below is attached in both
                        // cases.
                        if (fileInfo.GetFile().isDirectory())
                        {
                            holder.DeleteButton.setVisibility(View.GONE);
                        }
                        else
                            holder.DeleteButton.setVisibility(View.VISIBLE);
                        holder.DeleteButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Reports the list element at the position this row was bound at.
                                mItemEvents.ItemDeleteClicked(mList.get(viewPosition));
                            }
                        });
                    }


                    if (holder.ShareButton != null)
                    {
                        // Folders show the zip icon and files the share icon; both report
                        // ItemShareClicked, so the receiver has to tell them apart.
                        if (fileInfo.GetFile().isDirectory())
                        {
                            holder.ShareButton.setImageResource(R.drawable.ic_action_zip);
                            holder.ShareButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            holder.ShareButton.setImageResource(R.drawable.ic_action_share_dark);
                            holder.ShareButton.setVisibility(View.VISIBLE);
                        }
                        holder.ShareButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                mItemEvents.ItemShareClicked(mList.get(viewPosition));
                            }
                        });
                    }

                    // Unlike VideoListAdapter, a row tap here does not set FileInfoListRootFile;
                    // it only reports the item.
                    holder.itemView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            mItemEvents.ItemViewClicked(mList.get(viewPosition));
                        }
                    });
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount()
        {
            return mList.size();
        }

        /**
         * Every position is a file row, so the VIEW_TYPE_AD paths in onCreateViewHolder and
         * onBindViewHolder are not taken.
         */
        @Override
        public int getItemViewType(int position)
        {
            return VIEW_TYPE_ITEM;
        }

        /**
         * Reads straight from the shared list; a position out of range throws
         * IndexOutOfBoundsException.
         */
        public FileInfo getItem(int position)
        {
            return  mList.get(position);
        }

    }
}
