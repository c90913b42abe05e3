/*
 * Keeps one shared access point for category trees, the region tree, saved comments and favorites,
 * all read and written through one layered data provider. Read providers are registered in the
 * order internal storage, bundled assets, web, and internal storage is the only write provider.
 * Each category tree type is held in its own field once a load returns it, and later calls reuse
 * that field. Refreshing a tree takes two steps: updateCatTree copies the web version into
 * internal storage, and reloadTreeFromCache then replaces the held tree from the offline
 * providers. The region tree can be preloaded on a background thread, and getRegionTree waits for
 * that thread before loading on its own.
 */
package de.mirorix.api;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.ApiSettings;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.Action;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedWebTourOrPoi;
import de.mirorix.objects.Region;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.objects.WebTopTipTree;
import de.mirorix.objects.WebTourOrPoi;
import de.mirorix.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OAApiV2 implements IDataProviderListener
{
    /**
     * Created on the first instance() call and reused by every later call.
     */
    private static OAApiV2        unique           = null;

    private ArrayList<Region>     mRegions;

    /**
     * Per-type tree caches. Each stays null until a load returns a tree, so a failed or empty load
     * is retried on the next request for that type.
     */
    private CatTree               mTourtree;
    private CatTree               mPoitree;
    private CatTree               mHutTree;
    private CatTree               mOfferTree;
    private CatTree               mToptiptree;
    private CatTree               mSkiresortTree;
    private CatTree               mConditionTree;

    /**
     * Set by preLoadRegionTree. getRegionTree checks whether it is still alive and waits for it.
     */
    private Thread                mRegionTreePreLoaderThread;

    private ArrayedDataProvider   mDataProvider;

    /**
     * Read once when the object is built. Its language is appended to every tree identifier, so
     * each language has its own stored tree.
     */
    private ApiSettings           mApiSettings     = AppProperties.getApiSettings();

    /**
     * Private Konstruktor.
     * 
     * @param context
     *            Context
     */
    private OAApiV2(Context context)
    {
        // The same internal storage instance is passed both as a read and as a write provider.
        AbstractDataProvider internalStorageProvider = new InternalFSJsonProvider(context);
        AbstractDataProvider assetsProvider = new AssetsJsonProvider(context, "ApiCache");
        AbstractDataProvider webProvider = new WebJsonProvider(context);

        this.mDataProvider = new ArrayedDataProvider(context).addReadProviders(internalStorageProvider, assetsProvider, webProvider).addWriteProviders(
            internalStorageProvider);

        // Web responses are converted before they are returned. A CatTree whose identifier starts
        // with the TOPTIP identifier is parsed as WebTopTipTree, and tour, POI and detailed
        // objects are parsed as their Web variants.
        webProvider.setTransformationEnabled(true);
        webProvider.addTransformationRule(CatTree.class, new TransformationRules.TransformationRule<CatTree>(WebTopTipTree.class, false).restrictToIdentifierPrefix(
            TreeType.TOPTIP.getIdentifier()));
        webProvider.addTransformationRule(TourOrPoi.class, new TransformationRules.TransformationRule<TourOrPoi>(WebTourOrPoi.class, true));
        webProvider
            .addTransformationRule(DetailedTourOrPoi.class, new TransformationRules.TransformationRule<DetailedTourOrPoi>(DetailedWebTourOrPoi.class, true));
        webProvider.registerTransformListener(new OAApiTransformListener(context));

        // Registers this object for load and store events, which the four callbacks at the end of
        // the class only log.
        this.mDataProvider.registerDataProviderListener(this);
    }

    /**
     * Liefert die OAApiV2.unique Instanz zurück.
     * 
     * @param context
     *            Context.
     */
    public static OAApiV2 instance(Context context)
    {
        // Only the application context is kept, so the Activity or Service context passed in is
        // not held by the singleton.
        if (unique == null)
        {
            unique = new OAApiV2(context.getApplicationContext());
        }
        return unique;
    }

    public ArrayedDataProvider getDataProvider()
    {
        return this.mDataProvider;
    }

    /**
     * Builds the identifier as the tree type identifier plus the API language. For example, a type
     * identifier "tour" with language "de" gives "tourde".
     */
    private String getLocalizedTreeIdentifier(Context context, TreeType treeType)
    {
        return treeType.getIdentifier() + this.mApiSettings.getLanguage();
    }

    /**
     * Liefert Kategorie Baum als Eintragsdatentyp zurück.
     * 
     * @param context
     *            Context
     * @param treeType
     *            Baumtyp; z.B. TOPTIP f&uumlr Tourentipps...
     * @return Kategoriebaum als Eintragsdatentyp
     */
    public synchronized CategoryItem getCategoryTree(Context context, TreeType treeType)
    {
        // Returns null when no tree could be loaded or when the tree has no root category.
        // Otherwise it wraps the tree in a CategoryItem.
        CatTree catTree = getCatTree(context, treeType, false);

        if (catTree != null && catTree.getCategory() != null)
        {
            return new CategoryItem(catTree);
        }
        else
        {
            return null;
        }
    }

    /**
     * Same as the two-argument version, but with offlineOnly the web provider is skipped when the
     * tree is not yet cached.
     */
    public synchronized CategoryItem getCategoryTree(Context context, TreeType treeType, boolean offlineOnly)
    {
        CatTree catTree = getCatTree(context, treeType, offlineOnly);

        if (catTree != null && catTree.getCategory() != null)
        {
            return new CategoryItem(catTree);
        }
        else
        {
            return null;
        }
    }

    /**
     * Liefert KategorieTree zurück.
     * 
     * @param context
     *            Context
     * @param treeType
     *            Baumtyp; z.B. TOPTIP f&uumlr Tourentipps...
     * @return CategoryTree
     */
    public synchronized CatTree getCatTree(Context context, TreeType treeType)
    {
        return getCatTree(context, treeType, false);
    }

    /**
     * Passing null options lets every read provider take part. With offlineOnly set, the provider
     * tagged WebProvider is blocked. A tree that is already cached is returned without loading, so
     * offlineOnly has no effect for that type. IO and JSON errors are printed and turned into
     * null, which leaves the field empty for a retry. Because the method is synchronized, two
     * callers cannot load the same tree at once.
     */
    public synchronized CatTree getCatTree(Context context, TreeType treeType, boolean offlineOnly)
    {
        try
        {
            ArrayedDataProviderOptions dataProviderOptions = null;
            if (offlineOnly)
            {
                dataProviderOptions = ArrayedDataProviderOptions.builder().blockedReadProviders("WebProvider").build();
            }
            switch (treeType)
            {
                case TOUR:
                    if (this.mTourtree == null)
                    {
                        this.mTourtree = mDataProvider.loadObject(getLocalizedTreeIdentifier(context, treeType), CatTree.class, dataProviderOptions);
                    }
                    return this.mTourtree;
                case HUT:
                    if (this.mHutTree == null)
                    {
                        this.mHutTree = mDataProvider.loadObject(getLocalizedTreeIdentifier(context, treeType), CatTree.class, dataProviderOptions);
                    }
                    return this.mHutTree;
                case OFFER:
                    if (this.mOfferTree == null)
                    {
                        this.mOfferTree =
                                mDataProvider.loadObject(getLocalizedTreeIdentifier(context, treeType), CatTree.class, dataProviderOptions);
                    }
                    return this.mOfferTree;
                case POI:
                    if (this.mPoitree == null)
                    {
                        this.mPoitree = mDataProvider.loadObject(getLocalizedTreeIdentifier(context, treeType), CatTree.class, dataProviderOptions);
                    }
                    return this.mPoitree;
                case TOPTIP:
                    if (this.mToptiptree == null)
                    {
                        this.mToptiptree =
                                mDataProvider.loadObject(getLocalizedTreeIdentifier(context, treeType), CatTree.class, dataProviderOptions);
                    }
                    return this.mToptiptree;
                case SKIRESORT:
                    if (this.mSkiresortTree == null)
                    {
                        this.mSkiresortTree =
                                mDataProvider.loadObject(getLocalizedTreeIdentifier(context, treeType), CatTree.class, dataProviderOptions);
                    }
                    return this.mSkiresortTree;
                case CONDITION:
                    if (this.mConditionTree == null)
                    {
                        this.mConditionTree =
                                mDataProvider.loadObject(getLocalizedTreeIdentifier(context, treeType), CatTree.class, dataProviderOptions);
                    }
                    return this.mConditionTree;
                // A tree type without a cache field falls through to return null.
                default:
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the tree straight from the provider tagged WebProvider and stores it with the
     * provider tagged IFSProvider, without going through the layered provider. Returns true only
     * when neither call threw. The cached field is not changed, so reloadTreeFromCache is needed
     * before callers see the new tree.
     */
    public boolean updateCatTree(Context context, TreeType treeType)
    {
        boolean success = false;
        try
        {
            AbstractDataProvider readProvider = mDataProvider.getReadProviderByTag("WebProvider");
            AbstractDataProvider writeProvider = mDataProvider.getWriteProviderByTag("IFSProvider");

            String identifier = getLocalizedTreeIdentifier(context, treeType);
            
            CatTree updated = readProvider.loadObject(identifier, CatTree.class);
            writeProvider.storeObject(identifier, updated);
            success = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }
        
        return success;
    }
    
    /**
     * The web provider is blocked, so the tree comes from internal storage or assets. The matching
     * field is overwritten even when the load returns null. On an IO or JSON error the old field
     * value is kept.
     */
    public void reloadTreeFromCache(Context context, TreeType treeType)
    {
        try
        {
            ArrayedDataProviderOptions dataProviderOptions = ArrayedDataProviderOptions.builder().blockedReadProviders("WebProvider").build();
            CatTree tree = mDataProvider.loadObject(getLocalizedTreeIdentifier(context, treeType), CatTree.class, dataProviderOptions);
            switch (treeType)
            {
                case TOUR:
                    this.mTourtree = tree;
                    break;
                case HUT:
                    this.mHutTree = tree;
                    break;
                case OFFER:
                    this.mOfferTree = tree;
                    break;
                case POI:
                    this.mPoitree = tree;
                    break;
                case TOPTIP:
                    this.mToptiptree = tree;
                    break;
                case SKIRESORT:
                    this.mSkiresortTree = tree;
                    break;
                case CONDITION:
                    this.mConditionTree = tree;
                    break;
                default:
                   break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The resource integer is appended to a fixed prefix. For example, a region_tree value of 3
     * gives "regiontree-de-3".
     */
    private String getRegionTreeFilename(Context context)
    {
        return "regiontree-de-" + Integer.toString(context.getResources().getInteger(R.integer.region_tree));
    }

    /**
     * Runs loadRegionTree at minimum thread priority and keeps the returned thread, so
     * getRegionTree can join it.
     */
    public void preLoadRegionTree(final Context context)
    {
        mRegionTreePreLoaderThread = Action.executeOnThread(Thread.MIN_PRIORITY, new Runnable()
        {
            @Override
            public void run()
            {
                Log.e(getClass(), "Preloading regiontree");
                loadRegionTree(context);
            }
        });
    }

    /**
     * Reads only from offline providers. mRegions is replaced only when the result is not empty,
     * so an empty read keeps any earlier list. On an IOException the list is cleared and the file
     * of that name is deleted from the app's files directory. The return value is mRegions, which
     * can be an earlier list or null.
     */
    private List<Region> loadRegionTree(Context context)
    {
        try
        {
            List<Region> regions = new ArrayList<Region>();
            mDataProvider.loadCollection(getRegionTreeFilename(context), Region.class, regions,
                ArrayedDataProviderOptions.builder().blockedReadProviders("WebProvider").build());

            if (regions.size() > 0)
            {
                mRegions = new ArrayList<Region>(regions);
            }
        }
        catch (IOException e)
        {
            this.mRegions = null;
            context.deleteFile(getRegionTreeFilename(context));
            e.printStackTrace();
        }
        return mRegions;
    }

    /**
     * Returns null when neither the preload nor the fallback load produced regions.
     */
    public ArrayList<Region> getRegionTree(Context context)
    {
        if (mRegionTreePreLoaderThread != null && mRegionTreePreLoaderThread.isAlive())
        {
            try
            {
                // The preload thread's priority is raised to maximum while the caller waits for
                // it.
                mRegionTreePreLoaderThread.setPriority(Thread.MAX_PRIORITY);
                // After 5000 ms the wait ends even if the preload is still running. If mRegions is
                // still null, the load below then runs on the calling thread as well.
                mRegionTreePreLoaderThread.join(5000); // Wait for 5 Sec. for
                                                       // Thread to complete
            }
            catch (InterruptedException e1)
            {
                // If the wait is interrupted, the list is cleared so the load below runs again.
                this.mRegions = null;
                e1.printStackTrace();
            }
        }
        if (mRegions == null)
        {
            loadRegionTree(context);
        }
        return mRegions;
    }

    /**
     * Comments are read from the same "fav-" namespace that favorites use, through the provider
     * tagged IFSProvider. An IOException during the collection read returns whatever was added to
     * the set, possibly nothing.
     */
    public Set<Comment> loadComments(String commentCategory)
    {
        Set<Comment> comments = new HashSet<Comment>();
        try
        {
            AbstractDataProvider readProvider = this.mDataProvider.getReadProviderByTag("IFSProvider");
            readProvider.loadCollection("fav-" + commentCategory, Comment.class, comments);

            OAApiV1 api = OAApiV1.instance(MyApplication.getAppContext());
            // Each comment's related object is looked up in internal storage first. If that throws
            // or returns nothing, it is fetched from the web. A comment keeps a null related
            // object when both lookups fail.
            for (Comment comment : comments)
            {
                DetailedTourOrPoi relatedObject = null;
                try
                {
                    relatedObject = api.receiveDetailedGsonFromInternalStorage(comment.getRelatedObjectId());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (relatedObject == null)
                {
                    Set<DetailedTourOrPoi> relatedObjects = api.receiveDetailedTourOrPoisFromWeb(comment.getRelatedObjectId());

                    if (relatedObjects != null && relatedObjects.size() > 0)
                    {
                        // cache the object, so it doesn't need to get
                        // reloaded from the web
                        api.cacheDetailedGsonsToInternalStorage(relatedObjects, Context.MODE_PRIVATE);

                        // When the web returns several objects, the first in the set's iteration
                        // order is attached.
                        relatedObject = relatedObjects.iterator().next();
                    }
                }
                comment.setRelatedObject(relatedObject);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return comments;
    }

    /**
     * Returns an empty set when the file is missing or unreadable, because the IOException is
     * caught.
     */
    public Set<TourOrPoi> loadFavorites(String favCategory)
    {
        Set<TourOrPoi> favorites = new HashSet<TourOrPoi>();
        try
        {
            AbstractDataProvider readProvider = this.mDataProvider.getReadProviderByTag("IFSProvider");
            readProvider.loadCollection("fav-" + favCategory, TourOrPoi.class, favorites);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return favorites;
    }

    /**
     * Replaces the stored collection for the category as a whole. Returns false if the write
     * threw.
     */
    public boolean storeFavorites(String favCategory, Set<TourOrPoi> favorites)
    {
        boolean success = false;
        try
        {
            AbstractDataProvider writeProvider = this.mDataProvider.getWriteProviderByTag("IFSProvider");
            writeProvider.storeCollection("fav-" + favCategory, favorites);
            success = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Deletes the category file directly in the app's files directory, without going through a
     * provider. The result of delete() is ignored, so a missing file passes silently.
     */
    public void deleteFavoritesCategory(String favCategory)
    {
        File file = new File(MyApplication.getAppContext().getFilesDir(), "fav-" + favCategory);
        if (file != null)
        {
            file.delete();
        }
    }

    /**
     * The four listener callbacks only log, at error level, which provider handled which
     * identifier.
     */
    @Override
    public <T> void objectLoaded(String providerTag, String originalIdentifier, String resolvedIdentifier, T loadedObject)
    {
        Log.e(getClass(), "Loaded object " + originalIdentifier + " with " + providerTag);
    }

    @Override
    public <T> void objectStored(String providerTag, String originalIdentifier, String resolvedIdentifier, T storedObject)
    {
        Log.e(getClass(), "Stored object " + originalIdentifier + " with " + providerTag);
    }

    @Override
    public <T> void collectionLoaded(String providerTag, String originalIdentifier, String resolvedIdentifier, Collection<T> loadedCollection)
    {
        Log.e(getClass(), "Loaded collection " + originalIdentifier + " with " + providerTag);
    }

    @Override
    public <T> void collectionStored(String providerTag, String originalIdentifier, String resolvedIdentifier, Collection<T> storedCollection)
    {
        Log.e(getClass(), "Stored collection " + originalIdentifier + " with " + providerTag);
    }
}
