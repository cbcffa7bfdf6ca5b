/*
 * Tests the user-folder flow: choosing a document tree in the folder-settings screen, falling back
 * when the saved tree has gone, and browsing the tree in AppUserFolders. LocalDocumentsProvider
 * exposes a temporary folder as a tree URI, so assertions can check the real files behind it. The
 * screen helpers are shared with AppXFileExplorerTest.
 */
package com.velleren.easytimelapse;

import static com.velleren.easytimelapse.AppXFileExplorerTest.Item;
import static com.velleren.easytimelapse.AppXFileExplorerTest.Open;
import static com.velleren.easytimelapse.AppXFileExplorerTest.Text;
import static com.velleren.easytimelapse.AppXFileExplorerTest.WriteJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import com.velleren.easytimelapse.shared.AppShared;
import com.velleren.easytimelapse.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.LocalDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class AppUserFoldersTest {
    @Rule public TemporaryFolder picked = new TemporaryFolder();

    /**
     * Stores a tree as the saved user folder before any screen starts; AppMainTimelapseTest uses
     * it too.
     */
    static void ChooseFolder(Uri tree) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_user_folder_key", tree.toString()).commit();
    }

    @Test
    public void selectSavesTheChosenTreeWithItsFoldersAndResetGoesBackToTheDefault() {
        Uri tree = LocalDocumentsProvider.Register(picked.getRoot());
        AppUserFolderSetting activity = Open(R.id.imageFolderSetting, AppUserFolderSetting.class);
        TextView currentFolder = activity.findViewById(R.id.textViewCurrentFolder);
        // NA is what the screen shows when no tree is saved.
        assertEquals("NA", currentFolder.getText().toString());

        activity.findViewById(R.id.buttonSelectFolder).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Feeds the picker's result back as if the user chose the registered tree.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));

        assertEquals(tree.toString(), currentFolder.getText().toString());
        assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_user_folder_key", ""));
        // Choosing a tree creates its timelapse and thumbs folders and switches on user-folder
        // mode; reset returns to the default root.
        assertTrue(new File(picked.getRoot(), "timelapse").isDirectory());
        assertTrue(new File(picked.getRoot(), "thumbs").isDirectory());
        assertTrue(Util.isUserFolderMode());

        activity.findViewById(R.id.buttonResetFolder).performClick();
        assertEquals("NA", currentFolder.getText().toString());
        assertFalse(Util.isUserFolderMode());
        assertEquals(Environment.getExternalStorageDirectory() + "/easytimelapse/", AppShared.gRootFolder);
    }

    @Test
    public void aSavedTreeThatIsGoneFallsBackToTheDefaultFolder() {
        ChooseFolder(LocalDocumentsProvider.Register(picked.getRoot()));
        // The tree vanishes before the main screen starts, as when the chosen folder is removed
        // outside the app.
        picked.getRoot().delete();

        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(Util.isUserFolderMode());
        // The default x would show if the key were missing, so an empty string proves the key was
        // cleared, not removed.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("pref_user_folder_key", "x"));
        assertEquals(Environment.getExternalStorageDirectory() + "/easytimelapse/", AppShared.RootFolder);
    }

    @Test
    public void browseTheChosenFolderWithThumbnailsViewShareDeleteAndGoBack() throws Exception {
        ChooseFolder(LocalDocumentsProvider.Register(picked.getRoot()));
        File session = new File(picked.getRoot(), "timelapse/20260101_120000");
        WriteJpeg(new File(session, "IMG_00001.jpg"), 640, 480);
        WriteJpeg(new File(session, "IMG_00002.jpg"), 640, 480);
        // With a tree saved, the files button opens AppUserFolders instead of AppXFileExplorer.
        AppUserFolders activity = Open(R.id.imageButtonFiles, AppUserFolders.class);

        // At the root, thumbs sorts before timelapse, and as a folder its row has no delete
        // button.
        assertEquals("thumbs", Text(Item(activity, 0), R.id.textViewItemTitle));
        assertEquals(View.GONE, Item(activity, 0).findViewById(R.id.imageViewDelete).getVisibility());
        // Into timelapse, then into the session folder.
        Item(activity, 1).performClick();
        assertEquals("20260101_120000", Text(Item(activity, 0), R.id.textViewItemTitle));
        Item(activity, 0).performClick();

        View photo = Item(activity, 0);
        assertEquals("IMG_00001.jpg", Text(photo, R.id.textViewItemTitle));
        // The size line starts with the pixel size and three spaces; binding the row also saved
        // its thumbnail under thumbs.
        assertTrue(Text(photo, R.id.textViewFileSize).startsWith("640x480   "));
        assertTrue(new File(picked.getRoot(), "thumbs/IMG_00001.jpg").length() > 0);

        photo.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries the document's own MIME type and a URI from the document
        // provider, and share sends that same URI.
        assertEquals("image/jpeg", view.getType());
        assertEquals(LocalDocumentsProvider.AUTHORITY, view.getData().getAuthority());

        photo.findViewById(R.id.imgFileShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        photo.findViewById(R.id.imageViewDelete).performClick();
        // Delete happens only once the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(session, "IMG_00001.jpg").exists());
        assertEquals("IMG_00002.jpg", Text(Item(activity, 0), R.id.textViewItemTitle));

        // Two backs climb from the session to the root, which still lists timelapse second. A
        // third back at the root, which has no parent, finishes the screen.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals("timelapse", Text(Item(activity, 1), R.id.textViewItemTitle));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUpperCaseNameGetsItsThumbnailAndAnUnreadablePhotoKeepsItsIcon() throws Exception {
        ChooseFolder(LocalDocumentsProvider.Register(picked.getRoot()));
        File session = new File(picked.getRoot(), "timelapse/20260101_120000");
        WriteJpeg(new File(session, "IMG_00001.JPG"), 640, 480);
        // Three bytes make a .jpg that cannot be decoded.
        Files.write(new File(session, "IMG_00002.jpg").toPath(), new byte[] {1, 2, 3});
        AppUserFolders activity = Open(R.id.imageButtonFiles, AppUserFolders.class);

        // IMG_00001.JPG sorts before IMG_00002.jpg at the digit, so the unreadable file is row 1.
        Item(activity, 1).performClick();
        Item(activity, 0).performClick();
        View unreadable = Item(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The upper-case name still gets a thumbnail, saved under its own name because only
        // lower-case extensions are renamed. The unreadable row keeps a drawable in its image
        // view.
        assertTrue(new File(picked.getRoot(), "thumbs/IMG_00001.JPG").length() > 0);
        assertNotNull(((ImageView) ((FrameLayout) unreadable.findViewById(R.id.layoutImageContainer)).getChildAt(0)).getDrawable());
    }
}
