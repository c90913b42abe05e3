package de.mirorix.api;

import android.content.Context;

import de.mirorix.objects.TourOrPoi;

/**
 * Marks objects transformed from web data as saved offline when their id is in the save-offline
 * set, as the favorites do for stored objects.
 */
public class OAApiTransformListener
{
    private final Context mContext;

    public OAApiTransformListener(Context context)
    {
        this.mContext = context;
    }

    public void onObjectTransformed(Object transformed)
    {
        if (transformed instanceof TourOrPoi)
        {
            TourOrPoi tourOrPoi = (TourOrPoi) transformed;
            if (OAApiV1.instance(this.mContext).getSaveOfflineSet().contains(tourOrPoi.getId()))
            {
                tourOrPoi.setSavedOffline(true);
            }
        }
    }
}
