package de.mirorix.objects;

/**
 * Risk potential of a climbing route: a grade and its description.
 */
public class RiskPotential {
	private String rating;
	private String description;
}
