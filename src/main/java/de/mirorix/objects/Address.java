package de.mirorix.objects;

/**
 * Postal address of a POI, hut or offer.
 */
public class Address {
	private String street;
	private String zipcode;
	private String town;
}
