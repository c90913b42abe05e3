package de.mirorix.images;

/**
 * Supplies the image ids and descriptions of a comment for the gallery pager.
 */
public interface IImageHolder {
	String[] getCommentImagesForGalleryPager(int commentIndex);

	String[] getCommentImageDescriptionsForGalleryPager(int commentIndex);
}
