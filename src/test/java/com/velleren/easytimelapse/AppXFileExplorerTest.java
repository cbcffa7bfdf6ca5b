/*
 * Tests the plain-file browser AppXFileExplorer and the MyListAdapters rows behind it, and holds
 * the screen helpers that AppUserFoldersTest imports. Each test reaches a screen through the main
 * screen's buttons with Open, waits for rows with Item, and reads them with Text and Count. Files
 * are written straight into the default root folder with WriteJpeg.
 */
package com.velleren.easytimelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleren.easytimelapse.classes.MyListAdapters;
import com.velleren.easytimelapse.shared.AppShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppXFileExplorerTest {

    /**
     * Writes a blank bitmap of the given size as a JPEG, making any missing parent folders first.
     */
    static void WriteJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Clicks a main-screen button and builds the screen it starts with the same intent. It first
     * checks which screen that is, since the files button opens a different screen in user-folder
     * mode.
     */
    static <T extends Activity> T Open(int buttonId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static View Item(Activity activity, int position) {
        // Idles the main looper so the list has laid out and bound its rows; a row that is not
        // laid out has no view holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.recyclerViewFiles);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String Text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    static int Count(Activity activity) {
        // Counts the adapter's items, including rows not laid out on screen.
        return ((RecyclerView) activity.findViewById(R.id.recyclerViewFiles)).getAdapter().getItemCount();
    }

    @Test
    public void browseViewShareDeleteAndGoBack() throws Exception {
        AppXFileExplorer activity = Open(R.id.imageButtonFiles, AppXFileExplorer.class);
        File session = new File(AppShared.gRootFolder, "timelapse/20260101_120000");
        // Files can be written after the screen opens because a folder is listed only when it is
        // entered.
        WriteJpeg(new File(session, "IMG_00001.jpg"), 640, 480);
        WriteJpeg(new File(session, "IMG_00002.jpg"), 640, 480);

        assertEquals("thumbs", Text(Item(activity, 0), R.id.textViewItemTitle));
        Item(activity, 1).performClick();
        assertEquals("20260101_120000", Text(Item(activity, 0), R.id.textViewItemTitle));

        // Sharing the session folder row sends its two photos together, in name order.
        Item(activity, 0).findViewById(R.id.imgFileShare).performClick();
        Intent shareFolder = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shareFolder.getAction());
        ArrayList<Uri> uris = shareFolder.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.get(0).toString().endsWith("/20260101_120000/IMG_00001.jpg"));

        Item(activity, 0).performClick();
        assertEquals(2, Count(activity));
        View photo = Item(activity, 0);
        assertEquals("IMG_00001.jpg", Text(photo, R.id.textViewItemTitle));
        assertTrue(Text(photo, R.id.textViewFileSize).startsWith("640x480   "));
        assertTrue(Text(Item(activity, 1), R.id.textViewFileSize).startsWith("640x480   "));
        // Binding the two photo rows leaves at least two files in the thumbs folder.
        assertTrue(new File(AppShared.gRootFolder, "thumbs").list().length >= 2);

        photo.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        // Files leave the app as content URIs from FileProvider.
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().toString().endsWith("/IMG_00001.jpg"));

        Item(activity, 1).findViewById(R.id.imgFileShare).performClick();
        Intent shareFile = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shareFile.getAction());
        assertTrue(shareFile.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/IMG_00002.jpg"));

        // Deleting the first photo leaves one row, now IMG_00002.jpg.
        Item(activity, 0).findViewById(R.id.imageViewDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(session, "IMG_00001.jpg").exists());
        assertEquals(1, Count(activity));
        assertEquals("IMG_00002.jpg", Text(Item(activity, 0), R.id.textViewItemTitle));

        // Each back climbs one level; at the folder the screen opened on, back finishes it.
        activity.onBackPressed();
        assertEquals("20260101_120000", Text(Item(activity, 0), R.id.textViewItemTitle));
        activity.onBackPressed();
        assertEquals("timelapse", Text(Item(activity, 1), R.id.textViewItemTitle));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFolderLineCountsItsFoldersImagesAndVideos() throws Exception {
        AppXFileExplorer activity = Open(R.id.imageButtonFiles, AppXFileExplorer.class);
        File session = new File(AppShared.gRootFolder, "timelapse/20260101_120000");
        WriteJpeg(new File(session, "IMG_00001.jpg"), 64, 48);
        WriteJpeg(new File(session, "IMG_00002.png"), 64, 48);
        // An empty mp4, a txt file and a subfolder, so each kind is present once.
        new File(session, "clip.mp4").createNewFile();
        new File(session, "notes.txt").createNewFile();
        new File(session, "sub").mkdir();

        Item(activity, 1).performClick();
        View folder = Item(activity, 0);
        // A folder row puts its image and video counts in the date field and its folder count in
        // the size field; notes.txt is counted in neither.
        assertEquals("2 images,   1 videos", Text(folder, R.id.textViewItemDateTime));
        assertEquals("1 folders", Text(folder, R.id.textViewFileSize));
        assertEquals(View.GONE, folder.findViewById(R.id.imageViewDelete).getVisibility());
    }

    @Test
    public void aFileInfoListRowHandsOnItsShareAndDeleteClicks() throws Exception {
        // The main screen supplies a live activity for the adapter and its rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File photo = new File(AppShared.gRootFolder, "timelapse/IMG_00001.jpg");
        WriteJpeg(photo, 64, 48);
        ArrayList<MyListAdapters.FileInfo> list = new ArrayList<>();
        list.add(MyListAdapters.getInstance().new FileInfo(photo, false));
        MyListAdapters.FileInfoListAdapter adapter = MyListAdapters.getInstance().new FileInfoListAdapter(activity, list);
        // The holder is created and bound by hand, without a RecyclerView.
        MyListAdapters.FileInfoListAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);

        final ArrayList<String> clicks = new ArrayList<>();
        // The static listener is set after binding and still receives the clicks, so the row
        // handlers look it up at click time.
        MyListAdapters.SetFileEvent(new MyListAdapters.FileListEvent() {
            public void FileDeleteClick(int viewPosition, MyListAdapters.FileInfo fileInfo) { clicks.add("delete " + fileInfo.GetFile().getName()); }
            public void FileShareClick(int viewPosition, MyListAdapters.FileInfo fileInfo) { clicks.add("share " + fileInfo.GetFile().getName()); }
            public void FileInfoClick(int viewPosition, MyListAdapters.FileInfo fileInfo) { }
            public void FileListImageClick(int imageViewId, MyListAdapters.FileInfo fileInfo) { }
        });
        holder.itemView.findViewById(R.id.imgFileShare).performClick();
        holder.itemView.findViewById(R.id.imageViewDelete).performClick();
        assertEquals(Arrays.asList("share IMG_00001.jpg", "delete IMG_00001.jpg"), clicks);
    }
}
