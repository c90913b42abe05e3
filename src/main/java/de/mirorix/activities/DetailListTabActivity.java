/*
 * Shows a list of TourOrPoi objects as action-bar tabs, where each tab is a sorted list fragment
 * or a map, for a category, favorites, recorded tracks or an external id list. onCreate reads
 * either a deep-link URI or intent extras into a load bundle, builds the tabs, and then starts an
 * ElementLoaderTask that fills a shared DetailListObjectContainer. Every list fragment found after
 * the tabs are built is registered as a listener on that container. Each reload (after a filter
 * change, a new condition, offline saving or a content sync) replaces the task with a new one
 * built from the previous one. Search, offline saving, memo removal and optional banner ads all
 * act on the same container.
 */
package de.mirorix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.ElementLoaderTask;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.AppProperties;
import de.mirorix.community.CommunityAccess;
import de.mirorix.community.CommunityActivity;
import de.mirorix.community.ConditionActivity;
import de.mirorix.community.UserData;
import de.mirorix.fragments.ActionBarManager;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.fragments.IDetailListFragment;
import de.mirorix.fragments.MapFragmentContainer;
import de.mirorix.fragments.TabListener;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.framework.ProgressTimer;
import de.mirorix.location.LocationManagement;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.saveoffline.IOfflineSaver;
import de.mirorix.saveoffline.ISaveOfflineListener;
import de.mirorix.saveoffline.OfflineSaving;
import de.mirorix.saveoffline.SaveContentsTask;
import de.mirorix.utils.DetailListPreselectedTab;
import de.mirorix.utils.Log;
import de.mirorix.views.ConditionFilterView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

/**
 * Implements the map-container holder, global tab listener, click listener and offline-saver
 * interfaces, so tab fragments, memo buttons and the offline-saving flow call back into this
 * activity.
 */
public class DetailListTabActivity extends ActionBarActivity implements BaseMapFragment.MapFragmentContainerHolder, ActionBarManager.GlobalTabListener, View.OnClickListener, IOfflineSaver
{

  /**
   * Values of the ACTIVITY_MODE intent extra. MODE_FAVORITES_RECENT and MODE_FAVORITES_MYCONTENT
   * are only input values: onCreate rewrites both to MODE_FAVORITES, so mActivityMode never holds
   * them afterwards.
   */
  public static final int MODE_CATEGORY             = 10;
  public static final int MODE_FAVORITES            = 12;
  public static final int MODE_TRACKS               = 13;
  public static final int MODE_EXTERN_OBJECT_LIST   = 14;
  public static final int MODE_FAVORITES_RECENT     = 16;
  public static final int MODE_FAVORITES_MYCONTENT  = 17;
  /**
   * Last action mode started through startActionMode; kept so that a tab switch can finish it.
   */
  private ActionMode      mActionMode;
  /**
   * Permissions passed to every list tab in its arguments; set in onCreate from the activity mode
   * and left false unless a mode sets them.
   */
  private boolean         mAllowCopyElements;
  private boolean         mAllowMoveElements;
  private boolean         mAllowDeleteElements;
  private LinearLayout    adViewLayout;
  private AdView          adView;
  /**
   * True only for the my-content favorites input mode. It survives the rewrite to MODE_FAVORITES
   * and selects the my-content sections and the sync menu item.
   */
  private boolean         mMyContentMode;

  /**
   * Returns the normalized mode, so callers see MODE_FAVORITES for recent and my-content lists
   * too.
   */
  public int getActivityMode()
  {
    return this.mActivityMode;
  }

