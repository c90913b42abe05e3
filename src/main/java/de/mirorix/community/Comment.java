/*
 * Keeps a comment that is still being written and carries it through Parcels, so
 * NewCommentFragment can keep it in its arguments and saved state and CommunityApi can send it.
 * Title and text start as empty strings, the date as 0 until setDate is called, and the category
 * and related object ids as null.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment being written: creation time (ms), optional category and related object, and the
 * user's title, text and rating (0 = none).
 */
public class Comment implements Parcelable {

	private long mDate;
	private String mCategoryId;
	private String mRelatedObjectId;
	private String mTitle = "";
	private String mText = "";
	private int mRating;

	public Comment() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other shifts every later field.
	 */
	private Comment(Parcel in) {
		mDate = in.readLong();
		mCategoryId = in.readString();
		mRelatedObjectId = in.readString();
		mTitle = in.readString();
		mText = in.readString();
		mRating = in.readInt();
	}

	public boolean hasContent() {
		// Whitespace alone does not count: a title of three spaces, empty text and rating 0 give
		// false, while rating 1 alone gives true.
		return mTitle.trim().length() > 0 || mText.trim().length() > 0 || mRating > 0;
	}

	public long getDate() {
		return mDate;
	}

	public void setDate(long date) {
		mDate = date;
	}

	public String getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(String categoryId) {
		mCategoryId = categoryId;
	}

	public String getRelatedObjectId() {
		return mRelatedObjectId;
	}

	public void setRelatedObjectId(String relatedObjectId) {
		mRelatedObjectId = relatedObjectId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public int getRating() {
		return mRating;
	}

	public void setRating(int rating) {
		mRating = rating;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mDate);
		dest.writeString(mCategoryId);
		dest.writeString(mRelatedObjectId);
		dest.writeString(mTitle);
		dest.writeString(mText);
		dest.writeInt(mRating);
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		@Override
		public Comment createFromParcel(Parcel in) {
			return new Comment(in);
		}

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};
}
