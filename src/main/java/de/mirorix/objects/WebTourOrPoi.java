/*
 * Holds a list entry as the web API sends it and turns it into the app's own TourOrPoi.
 * transform() copies id, title and type, then derives the position, and copies each nested block
 * only when it is present, so a missing block leaves the matching TourOrPoi value at 0, null or
 * false. The icon name is cut out of the category's icon URL by extractIconName(). The nested Meta
 * type is also used by DetailedTourOrPoi.
 */
package de.mirorix.objects;

/**
 * A list entry as the web API sends it; transform() makes the app's TourOrPoi of it.
 */
public class WebTourOrPoi {

	private String id;
	private String title;
	private String frontendtype;
	private String dayOfInspection;
	private long date;
	private String riskDescription;
	private String weatherDescription;
	private String priceText;
	private double price;
	private String longText;
	private StartingPoint startingPoint;
	private double length;
	private Time time;
	private Elevation elevation;
	private Rating rating;
	private String geometry;
	private Skiresort skiresort;
	private MountainHut mountainHut;
	private Meta meta;
	private Labels labels;
	private Category category;
	private PrimaryImage primaryImage;
	private Region regions;

	/**
	 * The position is the starting point, else the first "longitude,latitude" pair of the
	 * geometry, else 0/0.
	 */
	public TourOrPoi transform() {
		TourOrPoi top = new TourOrPoi();
		top.setId(id);
		top.setTitle(title);
		top.setType(frontendtype);
		// A starting point takes priority over the geometry, even when both are present.
		if (startingPoint != null) {
			top.setLatitude(startingPoint.getLat());
			top.setLongitude(startingPoint.getLon());
		} else if (geometry != null && geometry.trim().length() > 0) {
			// Splits on runs of commas and whitespace and takes the first two numbers, longitude
			// first; e.g. "11.5,47.3 11.6,47.4" gives longitude 11.5 and latitude 47.3. A geometry
			// with only one number throws ArrayIndexOutOfBoundsException, and a token that is not
			// a number throws NumberFormatException.
			String[] coordinates = geometry.trim().split("[,\\s]+");
			top.setLongitude(Double.parseDouble(coordinates[0]));
			top.setLatitude(Double.parseDouble(coordinates[1]));
		}
		// Length, date and price are copied whether or not they were sent, because missing
		// primitives already read as 0.
		top.setLength(length);
		if (time != null) top.setTime(time.getMin());
		if (elevation != null) {
			top.setAscent(elevation.getAscent());
			top.setDescent(elevation.getDescent());
		}
		if (rating != null) {
			top.setDifficulty(rating.getDifficulty());
			top.setCommunityRating(rating.getCommunityRating());
		}
		if (category != null) {
			top.setCategoryid(category.getId());
			// The icon URL may be null, in which case extractIconName returns null and the icon
			// name stays unset.
			top.setIconName(extractIconName(category.getIconMapUrl()));
		}
		if (primaryImage != null) top.setImageid(primaryImage.getId());
		if (meta != null) top.setWorkflowState(meta.getWorkflowState());
		if (labels != null) top.setTop(labels.isTop());
		top.setDate(date);
		top.setPrice(price);
		// The Skiresort object is passed on by reference, so the list entry and the web record
		// share it.
		top.setSkiresort(skiresort);
		return top;
	}

	/** The file name of an icon URL without its extension, e.g. ".../map/hiking.png" gives "hiking". */
	public static String extractIconName(String iconUrl) {
		if (iconUrl == null) {
			return null;
		}
		// Without a '/', lastIndexOf returns -1, and -1 + 1 = 0 keeps the whole string.
		String name = iconUrl.substring(iconUrl.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// Only a dot after the first character counts as an extension: "a.tar.gz" gives "a.tar",
		// while ".png" stays ".png".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getFrontendtype() { return frontendtype; }
	public String getDayOfInspection() { return dayOfInspection; }
	public String getRiskDescription() { return riskDescription; }
	public String getWeatherDescription() { return weatherDescription; }
	public String getPriceText() { return priceText; }
	public double getPrice() { return price; }
	public String getLongText() { return longText; }
	public StartingPoint getStartingPoint() { return startingPoint; }
	public double getLength() { return length; }
	public Time getTime() { return time; }
	public Elevation getElevation() { return elevation; }
	public Rating getRating() { return rating; }
	public String getGeometry() { return geometry; }
	public Skiresort getSkiresort() { return skiresort; }
	public MountainHut getMountainHut() { return mountainHut; }
	public Meta getMeta() { return meta; }
	public Labels getLabels() { return labels; }
	public Category getCategory() { return category; }
	public PrimaryImage getPrimaryImage() { return primaryImage; }
	public Region getRegions() { return regions; }

	public static class StartingPoint {
		private double lat;
		private double lon;

		public double getLat() { return lat; }
		public double getLon() { return lon; }
	}

	/**
	 * Shared with DetailedTourOrPoi, which stores this object as it is.
	 */
	public static class Meta {
		private String workflowState;
		private Source source;

		public String getWorkflowState() { return workflowState; }
		public Source getSource() { return source; }
	}

	public static class Labels {
		private boolean top;

		public boolean isTop() { return top; }
	}
}