  /**
   * Action bar title; restored by closeSearchResults and used as the favorite category name for
   * list tabs outside tracks mode.
   */
  private String               headerText;
  private int                  mActivityMode;
  /**
   * Shared object store filled by the loader task, searched by SearchTask and trimmed by onClick;
   * list fragments listen to it.
   */
  private DetailListObjectContainer mObjectContainer;
  private ElementLoaderTask        mElementLoaderTask;
  private OAApiV1       mApi;
  private SaveContentsTask mSaveContentsTask;
  /**
   * Selection handed over by saveObjectsOffline and read later, when the offline-saving flow calls
   * startOfflineSaving.
   */
  private List<TourOrPoi>  mObjectsToSave;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState, Window.FEATURE_INDETERMINATE_PROGRESS);

    setContentView(R.layout.detaillist_tabactivity);

    mApi = OAApiV1.instance(this);

    // The container must exist before the loader task and createAndAddTabs, which register
    // fragments on it.
    this.mObjectContainer = new DetailListObjectContainer();

    // Collects everything the loader needs. It is filled from either the deep link or the extras
    // below, then handed to the task near the end of onCreate.
    final ElementLoaderTask.LoadBundle loadBundle = new ElementLoaderTask.LoadBundle();

    // DEEP LINK
    if (this.getIntent().getData() != null)
    {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      Uri data = this.getIntent().getData();

      String host = data.getHost();

      if (host != null)
      {
        try
        {
          // get ids and put into detaillist
          List<String> params = data.getPathSegments();

          // Example: a URI with host category and path /tour/4711 yields treeType TOUR (the
          // segment is upper-cased) and category id 4711. A segment that names no TreeType makes
          // valueOf throw, which the catch below swallows.
          if (host.equals("category") && params != null && params.size() >= 2)
          {
            this.mActivityMode = MODE_CATEGORY;
            loadBundle.mode(ElementLoaderTask.Mode.CATEGORY);
            loadBundle.treeType(TreeType.valueOf(params.get(0).toUpperCase(Locale.GERMAN)));
            loadBundle.categoryIds(params.get(1));
            this.headerText = this.getString(R.string.app_name);
          }
          else if ((host.equals("tours") || host.equals("pois") || host.equals("skiresorts") || host.equals("oois")) && params.size() >= 1)
          {
            this.mActivityMode = MODE_EXTERN_OBJECT_LIST;
            loadBundle.mode(ElementLoaderTask.Mode.OBJECT_ID_LIST);

            if (host.equals("tours"))
            {
              this.headerText = this.getString(R.string.Touren);
            }
            else if (host.equals("pois"))
            {
              this.headerText = this.getString(R.string.POIs);
            }
            else if (host.equals("skiresorts"))
            {
              this.headerText = this.getString(R.string.Skigebiete);
            }
            else if (host.equals("oois"))
            {
              this.headerText = this.getString(R.string.app_name);
            }

            loadBundle.externObjectList(params.get(0).replace(" ", ""));

            // The sort query parameter is copied into the startTabKey extra, which
            // createAndAddTabs reads to pick the start tab.
            String startTabKey = data.getQueryParameter("sort");
            if (startTabKey != null)
            {
              this.getIntent().putExtra("startTabKey", startTabKey);
            }
          }
        }
        catch (Exception e)
        {
          // A parse error is only printed; the activity goes on with whatever mode and bundle
          // values were set before the failure.
          e.printStackTrace();
        }
      }
    }
    else
    {
      this.headerText = this.getIntent().getStringExtra("headerText");
      // Without the extra, the list defaults to category mode.
      this.mActivityMode = this.getIntent().getIntExtra("ACTIVITY_MODE", MODE_CATEGORY);

      // These checks are separate ifs in a fixed order. The recent and my-content branches rewrite
      // the mode to MODE_FAVORITES after the favorites branch has already been passed, so they
      // keep their own permissions. Example: ACTIVITY_MODE 16 ends as mode 12 with copy allowed
      // and move and delete left false.
      if (this.mActivityMode == MODE_CATEGORY)
      {
        loadBundle.mode(ElementLoaderTask.Mode.CATEGORY);
      }

      if (this.mActivityMode == MODE_FAVORITES)
      {
        loadBundle.mode(ElementLoaderTask.Mode.FAVORITES);
        mAllowMoveElements  = AppProperties.enableNewFavorites();
        mAllowCopyElements  = AppProperties.enableNewFavorites();
        mAllowDeleteElements = true;
      }

      if (this.mActivityMode == MODE_FAVORITES_RECENT)
      {
        this.mActivityMode = MODE_FAVORITES;
        loadBundle.mode(ElementLoaderTask.Mode.FAVORITES);
        mAllowCopyElements = true;
      }

      if (this.mActivityMode == MODE_FAVORITES_MYCONTENT)
      {
        this.mActivityMode = MODE_FAVORITES;
        // The my-content variant is remembered here because the mode itself is rewritten.
        mMyContentMode      = true;
        loadBundle.mode(ElementLoaderTask.Mode.FAVORITES);
        mAllowDeleteElements  = true;
        mAllowCopyElements    = true;
      }

      if (this.mActivityMode == MODE_TRACKS)
      {
        loadBundle.mode(ElementLoaderTask.Mode.TRACKS);
        mAllowDeleteElements = true;
      }

      if (this.mActivityMode == MODE_EXTERN_OBJECT_LIST)
      {
        loadBundle.mode(ElementLoaderTask.Mode.OBJECT_ID_LIST);
      }

      // Unlike the deep link, this extra must already match a TreeType constant exactly; no
      // upper-casing is done.
      String treeTypeName = this.getIntent().getStringExtra("treeType");
      if (treeTypeName != null)
      {
        loadBundle.treeType(TreeType.valueOf(treeTypeName));
      }

      loadBundle.categoryIds(this.getIntent().getStringExtra("categoryIds"));
      loadBundle.treePositions(this.getIntent().getIntArrayExtra("positions"));
      loadBundle.categoryName(this.getIntent().getStringExtra("categoryName"));
      loadBundle.regions(this.getIntent().getStringArrayExtra("regions"));
      loadBundle.objectIds(this.getIntent().getStringArrayExtra("objectIds"));
      loadBundle.externObjectList(this.getIntent().getStringExtra("externObjectIds"));
      loadBundle.sourceIds(this.getIntent().getStringArrayExtra("source_ids"));
    }

    // Default time filter; replaced below by a value saved before recreation.
    loadBundle.conditionFilterValue(ConditionFilterView.TimeFilterValue.TWO_WEEKS);

    if (savedInstanceState != null)
    {
      String filter = savedInstanceState.getString("conditionFilterValue");
      if (filter != null)
      {
        loadBundle.conditionFilterValue(ConditionFilterView.TimeFilterValue.valueOf(filter));
      }
      // The location is restored only into an empty static slot, so a fix already held by the
      // running process is never overwritten by older saved coordinates.
      if (LocationManagement.CURRENT_LOCATION == null)
      {
        double[] location = savedInstanceState.getDoubleArray("currentLocation");
        if (location != null)
        {
          Location currentLocation = new Location("current");
          currentLocation.setLatitude(location[0]);
          currentLocation.setLongitude(location[1]);
          LocationManagement.CURRENT_LOCATION = currentLocation;
        }
      }
    }

    // ADMOB
    if (AppProperties.includeAdMob())
    {

      // The banner is created here but added to its layout only once an ad has loaded.
      adViewLayout = (LinearLayout) findViewById(R.id.detailListAdViewLayout);
      adView = new AdView(this);
      adView.setAdUnitId(this.getString(R.string.admob_id));
      adView.setAdSize(AdSize.BANNER);

      adView.setAdListener(new AdListener()
      {
        @Override
        public void onAdLoaded()
        {
          // The child-count check keeps the view from being added twice if onAdLoaded is called
          // again.
          if (adViewLayout != null && adViewLayout.getChildCount() == 0)
          {
            adViewLayout.addView(adView);

            adView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {

              @Override
              public boolean onPreDraw()
              {
                // Runs once: the listener removes itself, then pads the tab content down by the
                // banner's measured height so the banner does not cover it. Returning false skips
                // this one draw pass, so the next pass uses the new padding.
                adView.getViewTreeObserver().removeOnPreDrawListener(this);
                DetailListTabActivity.this.findViewById(R.id.realtabcontent).setPadding(0, adView.getHeight(), 0, 0);
                return false;
              }
            });
          }
        }
      });
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);

    }

    // The location-based region and search string extras go into the bundle on both the deep-link
    // path and the extras path.
    loadBundle.userLocation(getIntent().getParcelableExtra("useUserLocationAsRegion"));
    loadBundle.searchString(getIntent().getStringExtra("searchString"));

    // The task gets the callbacks and the shared container. It must exist before createAndAddTabs,
    // which reads its load bundle for the tree type.
    this.mElementLoaderTask = new ElementLoaderTask(this, new ElementLoaderCallbacks(), this.mObjectContainer, loadBundle);

    // Tabs are built and their fragments registered on the container before loading starts, so
    // they receive the loaded elements.
    this.createAndAddTabs();

    setActionBarTitle(this.headerText != null ? this.headerText : "");

    this.mElementLoaderTask.loadElements();

  }

  /**
   * Runs a web search per category and narrows the already loaded container to the hits; it loads
   * no new objects.
   */
  private class SearchTask extends LoadWithProgressTask<String, Object, Boolean>
  {
    private String searchString;

    public SearchTask(ActionBarActivity activity)
    {
      super(activity, activity);
    }

    @Override
    protected void onDialogCancelled()
    {
      // Cancelling the dialog cancels the task without interrupting it; onPostExecute then skips
      // its result.
      this.cancel(false);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {

      // params[0] is a comma-separated category id list and params[1] the URL-encoded query.
      // Example: 12,15 searches categories 12 and 15 in turn.
      String[] categoryIds = params[0].split(",");
      searchString = params[1];
      Boolean filtered = false;

      try
      {
        final List<TourOrPoi> searchedElements = new ArrayList<TourOrPoi>();

        for (int k = 0; k < categoryIds.length; k++)
        {
          String categoryId = categoryIds[k];

          ArrayList<String> ids = mApi.searchOnWeb(searchString, categoryId);

          Log.e(this.getClass(), "" + ids.size() + " searchresults for category " + categoryId);

          // Ids returned by the web search are matched against objects already in the container.
          // Ids with no loaded object are dropped, so only objects this list holds can appear.
          for (String id : ids)
          {
            for (TourOrPoi top : mObjectContainer)
            {
              if (top.getId().equals(id))
              {
                searchedElements.add(top);
                break;
              }
            }
          }
        }

        // apply filters from current tree type
        ElementLoaderTask.filterElements(searchedElements, mElementLoaderTask.getLoadBundle());

        // filtered is true only if the container reports a search result after this call. Any
        // exception leaves it false, which leads to the no-result dialog.
        mObjectContainer.setSearchResult(searchedElements);

        filtered = mObjectContainer.hasSearchResult();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      return filtered;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
      super.onPostExecute(result);
      if (!this.isCancelled())
      {
        if (!result)
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
          builder.setTitle(R.string.Kein_Ergebnis).setMessage(R.string.Die_Suche_war_leider_erfolglos).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
              dialog.dismiss();
            }
          });
          AlertDialog alert = builder.create();
          alert.show();
        }
        else
        {
          try
          {
            // The title shows the query decoded again, for example Alpine+Hut back to Alpine Hut.
            // If decoding fails, the encoded text is shown.
            searchString = URLDecoder.decode(searchString, "UTF-8");
          }
          catch (UnsupportedEncodingException e)
          {
            Log.e(getClass(), "searchTask: encode error");
          }
          DetailListTabActivity.this.getSupportActionBar().setTitle(DetailListTabActivity.this.getString(R.string.Suche_nach__) + this.searchString + "”");
          // Enabling up turns the home button into the way back: onOptionsItemSelected closes the
          // search result when home is pressed.
          DetailListTabActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
      }
    }
  }

  /**
   * Shows the time filter dialog preset to the bundle's current value. The list reloads only if
   * the user applies a different value.
   */
  public boolean onOpenFilterRequested()
  {

    final ConditionFilterView filter = new ConditionFilterView(this);

    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(filter).setCancelable(true);
    final AlertDialog filterDialog = builder.create();

    filter.setFilterValue(this.mElementLoaderTask.getLoadBundle().getConditionFilterValue());

    filter.setFilterListener(new ConditionFilterView.FilterListener() {

      public void onApplyFilterRequest(ConditionFilterView.TimeFilterValue filterValue)
      {
        filterDialog.dismiss();
        if (DetailListTabActivity.this.mElementLoaderTask.getLoadBundle().getConditionFilterValue() != filterValue)
        {
          // The new value is written into the current task's bundle, then a new task is built from
          // the current one and started.
          DetailListTabActivity.this.mElementLoaderTask.getLoadBundle().conditionFilterValue(filterValue);
          DetailListTabActivity.this.mElementLoaderTask = new ElementLoaderTask(DetailListTabActivity.this.mElementLoaderTask);
          DetailListTabActivity.this.mElementLoaderTask.loadElements();
        }
      }
    });
    filterDialog.show();

    return true;
  }

  public boolean onAddConditionRequested()
  {

    Intent intent = new Intent(this, ConditionActivity.class);
    // Request code 432 routes the result back to onActivityResult, which reloads on success.
    this.startActivityForResult(intent, 432);

    return true;
  }



  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Dispatches on request codes. 432, from onAddConditionRequested, reloads after a new
    // condition. 433 reloads with loadElements(true) only when the result carries FORCE_REFRESH
    // true. 17, from the sync menu, runs loadOwnContent when the community activity returns
    // RESULT_OK.
    if (requestCode == 432)
    {
      if (resultCode == RESULT_OK)
      {
        Log.i(this.getClass(), "forced refreshing data after new condition created");
        mElementLoaderTask = new ElementLoaderTask(mElementLoaderTask);
        mElementLoaderTask.loadElements();
      }
    }
    else if (requestCode == 433)
    {
      if (resultCode == RESULT_OK)
      {
        if (data != null && data.getBooleanExtra("FORCE_REFRESH", false) == true)
        {
          Log.i(this.getClass(), "forced refreshing data after details view closed");
          mElementLoaderTask = new ElementLoaderTask(mElementLoaderTask);
          mElementLoaderTask.loadElements(true);
        }
      }
    }
    else if (requestCode == 17)
    {
      if (resultCode == RESULT_OK)
      {
        loadOwnContent();
      }
    }
  }

  /**
   * Picks a tab order array, adds one action-bar tab per recognized entry, selects the start tab
   * and registers the resulting list fragments on the object container.
   */
  private void createAndAddTabs()
  {

    final Resources resources = this.getResources();

    // TOUREN
    final boolean isTourOnlyList = mElementLoaderTask.getLoadBundle().getTreeType() != null && mElementLoaderTask.getLoadBundle().getTreeType() == TreeType.TOUR
        ? true
        : false;

    // Order of precedence: tour tree type, then the snowreport extra, then CONDITION, then OFFER,
    // else the poi order. A tour list flagged as snowreport still gets the tour order.
    final String[] tabOrder;
    if (isTourOnlyList)
    {
      tabOrder = resources.getStringArray(R.array.tab_order_detaillist_tour);
    }
    else if (this.getIntent().getBooleanExtra("snowreport", false))
    {
      tabOrder = resources.getStringArray(R.array.tab_order_detaillist_snowreport);
    }
    else if (mElementLoaderTask.getLoadBundle().getTreeType() == TreeType.CONDITION)
    {
      tabOrder = resources.getStringArray(R.array.tab_order_detaillist_condition);
    }
    else if (mElementLoaderTask.getLoadBundle().getTreeType() == TreeType.OFFER)
    {
      tabOrder = resources.getStringArray(R.array.tab_order_detaillist_offer);
    }
    else
    {
      tabOrder = resources.getStringArray(R.array.tab_order_detaillist_poi);
    }

    if (tabOrder != null && tabOrder.length > 0)
    {
      for (int i = 0; i < tabOrder.length; i++)
      {
        // Entries with no matching tab type are skipped, and tab types outside the switch below
        // also add nothing.
        IDetailListFragment.DetailListTabType tabType = IDetailListFragment.DetailListTabType.fromAlpBuilderKey(tabOrder[i]);
        if (tabType != null)
        {
          Bundle bundle = new Bundle();
          bundle.putString("IDetailListFragment-tabtype", tabType.name());
          // The three section flags exclude each other: favorites sections with old favorites,
          // otherwise memo or my-content sections chosen by mMyContentMode. Example: mode 12 with
          // new favorites on and mMyContentMode false sets only the memo flag.
          bundle.putBoolean(DetailListFragment.KEY_DISPLAY_FAVORITES_SECTIONS, this.mActivityMode == MODE_FAVORITES && !AppProperties.enableNewFavorites());
          bundle.putBoolean(DetailListFragment.KEY_DISPLAY_MEMO_SECTIONS, this.mActivityMode == MODE_FAVORITES && !mMyContentMode && AppProperties.enableNewFavorites());
          bundle.putBoolean(DetailListFragment.KEY_DISPLAY_MYCONTENT_SECTIONS, this.mActivityMode == MODE_FAVORITES &&  mMyContentMode && AppProperties.enableNewFavorites());
          bundle.putBoolean(DetailListFragment.KEY_ALLOW_COPY_ELEMENTS, mAllowCopyElements);
          bundle.putBoolean(DetailListFragment.KEY_ALLOW_MOVE_ELEMENTS, mAllowMoveElements);
          bundle.putBoolean(DetailListFragment.KEY_ALLOW_SAVE_ELEMENTS, AppProperties.getOfflineSettings().offlineSavingEnabled());
          bundle.putBoolean(DetailListFragment.KEY_ALLOW_DELETE_ELEMENTS, mAllowDeleteElements);
          bundle.putString(DetailListFragment.KEY_FAVORITE_CATEGORY, this.mActivityMode == MODE_TRACKS ? FavoriteCategory.MYTRACKS.getFriendlyName() : this.headerText);
          bundle.putBoolean("snowreport", this.getIntent().getBooleanExtra("snowreport", false));

          switch (tabType)
          {
            case MAP:
              Bundle args = new Bundle();
              args.putBoolean("hide_content_panel", true);
              // The map tab gets its own arguments with the content panel hidden, not the list
              // bundle.
              this.getActionBarManager().addABNavigationItem(this.getSupportActionBar().newTab().setText(tabType.getCaptionResId()), new TabListener<MapFragmentContainer>(this, tabType.name(), MapFragmentContainer.class, args));
              break;

            case ALPHABET:
            case DISTANCE:
            case DIFFICULTY:
            case DURATION:
            case LENGTH:
            case RANKING:
            case DEPTHOFSNOW:
            case LASTSNOWFALL:
            case DATE:
            case PRICE:
              // Detaillistenelement (Alphabet, Distance, ...) hinzufügen
              this.addDetailListTab(tabType, bundle);

              break;

            default:
              break;
          }
        }
      }
    }

    // The manager is initialised only after all navigation items have been added.
    this.getActionBarManager().init(this.getSupportActionBar());
    this.getActionBarManager().setGlobalTabListener(this);

    // Start tab: the startTabKey extra, else the stored preselected item. Only the tag is
    // lower-cased before matching, and distanceorrank maps to distance, so DistanceOrRank selects
    // the entry distance. With no match, index 0 stays selected.
    int tabIndex = 0;
    String tabTag = this.getIntent().getStringExtra("startTabKey");
    if (tabTag == null)
    {
      tabTag = DetailListPreselectedTab.fromOrdinal(AppProperties.getObjectListPreselectedItem()).name();
    }

    if (tabTag != null)
    {
      if (tabTag.toLowerCase(Locale.GERMAN).equals("distanceorrank"))
      {
        tabTag = "distance";
      }

      for (int i = 0; i < tabOrder.length; i++)
      {
        if (tabOrder[i].equals(tabTag.toLowerCase(Locale.GERMAN)))
        {
          tabIndex = i;
          break;
        }
      }
    }

    this.getSupportActionBar().setSelectedNavigationItem(tabIndex);

    // Runs the pending fragment transactions so the selected tab's fragment exists before the
    // lookup below.
    this.getSupportFragmentManager().executePendingTransactions();

    // Fragments found by tag that implement IDetailListFragment are registered on the container.
    // Tags with no fragment, or with a fragment of another type, are only logged.
    for (String fTag : this.getActionBarManager().getFragmentsTags())
    {
      IDetailListFragment listener = null;
      Fragment f = this.getSupportFragmentManager().findFragmentByTag(fTag);

      if (f != null && f instanceof IDetailListFragment)
      {
        listener = (IDetailListFragment) f;
      }

      if (listener != null)
      {
        Log.e(this.getClass(), "fragment registered on objectContainer " + fTag);
        mObjectContainer.addListener(listener);
      }
      else
      {
        Log.e(this.getClass(), "fragment NOT registered on objectContainer " + fTag);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Saves the filter name and the static current location as a latitude/longitude pair. onCreate
    // restores both, and onRestoreInstanceState sets the filter again on the running task's
    // bundle.
    outState.putString("conditionFilterValue", mElementLoaderTask.getLoadBundle()
        .getConditionFilterValue().name());
    if (LocationManagement.CURRENT_LOCATION != null)
    {
      double[] location = new double[]
      { LocationManagement.CURRENT_LOCATION.getLatitude(), LocationManagement.CURRENT_LOCATION.getLongitude() };
      outState.putDoubleArray("currentLocation", location);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null)
    {
      String filter = savedInstanceState.getString("conditionFilterValue");
      if (filter != null)
      {
        // Sets the saved filter again on the bundle of the task that onCreate has already built.
        mElementLoaderTask.getLoadBundle().conditionFilterValue(ConditionFilterView.TimeFilterValue.valueOf(filter));
      }
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  public void onDestroy()
  {
    // The save task is cancelled without interruption and the loader task with interruption
    // allowed. The banner is detached from its layout before it is destroyed.
    if (this.mSaveContentsTask != null)
    {
      this.mSaveContentsTask.cancel(false);
    }

    if (this.mElementLoaderTask != null)
    {
      this.mElementLoaderTask.cancel(true);
    }

    if (adViewLayout != null && adView != null)
    {
      adViewLayout.removeView(adView);
      adViewLayout.removeAllViews();
      adView.destroy();
    }

    super.onDestroy();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = this.getSupportMenuInflater();
    inflater.inflate(R.menu.detaillisttabactivity_menu, menu);
    inflater.inflate(R.menu.sync_menu, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu)
  {
    // Visibility rules: sync only for my-content lists with new favorites and a community; search
    // hidden for favorites, tracks, extern lists and conditions; filter and add only for
    // conditions, with add also needing permission to create them; remove only for a custom
    // favorite list.
    menu.findItem(R.id.sync_menu_item).setVisible(AppProperties.enableNewFavorites() && mMyContentMode && AppProperties.hasCommunity());
    menu.findItem(R.id.detaillisttabactivity_menu_search).setVisible(mActivityMode != MODE_FAVORITES && mActivityMode != MODE_TRACKS && mActivityMode != MODE_EXTERN_OBJECT_LIST && mElementLoaderTask.getLoadBundle().getTreeType() != TreeType.CONDITION);
    menu.findItem(R.id.detaillisttabactivity_menu_filter).setVisible(mElementLoaderTask.getLoadBundle().getTreeType() == TreeType.CONDITION);
    menu.findItem(R.id.detaillisttabactivity_menu_add).setVisible(mElementLoaderTask.getLoadBundle().getTreeType() == TreeType.CONDITION && AppProperties.canCreateConditions());
    menu.findItem(R.id.detaillisttabactivity_menu_remove_list).setVisible(customListName() != null);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean ret = true;

    // While a search result is shown, home closes it instead of running the default up handling.
    if (this.isHomeMenu(item) && this.mObjectContainer.hasSearchResult())
    {
      this.closeSearchResults();
    }
    else if (item.getItemId() == R.id.sync_menu_item)
    {
      // Logged-out users are sent to the community screen first; request code 17 resumes the sync
      // in onActivityResult.
      if (!UserData.userLoggedIn())
      {
        startActivityForResult(new Intent(this, CommunityActivity.class), 17);
      }
      else
      {
        loadOwnContent();
      }
    }
    else if (item.getItemId() == R.id.detaillisttabactivity_menu_search)
    {
      this.onSearchRequested();
    }
    else if (item.getItemId() == R.id.detaillisttabactivity_menu_filter)
    {
      this.onOpenFilterRequested();
    }
    else if (item.getItemId() == R.id.detaillisttabactivity_menu_add)
    {
      this.onAddConditionRequested();
    }
    else if (item.getItemId() == R.id.detaillisttabactivity_menu_remove_list)
    {
      this.onRemoveListRequested();
    }
    else
    {
      ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  /** The name of the custom favorite list shown, null for any other list. */
  private String customListName()
  {
    // Only favorites mode is checked. The category is looked up by the categoryName extra, and its
    // identifier is returned only if FavoriteCategory marks it as custom.
    FavoriteCategory category = mActivityMode == MODE_FAVORITES ? FavoritesAccess.getCategoryByName(this, getIntent().getStringExtra("categoryName")) : null;
    return category != null && FavoriteCategory.isCustomCategory(category.getIdentifier()) ? category.getIdentifier() : null;
  }

  /** After a confirmation, removes the custom list shown and closes its screen. */
  private void onRemoveListRequested()
  {
    new AlertDialog.Builder(this).setMessage(R.string.Wollen_Sie_die_Liste_wirklich_loeschen_).setCancelable(false)
        .setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id)
          {
            // The name is looked up again at click time, and the screen then closes because its
            // list is gone.
            FavoritesAccess.getManager(DetailListTabActivity.this).removeCustomCategory(customListName());
            finish();
          }
        }).setNegativeButton(R.string.Nein, null).show();
  }

  public void refresh()
  {
    // Calls the elements-added callback of the fragment in the tab content area with two empty
    // lists. onTaskPostExecute calls this after each successful load while the activity is active.
    IDetailListFragment f = (IDetailListFragment) this.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    if (f != null)
    {
      f.onDetailListElementsAdded(new ArrayList<>(), new ArrayList<>());
    }

  }

  @Override
  public boolean onSearchRequested()
  {
    return super.onSearchRequested();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    // Search queries arrive here as new intents. The query is trimmed, URL-encoded and searched
    // only in the category of the first loaded object; an empty container, or a first object
    // without a category id, ignores the search.
    if (Intent.ACTION_SEARCH.equals(intent.getAction()))
    {
      TourOrPoi firstObject;
      String query;

      if (this.mObjectContainer.size() != 0)
      {
        firstObject = this.mObjectContainer.first();
        String categoryId = firstObject.getCategoryid();

        if (categoryId != null)
        {
          query = intent.getStringExtra(SearchManager.QUERY);
          String encodedQuery = "";

          try
          {
            // If encoding fails, an empty query is sent.
            encodedQuery = URLEncoder.encode(query.trim(), "UTF-8");
          }
          catch (UnsupportedEncodingException e)
          {
            Log.e(this.getClass(), "Encode error");
            e.printStackTrace();
          }

          new SearchTask(this).runOnThreadPool(categoryId, encodedQuery);
        }
      }
    }
  }

  public void closeSearchResults()
  {
    // Clears the search result and restores the header title and home state; nothing happens when
    // no search result is shown.
    if (this.mObjectContainer.hasSearchResult())
    {
      this.mObjectContainer.clearSearchResult();
      this.getSupportActionBar().setTitle(this.headerText);
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
  }

  public DetailListObjectContainer getObjectContainer()
  {
    return this.mObjectContainer;
  }

  @Override
  public void startOfflineSaving()
  {
    // Default flow: after saving finishes, a new loader task reloads with loadElements(true).
    // Failure and cancel leave the list as it is.
    startOfflineSaving(new ISaveOfflineListener()
    {
      @Override
      public void onSavingFinished()
      {
        DetailListTabActivity.this.mElementLoaderTask = new ElementLoaderTask(DetailListTabActivity.this.mElementLoaderTask);
        DetailListTabActivity.this.mElementLoaderTask.loadElements(true);
      }

      @Override
      public void onSavingFailed(int reasonResId)
      {
      }

      @Override
      public void onSavingCanceled()
      {
      }
    });
  }

  @Override
  public void startOfflineSaving(ISaveOfflineListener listener)
  {
    // Does nothing until saveObjectsOffline has stored a selection. The task is kept in a field so
    // onDestroy can cancel it.
    if (mObjectsToSave != null)
    {
      mSaveContentsTask = new SaveContentsTask(this);
      mSaveContentsTask.setListener(listener);
      TourOrPoi[] array = new TourOrPoi[mObjectsToSave.size()];
      mSaveContentsTask.run(mObjectsToSave.toArray(array));
    }
  }

  public void saveObjectsOffline(List<TourOrPoi> objectsToSave)
  {
    // An empty selection only shows a toast. Otherwise the selection is stored for
    // startOfflineSaving, and the offline flow starts with a null type for favorites and extern id
    // lists, or else the type of the first object in the container.
    if (objectsToSave.size() == 0)
    {
      Toast.makeText(this, R.string.Sie_haben_keine_Auswahl_getroffen_, Toast.LENGTH_SHORT).show();
    }
    else
    {
      mObjectsToSave = objectsToSave;
      OfflineSaving.start(this, mActivityMode == MODE_FAVORITES || mActivityMode == MODE_EXTERN_OBJECT_LIST ? null : mObjectContainer.first().getType());
    }
  }

  @Override
  public void onFragmentFullscreenToggled(boolean isFullscreen)
  {
    // Full-screen fragments hide the action bar, including its tabs; leaving full screen shows it
    // again.
    if (isFullscreen)
    {
      getSupportActionBar().hide();
    }
    else
    {
      getSupportActionBar().show();
    }
  }

  @Override
  public void onClick(View v)
  {
    // Handles memo remove buttons: an ImageButton whose tag is an object id. Example: tag 42
    // removes the object with id 42 from the memo and from the container, and the loop stops right
    // away so it does not continue over the container it just changed.
    if (v instanceof ImageButton)
    {
      if (v.getTag() != null)
      {
        for (TourOrPoi top : mObjectContainer)
        {
          String id = (String) v.getTag();
          if (id != null && id.equals(top.getId()))
          {
            FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(this);
            manager.removeFromMemo(top);
            mObjectContainer.remove(top);
            break;
          }
        }

        // Emptying the list closes the screen through a dialog.
        if (this.mObjectContainer.size() == 0)
        {
          this.showEmptyListDialogAndCloseActivity();
        }
      }
    }
  }

  public void showEmptyListDialogAndCloseActivity()
  {
    // Posted to the UI thread so it can be called from any thread. Tracks use their own texts and
    // other lists use the empty-category texts from FavoritesAccess; confirming finishes the
    // activity.
    runOnUiThread(new Runnable()
    {

      @Override
      public void run()
      {
        int titleResId;
        if (getActivityMode() == MODE_TRACKS)
        {
          titleResId = R.string.Ihre_Tourenliste_ist_leer;
        }
        else
        {
          titleResId = FavoritesAccess.emptyCategoryCaptionResId();
        }
        int contentResId;
        if (getActivityMode() == MODE_TRACKS)
        {
          contentResId = R.string.Sie_koennen_eigene_Touren_aufzeichnen_oder_heruntergeladene_GPX_Tracks_importieren_;
        }
        else
        {
          contentResId = FavoritesAccess.emptyCategoryDescriptionResId();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailListTabActivity.this);
        builder.setTitle(titleResId).setMessage(contentResId).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id)
          {
            DetailListTabActivity.this.finish();
          }
        });
        AlertDialog alert = builder.create();
        alert.show();
      }
    });
  }

  private void loadOwnContent()
  {
    // Does nothing without new favorites. The listener's callbacks move to the UI thread before
    // touching the progress bar or dialogs, and on success the list reloads from a new loader
    // task.
    if (AppProperties.enableNewFavorites())
    {
      setProgressBarIndeterminateVisibility(true);
      CommunityAccess.loadOwnContent(this, new CommunityAccess.IContentLoadingListener()
      {

        @Override
        public void onLoadingFailed(final int resId)
        {
          runOnUiThread(new Runnable()
          {

            @Override
            public void run()
            {
              setProgressBarIndeterminateVisibility(false);
              createAndShowDialog(resId);

            }
          });
        }

        @Override
        public void onContentLoaded()
        {
          runOnUiThread(new Runnable()
          {

            @Override
            public void run()
            {
              setProgressBarIndeterminateVisibility(false);

              mElementLoaderTask = new ElementLoaderTask(mElementLoaderTask);
              mElementLoaderTask.loadElements();
            }
          });
        }
      });
    }
  }

  /**
   * Drives loading feedback: a delayed progress dialog, the action-bar spinner, hiding tabs during
   * partial results and the error dialog.
   */
  private class ElementLoaderCallbacks implements ElementLoaderTask.ElementLoaderActivityCallbacks
  {
    /**
     * progressTimer is shared by the runnable posted from the timer thread and by onTaskUpdated.
     * Both lock it, so the dialog is either never shown or shown before the cancel-and-dismiss
     * step.
     */
    private ProgressTimer progressTimer;
    private ProgressDialog progressDialog;
    private boolean mHiddenNavigation;

    @Override
    public void onTaskPreExecute(ElementLoaderTask elementLoaderTask)
    {
      // show the progress dialog only if loading takes longer than 400 ms
      this.progressTimer = new ProgressTimer();
      this.progressTimer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          DetailListTabActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {

              synchronized (progressTimer)
              {
                // The dialog appears only if the timer was not cancelled in the meantime and the
                // activity reports itself active.
                if (!progressTimer.isCancelled() && DetailListTabActivity.this.isActive())
                {
                  progressDialog = ProgressDialog.show(DetailListTabActivity.this, "", getString(R.string._Wird_geladen_____), true, true, new DialogInterface.OnCancelListener()
                  {
                    public void onCancel(DialogInterface dialog)
                    {
                      dialog.dismiss();
                      // Cancelling the loading dialog also leaves the screen.
                      DetailListTabActivity.this.finish();
                    }
                  });
                }
              }
            }
          });
        }
      }, 400);

      DetailListTabActivity.this.setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onTaskPostExecute(ElementLoaderTask elementLoaderTask, int[] result)
    {
      DetailListTabActivity.this.setSupportProgressBarIndeterminateVisibility(false);

      // A non-null result holds two string resource ids, title then message, for an error dialog
      // that closes the screen.
      if (result != null)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailListTabActivity.this);
        builder.setTitle(result[0]).setMessage(result[1]).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id)
          {
            DetailListTabActivity.this.finish();
          }
        });
        AlertDialog alert = builder.create();
        alert.show();
      }
      else
      {
        // if navigation was hidden and finally loading is done, show it (again)
        if (this.mHiddenNavigation)
        {
          try
          {
            DetailListTabActivity.this.getActionBarManager().showNavigation(DetailListTabActivity.this.getSupportActionBar());
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          finally
          {
            // The flag is cleared in finally, so a failing showNavigation is not retried after the
            // next load.
            this.mHiddenNavigation = false;
          }
        }

        // Only an active activity refreshes the visible tab.
        if (DetailListTabActivity.this.isActive())
        {
          DetailListTabActivity.this.refresh();
        }
      }
    }

    @Override
    public void onTaskUpdated(ElementLoaderTask elementLoaderTask, boolean isFinalResult, String headerProposal)
    {
      // A partial result hides the tab navigation until onTaskPostExecute shows it again.
      if (!isFinalResult)
      {
        this.mHiddenNavigation = true;
        DetailListTabActivity.this.getActionBarManager().hideNavigation(DetailListTabActivity.this.getSupportActionBar());
      }

      synchronized (this.progressTimer)
      {
        this.progressTimer.cancel();

        if (this.progressDialog != null && this.progressDialog.isShowing() == true)
        {
          this.progressDialog.dismiss();
        }
      }

      // The loader's header proposal fills only an empty title, so a title from the intent or deep
      // link is kept.
      if ((DetailListTabActivity.this.getSupportActionBar().getTitle() == null || DetailListTabActivity.this.getSupportActionBar().getTitle().equals("")) && headerProposal != null)
      {
        DetailListTabActivity.this.getSupportActionBar().setTitle(headerProposal);
      }
    }
  }

  @Override
  public void onCompassToggled(boolean isOn)
  {

  }

  @Override
  public void onSelectedLayerChanged()
  {
    // do nothing
  }

  @Override
  public ActionMode startActionMode(ActionMode.Callback callback)
  {
    // The returned mode is kept so onTabSelected can finish the previous tab's selection mode.
    mActionMode = super.startActionMode(callback);
    return mActionMode;
  }

  @Override
  public void onTabSelected(String ftag)
  {
    // Switching tabs ends any open action mode and flags the new tab's fragment arguments to reset
    // its list position.
    if (mActionMode != null)
    {
      mActionMode.finish();
    }

    Fragment f = getSupportFragmentManager().findFragmentByTag(ftag);

    if (f != null && f.getArguments() != null)
    {
      f.getArguments().putBoolean("IDetailListFragment-resetListPosition", true);
    }
  }

  private void addDetailListTab(IDetailListFragment.DetailListTabType type, Bundle args)
  {
    // Each list tab gets a DetailListFragment keyed by the tab type name, together with the shared
    // argument bundle built in createAndAddTabs.
    this.getActionBarManager().addABNavigationItem(
        this.getSupportActionBar().newTab().setText(type.getCaptionResId()),
        new TabListener<DetailListFragment>(
            this, type.name(), DetailListFragment.class, args));
  }
}
