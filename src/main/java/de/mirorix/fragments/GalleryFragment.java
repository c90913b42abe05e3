/*
 * Builds a vertical scrolling list of images for the details object: first its own images, then
 * those of each comment as the activity supplies them through IImageHolder. showData clears and
 * refills the list whenever the data or the view is new. It adds an ImageView and an optional
 * caption for each image right away and loads each bitmap on a thread pool. Each image is read
 * from the offline file if it exists, otherwise downloaded from the image URL joined with its id.
 */
package de.mirorix.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.images.IImageHolder;
import de.mirorix.images.ImageLoader;
import de.mirorix.objects.Images;
import de.mirorix.utils.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.File;

/**
 * Images tab of the details screen: the object's images, then the images of its comments (from
 * the activity as IImageHolder), each with its description. Images come from the offline image
 * folder or else from MyApplication.getImageUrl().
 */
public class GalleryFragment extends IDetailsFragment.Tab {

	private LinearLayout mImages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		mImages = new LinearLayout(getActivity());
		mImages.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(mImages);
		showData();
		return scrollView;
	}

	@Override
	public void onDestroyView() {
		mImages = null;
		super.onDestroyView();
	}

	@Override
	protected void showData() {
		// Runs from onCreateView and on new data; whichever comes second fills the list.
		if (mImages == null || mData == null) {
			return;
		}
		// Clearing first keeps repeated calls from duplicating images.
		mImages.removeAllViews();
		if (mData.getImages() != null && mData.getImages().getImage() != null) {
			for (Images.Image image : mData.getImages().getImage()) {
				// The caption falls back to the title when there is no description.
				addImage(image.getId(), image.getDescription() != null ? image.getDescription() : image.getTitle());
			}
		}
		if (getActivity() instanceof IImageHolder && mData.getComments() != null) {
			IImageHolder holder = (IImageHolder) getActivity();
			for (int i = 0; i < mData.getComments().size(); i++) {
				String[] ids = holder.getCommentImagesForGalleryPager(i);
				String[] descriptions = holder.getCommentImageDescriptionsForGalleryPager(i);
				// Expects descriptions to have at least as many entries as ids for the same
				// comment index.
				for (int k = 0; k < ids.length; k++) {
					addImage(ids[k], descriptions[k]);
				}
			}
		}
	}

	private void addImage(String imageId, String description) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setAdjustViewBounds(true);
		// The view is added before loading, so images keep list order whatever order their
		// downloads finish in.
		mImages.addView(imageView);
		if (description != null) {
			TextView text = new TextView(getActivity());
			text.setText(description);
			text.setPadding(8, 4, 8, 16);
			mImages.addView(text);
		}
		new ImageTask(imageView).runOnThreadPool(imageId);
	}

	private static class ImageTask extends AsynchronousTask<String, Void, Bitmap> {

		private final ImageView mImageView;

		ImageTask(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				File file = ImageLoader.getImageFile(params[0]);
				// A saved offline file wins and no request is made.
				if (file.exists()) {
					return BitmapFactory.decodeFile(file.getPath());
				}
				HttpResponse response = MyApplication.getHttpClient().execute(new HttpGet(MyApplication.getImageUrl() + params[0]));
				byte[] bytes = EntityUtils.toByteArray(response.getEntity());
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Exception e) {
				Log.e(GalleryFragment.class, "image " + params[0] + " not loaded: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
}
