/*
 * Extends the screen layout data with what navigation screens need: the menu layout type, the top
 * and bottom list margins and the divider colour resource id. Only the layout type can change
 * after construction, through setLayoutType.
 */
package de.mirorix.application;

/**
 * Layout information for navigation screens.
 */
public class NavigationLayout extends ScreenLayout {
    private MenuLayoutType mLayoutType;
    /**
     * MenuLayoutSettings fills these from the list margin string resources, parsed as floats. No
     * range check is made here.
     */
    private float mMarginTop;
    private float mMarginBottom;
    private int mDividerColor;

    public NavigationLayout(int imageResId, boolean alignOnTop, boolean showFooter, MenuLayoutType layoutType, float marginTop, float marginBottom, int dividerColor) {
        super(imageResId, alignOnTop, showFooter);
        mLayoutType = layoutType;
        mMarginTop = marginTop;
        mMarginBottom = marginBottom;
        mDividerColor = dividerColor;
    }

    public void setLayoutType(final MenuLayoutType layoutType) {
        mLayoutType = layoutType;
    }

    public MenuLayoutType getMenuLayoutType() {
        return mLayoutType;
    }

    public float getMarginTop() {
        return mMarginTop;
    }

    public float getMarginBottom() {
        return mMarginBottom;
    }

    public int getTableDividerColorId() {
        return mDividerColor;
    }
}
