package de.mirorix.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import de.mirorix.application.MyApplication;
import de.mirorix.utils.FileUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Loads images from the app resources and keeps images of the image server for offline use.
 */
public final class ImageLoader {

	/**
	 * Draws the drawable resource into a new bitmap of the given size.
	 */
	public static Bitmap getScaledImage(int drawableResId, float width, float height) {
		Drawable drawable = MyApplication.getAppResources().getDrawable(drawableResId);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width)), Math.max(1, Math.round(height)), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * File of the image in the offline image folder (app files dir / "images"); exists only once
	 * the image was stored.
	 */
	public static File getImageFile(String imageId) {
		return new File(new File(MyApplication.getAppContext().getFilesDir(), "images"), FileUtils.generateFilename(imageId));
	}

	/**
	 * Downloads the image from MyApplication.getImageUrl() into the offline image folder, unless
	 * it is there already.
	 */
	public static void storeImage(String imageId) throws IOException {
		File file = getImageFile(imageId);
		if (file.exists()) {
			return;
		}
		HttpResponse response = MyApplication.getHttpClient().execute(new HttpGet(MyApplication.getImageUrl() + imageId));
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			throw new IOException("image " + imageId + ": HTTP " + status);
		}
		file.getParentFile().mkdirs();
		File partFile = new File(file.getPath() + ".part");
		OutputStream out = new FileOutputStream(partFile);
		try {
			response.getEntity().writeTo(out);
		} finally {
			out.close();
		}
		if (!partFile.renameTo(file)) {
			throw new IOException("image " + imageId + ": cannot store " + file);
		}
	}
}
