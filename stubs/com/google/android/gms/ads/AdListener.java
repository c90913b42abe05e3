// Stand-in for Google Play services (ads): callbacks of an AdView; the default does nothing.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
