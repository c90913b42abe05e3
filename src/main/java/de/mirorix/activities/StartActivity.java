/*
 * Shows a splash image while a background task loads every category tree, the region tree and the
 * favourite categories, then replaces it with a menu view built in code. The menu is described by
 * four parallel lists (titles, intents, icons, sub-menus), one index per entry, and showMainMenu
 * copies them into the adapter and click handler. An entry with a SubMenu swaps the lists for that
 * sub-menu's rows and sets mInSubMenu. While that flag is set, reloads leave the screen alone
 * until Back rebuilds the main menu. Every row is an intent for DetailListTabActivity or
 * SkiresortActivity carrying the mode, title and filter extras.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV2;
import de.mirorix.application.MenuLayoutSettings;
import de.mirorix.application.MenuLayoutType;
import de.mirorix.application.NavigationLayout;
import de.mirorix.application.ScreenLayout;
import de.mirorix.community.CommunityAccess;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.location.LocationManagement;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.Region;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows the splash screen while the region tree, the community login and the category trees load, then
 * the main menu with an entry per category tree, for the regions, per favourite list and for the own tracks. A tree's
 * entry opens its category menu, the regions entry the region menu; Back returns from these to the main menu.
 */
public class StartActivity extends ActionBarActivity {
    /**
     * Indexed like TreeType.values(): onPostExecute takes TREE_CAPTIONS[i] for trees[i], so this
     * array needs an entry for every tree type, in the same order.
     */
    private static final int[] TREE_CAPTIONS = {R.string.Touren, R.string.POIs, R.string.Huetten, R.string.Angebote,
            R.string.Skigebiete, R.string.Aktuelle_Bedingungen, R.string.Top_Tipps};

    private final MenuLayoutSettings mMenuLayoutSettings = new MenuLayoutSettings();
    /**
     * Parallel lists: entry i is mTitles[i] with mIntents[i], mIcons[i] and mSubMenus[i]. addEntry
     * and showSubMenu always add to all four together, so the indices stay aligned.
     */
    private final List<String> mTitles = new ArrayList<String>();
    private final List<Intent> mIntents = new ArrayList<Intent>();
    private final List<Integer> mIcons = new ArrayList<Integer>();
    /** Per entry the sub-menu it opens, else null. */
    private final List<SubMenu> mSubMenus = new ArrayList<SubMenu>();
    /**
     * True while a sub-menu is shown. onRestart, onBackPressed and the load task check it so that
     * none of them replaces that sub-menu.
     */
    private boolean mInSubMenu;

    /** A sub-menu's layout and rows: list screens, each titled by its "headerText". */
    private static class SubMenu {
        private final NavigationLayout mLayout;
        /**
         * Filled after construction through the list addSubMenu returns; showSubMenu takes each
         * row's title from its headerText extra.
         */
        private final List<Intent> mRows = new ArrayList<Intent>();

        private SubMenu(NavigationLayout layout) {
            mLayout = layout;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash layout supplies the fallback image and its alignment, used when no random
        // splash screen is available.
        ScreenLayout splashLayout = mMenuLayoutSettings.getSplashScreenLayout();
        ImageView splash = new ImageView(this);
        Drawable randomSplash = ScreenLayout.getNextRandomScreen(this);
        if (randomSplash != null) {
            splash.setImageDrawable(randomSplash);
        } else {
            splash.setImageResource(splashLayout.getBackgroundImageResId());
        }
        // Top-aligned layouts keep the image's top edge in view; otherwise the image fills the
        // screen and is cropped at the edges.
        splash.setScaleType(splashLayout.alignBackgroundImageOnTop() ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.CENTER_CROP);
        setContentView(splash);
        // The splash fills the screen; showMainMenu shows the action bar again.
        getSupportActionBar().hide();

        // Called before loadMenu, whose background task later reads the region tree through
        // getRegionTree.
        OAApiV2.instance(this).preLoadRegionTree(this);
        CommunityAccess.login(this);
        LocationManagement.instance();
        // Asynchronous: the splash stays on screen until onPostExecute builds the menu.
        loadMenu();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // the favourite lists shown depend on their content (recent, own content); a sub-menu stays
        if (!mInSubMenu) {
            loadMenu();
        }
    }

    @Override
    public void onBackPressed() {
        if (mInSubMenu) {
            // The flag is cleared before reloading; otherwise the task's onPostExecute would see a
            // sub-menu and keep it.
            mInSubMenu = false;
            loadMenu();
        } else {
            super.onBackPressed();
        }
    }

