package de.mirorix.objects;

import android.location.Location;

import de.mirorix.location.LocationManagement;
import de.mirorix.utils.FileUtils;
import de.mirorix.utils.UnitUtils;

/**
 * List entry of any object type. Two entries are equal when their ids are equal, whatever their
 * class, so favourite sets and lists find a detailed object by its plain entry and vice versa.
 * Lengths are in metres, times in minutes.
 */
public class TourOrPoi {

	private String id;
	private String type;
	private String title;
	private String categoryid;
	private String iconName;
	private String imageid;
	private double latitude;
	private double longitude;
	private double length;
	private int time;
	private int ascent;
	private int descent;
	private int difficulty;
	private double communityRating;
	private String workflowState;
	private boolean top;
	private long date;
	private double price;
	private Skiresort skiresort;
	private transient boolean checkedInListView;
	private transient boolean savedOffline;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getCategoryid() { return categoryid; }
	public void setCategoryid(String categoryid) { this.categoryid = categoryid; }
	public void setIconName(String iconName) { this.iconName = iconName; }
	public void setImageid(String imageid) { this.imageid = imageid; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public double getLength() { return length; }
	public void setLength(double length) { this.length = length; }
	public int getTime() { return time; }
	public void setTime(int time) { this.time = time; }
	public int getAscent() { return ascent; }
	public void setAscent(int ascent) { this.ascent = ascent; }
	public int getDescent() { return descent; }
	public void setDescent(int descent) { this.descent = descent; }
	public int getDifficulty() { return difficulty; }
	public void setDifficulty(int difficulty) { this.difficulty = difficulty; }
	public double getCommunityRating() { return communityRating; }
	public void setCommunityRating(double communityRating) { this.communityRating = communityRating; }
	public void setWorkflowState(String workflowState) { this.workflowState = workflowState; }
	public void setTop(boolean top) { this.top = top; }
	/** Date in ms of a condition report, comment or offer begin; 0 when none. */
	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
	public Skiresort getSkiresort() { return skiresort; }
	public void setSkiresort(Skiresort skiresort) { this.skiresort = skiresort; }
	public boolean isCheckedInListView() { return checkedInListView; }
	public void setCheckedInListView(boolean checked) { this.checkedInListView = checked; }
	public boolean isSavedOffline() { return savedOffline; }
	public void setSavedOffline(boolean savedOffline) { this.savedOffline = savedOffline; }

	/** Own content counts as published once its workflow state says so. */
	public boolean isPublished() {
		return "published".equalsIgnoreCase(workflowState);
	}

	public boolean isOfType(DetailedTourOrPoiType objectType) {
		return objectType.matches(type);
	}

	/** Entries of type comment are Comment objects; any other entry has no comment. */
	public Comment getComment() {
		return this instanceof Comment ? (Comment) this : null;
	}

	/** File and folder name of a track: the id of a GPX track is its file name already. */
	public String generateFilename() {
		return isOfType(DetailedTourOrPoiType.gpxtrack) ? id : FileUtils.generateFilename(id);
	}

	/** Metres from the last known user location, or -1 when no location is known. */
	public float getDistance() {
		Location here = LocationManagement.CURRENT_LOCATION;
		if (here == null) {
			return -1;
		}
		float[] result = new float[1];
		Location.distanceBetween(here.getLatitude(), here.getLongitude(), latitude, longitude, result);
		return result[0];
	}

	public String getDistanceString() {
		float distance = getDistance();
		return distance < 0 ? "-" : UnitUtils.getLengthValue(distance).getValueWithUnit();
	}

	@Override
	public boolean equals(Object o) {
		return o == this || (o instanceof TourOrPoi && id != null && id.equals(((TourOrPoi) o).id));
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
