/*
 * Describes a favorites list, either one of a fixed set of predefined lists or a custom list named
 * by the user. A private enum holds, for each predefined list, a stored identifier, a string
 * resource for its display name and an optional icon resource. The public constructor maps an
 * identifier string onto a predefined type, or onto CUSTOM and keeps the string. Identifier,
 * display name and filename are all derived from that pair, and equality and hashing are based on
 * them.
 */
package de.mirorix.api;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.MyApplication;
import de.mirorix.utils.FileUtils;

public class FavoriteCategory {

	public final static FavoriteCategory MEMOS = new FavoriteCategory(FavoriteType.MEMOS);

	public final static FavoriteCategory MYCONTENT = new FavoriteCategory(FavoriteType.MYCONTENT);

	public static final FavoriteCategory MYTRACKS = new FavoriteCategory(FavoriteType.MYTRACKS);

	public final static FavoriteCategory TODO = new FavoriteCategory(FavoriteType.TODO);

	public final static FavoriteCategory DONE = new FavoriteCategory(FavoriteType.DONE);

	public final static FavoriteCategory RECENT = new FavoriteCategory(FavoriteType.RECENT);

	public static final FavoriteCategory MYTOURS = new FavoriteCategory(FavoriteType.MYTOURS);

	public static final FavoriteCategory MYCOMMENTS = new FavoriteCategory(FavoriteType.MYCOMMENTS);

	public static final FavoriteCategory MYCONDITIONS = new FavoriteCategory(FavoriteType.MYCONDITIONS);

	/**
	 * Predefined type of this category. It is CUSTOM when the identifier given to the public
	 * constructor matched no predefined identifier.
	 */
	private FavoriteType mType;

	/**
	 * Set only by the public constructor. It stays null for the static constants, so the getters
	 * read it only after isCustomCategory() is true.
	 */
	private String mName;

	private enum FavoriteType {
		MYTRACKS("mytracks", R.string.Meine_Tracks, R.drawable.iconnav_btn_meine_tracks),

		MEMOS("default", R.string.Merkzettel, R.drawable.iconnav_btn_merkzettel),

		MYCONTENT("mycontent", R.string.Eigene_Inhalte, R.drawable.iconnav_btn_meine_tracks),

		TODO("planned", R.string.Moechte_ich_noch_machen, R.drawable.iconnav_btn_tour_todo),

		DONE("done", R.string.Habe_ich_schon_gemacht, R.drawable.iconnav_btn_tour_done),

		RECENT("recent", R.string.Zuletzt_angesehen, R.drawable.iconnav_btn_merkzettel),

		CUSTOM("custom", 0),

		MYTOURS("mytours", R.string.Eigene_Touren),

		MYCOMMENTS("mycomments", R.string.Eigene_Kommentare),

		MYCONDITIONS("myconditions", R.string.Eigene_aktuelle_Bedingungen);

		private String mIdentifier;

		private int mResId;

		private int mIconResId;

		/**
		 * Used for types that have no icon, so getIconResId() yields 0 for them.
		 */
		FavoriteType(String identifier, int resId) {
			this(identifier, resId, 0);
		}

		FavoriteType(String identifier, int resId, int iconResId) {
			this.mIdentifier = identifier;
			this.mResId = resId;
			this.mIconResId = iconResId;
		}

		/**
		 * @return the identifier
		 */
		public String getIdentifier() {
			return mIdentifier;
		}

		public int getNameResId() {
			return mResId;
		}

		public int getIconResId() {
			return mIconResId;
		}
	}

	public static boolean isCustomCategory(String name) {
		FavoriteCategory category = new FavoriteCategory(name);
		return category.isCustomCategory();
	}

	/**
	 * @param identifier
	 *            the identifier of the category
	 */
	public FavoriteCategory(String identifier) {
		mName = identifier;
		mType = FavoriteType.CUSTOM;

		// The first type whose identifier matches wins. For example, "default" becomes MEMOS, not
		// a custom list. If nothing matches, the CUSTOM default set above stays.
		for (FavoriteType type : FavoriteType.values()) {
			if (type.getIdentifier().equals(identifier)) {
				mType = type;
				break;
			}
		}
	}

	/**
	 * @param type
	 *            the type of one of the predefined categories
	 */
	private FavoriteCategory(FavoriteType type) {
		// Leaves mName null, so these instances always answer with their type's identifier and
		// resource name.
		mType = type;
	}

	public String getIdentifier() {
		return isCustomCategory() ? mName : mType.getIdentifier();
	}

	public String getFriendlyName() {
		// Custom lists show their stored name unchanged. Predefined lists resolve their localized
		// string resource through MyApplication.
		return isCustomCategory() ? mName : MyApplication.getStringValue(mType.getNameResId());
	}

	/**
	 * Returns 0 for CUSTOM, MYTOURS, MYCOMMENTS and MYCONDITIONS, which were built without an
	 * icon.
	 */
	public int getIconResId() {
		return mType.getIconResId();
	}

	public String getFilename() {
		return FileUtils.generateFilename(getIdentifier());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FavoriteCategory) {
			FavoriteCategory category = (FavoriteCategory) obj;
			// Two categories count as equal if either their identifiers or their generated
			// filenames match.
			return getIdentifier().equals(category.getIdentifier()) || getFilename().equals(category.getFilename());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal categories share their filename (equal identifiers generate the same one).
		return getFilename().hashCode();
	}

	private boolean isCustomCategory() {
		return mType.equals(FavoriteType.CUSTOM);
	}
}
