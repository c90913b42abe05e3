package de.mirorix.objects;

/**
 * A recorded or imported GPS track with its statistics: timestamp and times in seconds, speeds
 * in km/h.
 */
public class GPXTrack extends DetailedTourOrPoi {
	private double gpsTimestamp;
	private int recordingTime;
	private int movementTime;
	private double averageSpeed;
	private double totalAverageSpeed;
	private double maxSpeed;

	public GPXTrack() {
		setType(DetailedTourOrPoiType.gpxtrack.name());
	}

	public void setStatistics(double gpsTimestamp, int recordingTime, int movementTime, double averageSpeed,
			double totalAverageSpeed, double maxSpeed) {
		this.gpsTimestamp = gpsTimestamp;
		this.recordingTime = recordingTime;
		this.movementTime = movementTime;
		this.averageSpeed = averageSpeed;
		this.totalAverageSpeed = totalAverageSpeed;
		this.maxSpeed = maxSpeed;
	}

	public double getGpsTimestamp() { return gpsTimestamp; }
	public int getRecordingTime() { return recordingTime; }
	public int getMovementTime() { return movementTime; }
	/** Average speed while moving. */
	public double getAverageSpeed() { return averageSpeed; }
	/** Average speed over the whole recording time. */
	public double getTotalAverageSpeed() { return totalAverageSpeed; }
	public double getMaxSpeed() { return maxSpeed; }
}
