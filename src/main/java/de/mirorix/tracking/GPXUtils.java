/*
 * Collects the track files of the tracks directory, parses each into a GPXTrack with geometry and
 * summary statistics, and renders a track's geometry string as a PNG elevation profile.
 * getGPXTracks and hasGPXTracks both go through listGPXFiles. readGPXTrack first gathers raw
 * points from the XML and then derives length, altitude and speed figures in one pass over them.
 * The profile drawer works only from the "lon,lat[,alt]" geometry string that readGPXTrack writes,
 * so the two must agree on that format. Calls share no state.
 */
package de.mirorix.tracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.net.Uri;
import android.util.Xml;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the GPX files of the tracks directory into GPXTracks (id = file name without ".gpx", geometry
 * "lon,lat,alt lon,lat,alt ...") and draws elevation profiles.
 */
public class GPXUtils {

    /**
     * The suffix is both the file filter and what readGPXTrack strips to form the id, e.g.
     * "hike.gpx" gives the id and title "hike".
     */
    private static final String GPX_EXTENSION = ".gpx";
    /**
     * The name is fixed, so each folder holds one profile and a new drawing overwrites the old
     * file.
     */
    private static final String PROFILE_IMAGE_NAME = "elevationProfile.png";

    /**
     * Speeds below this (km/h) between two points count as standing still.
     */
    private static final double MIN_MOVING_SPEED = 1.5;

    /**
     * Height changes below this (m) are taken as GPS noise when summing ascent and descent.
     */
    private static final double MIN_ALTITUDE_CHANGE = 5;

    /**
     * A file that fails to parse is logged and left out, so one broken file does not hide the
     * others; an empty or missing directory gives an empty set.
     */
    public static Set<TourOrPoi> getGPXTracks(Context context) {
        Set<TourOrPoi> tracks = new HashSet<TourOrPoi>();
        for (File file : listGPXFiles()) {
            try {
                tracks.add(readGPXTrack(file));
            } catch (Exception e) {
                Log.e(GPXUtils.class, "Could not read " + file.getName() + ": " + e.getMessage());
            }
        }
        return tracks;
    }

    /**
     * Only checks that a matching file exists, without parsing it, so a broken file still counts
     * here.
     */
    public static boolean hasGPXTracks() {
        return listGPXFiles().length > 0;
    }

