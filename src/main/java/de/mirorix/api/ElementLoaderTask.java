// URL (GET through the WebProvider, with &key=..&lang=..): <api>/category/<categoryIds>/ids?tree=<tour|poi|..>[&regions=a,b][&sources=a,b][&lat=..&lon=..][&q=..][&days=<n, condition tree>] -> IdList; objects: <api>/objects?ids=<at most 40 ids> -> JSON array of WebTourOrPoi.
package de.mirorix.api;

import android.app.Activity;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonParseException;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.tracking.GPXUtils;
import de.mirorix.views.ConditionFilterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Loads the objects of a list screen, as its LoadBundle describes them, into its DetailListObjectContainer.
 */
public class ElementLoaderTask extends AsynchronousTask<Boolean, List<TourOrPoi>, int[]>
{
    /**
     * Picks the branch taken in doInBackground.
     */
    public enum Mode
    {
        CATEGORY, FAVORITES, TRACKS, OBJECT_ID_LIST
    }

    /**
     * Called from onPreExecute, onProgressUpdate and onPostExecute of this task.
     */
    public interface ElementLoaderActivityCallbacks
    {
        void onTaskPreExecute(ElementLoaderTask elementLoaderTask);

        /**
         * @param result
         *            null on success, else the string ids of an error title and message
         */
        void onTaskPostExecute(ElementLoaderTask elementLoaderTask, int[] result);

        /**
         * isFinalResult is false for each partial batch and true once from onPostExecute;
         * headerProposal may be null.
         */
        void onTaskUpdated(ElementLoaderTask elementLoaderTask, boolean isFinalResult, String headerProposal);
    }

    /** What a list screen shows: a category, a favorite list, the own tracks or objects by id. */
    public static class LoadBundle
    {
        /**
         * A null mode makes doInBackground load nothing and report success.
         */
        private Mode                              mMode;
        /**
         * A null tree type means no category tree is fetched, no tree parameter is sent and no
         * type filtering happens.
         */
        private TreeType                          mTreeType;
        /**
         * Used both to pick categories from the tree and in the request path.
         */
        private String                            mCategoryIds;
        /**
         * In OBJECT_ID_LIST mode this takes precedence over mObjectIds.
         */
        private String                            mExternObjectList;
        /**
         * Only used when mCategoryIds is null.
         */
        private int[]                             mTreePositions;
        private String                            mCategoryName;
        private String[]                          mRegions;
        /**
         * In OBJECT_ID_LIST mode these are the ids to load; in every other mode they restrict what
         * is kept.
         */
        private String[]                          mObjectIds;
        private String[]                          mSourceIds;
        /**
         * Only sent as the days parameter when the tree type is CONDITION.
         */
        private ConditionFilterView.TimeFilterValue mConditionFilterValue;
        private Location                          mUserLocation;
        private String                            mSearchString;

        public void mode(Mode mode)
        {
            this.mMode = mode;
        }

        public void treeType(TreeType treeType)
        {
            this.mTreeType = treeType;
        }

        /** Comma-separated category ids. */
        public void categoryIds(String categoryIds)
        {
            this.mCategoryIds = categoryIds;
        }

        /** Comma-separated object ids (deep links). */
        public void externObjectList(String externObjectList)
        {
            this.mExternObjectList = externObjectList;
        }

        /** Path of child indexes from the tree's top level to the category. */
        public void treePositions(int[] treePositions)
        {
            this.mTreePositions = treePositions;
        }

        public void categoryName(String categoryName)
        {
            this.mCategoryName = categoryName;
        }

        public void regions(String[] regions)
        {
            this.mRegions = regions;
        }

        /** The objects to load (OBJECT_ID_LIST) or the only ones to keep. */
        public void objectIds(String[] objectIds)
        {
            this.mObjectIds = objectIds;
        }

        public void sourceIds(String[] sourceIds)
        {
            this.mSourceIds = sourceIds;
        }

        public void conditionFilterValue(ConditionFilterView.TimeFilterValue conditionFilterValue)
        {
            this.mConditionFilterValue = conditionFilterValue;
        }

        public void userLocation(Location userLocation)
        {
            this.mUserLocation = userLocation;
        }

        public void searchString(String searchString)
        {
            this.mSearchString = searchString;
        }

        public ConditionFilterView.TimeFilterValue getConditionFilterValue()
        {
            return this.mConditionFilterValue;
        }

        public TreeType getTreeType()
        {
            return this.mTreeType;
        }
    }

