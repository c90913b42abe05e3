package de.mirorix.objects;

/**
 * Snow report of a ski resort: snow depth in cm, last snowfall in ms (0 = unknown), lifts.
 */
public class Skiresort {
	private int snowDepth;
	private long lastSnowfall;
	private int openLifts;
	private int lifts;

	public int getSnowDepth() { return snowDepth; }
	public long getLastSnowfall() { return lastSnowfall; }
	public int getOpenLifts() { return openLifts; }
	public int getLifts() { return lifts; }
}
