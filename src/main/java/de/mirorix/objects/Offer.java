/*
 * Booking data of an offer: the offer period and the online period as text, a booking URL,
 * services, terms, a price text, a duration given both as a number and as text, and the offerer's
 * id and name. Values can only be set, through setters that store them unchanged.
 */
package de.mirorix.objects;

/**
 * Booking data of an offer; the duration in days.
 */
public class Offer {
	/**
	 * Begin and end values are kept as raw strings; nothing here parses or compares them, so their
	 * order is not checked.
	 */
	private String offerBegin;
	private String offerEnd;
	private String onlineBegin;
	private String onlineEnd;
	private String bookingUrl;
	private String services;
	private String terms;
	private String priceText;
	/**
	 * The int duration and durationText are stored separately, and neither is derived from the
	 * other.
	 */
	private int duration;
	private String durationText;
	private int offererId;
	private String offererName;

	public void setOfferBegin(String offerBegin) { this.offerBegin = offerBegin; }
	public void setOfferEnd(String offerEnd) { this.offerEnd = offerEnd; }
	public void setOnlineBegin(String onlineBegin) { this.onlineBegin = onlineBegin; }
	public void setOnlineEnd(String onlineEnd) { this.onlineEnd = onlineEnd; }
	public void setBookingUrl(String bookingUrl) { this.bookingUrl = bookingUrl; }
	public void setServices(String services) { this.services = services; }
	public void setTerms(String terms) { this.terms = terms; }
	public void setPriceText(String priceText) { this.priceText = priceText; }
	public void setDuration(int duration) { this.duration = duration; }
	public void setDurationText(String durationText) { this.durationText = durationText; }
	public void setOffererId(int offererId) { this.offererId = offererId; }
	public void setOffererName(String offererName) { this.offererName = offererName; }
}
