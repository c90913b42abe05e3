package de.mirorix.objects;

/**
 * Postal address of a POI, hut or offer.
 */
public class Address {
	private String street;
	private String zipcode;
	private String town;

	public String getStreet() { return street; }
	public String getZipcode() { return zipcode; }
	public String getTown() { return town; }
}
