package de.mirorix.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A community comment on an object. The commented object itself is looked up after loading and
 * not stored with the comment.
 */
public class Comment extends TourOrPoi {
	private String relatedObjectId;
	private String text;
	private String author;
	private ArrayList<Images.Image> galleryImages = new ArrayList<Images.Image>();
	private transient DetailedTourOrPoi relatedObject;

	public Comment() {
		setType(DetailedTourOrPoiType.comment.name());
	}

	public String getRelatedObjectId() { return relatedObjectId; }
	public List<Images.Image> getGalleryImages() { return galleryImages; }
	public DetailedTourOrPoi getRelatedObject() { return relatedObject; }
	public void setRelatedObject(DetailedTourOrPoi relatedObject) { this.relatedObject = relatedObject; }
}