    private void loadMenu() {
        new AsynchronousTask<Void, Void, Void>() {
            private final TreeType[] trees = TreeType.values();
            // Slot t.ordinal() holds tree t. The ski resort check below relies on this when it
            // reads treeItems[TreeType.SKIRESORT.ordinal()].
            private final CategoryItem[] treeItems = new CategoryItem[trees.length];
            private List<Region> regions;
            private List<FavoriteCategory> categories;

            /** Loads what the menu shows; the main thread alone fills the menu's lists. */
            @Override
            protected Void doInBackground(Void... params) {
                // Any tree may come back null; onPostExecute skips null and childless trees, so
                // their entries simply do not appear.
                for (int i = 0; i < trees.length; i++) {
                    treeItems[i] = OAApiV2.instance(StartActivity.this).getCategoryTree(StartActivity.this, trees[i]);
                }
                regions = OAApiV2.instance(StartActivity.this).getRegionTree(StartActivity.this);
                // A null result leads to the single favourites entry built below.
                categories = FavoritesAccess.getManager(StartActivity.this).getFavoriteCategories();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // a sub-menu opened meanwhile stays; Back loads the main menu again
                if (mInSubMenu) {
                    return;
                }
                // All four lists are cleared together, so a reload starts from zero entries and
                // the indices stay aligned.
                mTitles.clear();
                mIntents.clear();
                mIcons.clear();
                mSubMenus.clear();
                for (int i = 0; i < trees.length; i++) {
                    CategoryItem tree = treeItems[i];
                    if (tree == null || tree.getChildren().isEmpty()) {
                        continue;
                    }
                    // Comma list of the top-level category ids: children with ids 12, 7 and 30
                    // give "12,7,30", because the separator goes before every id except the first.
                    StringBuilder categoryIds = new StringBuilder();
                    for (CategoryItem item : tree.getChildren()) {
                        categoryIds.append(categoryIds.length() > 0 ? "," : "").append(item.getCategory().getId());
                    }
                    // The tree's main-menu entry. A sub-menu is attached to it right after, so
                    // tapping opens the category menu, and the same intent becomes that menu's
                    // first row listing the whole tree.
                    Intent wholeTree = addEntry(getString(TREE_CAPTIONS[i]), 0, DetailListTabActivity.MODE_CATEGORY)
                            .putExtra("treeType", trees[i].name()).putExtra("categoryIds", categoryIds.toString());
                    // Must follow addEntry directly, because addSubMenu attaches to the last entry
                    // added.
                    List<Intent> categoryMenu = addSubMenu(mMenuLayoutSettings.getCategoryScreenLayout());
                    categoryMenu.add(wholeTree);
                    // One row per top-level category, addressed by its position among the tree's
                    // children; the third child, for example, gets positions {2}.
                    for (int position = 0; position < tree.getChildren().size(); position++) {
                        categoryMenu.add(listIntent(tree.getChildren().get(position).getCategory().getTitle(), DetailListTabActivity.MODE_CATEGORY)
                                .putExtra("treeType", trees[i].name()).putExtra("positions", new int[] {position}));
                    }
                }
                if (regions != null && !regions.isEmpty()) {
                    // the entry opens only its region menu
                    addEntry(getString(R.string.Regionen), 0, DetailListTabActivity.MODE_CATEGORY);
                    // Region rows use the sub-screen layout, while category menus use the category
                    // layout.
                    List<Intent> regionMenu = addSubMenu(mMenuLayoutSettings.getSubScreenLayout());
                    // the surroundings: the location is put in when the row is tapped
                    regionMenu.add(listIntent(getString(R.string.In_meiner_Umgebung), DetailListTabActivity.MODE_CATEGORY)
                            .putExtra("treeType", TreeType.TOUR.name()).putExtra("useUserLocationAsRegion", (Location) null));
                    // Regions are flattened depth-first: a region's row comes directly before the
                    // rows of its sub-regions.
                    addRegionRows(regions, regionMenu);
                }
                CategoryItem skiresorts = treeItems[TreeType.SKIRESORT.ordinal()];
                if (skiresorts != null && !skiresorts.getChildren().isEmpty()) {
                    // as the snow report's country item of the list starts it
                    addEntry(getString(R.string.Schneebericht), 0, DetailListTabActivity.MODE_CATEGORY)
                            .setClass(StartActivity.this, SkiresortActivity.class).putExtra("snowreport", true);
                }
                if (categories == null) {
                    // the old manager keeps one list, shown with its sections in MODE_FAVORITES
                    addEntry(FavoriteCategory.MEMOS.getFriendlyName(), FavoriteCategory.MEMOS.getIconResId(), DetailListTabActivity.MODE_FAVORITES);
                } else {
                    for (FavoriteCategory category : categories) {
                        // RECENT and MYCONTENT get their own list modes. Any other category opens
                        // as a plain favourites list, told apart by its categoryName extra.
                        int mode = category.equals(FavoriteCategory.RECENT) ? DetailListTabActivity.MODE_FAVORITES_RECENT
                                : category.equals(FavoriteCategory.MYCONTENT) ? DetailListTabActivity.MODE_FAVORITES_MYCONTENT
                                : DetailListTabActivity.MODE_FAVORITES;
                        addEntry(category.getFriendlyName(), category.getIconResId(), mode).putExtra("categoryName", category.getFriendlyName());
                    }
                }
                // Added on every load whatever else came back, so the menu always holds at least
                // this entry, and it is always last.
                addEntry(FavoriteCategory.MYTRACKS.getFriendlyName(), FavoriteCategory.MYTRACKS.getIconResId(), DetailListTabActivity.MODE_TRACKS);
                showMainMenu(mMenuLayoutSettings.getMainScreenLayout());
            }
        }.runOnThreadPool();
    }

