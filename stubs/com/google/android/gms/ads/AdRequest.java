// Stand-in for Google Play services (ads): a request for an ad (no targeting in this stand-in).
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
