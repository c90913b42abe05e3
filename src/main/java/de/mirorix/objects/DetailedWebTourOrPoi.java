/*
 * Carries the detail fields of a tour, offer or other object on top of the inherited summary
 * fields, and turns them into a DetailedTourOrPoi through transform(). transform first copies the
 * fields shared by all types. It then branches on the frontend type: tours get start coordinates,
 * time, elevation, rating and a Mountaineering block, while every other type gets contact data and
 * coordinates parsed from the geometry string, and offers also get an Offer block. Meta, labels,
 * category, primary image, regions, media and an extraction timestamp are then filled in for every
 * type. The accessors below only read and write single fields.
 */
package de.mirorix.objects;

import java.util.ArrayList;

public class DetailedWebTourOrPoi extends WebTourOrPoi {
	
	private String shortText;  	 
	private String directions;
	private String gettingThere; 
	private String parking;  
	private String publicTransit;  
	private String tip; 
	private String equipment; 
	private String safetyGuidelines;
	private String additionalInformation;
	private String phone;
	private String fax;
	private String email;
	private String homepage;
	private String businessHours;
	private String fee;
	private Properties properties;
	private Pois pois;
	private Images images;
	private ElevationProfile elevationProfile;
	private Exposition exposition;
	private RiskPotential riskPotential;
	private Media media;
	private String bookingUrl;
	private Conditions currentConditions;
	/**
	 * Whole-number duration, copied with durationText into the Offer block only for the offer
	 * type.
	 */
	private int duration;
	private String durationText;
	private Season season;
	private Comments comments;
	/**
	 * Ids of related objects; transform turns each into a TourOrPoi that carries nothing but the
	 * id.
	 */
	private ArrayList<String> relatedOOI; 
	private Difficulties difficulties;
	private ArrayList<TourOrPoi> tourRecommendations;
	private String terms;
	private String services;
	private String  offerBegin;
	private String  offerEnd;
	private String onlineBegin;
	private String onlineEnd;
	private int offererId;
	private String offererName;
	/**
	 * The fields from here through the intermediate belay flags feed the Mountaineering block,
	 * which transform builds only for tours; winterActivity is copied for every type.
	 */
	private String   wallHeight;					
	private String   joinPointMeter;	
	private int joinPointDuration;	
	private String   climbingLengthMeter;	
	private int  climbingLengthDuration;	
	private  String  descentMeter;				
	private int  descentDuration;			
	private  String  firstAscent;		
	private String   creatorMaintainer;
	private String   ropelength;				
	private String    longExtender;	
	private boolean   belayStationDrillingBolt;	
	private boolean   belayStationNormalBolt;
	private boolean   belayStationMobileSaftyAgent;
	private boolean   belayStationRedirectionRoping;
	private boolean  intermediateBelayDrillingBolt;	
	private boolean  intermediateBelayNormalBolt;
	private boolean  intermediateBelaySporadicBolt;
	private boolean  intermediateBelayMobileSaftyAgent;
	private boolean  winterActivity;
	private LineOptions lineOptions;
	
	/**
	 * Text description of the start, separate from the inherited getStartingPoint() whose
	 * coordinates transform reads; both are used only for tours.
	 */
	private String startingPointDescr;
	private  String  destination; 
	
	/**
	 * Address is copied only in the non-tour branch.
	 */
	private Address address;
	
