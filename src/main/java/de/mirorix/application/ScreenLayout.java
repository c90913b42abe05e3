/*
 * Holds a screen's background image resource, its top alignment and its footer flag. It also picks
 * a rotating splash image from the app assets.
 */
package de.mirorix.application;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ScreenLayout {
    private int mBackgroundImageResId;
    private boolean mAlignOnTop;
    private boolean mShowFooter;

    public ScreenLayout(int imageResId, boolean alignOnTop, boolean showFooter) {
        mBackgroundImageResId = imageResId;
        mAlignOnTop = alignOnTop;
        mShowFooter = showFooter;
    }

    /**
     * Returns null in these cases: the AdditionalImages asset folder is empty or missing, it holds
     * no file whose name starts with AndroidRandomSplash, or any step throws, including an index
     * from Setting that falls outside the list.
     */
    public static Drawable getNextRandomScreen(final Context context) {
        try {
            String[] possibleFiles = context.getAssets().list("AdditionalImages");
            if (possibleFiles != null && possibleFiles.length > 0) {
                List<String> randomSplashScreens = new ArrayList<String>();
                for (int i = 0; i < possibleFiles.length; i++) {
                    if (possibleFiles[i].startsWith("AndroidRandomSplash")) {
                        randomSplashScreens.add(possibleFiles[i]);
                    }
                }

                if (randomSplashScreens.size() > 0) {
                    // The count of matching files is passed so that Setting can choose which one
                    // to show. The index is used directly on the filtered list, whose order
                    // follows the asset listing.
                    int nextIndex = Setting.app().getRandomSplashScreenIndex(randomSplashScreens.size());
                    // try-with-resources closes the asset stream once the Drawable has been
                    // decoded from it, and also when decoding throws.
                    try (InputStream stream = context.getAssets().open("AdditionalImages/".concat(randomSplashScreens.get(nextIndex)))) {
                        return Drawable.createFromStream(stream, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getBackgroundImageResId() {
        return mBackgroundImageResId;
    }

    public boolean alignBackgroundImageOnTop() {
        return mAlignOnTop;
    }

    public boolean showOutdooractiveFooter() {
        return mShowFooter;
    }
}
