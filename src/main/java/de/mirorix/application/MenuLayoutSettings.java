/*
 * Builds and caches the layout descriptions for the splash, main, sub and category screens, along
 * with the info-button flags. It reads boolean, string and colour resource values through the
 * inherited PropertyLoader helpers. Each getter creates its object on the first call and then
 * returns that same instance. So the summer or winter background chosen by SeasonalUtils at that
 * moment stays in place for the life of this settings object. Menu layout types come from
 * MenuLayoutType's own static cache.
 */
package de.mirorix.application;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.utils.SeasonalUtils;

/**
 * Holds settings regarding menu layout.
 */
public class MenuLayoutSettings extends PropertyLoader {
    /**
     * Null until the matching getter first runs. The cached objects are shared, so a caller that
     * changes one through setLayoutType changes it for every later caller.
     */
    private ScreenLayout mSplashScreenLayout;
    private NavigationLayout mMainMenuLayout;
    private NavigationLayout mSubMenuLayout;
    private NavigationLayout mCategoryMenuLayout;
    /**
     * Boxed so that null can mean the value has not yet been read from resources.
     */
    private Boolean useBlackInfoButton = null;
    private Boolean showInfoButton = null;

    public ScreenLayout getSplashScreenLayout() {
        if (mSplashScreenLayout == null) {
            mSplashScreenLayout = new ScreenLayout(SeasonalUtils.isSummer() ? R.drawable.splash : R.drawable.splash_winter,
                    getBoolean(R.bool.splash_align_background_image_on_top),
                    getBoolean(R.bool.splash_show_outdooractive_footer));
        }
        return mSplashScreenLayout;
    }

    public NavigationLayout getMainScreenLayout() {
        if (mMainMenuLayout == null) {
            // The margin strings are parsed as floats on the first call, so a non-numeric resource
            // value throws NumberFormatException out of this getter and leaves the field null.
            mMainMenuLayout = new NavigationLayout(SeasonalUtils.isSummer() ? R.drawable.mainbackground : R.drawable.mainbackground_winter,
                    getBoolean(R.bool.align_background_image_on_top),
                    getBoolean(R.bool.show_outdooractive_footer),
                    MenuLayoutType.getMenuLayoutType(),
                    Float.parseFloat(getString(R.string.mainlist_margin_top_percent)),
                    Float.parseFloat(getString(R.string.mainlist_margin_bottom_percent)),
                    R.color.table_divider_color);
        }
        return mMainMenuLayout;
    }

    public NavigationLayout getSubScreenLayout() {
        if (mSubMenuLayout == null) {
            // Sub screens never show the footer. They take their type from the submenu setting,
            // where a grid variant may already have been turned into a list.
            mSubMenuLayout = new NavigationLayout(SeasonalUtils.isSummer() ? R.drawable.tablebackground : R.drawable.tablebackground_winter,
                    getBoolean(R.bool.submenu_align_background_image_on_top),
                    false,
                    MenuLayoutType.getSubmenuLayoutType(),
                    Float.parseFloat(getString(R.string.submenulist_margin_top_percent)),
                    Float.parseFloat(getString(R.string.submenulist_margin_bottom_percent)),
                    R.color.table_divider_color_submenu);
        }
        return mSubMenuLayout;
    }

    public NavigationLayout getCategoryScreenLayout() {
        if (mCategoryMenuLayout == null) {
            // Uses the submenu image, margins and divider colour, but always uses the plain LIST
            // type, whatever the configured submenu type is.
            mCategoryMenuLayout = new NavigationLayout(SeasonalUtils.isSummer() ? R.drawable.tablebackground : R.drawable.tablebackground_winter,
                    getBoolean(R.bool.submenu_align_background_image_on_top),
                    false,
                    MenuLayoutType.LIST,
                    Float.parseFloat(getString(R.string.submenulist_margin_top_percent)),
                    Float.parseFloat(getString(R.string.submenulist_margin_bottom_percent)),
                    R.color.table_divider_color_submenu);
        }
        return mCategoryMenuLayout;
    }

    public boolean useBlackInfoButton() {
        if (useBlackInfoButton == null) {
            useBlackInfoButton = getBoolean(R.bool.use_black_info_button);
        }
        // showInfoButton runs first and short-circuits the expression, so a hidden info button
        // always yields false here even when the black variant is configured.
        return showInfoButton() && useBlackInfoButton;
    }

    public boolean showInfoButton() {
        if (showInfoButton == null) {
            // The resource stores the inverse flag, so it is negated once and cached as a show
            // flag.
            showInfoButton = !getBoolean(R.bool.hide_info_button);
        }
        return showInfoButton;
    }
}