	/**
	 * Builds a new DetailedTourOrPoi on each call and leaves this object unchanged. Fields set
	 * before the type check apply to every type, then exactly one of the tour or non-tour branches
	 * runs, and the closing sections again apply to all.
	 */
	@Override
	public DetailedTourOrPoi transform() {
		DetailedTourOrPoi dtop = new DetailedTourOrPoi();
		dtop.setId(getId());
		dtop.setTitle(getTitle());
		// The frontend type both labels the result and picks the branch, so any type that does not
		// match tour falls into the non-tour path.
		String frontendtype = getFrontendtype();
		dtop.setType(frontendtype);
		
		dtop.setDayOfInspection(getDayOfInspection());
		dtop.setRiskDescription(getRiskDescription());
		dtop.setWeatherDescription(getWeatherDescription());
		dtop.setPriceText(getPriceText());
		dtop.setPrice(getPrice());
		
		dtop.setSeason(season);
		dtop.setDifficulties(difficulties);
		dtop.setWinterActivity(winterActivity);
			
		dtop.setComments(comments);
				
		// A null list leaves related objects unset, an empty list yields an empty list, and the
		// order of ids is kept.
		if (relatedOOI != null) {
			ArrayList<TourOrPoi> objectList = new ArrayList<TourOrPoi>();
			for (int i = 0; i < relatedOOI.size(); i++) {
				TourOrPoi object = new TourOrPoi();
				object.setId(relatedOOI.get(i));
				objectList.add(object);
			}
			dtop.setRelatedObjects(objectList);
		}
		// Conditions are copied only when the wrapper exists; otherwise the result keeps its
		// default.
		if (currentConditions!=null) dtop.setConditions(currentConditions.getConditions());
		dtop.setLongText(getLongText());
		
// NUR TOURS
		if (DetailedTourOrPoiType.tour.matches(frontendtype)){
			
			// Tours take coordinates from the starting point object and fall back to 0,0 when it
			// is missing, instead of parsing the geometry string as the non-tour branch does.
			if (getStartingPoint() == null) {
				dtop.setLatitude(0);
				dtop.setLongitude(0);
			}else {
				dtop.setLatitude(getStartingPoint().getLat());
				dtop.setLongitude(getStartingPoint().getLon());
			}
			dtop.setLength(getLength());
			
				// A missing time becomes 0; otherwise only its minute value is kept.
				Time time = getTime();
				if (time == null) {
					dtop.setTime(0);
				}else {
					dtop.setTime(time.getMin());
				}
				
			// Without elevation data all four altitude values become zero, so zero can mean either
			// no data or a real zero.
			Elevation elevation = getElevation();
			if (elevation == null) { 
				dtop.setAscent(0);
				dtop.setDescent(0);
				dtop.setMinAltitude(0.0);
				dtop.setMaxAltitude(0.0);
			} else { 
				dtop.setAscent(elevation.getAscent());
				dtop.setDescent(elevation.getDescent());
				dtop.setMinAltitude(elevation.getMinAltitude());
				dtop.setMaxAltitude(elevation.getMaxAltitude());
			}
			Rating rating = getRating();
			// When rating is null the seven rating fields keep the result's defaults rather than
			// being zeroed.
			if (rating != null) {
				dtop.setDifficulty(rating.getDifficulty());
				dtop.setCondition(rating.getCondition());
				dtop.setQualityOfExperience(rating.getQualityOfExperience());
				dtop.setTechnique(rating.getTechnique());
				dtop.setLandscape(rating.getLandscape());
				dtop.setCommunityRating(rating.getCommunityRating());
				dtop.setCommunityRatingCount(rating.getCommunityRatingCount());
			}
			dtop.setShortText(shortText);
			dtop.setStartingPoint(startingPointDescr);
			dtop.setDestination(destination);
			dtop.setDirections(directions);
			dtop.setGettingThere(gettingThere);
			dtop.setParking(parking);
			dtop.setPublicTransit(publicTransit);
			dtop.setTip(tip);
			dtop.setEquipment(equipment);
			dtop.setSafetyGuidelines(safetyGuidelines);
			dtop.setAdditionalInformation(additionalInformation);
			// For tours the raw geometry string is passed through without parsing.
			dtop.setGeometry(getGeometry());
			dtop.setProperties(properties);
			dtop.setPois(pois);
			dtop.setImages(images);
			dtop.setElevationProfile(elevationProfile);
			
			// A Mountaineering object is attached to every tour even when all its fields are
			// empty, and it gets the day of inspection in addition to the top-level copy.
			Mountaineering mountaineering = new Mountaineering();
			mountaineering.setWallHeight(wallHeight);
			mountaineering.setJoinPointMeter(joinPointMeter);
			mountaineering.setJoinPointDuration(joinPointDuration);
			mountaineering.setClimbingLengthMeter(climbingLengthMeter);
			mountaineering.setClimbingLengthDuration(climbingLengthDuration);
			mountaineering.setDescentMeter(descentMeter);
			mountaineering.setDescentDuration(descentDuration);
			mountaineering.setDayOfInspection(getDayOfInspection());
			mountaineering.setFirstAscent(firstAscent);
			mountaineering.setCreatorMaintainer(creatorMaintainer);
			mountaineering.setRopelength(ropelength);
			mountaineering.setLongExtender(longExtender);
			mountaineering.setBelayStationDrillingBolt(belayStationDrillingBolt);
			mountaineering.setBelayStationMobileSafetyAgent(belayStationMobileSaftyAgent);
			mountaineering.setBelayStationNormalBolt(belayStationNormalBolt);
			mountaineering.setBelayStationRedirectionRoping(belayStationRedirectionRoping);
			mountaineering.setIntermediateBelayDrillingBolt(intermediateBelayDrillingBolt);
			mountaineering.setIntermediateBelayMobileSafetyAgent(intermediateBelayMobileSaftyAgent);
			mountaineering.setIntermediateBelayNormalBolt(intermediateBelayNormalBolt);
			mountaineering.setIntermediateBelaySporadicBolt(intermediateBelaySporadicBolt);
			mountaineering.setExposition(exposition);
			mountaineering.setRiskPotential(riskPotential);
			dtop.setMountaineering(mountaineering);
			
			// Only the stroke color is taken from the line options.
			if (lineOptions != null) dtop.setStrokeColor(lineOptions.getStrokeColor());
		
		} else {
//	OFFERS		
		if (DetailedTourOrPoiType.offer.matches(frontendtype)){
			// Offer details are built only for the offer type; offers then continue into the
			// default section, so they also get contact data and parsed coordinates.
			Offer offer = new Offer();
			offer.setOfferBegin(offerBegin);
			offer.setOfferEnd(offerEnd);
			offer.setOnlineBegin(onlineBegin);
			offer.setOnlineEnd(onlineEnd);
			offer.setBookingUrl(bookingUrl);
			offer.setServices(services);
			offer.setTerms(terms);
			offer.setPriceText(getPriceText());
			offer.setDuration(duration);
			offer.setDurationText(durationText);
			offer.setOffererId(offererId);
			offer.setOffererName(offererName);
			offer.setBookingUrl(bookingUrl);
			dtop.setOffer(offer);
		} 
// DEFAULT
			dtop.setSkiresort(getSkiresort());
			// Everything from here to the end of the else branch runs for offers and for every
			// other non-tour type.
			dtop.setMountainHut(getMountainHut());
			dtop.setTourRecommendations(tourRecommendations);
			String geometry = getGeometry();
			if (geometry == null) {
				dtop.setLatitude(0);
				dtop.setLongitude(0);
			}else {
				// geometry is "longitude,latitude"
				int i;
				// The loop stops at the first comma: for "11.5,47.2" it stops at index 4, giving
				// lon 11.5 and lat 47.2. A string with no comma runs past the end and throws
				// StringIndexOutOfBoundsException, and a non-numeric part throws
				// NumberFormatException.
				for (i = 0; (geometry.charAt(i) != ','); ){
					i++;
				}
				double lon = Double.valueOf(geometry.substring(0, i));
				double lat = Double.valueOf(geometry.substring(i+1, geometry.length()));
				dtop.setLatitude(lat);
				dtop.setLongitude(lon);
			}
			dtop.setPhone(phone);
			dtop.setFax(fax);
			dtop.setEmail(email);
			dtop.setHomepage(homepage);
			dtop.setBusinessHours(businessHours);
			dtop.setFees(fee);
			dtop.setAddress(address);
			// Non-tours get images here; tours get them in their own branch.
			dtop.setImages(images);	
		}
			
//	META AND SOURCE	
			
		if (getMeta() != null) {
			// Meta, workflow state and source data are copied only when meta exists, and each
			// nested id is set only when it is non-null.
			dtop.setMeta(getMeta());
			dtop.setWorkflowState(getMeta().getWorkflowState());
			Source source = getMeta().getSource();
			if (source != null) {
				Favicon logo =  source.getFavicon();
				if (logo != null) {
					if (logo.getId() != null) dtop.setFavicon(logo.getId());
				}
				if (source.getId() != null) dtop.setSourceId(source.getId());
			}
			
		}
		// The top flag is set only when labels exist.
		if (getLabels() != null)  dtop.setTop(getLabels().isTop());
		
//	CATEGORY AND ICONNAME	
		
		Category category = getCategory();
		if (category != null) {
			// The icon name is derived from the category's icon map URL through the shared helper
			// in WebTourOrPoi.
			dtop.setCategoryid(category.getId());
			dtop.setIconName(WebTourOrPoi.extractIconName(category.getIconMapUrl()));	
			dtop.setMapOverlays(category.getMapOverlays());	
		}
		
//	PRIMARYIMAGE AND REGIONS		
		
		PrimaryImage primaryImage = getPrimaryImage();
		if (primaryImage != null) {
			dtop.setImageid(primaryImage.getId());
		}
		Region regions = getRegions();
		if (regions != null) {
			// Region ids come from the list nested inside the regions object. Null ids are
			// skipped, and a null nested list still gives the result an empty id list.
			ArrayList<Region> region = regions.getRegion();
			ArrayList<String> regionIds = new ArrayList<String>();
			if (region != null) {
				for (Region r : region) {
					String id = r.getId();
					if (id!=null) regionIds.add(r.getId());
				}
			}
			dtop.setRegions(regionIds);
		}
		
//	SET AUDIO AND VIDEO LINKS
		
		if (media != null) { 
		// Only the URL of the first audio entry and of the first video entry is used; a null or
		// empty list leaves that field unset on the result.
		ArrayList<Media.MediaElement> audio = media.getAudio();
		if (audio != null && !audio.isEmpty()) {
			Media.MediaElement audioElement = audio.get(0);
			if (audioElement != null) dtop.setAudio(audioElement.getUrl());
		}
		ArrayList<Media.MediaElement> video = media.getVideo();
		if (video != null && !video.isEmpty()) {
			Media.MediaElement videoElement = media.getVideo().get(0);
			if (videoElement != null) dtop.setVideo(videoElement.getUrl());
		}
		}
		
//		EXTRACTION TIME IN MILLISECONDS
		
		dtop.setExtractionTime(System.currentTimeMillis());
		
		// The result carries the wall-clock time in milliseconds at which transform ran, so
		// repeated calls on the same object differ in that field.
		return dtop;
	}
	
