/*
 * Exposes a mountain hut's accommodation, winter-room, access, contact and opening data through
 * getters, with no setters except for the two tour lists. hasOpenMonths condenses the monthly
 * status list into one flag, and the other methods return single fields unchanged.
 */
package de.mirorix.objects;

import java.util.ArrayList;

public class MountainHut {
	
	private boolean isOfficialAvMountainHut;
	private boolean isSeminarSuitable;
	private boolean hasWinterRoom;
	private int bedCount;
	private boolean isHutNeedsKey;
	private String cellPhone;
	private int bedCountCommunalBunks;
	private int startCategory;
	private int bedCountWinterroom;
	private int bedCountRooms;
	private boolean isWinterRoomHeated;
	private boolean isWithAccommodation;
	private boolean isWinterRoomNeedsKey;
	private String winterRoomDesc;
	private String landlordName;
	private String currency;
	private String classificationLabel;
	private Properties properties;
	private ArrayList<TourOrPoi> transitTours;
	private ArrayList<TourOrPoi> accessTours;
	private String gettingThere;
	private String parking;
	private String publicTransit;
	/**
	 * One status string per month; hasOpenMonths treats "c" in any case as closed.
	 */
	private ArrayList<String> openMonths;
	
	public String getLandlordName() {
		return landlordName;
	}
	public String getClassificationLabel() {
		return classificationLabel;
	}
	public boolean hutNeedsKey() {
		return isHutNeedsKey;
	}
	public boolean hasWinterRoom() {
		return hasWinterRoom;
	}
	public boolean winterRoomNeedsKey() {
		return isWinterRoomNeedsKey;
	}
	public boolean isWinterRoomHeated() {
		return isWinterRoomHeated;
	}
	public boolean isSeminarSuitable() {
		return isSeminarSuitable;
	}
	public boolean isOfficialAvMountainHut() {
		return isOfficialAvMountainHut;
	}
	public boolean isWithAccommodation() {
		return isWithAccommodation;
	}
	public String getWinterRoomDesc() {
		return winterRoomDesc;
	}
	public String getCurrency() {
		return currency;
	}
	public int getBedCountCommunalBunks() {
		return bedCountCommunalBunks;
	}
	public int getBedCountWinterroom() {
		return bedCountWinterroom;
	}
	public int getBedCountRooms() {
		return bedCountRooms;
	}
	public String getGettingThere() {
		return gettingThere;
	}
	public String getParking() {
		return parking;
	}
	public String getPublicTransit() {
		return publicTransit;
	}
	public int getBedCount() {
		return bedCount;
	}
	public int getStartCategory() {
		return startCategory;
	}
	public String getCellPhone() {
		return cellPhone;
	}
	public Properties getProperties() {
		return properties;
	}
	/**
	 * The transit and access tour lists are the only fields with setters, so they can be replaced
	 * after the object is filled.
	 */
	public ArrayList<TourOrPoi> getTransitTours() {
		return transitTours;
	}
	public void setTransitTours(ArrayList<TourOrPoi> transitTours) {
		this.transitTours = transitTours;
	}
	public ArrayList<TourOrPoi> getAccessTours() {
		return accessTours;
	}
	public void setAccessTours(ArrayList<TourOrPoi> accessTours) {
		this.accessTours = accessTours;
	}
	/**
	 * Returns false unless there are exactly twelve entries, then true as soon as one entry is
	 * non-null and not "c" in any case. Example: eleven "c" and one "o" gives true, twelve "C" or
	 * nulls gives false, and eleven open entries give false because the count is not twelve.
	 */
	public boolean hasOpenMonths() {
		if (openMonths == null || openMonths.size() != 12) {
			return false;
		} 
		for (int i = 0; i < openMonths.size(); i++) {
			String status = openMonths.get(i);
			if (status != null && !status.equalsIgnoreCase("c")) {
				return true;
			}
		}
		return false;
	}
	public ArrayList<String> getOpenMonths() {
		return openMonths;
	}
}
