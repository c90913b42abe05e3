/*
 * A bound service that receives LocationManagement updates from creation until destruction. On
 * each update it measures the distance to every multimedia POI in the options set through
 * LocalBinder, and nothing happens until setOptions is called. A POI within NEAR_DISTANCE gets a
 * notification that opens DetailsTabActivity for it, and its id is remembered.
 */
package de.mirorix.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.objects.TourOrPoi;

import java.util.HashSet;
import java.util.Set;

/**
 * Bound service that notifies once per POI when the user comes near a multimedia POI of the shown object.
 */
public class LocalService extends Service implements LocationListener {

    /**
     * Distance in metres at which a POI counts as near.
     */
    private static final float NEAR_DISTANCE = 50f;

    private static final String CHANNEL_ID = "multimedia_pois";

    private final IBinder mBinder = new LocalBinder();
    /**
     * Ids already announced during this service instance; setOptions does not reset them, so each
     * POI is announced at most once per instance.
     */
    private final Set<String> mAnnouncedIds = new HashSet<String>();
    private LocalServiceOptions mOptions;

    public class LocalBinder extends Binder {
        public LocalService getService() {
            return LocalService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with removeListener in onDestroy, so the shared manager stops calling a destroyed
        // service.
        LocationManagement.instance().addListener(this);
    }

    @Override
    public void onDestroy() {
        LocationManagement.instance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setOptions(LocalServiceOptions options) {
        mOptions = options;
        // Checks the last known location at once, so a user already standing at a POI need not
        // wait for the next update.
        if (LocationManagement.CURRENT_LOCATION != null) {
            onLocationChanged(LocationManagement.CURRENT_LOCATION);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mOptions == null || mOptions.getMultimediaPois() == null) {
            return;
        }
        // Reused output array; distanceBetween writes the distance in metres into index 0.
        float[] distance = new float[1];
        for (TourOrPoi poi : mOptions.getMultimediaPois()) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), poi.getLatitude(), poi.getLongitude(), distance);
            // The distance is tested before the add, so a far POI is not marked. For example, at
            // 30 m the id is added and announced; at a later 20 m, add returns false and nothing
            // happens.
            if (distance[0] <= NEAR_DISTANCE && mAnnouncedIds.add(poi.getId())) {
                announce(poi);
            }
        }
    }

    private void announce(TourOrPoi poi) {
        Intent intent = new Intent(this, DetailsTabActivity.class);
        intent.putExtra("headerText", poi.getTitle());
        intent.putExtra("objectId", poi.getId());
        intent.putExtra("objectType", poi.getType());
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // A request code per id gives each POI its own PendingIntent; with a shared code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, poi.getId().hashCode(), intent, flags);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26; creating the same id again does not duplicate the
            // channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(appName)
                .setContentText(poi.getTitle())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The notification id is the id's hash, so ids with equal hashes share one notification
        // slot.
        manager.notify(poi.getId().hashCode(), builder.build());
    }
}