    /**
     * Appends one entry without a sub-menu to all four lists and returns its intent so the caller
     * can add extras. An icon id of 0 means no icon.
     */
    private Intent addEntry(String title, int iconResId, int mode) {
        Intent intent = listIntent(title, mode);
        mTitles.add(title);
        mIcons.add(iconResId);
        mIntents.add(intent);
        mSubMenus.add(null);
        return intent;
    }

    private Intent listIntent(String title, int mode) {
        // headerText doubles as the row title when the intent is shown in a sub-menu.
        return new Intent(this, DetailListTabActivity.class).putExtra("ACTIVITY_MODE", mode).putExtra("headerText", title);
    }

    /** Makes the last entry open a sub-menu with the layout; returns its rows to fill. */
    private List<Intent> addSubMenu(NavigationLayout layout) {
        SubMenu subMenu = new SubMenu(layout);
        // Needs at least one entry: it replaces the null that addEntry stored at the last index.
        mSubMenus.set(mSubMenus.size() - 1, subMenu);
        return subMenu.mRows;
    }

    /** A row per region (the tour list of the region), its sub-regions below it. */
    private void addRegionRows(List<Region> regions, List<Intent> rows) {
        for (Region region : regions) {
            rows.add(listIntent(region.getTitle(), DetailListTabActivity.MODE_CATEGORY).putExtra("treeType", TreeType.TOUR.name())
                    .putExtra("regions", new String[] {region.getId()}));
            // A region without a sub-region list ends the recursion on that branch.
            if (region.getRegion() != null) {
                addRegionRows(region.getRegion(), rows);
            }
        }
    }

    private void showSubMenu(String title, SubMenu subMenu) {
        // The main menu's lists are discarded here; loadMenu rebuilds them when Back leaves the
        // sub-menu.
        mTitles.clear();
        mIntents.clear();
        mIcons.clear();
        mSubMenus.clear();
        for (Intent row : subMenu.mRows) {
            mTitles.add(row.getStringExtra("headerText"));
            // Sub-menu rows carry no icon and open no further sub-menu.
            mIcons.add(0);
            mIntents.add(row);
            mSubMenus.add(null);
        }
        // Set before the menu is shown, so a load finishing now returns early and leaves this
        // sub-menu in place.
        mInSubMenu = true;
        showMainMenu(subMenu.mLayout);
        // Must come after showMainMenu, which sets the app name as title; the tapped entry's title
        // replaces it.
        getSupportActionBar().setTitle(title);
    }

    private void showMainMenu(NavigationLayout layout) {
        final MenuLayoutType type = layout.getMenuLayoutType();
        // The three icon-grid types get a three-column grid; every other type gets a list with a
        // one-pixel divider.
        final boolean grid = type == MenuLayoutType.ICONGRID || type == MenuLayoutType.ICONGRIDTRANSPARENT || type == MenuLayoutType.ICONGRIDADAC;
        AbsListView menu;
        if (grid) {
            GridView gridView = new GridView(this);
            gridView.setNumColumns(3);
            menu = gridView;
        } else {
            ListView listView = new ListView(this);
            listView.setDivider(new ColorDrawable(getResources().getColor(layout.getTableDividerColorId())));
            listView.setDividerHeight(1);
            menu = listView;
        }
        int height = getResources().getDisplayMetrics().heightPixels;
        // Margins are percentages of the screen height: with 1920 px and a top margin of 5, the
        // top padding is 1920 * 5 / 100 = 96 px.
        menu.setPadding(0, (int) (height * layout.getMarginTop() / 100), 0, (int) (height * layout.getMarginBottom() / 100));
        menu.setBackgroundResource(layout.getBackgroundImageResId());
        // copies: a sub-menu refills the lists while this menu shows
        final List<String> titles = new ArrayList<String>(mTitles);
        final List<Intent> intents = new ArrayList<Intent>(mIntents);
        final List<Integer> icons = new ArrayList<Integer>(mIcons);
        final List<SubMenu> subMenus = new ArrayList<SubMenu>(mSubMenus);
        menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The LIST type shows no icons. Grids put the icon above the text, and the other
                // list types put it to the left.
                int icon = type == MenuLayoutType.LIST ? 0 : icons.get(position);
                if (grid) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                }
                return view;
            }
        });
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An entry with a sub-menu only switches the menu and starts no activity.
                if (subMenus.get(position) != null) {
                    showSubMenu(titles.get(position), subMenus.get(position));
                    return;
                }
                Intent intent = intents.get(position);
                // Only the surroundings row carries this extra, which was null when the row was
                // built.
                if (intent.hasExtra("useUserLocationAsRegion")) {
                    // the location that onCreate's location updates keep current
                    intent.putExtra("useUserLocationAsRegion", LocationManagement.CURRENT_LOCATION);
                }
                startActivity(intent);
            }
        });
        // Replaces the splash or the previous menu as the whole content view.
        setContentView(menu);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().show();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        getSupportMenuInflater().inflate(R.menu.start_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Only the settings item is handled here; every other item, including home, goes to
        // ActionBarActivity.
        if (item.getItemId() == R.id.start_menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
