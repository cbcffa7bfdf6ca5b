/*
 * Makes thumbnail bitmaps for documents reached through content URIs, reading them through the
 * shared application context's ContentResolver. Still images are decoded with a power-of-two
 * sample size, and videos give a frame that Util scales. Either result is also written as a JPEG
 * into a thumbs folder.
 */
package com.velleren.easytimelapse.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.velleren.easytimelapse.R;
import com.velleren.easytimelapse.shared.AppShared;

import java.io.InputStream;
import java.io.OutputStream;

public class UriUtil {

	public static Bitmap getThumbnailFromDocumentUri(Uri uri) {
		return getBitmapScaledFromUri(uri, Util.ImageThumbWidth, Util.ImageThumbHeight);
	}

	// decodes the document halving its size while it stays at least width x height
	public static Bitmap getBitmapScaledFromUri(Uri uri, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A bounds-only pass reads the size without decoding pixels; that pass uses up the
			// stream, so it is reopened for the real decode.
			o.inJustDecodeBounds = true;
			InputStream in = AppShared.gContext.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = 1;
			// Example: 4000x3000 toward 200x150 doubles the sample size up to 16, since 4000/32 is
			// 125, below 200, giving about 250x187.
			while (o.outWidth / (o2.inSampleSize * 2) >= width && o.outHeight / (o2.inSampleSize * 2) >= height) {
				o2.inSampleSize *= 2;
			}
			in = AppShared.gContext.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (Exception e) { e.printStackTrace(); }
		// Null when the document cannot be opened or decoded.
		return bitmap;
	}

	// makes the thumbnail of an image or a video and keeps it in thumbsDir under the name MyImageView3 looks for
	public static Bitmap GetThumbBitmapFromDocumentUri(DocumentFile thumbsDir, DocumentFile file) {
		Bitmap bitmap = null;
		try {
			String name = file.getName();
			if (name.toLowerCase().endsWith(".mp4")) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(AppShared.gContext, file.getUri());
					bitmap = retriever.getFrameAtTime();
				} finally {
					retriever.release();
				}
				// A video with no frame gets the video icon, which is returned without being
				// saved.
				if (bitmap == null) {
					return BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
				}
				bitmap = Util.GetScaledBitmap(bitmap, Util.ImageThumbWidth, Util.ImageThumbHeight);
			} else {
				bitmap = getThumbnailFromDocumentUri(file.getUri());
			}

			if (bitmap != null) {
				// Only .dng and .mp4 in lower case are renamed to .jpg, so IMG.JPG keeps its name.
				// A failure while saving still returns the bitmap made above.
				DocumentFile thumb = thumbsDir.createFile("image/jpeg", name.replace(".dng", ".jpg").replace(".mp4", ".jpg"));
				OutputStream out = AppShared.gContext.getContentResolver().openOutputStream(thumb.getUri());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
			}
		} catch (Exception e) { e.printStackTrace(); }
		return bitmap;
	}
}