    private final Activity                       mActivity;
    private final ElementLoaderActivityCallbacks mCallbacks;
    private final DetailListObjectContainer      mContainer;
    private final LoadBundle                     mLoadBundle;
    /**
     * Set during loading and passed on with every update and the final result.
     */
    private String                               mHeaderProposal;
    /**
     * Only filled in CATEGORY mode, so setCategories is called just for category lists.
     */
    private List<Category>                       mCategories;
    /** Loaded and not yet handed to the container. */
    private List<TourOrPoi>                      mElements = new ArrayList<TourOrPoi>();

    public ElementLoaderTask(Activity activity, ElementLoaderActivityCallbacks callbacks, DetailListObjectContainer container, LoadBundle loadBundle)
    {
        this.mActivity = activity;
        this.mCallbacks = callbacks;
        this.mContainer = container;
        this.mLoadBundle = loadBundle;
    }

    /**
     * A new task for the same screen, container and bundle; the old task is cancelled.
     */
    public ElementLoaderTask(ElementLoaderTask old)
    {
        // The bundle is shared by reference, not copied, so changes to it affect both tasks; the
        // old task is cancelled after its state is taken over.
        this(old.mActivity, old.mCallbacks, old.mContainer, old.mLoadBundle);
        old.cancel(true);
    }

    public LoadBundle getLoadBundle()
    {
        return this.mLoadBundle;
    }

    public void loadElements()
    {
        // Uses cached details where they exist.
        loadElements(false);
    }

    /**
     * @param forceRefresh
     *            load objects from the web even when their details are cached in internal storage
     */
    public void loadElements(boolean forceRefresh)
    {
        // forceRefresh arrives in doInBackground as params[0].
        runOnThreadPool(forceRefresh);
    }

    @Override
    protected void onPreExecute()
    {
        // The container is emptied first, so a reload never mixes old and new elements.
        this.mContainer.clear();
        this.mCallbacks.onTaskPreExecute(this);
    }

    @Override
    protected int[] doInBackground(Boolean... params)
    {
        boolean forceRefresh = params[0];
        try
        {
            if (this.mLoadBundle.mMode != null)
            {
                switch (this.mLoadBundle.mMode)
                {
                    case CATEGORY:
                        loadCategory(forceRefresh);
                        break;
                    case OBJECT_ID_LIST:
                        // Splitting by comma does no trimming: "a, b" yields the ids "a" and " b".
                        List<String> ids = this.mLoadBundle.mExternObjectList != null ? Arrays.asList(this.mLoadBundle.mExternObjectList.split(","))
                            : Arrays.asList(this.mLoadBundle.mObjectIds);
                        loadObjects(ids, forceRefresh);
                        break;
                    case FAVORITES:
                        loadFavorites();
                        // Favorites and tracks come from the device, so an empty list is shown as
                        // such instead of waiting for the web.
                        showDialogIfEmpty();
                        break;
                    case TRACKS:
                        this.mHeaderProposal = FavoriteCategory.MYTRACKS.getFriendlyName();
                        // Tracks pass through add and therefore the same bundle filtering as every
                        // other source.
                        add(GPXUtils.getGPXTracks(this.mActivity));
                        showDialogIfEmpty();
                        break;
                }
            }
            // null means success to onTaskPostExecute.
            return null;
        }
        catch (IOException | JsonParseException e)
        {
            e.printStackTrace();
            return new int[] { R.string.Verbindungsfehler, R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_ };
        }
    }

    @Override
    protected void onProgressUpdate(List<TourOrPoi>... batches)
    {
        // Each publishProgress in loadObjects passes exactly one list.
        this.mContainer.addAll(batches[0]);
        this.mCallbacks.onTaskUpdated(this, false, this.mHeaderProposal);
    }

    @Override
    protected void onPostExecute(int[] result)
    {
        // Adds whatever arrived after the last partial update, or everything when none was
        // published.
        this.mContainer.addAll(this.mElements);
        if (this.mCategories != null)
        {
            // Categories are set after the elements, before the final update.
            this.mContainer.setCategories(this.mCategories, this.mLoadBundle.mTreeType);
        }
        this.mCallbacks.onTaskUpdated(this, true, this.mHeaderProposal);
        this.mCallbacks.onTaskPostExecute(this, result);
    }

