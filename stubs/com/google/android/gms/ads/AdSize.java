// Stand-in for Google Play services (ads): the size of an ad (only the constant the app passes).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
}
