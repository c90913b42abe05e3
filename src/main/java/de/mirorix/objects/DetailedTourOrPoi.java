/*
 * Extends the TourOrPoi list entry with everything the detail screen shows: texts, contact data,
 * altitudes, ratings, season, climbing and offer blocks, media, and lists of linked entries. It is
 * a plain bean that is filled through its setters and read through its getters, with no checks
 * between fields. Id, position, type and equality come from TourOrPoi, so a detailed record equals
 * the plain entry with the same id. Only the weather field is left out when the record is
 * serialized.
 */
package de.mirorix.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Full detail record of an object, built by DetailedWebTourOrPoi.transform() and cached as Gson.
 */
public class DetailedTourOrPoi extends TourOrPoi {

	/**
	 * None of the fields below has an initializer, so every object field stays null and every
	 * number stays 0 or false until its setter is called.
	 */
	private String dayOfInspection;
	private String riskDescription;
	private String weatherDescription;
	private String priceText;
	private String longText;
	private String shortText;
	private String startingPoint;
	private String destination;
	private String directions;
	private String gettingThere;
	private String parking;
	private String publicTransit;
	private String tip;
	private String equipment;
	private String safetyGuidelines;
	private String additionalInformation;
	private String geometry;
	private String phone;
	private String fax;
	private String email;
	private String homepage;
	private String businessHours;
	private String fees;
	private Address address;
	/**
	 * A double defaults to 0.0, so an unset altitude cannot be told apart from a real altitude of
	 * 0 m.
	 */
	private double minAltitude;
	private double maxAltitude;
	/**
	 * The four rating values default to 0, which lies outside the 1-6 range Rating uses, so 0 here
	 * means no value was set.
	 */
	private int condition;
	private int qualityOfExperience;
	private int technique;
	private int landscape;
	private int communityRatingCount;
	private boolean winterActivity;
	private Season season;
	private Difficulties difficulties;
	private Comments comments;
	/**
	 * These three lists of linked entries are stored as given by their setters, so the caller and
	 * the record share the same list.
	 */
	private ArrayList<TourOrPoi> relatedObjects;
	private ArrayList<TourOrPoi> conditions;
	private ArrayList<TourOrPoi> tourRecommendations;
	private Properties properties;
	private Pois pois;
	private Images images;
	private ElevationProfile elevationProfile;
	private Mountaineering mountaineering;
	private String strokeColor;
	private Offer offer;
	private MountainHut mountainHut;
	/**
	 * Reuses the web API's nested Meta type as it is, so the workflow state and source reach the
	 * detail record without being converted.
	 */
	private WebTourOrPoi.Meta meta;
	private String favicon;
	private String sourceId;
	/**
	 * Declared as List, unlike the ArrayList fields around it, so its setter accepts any list
	 * implementation.
	 */
	private List<String> mapOverlays;
	private ArrayList<String> regions;
	private String audio;
	private String video;
	private long extractionTime;
	/**
	 * Transient, so Java serialization and Gson's default settings skip it; a record read back
	 * from the cache has a null weather until setWeather is called again.
	 */
	private transient Weather weather;

