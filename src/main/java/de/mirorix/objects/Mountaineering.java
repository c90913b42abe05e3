/*
 * Holds a tour's climbing details: wall height and the approach, climb and descent each given as a
 * length text paired with a minute count, plus inspection and first-ascent notes, rope and
 * extender data, belay flags, the exposition and the risk potential. Values are set only through
 * the setters, which store them unchanged, and the class has no getters. DetailedTourOrPoi holds
 * one instance of it.
 */
package de.mirorix.objects;

/**
 * Climbing data of a tour: lengths as text, durations in minutes, the kinds of belay used.
 */
public class Mountaineering {
	private String wallHeight;
	/**
	 * Each stretch is stored as a pair: its length as free text and its duration as an int in
	 * minutes, e.g. joinPointMeter with joinPointDuration; an unset duration reads as 0.
	 */
	private String joinPointMeter;
	private int joinPointDuration;
	private String climbingLengthMeter;
	private int climbingLengthDuration;
	private String descentMeter;
	private int descentDuration;
	private String dayOfInspection;
	private String firstAscent;
	private String creatorMaintainer;
	private String ropelength;
	private String longExtender;
	/**
	 * Each belay flag is set on its own, so any combination can be true; an unset flag reads as
	 * false, the same as absent.
	 */
	private boolean belayStationDrillingBolt;
	private boolean belayStationMobileSafetyAgent;
	private boolean belayStationNormalBolt;
	private boolean belayStationRedirectionRoping;
	private boolean intermediateBelayDrillingBolt;
	private boolean intermediateBelayMobileSafetyAgent;
	private boolean intermediateBelayNormalBolt;
	private boolean intermediateBelaySporadicBolt;
	/**
	 * Both nested objects stay null unless their setters are called.
	 */
	private Exposition exposition;
	private RiskPotential riskPotential;

	public void setWallHeight(String wallHeight) { this.wallHeight = wallHeight; }
	public void setJoinPointMeter(String joinPointMeter) { this.joinPointMeter = joinPointMeter; }
	public void setJoinPointDuration(int joinPointDuration) { this.joinPointDuration = joinPointDuration; }
	public void setClimbingLengthMeter(String climbingLengthMeter) { this.climbingLengthMeter = climbingLengthMeter; }
	public void setClimbingLengthDuration(int climbingLengthDuration) { this.climbingLengthDuration = climbingLengthDuration; }
	public void setDescentMeter(String descentMeter) { this.descentMeter = descentMeter; }
	public void setDescentDuration(int descentDuration) { this.descentDuration = descentDuration; }
	public void setDayOfInspection(String dayOfInspection) { this.dayOfInspection = dayOfInspection; }
	public void setFirstAscent(String firstAscent) { this.firstAscent = firstAscent; }
	public void setCreatorMaintainer(String creatorMaintainer) { this.creatorMaintainer = creatorMaintainer; }
	public void setRopelength(String ropelength) { this.ropelength = ropelength; }
	public void setLongExtender(String longExtender) { this.longExtender = longExtender; }
	public void setBelayStationDrillingBolt(boolean b) { this.belayStationDrillingBolt = b; }
	public void setBelayStationMobileSafetyAgent(boolean b) { this.belayStationMobileSafetyAgent = b; }
	public void setBelayStationNormalBolt(boolean b) { this.belayStationNormalBolt = b; }
	public void setBelayStationRedirectionRoping(boolean b) { this.belayStationRedirectionRoping = b; }
	public void setIntermediateBelayDrillingBolt(boolean b) { this.intermediateBelayDrillingBolt = b; }
	public void setIntermediateBelayMobileSafetyAgent(boolean b) { this.intermediateBelayMobileSafetyAgent = b; }
	public void setIntermediateBelayNormalBolt(boolean b) { this.intermediateBelayNormalBolt = b; }
	public void setIntermediateBelaySporadicBolt(boolean b) { this.intermediateBelaySporadicBolt = b; }
	public void setExposition(Exposition exposition) { this.exposition = exposition; }
	public void setRiskPotential(RiskPotential riskPotential) { this.riskPotential = riskPotential; }
}