	//	Alle Getter und Setter
	public String getShortText() {
		return shortText;
	}

	public void setShortText(String shortText) {
		this.shortText = shortText;
	}
	
	public String getDirections() {
		return directions;
	}


	public void setDirections(String directions) {
		this.directions = directions;
	}


	public String getGettingThere() {
		return gettingThere;
	}


	public void setGettingThere(String gettingThere) {
		this.gettingThere = gettingThere;
	}


	public String getParking() {
		return parking;
	}


	public void setParking(String parking) {
		this.parking = parking;
	}


	public String getPublicTransit() {
		return publicTransit;
	}


	public void setPublicTransit(String publicTransit) {
		this.publicTransit = publicTransit;
	}


	public String getTip() {
		return tip;
	}


	public void setTip(String tip) {
		this.tip = tip;
	}


	public String getEquipment() {
		return equipment;
	}


	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}


	public String getSafetyGuidelines() {
		return safetyGuidelines;
	}


	public void setSafetyGuidelines(String safetyGuidelines) {
		this.safetyGuidelines = safetyGuidelines;
	}


	public String getAdditionalInformation() {
		return additionalInformation;
	}


	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public String getFax() {
		return fax;
	}


	public void setFax(String fax) {
		this.fax = fax;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public String getHomepage() {
		return homepage;
	}


	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}


	public String getBusinessHours() {
		return businessHours;
	}


	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}


	/**
	 * The fee field is exposed as fees, which matches the setFees call in transform.
	 */
	public String getFees() {
		return fee;
	}


	public void setFees(String fee) {
		this.fee = fee;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Pois getPois() {
		return pois;
	}

	public void setPois(Pois pois) {
		this.pois = pois;
	}

	/**
	 * Images are the one detail object that both branches of transform copy.
	 */
	public Images getImages() {
		return images;
	}

	public void setImages(Images images) {
		this.images = images;
	}

	public ElevationProfile getElevationProfile() {
		return elevationProfile;
	}

	public void setElevationProfile(ElevationProfile elevationProfile) {
		this.elevationProfile = elevationProfile;
	}

	public Exposition getExposition() {
		return exposition;
	}

	public void setExposition(Exposition exposition) {
		this.exposition = exposition;
	}

	public RiskPotential getRiskPotential() {
		return riskPotential;
	}

	public void setRiskPotential(RiskPotential riskPotential) {
		this.riskPotential = riskPotential;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	/**
	 * Only the stroke color of these options reaches the transformed result, and only for tours.
	 */
	public LineOptions getLineOptions() {
		return lineOptions;
	}

	public void setLineOptions(LineOptions lineOptions) {
		this.lineOptions = lineOptions;
	}
	
	
}