    private void loadCategory(boolean forceRefresh) throws IOException
    {
        LoadBundle bundle = this.mLoadBundle;
        // Without a tree type the category tree is not fetched and mCategories stays empty.
        this.mCategories = bundle.mTreeType == null ? new ArrayList<Category>() : findCategories(OAApiV2.instance(this.mActivity).getCatTree(this.mActivity,
            bundle.mTreeType));
        String categoryIds = bundle.mCategoryIds;
        if (categoryIds == null)
        {
            // With no ids in the bundle, the ids of the found categories are joined: categories 12
            // and 34 give "12,34".
            List<String> ids = new ArrayList<String>();
            for (Category category : this.mCategories)
            {
                ids.add(category.getId());
            }
            categoryIds = TextUtils.join(",", ids);
        }
        // Header: the bundle's name, else the title of a single found category, else null.
        this.mHeaderProposal = bundle.mCategoryName != null ? bundle.mCategoryName : this.mCategories.size() == 1 ? this.mCategories.get(0).getTitle()
            : null;

        // encodedPath leaves the commas of the id list unescaped, while appendQueryParameter
        // encodes its values.
        Uri.Builder request = new Uri.Builder().encodedPath("category/" + categoryIds + "/ids");
        if (bundle.mTreeType != null)
        {
            // e.g. TreeType.TOUR is sent as "tour".
            request.appendQueryParameter("tree", bundle.mTreeType.name().toLowerCase(Locale.ENGLISH));
        }
        if (bundle.mRegions != null)
        {
            request.appendQueryParameter("regions", TextUtils.join(",", bundle.mRegions));
        }
        if (bundle.mSourceIds != null)
        {
            request.appendQueryParameter("sources", TextUtils.join(",", bundle.mSourceIds));
        }
        if (bundle.mUserLocation != null)
        {
            request.appendQueryParameter("lat", Double.toString(bundle.mUserLocation.getLatitude()));
            request.appendQueryParameter("lon", Double.toString(bundle.mUserLocation.getLongitude()));
        }
        if (bundle.mSearchString != null)
        {
            request.appendQueryParameter("q", bundle.mSearchString);
        }
        if (bundle.mTreeType == TreeType.CONDITION && bundle.mConditionFilterValue != null)
        {
            request.appendQueryParameter("days", Integer.toString(bundle.mConditionFilterValue.getDays()));
        }
        // The returned ids go through the same cache-then-web path as an explicit id list.
        loadObjects(OAApiV1.instance(this.mActivity).receiveIdsFromWeb(request.build().toString()), forceRefresh);
    }

    /**
     * The categories of the bundle's ids, else the one at its tree positions, else the tree's top
     * level.
     */
    private List<Category> findCategories(CatTree tree)
    {
        List<Category> found = new ArrayList<Category>();
        // Without a tree or its top level, nothing is found.
        if (tree == null || tree.getCategory() == null)
        {
            return found;
        }
        if (this.mLoadBundle.mCategoryIds != null)
        {
            // Matches anywhere in the tree; the result follows tree order, not the order of the
            // ids.
            collectCategories(tree.getCategory(), Arrays.asList(this.mLoadBundle.mCategoryIds.split(",")), found);
        }
        else if (this.mLoadBundle.mTreePositions != null)
        {
            List<Category> level = tree.getCategory();
            Category category = null;
            // Example [1,0]: takes the second top-level category, then its first child. Each index
            // must be within range at its level.
            for (int position : this.mLoadBundle.mTreePositions)
            {
                category = level.get(position);
                level = category.getCategory();
            }
            found.add(category);
        }
        else
        {
            found.addAll(tree.getCategory());
        }
        return found;
    }

    private static void collectCategories(List<Category> categories, List<String> ids, List<Category> found)
    {
        // A null child list ends the recursion.
        if (categories != null)
        {
            for (Category category : categories)
            {
                if (ids.contains(category.getId()))
                {
                    found.add(category);
                }
                // Recursion continues below a match, so a matching category and its matching
                // descendants are both added.
                collectCategories(category.getCategory(), ids, found);
            }
        }
    }

