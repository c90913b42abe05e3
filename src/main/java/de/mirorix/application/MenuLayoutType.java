/*
 * Lists the menu layout styles and caches the main menu and submenu choices in static fields for
 * the whole process. The declaration order is what maps the integer menu resources to values.
 */
package de.mirorix.application;

import de.mirorix.alpregio.Besen.R;

/**
 * Contains possible layout-types for menus.
 */
public enum MenuLayoutType {
    LIST, LISTWITHICONS, ICONGRID, ICONGRIDTRANSPARENT, ICONGRIDADAC, ICONLISTADAC;

    private static MenuLayoutType menuLayoutType = null;
    private static MenuLayoutType subMenuLayoutType = null;

    public static MenuLayoutType getMenuLayoutType() {
        if (menuLayoutType == null) {
            menuLayoutType = getMenuLayoutType(R.integer.menu_layout_type);
        }
        return menuLayoutType;
    }

    public static MenuLayoutType getSubmenuLayoutType() {
        if (subMenuLayoutType == null) {
            subMenuLayoutType = getMenuLayoutType(R.integer.submenu_layout_type);
            // submenus show the grid variant as a list
            if (subMenuLayoutType == MenuLayoutType.ICONGRIDADAC) {
                subMenuLayoutType = MenuLayoutType.ICONLISTADAC;
            }
        }
        return subMenuLayoutType;
    }

    private static MenuLayoutType getMenuLayoutType(int typeResId) {
        MenuLayoutType layoutType;
        try {
            // The integer resource is used as an ordinal: 2 selects ICONGRID, while 6 or -1 throws
            // ArrayIndexOutOfBoundsException and falls back to LIST, as does any failure reading
            // the resource. Reordering the constants changes what every configured number means.
            layoutType = MenuLayoutType.values()[MyApplication.getIntValue(typeResId)];
        } catch (Exception e) {
            e.printStackTrace();
            layoutType = LIST;
        }
        return layoutType;
    }
}