	public void setDayOfInspection(String dayOfInspection) { this.dayOfInspection = dayOfInspection; }
	public void setRiskDescription(String riskDescription) { this.riskDescription = riskDescription; }
	public void setWeatherDescription(String weatherDescription) { this.weatherDescription = weatherDescription; }
	public void setPriceText(String priceText) { this.priceText = priceText; }
	public String getLongText() { return longText; }
	public void setLongText(String longText) { this.longText = longText; }
	public String getShortText() { return shortText; }
	public void setShortText(String shortText) { this.shortText = shortText; }
	public void setStartingPoint(String startingPoint) { this.startingPoint = startingPoint; }
	public void setDestination(String destination) { this.destination = destination; }
	public String getDirections() { return directions; }
	public void setDirections(String directions) { this.directions = directions; }
	public void setGettingThere(String gettingThere) { this.gettingThere = gettingThere; }
	public void setParking(String parking) { this.parking = parking; }
	public void setPublicTransit(String publicTransit) { this.publicTransit = publicTransit; }
	public void setTip(String tip) { this.tip = tip; }
	public void setEquipment(String equipment) { this.equipment = equipment; }
	public void setSafetyGuidelines(String safetyGuidelines) { this.safetyGuidelines = safetyGuidelines; }
	public void setAdditionalInformation(String additionalInformation) { this.additionalInformation = additionalInformation; }
	public String getGeometry() { return geometry; }
	public void setGeometry(String geometry) { this.geometry = geometry; }
	/**
	 * The string is not trimmed, so a geometry made only of blanks still counts as present.
	 */
	public boolean hasGeometry() { return geometry != null && geometry.length() > 0; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public void setFax(String fax) { this.fax = fax; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getHomepage() { return homepage; }
	public void setHomepage(String homepage) { this.homepage = homepage; }
	public String getBusinessHours() { return businessHours; }
	public void setBusinessHours(String businessHours) { this.businessHours = businessHours; }
	public void setFees(String fees) { this.fees = fees; }
	public void setAddress(Address address) { this.address = address; }
	public double getMinAltitude() { return minAltitude; }
	public void setMinAltitude(double minAltitude) { this.minAltitude = minAltitude; }
	public double getMaxAltitude() { return maxAltitude; }
	public void setMaxAltitude(double maxAltitude) { this.maxAltitude = maxAltitude; }
	public void setCondition(int condition) { this.condition = condition; }
	public void setQualityOfExperience(int qualityOfExperience) { this.qualityOfExperience = qualityOfExperience; }
	public void setTechnique(int technique) { this.technique = technique; }
	public void setLandscape(int landscape) { this.landscape = landscape; }
	public void setCommunityRatingCount(int count) { this.communityRatingCount = count; }
	public boolean isWinterActivity() { return winterActivity; }
	public void setWinterActivity(boolean winterActivity) { this.winterActivity = winterActivity; }
	public void setSeason(Season season) { this.season = season; }
	public void setDifficulties(Difficulties difficulties) { this.difficulties = difficulties; }
	public void setComments(Comments comments) { this.comments = comments; }
	/**
	 * Returns the stored list itself, not a copy, so changes to the result change the record; it
	 * is null when no list was set.
	 */
	public List<TourOrPoi> getRelatedObjects() { return relatedObjects; }
	public void setRelatedObjects(ArrayList<TourOrPoi> relatedObjects) { this.relatedObjects = relatedObjects; }
	public void setConditions(ArrayList<TourOrPoi> conditions) { this.conditions = conditions; }
	public List<TourOrPoi> getTourRecommendations() { return tourRecommendations; }
	public void setTourRecommendations(ArrayList<TourOrPoi> recommendations) { this.tourRecommendations = recommendations; }
	public void setProperties(Properties properties) { this.properties = properties; }
	public Pois getPois() { return pois; }
	public void setPois(Pois pois) { this.pois = pois; }
	public Images getImages() { return images; }
	public void setImages(Images images) { this.images = images; }
	public ElevationProfile getElevationProfile() { return elevationProfile; }
	public void setElevationProfile(ElevationProfile elevationProfile) { this.elevationProfile = elevationProfile; }
	public Mountaineering getMountaineering() { return mountaineering; }
	public void setMountaineering(Mountaineering mountaineering) { this.mountaineering = mountaineering; }
	public void setStrokeColor(String strokeColor) { this.strokeColor = strokeColor; }
	public Offer getOffer() { return offer; }
	public void setOffer(Offer offer) { this.offer = offer; }
	public MountainHut getMountainHut() { return mountainHut; }
	public void setMountainHut(MountainHut mountainHut) { this.mountainHut = mountainHut; }
	public void setMeta(WebTourOrPoi.Meta meta) { this.meta = meta; }
	public void setFavicon(String favicon) { this.favicon = favicon; }
	public void setSourceId(String sourceId) { this.sourceId = sourceId; }
	public List<String> getMapOverlays() { return mapOverlays; }
	public void setMapOverlays(List<String> mapOverlays) { this.mapOverlays = mapOverlays; }
	public void setRegions(ArrayList<String> regions) { this.regions = regions; }
	public String getAudio() { return audio; }
	public void setAudio(String audio) { this.audio = audio; }
	public String getVideo() { return video; }
	public void setVideo(String video) { this.video = video; }
	public long getExtractionTime() { return extractionTime; }
	public void setExtractionTime(long extractionTime) { this.extractionTime = extractionTime; }
	/**
	 * Null both before the first setWeather call and after the record is restored from serialized
	 * form, because the field is transient.
	 */
	public Weather getWeather() { return weather; }
	public void setWeather(Weather weather) { this.weather = weather; }

	/** The comments of the record; empty when it has none. */
	public List<Comment> getComments() {
		// The empty list is created anew on each call, so adding to it never changes the record.
		return comments == null ? new ArrayList<Comment>() : comments.getComment();
	}

	/**
	 * False both when no list was set and when an empty list was set, so a true result means
	 * getConditionIds() has at least one entry.
	 */
	public boolean hasConditionIds() {
		return conditions != null && !conditions.isEmpty();
	}

	/** The current conditions: id-only entries until the details screen fills them in. */
	public List<TourOrPoi> getConditionIds() {
		// Returns the stored list or null; callers should check hasConditionIds() first to avoid a
		// null result.
		return conditions;
	}
}
