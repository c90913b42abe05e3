/*
 * Wraps a list of images, each with an id, title and description; getImageIds() reduces the list
 * to its ids.
 */
package de.mirorix.objects;

import java.util.ArrayList;
import java.util.List;

public class Images {
	private ArrayList<Image> image;

	public ArrayList<Image> getImage() { return image; }

	/** The ids of the images; empty when there are none. */
	public List<String> getImageIds() {
		// Null entries and entries without an id are skipped, so the result can be shorter than
		// the image list.
		List<String> ids = new ArrayList<String>();
		if (image != null) {
			for (Image i : image) {
				if (i != null && i.getId() != null) ids.add(i.getId());
			}
		}
		return ids;
	}

	public static class Image {
		private String id;
		private String title;
		private String description;

		public String getId() { return id; }
		public String getTitle() { return title; }
		public String getDescription() { return description; }
	}
}