    /**
     * Takes objects whose details are cached (unless forced), then asks the web for the others,
     * at most 40 per request; what is loaded before each request is handed over as a partial
     * update.
     */
    private void loadObjects(List<String> ids, boolean forceRefresh) throws IOException
    {
        OAApiV1 api = OAApiV1.instance(this.mActivity);
        // Used to mark cached details that were saved for offline use.
        Set<String> savedOffline = api.getSaveOfflineSet();
        List<String> missing = new ArrayList<String>();
        List<TourOrPoi> cached = new ArrayList<TourOrPoi>();
        for (String id : ids)
        {
            DetailedTourOrPoi details = null;
            if (!forceRefresh)
            {
                try
                {
                    // Any exception while reading the cache counts as "not cached", and the id is
                    // fetched from the web.
                    details = api.receiveDetailedGsonFromInternalStorage(id);
                }
                catch (Exception e)
                {
                    // not cached
                }
            }
            if (details != null)
            {
                details.setSavedOffline(savedOffline.contains(id));
                cached.add(details);
            }
            else
            {
                missing.add(id);
            }
        }
        // Cached objects go first into the pending list, after filtering.
        add(cached);
        // With no missing ids no request is made and nothing is published; all elements arrive in
        // onPostExecute.
        for (String request : WebUtils.requestifyIdCollection(missing))
        {
            // Example: 5 cached and 90 missing ids give three requests; the 5 are published before
            // the first request, batches one and two before the next requests, and batch three is
            // left for onPostExecute.
            if (!this.mElements.isEmpty())
            {
                List<TourOrPoi> batch = this.mElements;
                // A new list is started so the published one is not changed while the container
                // takes it over.
                this.mElements = new ArrayList<TourOrPoi>();
                publishProgress(batch);
            }
            List<TourOrPoi> loaded = new ArrayList<TourOrPoi>();
            // An IOException here ends the remaining requests and makes doInBackground return the
            // error ids; batches published earlier have already reached the container.
            api.getWebProvider().loadCollection("objects?ids=" + request, TourOrPoi.class, loaded);
            add(loaded);
        }
    }

    /**
     * The list named by the bundle's category name, else the memo list.
     */
    private void loadFavorites()
    {
        FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(this.mActivity);
        // An unknown name also gives null and falls back to the memo list.
        FavoriteCategory category = this.mLoadBundle.mCategoryName == null ? null : FavoritesAccess.getCategoryByName(this.mActivity,
            this.mLoadBundle.mCategoryName);
        if (category == null)
        {
            category = FavoriteCategory.MEMOS;
        }
        this.mHeaderProposal = category.getFriendlyName();
        // The favorites are filtered like every other source.
        add(manager.getFavorites(category.getIdentifier()));
    }

    /** An empty favorite or track list says so and closes its screen. */
    private void showDialogIfEmpty()
    {
        // Checks the pending list after filtering, so a list whose entries were all filtered out
        // also counts as empty; other activities get no dialog.
        if (this.mElements.isEmpty() && this.mActivity instanceof DetailListTabActivity)
        {
            ((DetailListTabActivity) this.mActivity).showEmptyListDialogAndCloseActivity();
        }
    }

    private void add(Collection<? extends TourOrPoi> elements)
    {
        // A copy is filtered, so the caller's collection is never modified.
        List<TourOrPoi> list = new ArrayList<TourOrPoi>(elements);
        filterElements(list, this.mLoadBundle);
        this.mElements.addAll(list);
    }

    /**
     * Removes the elements the bundle excludes: those not in its object ids (if given) and those
     * not of its tree's object type (tours, ski resorts, offers, conditions).
     */
    public static void filterElements(List<TourOrPoi> elements, LoadBundle loadBundle)
    {
        // In OBJECT_ID_LIST mode the ids are what was requested, so they do not filter.
        List<String> objectIds = loadBundle.mMode != Mode.OBJECT_ID_LIST && loadBundle.mObjectIds != null ? Arrays.asList(loadBundle.mObjectIds) : null;
        Iterator<TourOrPoi> iterator = elements.iterator();
        while (iterator.hasNext())
        {
            TourOrPoi element = iterator.next();
            // Example: object ids [a, b] and tree TOUR remove element c, and also element a if its
            // type is an offer.
            if ((objectIds != null && !objectIds.contains(element.getId())) || !matchesTree(element, loadBundle.mTreeType))
            {
                iterator.remove();
            }
        }
    }

    private static boolean matchesTree(TourOrPoi element, TreeType treeType)
    {
        // Without a tree type every element is kept.
        if (treeType == null)
        {
            return true;
        }
        switch (treeType)
        {
            case TOUR:
                return DetailedTourOrPoiType.isTour(element.getType());
            case SKIRESORT:
                return element.isOfType(DetailedTourOrPoiType.skiresort);
            case OFFER:
                return element.isOfType(DetailedTourOrPoiType.offer);
            case CONDITION:
                return element.isOfType(DetailedTourOrPoiType.condition);
            // Tree types not listed keep all elements.
            default:
                return true;
        }
    }
}