    /**
     * listFiles returns null when the directory does not exist or cannot be read; that case
     * becomes an empty array so callers can iterate and take the length without a check.
     */
    private static File[] listGPXFiles() {
        File[] files = MyApplication.getTracksDirectory().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(GPX_EXTENSION);
            }
        });
        return files != null ? files : new File[0];
    }

    /**
     * Works in two stages: the XML is read completely into raw points first, so any parse error is
     * thrown before a track is built, and then one loop over the points builds the geometry and
     * all statistics.
     */
    private static GPXTrack readGPXTrack(File file) throws XmlPullParserException, IOException {
        // Each point is {latitude, longitude, altitude, time in ms, 1 if it starts a segment};
        // a missing altitude or time is NaN.
        List<double[]> points = new ArrayList<double[]>();
        // Only the leading "yyyy-MM-ddTHH:mm:ss" part is read, because DateFormat.parse stops
        // after the pattern; a trailing "Z" or fraction of a second is ignored and the time is
        // taken as UTC.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Starts true so the first point of the file is marked as a segment start even without
            // a trkseg tag; each trkseg start sets it again, and the next trkpt consumes it.
            boolean segmentStart = true;
            double[] point = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("trkseg".equals(tag)) {
                        segmentStart = true;
                    } else if ("trkpt".equals(tag)) {
                        // lat and lon are required: a missing or unreadable attribute makes
                        // parseDouble throw, and getGPXTracks then skips the whole file.
                        point = new double[] {Double.parseDouble(parser.getAttributeValue(null, "lat")),
                                Double.parseDouble(parser.getAttributeValue(null, "lon")), Double.NaN, Double.NaN, segmentStart ? 1 : 0};
                        segmentStart = false;
                    } else if ("ele".equals(tag) && point != null) {
                        point[2] = Double.parseDouble(parser.nextText().trim());
                    } else if ("time".equals(tag) && point != null) {
                        try {
                            point[3] = timeFormat.parse(parser.nextText().trim()).getTime();
                        } catch (ParseException e) {
                            Log.e(GPXUtils.class, "Unreadable time in " + file.getName());
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "trkpt".equals(tag)) {
                    // A point is stored only when its closing tag is reached, after its ele and
                    // time children have been filled in.
                    points.add(point);
                    point = null;
                }
            }
        } finally {
            in.close();
        }

        String id = file.getName().substring(0, file.getName().length() - GPX_EXTENSION.length());
        GPXTrack track = new GPXTrack();
        track.setId(id);
        track.setTitle(id);

        StringBuilder geometry = new StringBuilder();
        double length = 0, movingLength = 0, movingSeconds = 0, maxSpeed = 0, ascent = 0, descent = 0;
        double minAltitude = Double.NaN, maxAltitude = Double.NaN, referenceAltitude = Double.NaN;
        double firstTime = Double.NaN, lastTime = Double.NaN;
        // This output array is reused for Location.distanceBetween, which writes the distance in
        // metres into element 0.
        float[] distance = new float[1];
        double[] previous = null;
        for (double[] p : points) {
            if (geometry.length() > 0) {
                geometry.append(' ');
            }
            geometry.append(p[1]).append(',').append(p[0]);
            if (!Double.isNaN(p[2])) {
                geometry.append(',').append(p[2]);
                minAltitude = Double.isNaN(minAltitude) ? p[2] : Math.min(minAltitude, p[2]);
                maxAltitude = Double.isNaN(maxAltitude) ? p[2] : Math.max(maxAltitude, p[2]);
                // Ascent and descent are measured against the last counted altitude, not each
                // neighbouring point. With altitudes 100, 103, 106, 104 the reference stays 100
                // until 106 (a change of 6, at least 5), which adds 6 m of ascent and moves the
                // reference to 106; the final 104 differs by only 2 and adds nothing.
                if (Double.isNaN(referenceAltitude)) {
                    referenceAltitude = p[2];
                } else if (Math.abs(p[2] - referenceAltitude) >= MIN_ALTITUDE_CHANGE) {
                    if (p[2] > referenceAltitude) {
                        ascent += p[2] - referenceAltitude;
                    } else {
                        descent += referenceAltitude - p[2];
                    }
                    referenceAltitude = p[2];
                }
            }
            // firstTime keeps the first timestamp found and lastTime the latest one in file order,
            // so points without a time neither start nor end the recording span.
            if (!Double.isNaN(p[3])) {
                firstTime = Double.isNaN(firstTime) ? p[3] : firstTime;
                lastTime = p[3];
            }
            // The gap between two segments counts neither as distance nor as time in motion.
            if (previous != null && p[4] == 0) {
                Location.distanceBetween(previous[0], previous[1], p[0], p[1], distance);
                length += distance[0];
                // If either point lacks a time this is NaN and the comparison below fails, so the
                // step adds to the length but not to the speed or moving figures; equal or
                // decreasing times are skipped the same way.
                double seconds = (p[3] - previous[3]) / 1000d;
                if (seconds > 0) {
                    // Metres per second times 3.6 gives km/h, e.g. 50 m in 10 s is 18 km/h, which
                    // counts as moving because it is at least 1.5 km/h.
                    double speed = distance[0] / seconds * 3.6d;
                    maxSpeed = Math.max(maxSpeed, speed);
                    if (speed >= MIN_MOVING_SPEED) {
                        movingSeconds += seconds;
                        movingLength += distance[0];
                    }
                }
            }
            previous = p;
        }

        // Whole seconds between the first and last timestamps, e.g. 10:00:00 to 11:30:00 gives
        // 5400; 0 when no point has a time.
        int recordingTime = Double.isNaN(firstTime) ? 0 : (int) ((lastTime - firstTime) / 1000d);
        // Without points the track gets no position or geometry, but the statistics below are
        // still set, all to zero.
        if (!points.isEmpty()) {
            track.setLatitude(points.get(0)[0]);
            track.setLongitude(points.get(0)[1]);
            track.setGeometry(geometry.toString());
        }
        track.setLength(length);
        track.setAscent((int) Math.round(ascent));
        track.setDescent((int) Math.round(descent));
        // A track without any ele values reports 0 for both extremes.
        track.setMinAltitude(Double.isNaN(minAltitude) ? 0 : minAltitude);
        track.setMaxAltitude(Double.isNaN(maxAltitude) ? 0 : maxAltitude);
        // Speeds in km/h: metres per second times 3.6.
        track.setStatistics(Double.isNaN(lastTime) ? 0 : lastTime / 1000d, recordingTime, (int) movingSeconds,
                movingSeconds > 0 ? movingLength / movingSeconds * 3.6d : 0, recordingTime > 0 ? length / recordingTime * 3.6d : 0, maxSpeed);
        return track;
    }

    /** Draws the elevation profile into the folder; returns its file URI, or null without one. */
    public static String generateAndStoreElevationProfileImage(File folder, DetailedTourOrPoi track) {
        String geometry = track.getGeometry();
        if (geometry == null) {
            return null;
        }
        // {distance from the start in m, altitude in m} for each point with an altitude
        List<double[]> profile = new ArrayList<double[]>();
        // These start values make the first altitude both the minimum and the maximum.
        double totalDistance = 0, minAltitude = Double.MAX_VALUE, maxAltitude = -Double.MAX_VALUE;
        double[] previous = null;
        float[] distance = new float[1];
        // Each whitespace-separated entry is "lon,lat" or "lon,lat,alt", so index 1 is the
        // latitude and index 0 the longitude.
        for (String coordinates : geometry.trim().split("\\s+")) {
            String[] values = coordinates.split(",");
            double[] position = {Double.parseDouble(values[1]), Double.parseDouble(values[0])};
            if (previous != null) {
                // Distance runs over every point, including points without altitude and the gaps
                // between segments, since the geometry string has no segment marks; each point
                // with an altitude is placed at the distance reached so far.
                Location.distanceBetween(previous[0], previous[1], position[0], position[1], distance);
                totalDistance += distance[0];
            }
            previous = position;
            if (values.length > 2) {
                double altitude = Double.parseDouble(values[2]);
                profile.add(new double[] {totalDistance, altitude});
                minAltitude = Math.min(minAltitude, altitude);
                maxAltitude = Math.max(maxAltitude, altitude);
            }
        }
        // Fewer than two altitude points leave no line to draw, and a zero total distance would
        // divide by zero in the x mapping below.
        if (profile.size() < 2 || totalDistance == 0) {
            return null;
        }
        // A flat track would make the altitude range zero; widening it to 1 m keeps the y mapping
        // finite and draws the line along the bottom.
        if (maxAltitude - minAltitude < 1) {
            maxAltitude = minAltitude + 1;
        }

        // The plot area inside these margins is 700 by 240 pixels.
        final int width = 800, height = 300, left = 80, right = 20, top = 20, bottom = 40;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Path line = new Path();
        for (int i = 0; i < profile.size(); i++) {
            // x is the share of the total distance across the plot width, e.g. a point halfway
            // along gives 80 + 0.5 × 700 = 430.
            float x = (float) (left + profile.get(i)[0] / totalDistance * (width - left - right));
            // y grows downward, so the minimum altitude maps to 300 − 40 = 260 and the maximum to
            // 260 − 240 = 20.
            float y = (float) (height - bottom - (profile.get(i)[1] - minAltitude) / (maxAltitude - minAltitude) * (height - top - bottom));
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        // The fill area copies the line and closes it along the bottom axis, from the right edge
        // back to the left, so the region under the profile is shaded.
        Path area = new Path(line);
        area.lineTo(width - right, height - bottom);
        area.lineTo(left, height - bottom);
        area.close();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 230, 200));
        // The fill is drawn first so the stroke of the line stays on top of it.
        canvas.drawPath(area, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(40, 120, 40));
        canvas.drawPath(line, paint);
        paint.setStrokeWidth(1);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, top, left, height - bottom, paint);
        canvas.drawLine(left, height - bottom, width - right, height - bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(20);
        // The labels are the rounded extremes after the flat-track widening, e.g. a flat track at
        // 500.2 m shows 501 m at the top and 500 m at the bottom.
        canvas.drawText(Math.round(maxAltitude) + " m", 5, top + 15, paint);
        canvas.drawText(Math.round(minAltitude) + " m", 5, height - bottom, paint);
        canvas.drawText("0 km", left, height - 12, paint);
        // Uses the default locale, so the decimal separator follows the device, e.g. "12,3 km" in
        // German.
        String lengthText = String.format(Locale.getDefault(), "%.1f km", totalDistance / 1000d);
        // The text is right-aligned by subtracting its measured width from the right edge of the
        // plot.
        canvas.drawText(lengthText, width - right - paint.measureText(lengthText), height - 12, paint);

        File image = new File(folder, PROFILE_IMAGE_NAME);
        try {
            OutputStream out = new FileOutputStream(image);
            try {
                // PNG is lossless, so the quality value 100 has no effect for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(GPXUtils.class, "Could not store the elevation profile: " + e.getMessage());
            return null;
        } finally {
            // Recycled in finally so the pixel memory is freed whether writing succeeded or not;
            // the bitmap must not be used after this.
            bitmap.recycle();
        }
        // The result is a "file:" URI string pointing at the stored image.
        return Uri.fromFile(image).toString();
    }
}
