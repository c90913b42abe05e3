// Stand-in for Google Play services (ads): loads no ad; loadAd reports loaded to the AdListener so the
// app's banner code runs, and the view shows a plain box of the ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    private String mAdUnitId;
    private AdSize mAdSize = AdSize.BANNER;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    public void destroy() {
        mAdListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(mAdSize.getWidth() * density), widthMeasureSpec),
                resolveSize(Math.round(mAdSize.getHeight() * density), heightMeasureSpec));
    }
}
