package de.mirorix.location;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

/**
 * Options handed to the LocalService: the POIs of the shown object that carry audio or video.
 */
public class LocalServiceOptions {

    private final Set<TourOrPoi> mMultimediaPois;

    /**
     * @param multimediaPois may be null when the object has no POIs
     */
    public LocalServiceOptions(Set<TourOrPoi> multimediaPois) {
        mMultimediaPois = multimediaPois;
    }

    public Set<TourOrPoi> getMultimediaPois() {
        return mMultimediaPois;
    }
}
