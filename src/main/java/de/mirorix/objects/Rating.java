/*
 * Rating block of a web record; WebTourOrPoi.transform() copies only difficulty and
 * communityRating into the list entry.
 */
package de.mirorix.objects;

/**
 * Ratings of a tour: difficulty 1-3, the other values 1-6, the community rating an average.
 */
public class Rating {
	private int difficulty;
	private int condition;
	private int qualityOfExperience;
	private int technique;
	private int landscape;
	private double communityRating;
	/**
	 * Number of votes behind communityRating; it defaults to 0 when no count was given.
	 */
	private int communityRatingCount;

	public int getDifficulty() { return difficulty; }
	public int getCondition() { return condition; }
	public int getQualityOfExperience() { return qualityOfExperience; }
	public int getTechnique() { return technique; }
	public int getLandscape() { return landscape; }
	public double getCommunityRating() { return communityRating; }
	public int getCommunityRatingCount() { return communityRatingCount; }
}
