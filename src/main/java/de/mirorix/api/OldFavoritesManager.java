package de.mirorix.api;

import android.content.Context;

import de.mirorix.comparators.TourOrPoiAlphabetComparator;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tracking.GPXUtils;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OldFavoritesManager implements FavoritesAccess.IFavoritesManager
{
    private Context mContext;
    
    private OAApiV1 mApi;
    
    /**
     * The OAApiV1 singleton is fetched once here and used by every method.
     */
    public OldFavoritesManager(Context context)
    {
        mContext = context;
        mApi = OAApiV1.instance(mContext);
    }
    
    /**
     * Category lookups return null rather than an empty list, so callers must check for null.
     */
    @Override
    public List<FavoriteCategory> getFavoriteCategories()
    {
        return null;
    }

    @Override
    public List<FavoriteCategory> getAllCategories()
    {
        return null;
    }

    @Override
    public boolean removeCustomCategory(String category)
    {
        return false;
    }

    @Override
    public boolean addNewCustomCategory(String category)
    {
        return false;
    }

    @Override
    public boolean hasCategory(String category)
    {
        return false;
    }

    @Override
    public boolean hasCustomCategory()
    {
        return false;
    }

    @Override
    public boolean hasTodoCategory()
    {
        return false;
    }

    @Override
    public boolean hasDoneCategory()
    {
        return false;
    }
    
    /**
     * Returns false without changes when isInMemos reports the entry as present. Because isInMemos
     * counts GPX tracks and routing tours as present, this method never adds them.
     */
    @Override
    public boolean addToMemo(TourOrPoi original)
    {
        boolean success = false;
        if (!isInMemos(original))
        {
            addToMerkzettel(original);
            success = true;
        }
        return success;
    }
    
    /**
     * Reads the list once and skips GPX tracks and entries already present by equals(). It then
     * sorts the list alphabetically and writes it once. Unlike the single-item version, routing
     * tours are added here.
     */
    @Override
    public void addToMemo(ArrayList<TourOrPoi> originalArr)
    {
        ArrayList<TourOrPoi> alleAlpregioGeoInfos = mApi.recieveMerkzettelListElements();
        for (TourOrPoi tourOrPoi : originalArr)
        {
            if (!tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack))
            {
                if (!alleAlpregioGeoInfos.contains(tourOrPoi))
                {
                    alleAlpregioGeoInfos.add(tourOrPoi);
                }
            }
        }
        Collections.sort(alleAlpregioGeoInfos, new TourOrPoiAlphabetComparator());
        mApi.cacheGsonsToInternalStorage("merkzettel", alleAlpregioGeoInfos);
    }
    
    /**
     * Skips the isInMemos check, so an equal entry already in the list is replaced by this object.
     * Returns true even for GPX tracks, which addToMerkzettel does not store.
     */
    @Override
    public boolean addToMyContent(TourOrPoi original)
    {
        addToMerkzettel(original);
        return true;
    }

    @Override
    public boolean addToRecent(TourOrPoi original)
    {
        return false;
    }

    @Override
    public boolean addToTodo(TourOrPoi original)
    {
        return false;
    }

    @Override
    public boolean addToDone(TourOrPoi original)
    {
        return false;
    }

    /**
     * Categories are not supported, so nothing is added.
     */
    @Override
    public boolean addToFavoritesCategory(List<TourOrPoi> toBeAdded, FavoriteCategory category)
    {
        return false;
    }

    /**
     * Editable entries count as memos, so for them the removal runs even if they are not in the
     * list. In that case remove() finds nothing, but the offline set and, for GPX tracks, the
     * track file are still cleaned up before the list is written back.
     */
    @Override
    public boolean removeFromMemo(TourOrPoi toBeRemoved)
    {
        boolean success = false;
        if (isInMemos(toBeRemoved))
        {
            ArrayList<TourOrPoi> alreadyFavedGeoInfos = mApi.recieveMerkzettelListElements();
            alreadyFavedGeoInfos.remove(toBeRemoved);
            mApi.removeFromSaveOfflineSet(toBeRemoved);
            Log.e(getClass(), "Removing: " +toBeRemoved.getId() + " " + toBeRemoved.getType());
            if(toBeRemoved.isOfType(DetailedTourOrPoiType.gpxtrack)) 
            {
                mApi.removeFromMyTracks(toBeRemoved.generateFilename());
            }
            mApi.cacheGsonsToInternalStorage("merkzettel", alreadyFavedGeoInfos);
            success = true;
        }
        return success;
    }
    
    /**
     * Re-reads and rewrites the whole list for each matching item. Returns true if at least one
     * item was removed.
     */
    @Override
    public boolean removeFromMemo(List<TourOrPoi> toBeRemovedList)
    {
        boolean success = false;
        for(TourOrPoi tourOrPoi: toBeRemovedList)
        {
            if (isInMemos(tourOrPoi))
            {
                ArrayList<TourOrPoi> alreadyFavedGeoInfos = mApi.recieveMerkzettelListElements();
                alreadyFavedGeoInfos.remove(tourOrPoi);
                mApi.removeFromSaveOfflineSet(tourOrPoi);
                Log.e(getClass(), "Removing: " +tourOrPoi.getId() + " " + tourOrPoi.getType());
                if(tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack)) 
                {
                    mApi.removeFromMyTracks(tourOrPoi.generateFilename());
                }
                mApi.cacheGsonsToInternalStorage("merkzettel", alreadyFavedGeoInfos);
                success = true;
            }
        }
        
        return success;
    }

    /**
     * GPX tracks are only removed from My Tracks, so the list and the offline set are not touched
     * for them. Every other type goes through removeFromMemo.
     */
    @Override
    public boolean removeFromMyContent(TourOrPoi toBeRemoved)
    {
        boolean success = false;
        if(toBeRemoved.isOfType(DetailedTourOrPoiType.gpxtrack)) 
        {
            mApi.removeFromMyTracks(toBeRemoved.generateFilename());
            success = true;
        } else
        {
            success = removeFromMemo(toBeRemoved); 
        }
        
        return success;
    }
    
    @Override
    public boolean removeFromTodo(TourOrPoi toBeRemoved)
    {
        return false;
    }

    @Override
    public boolean removeFromDone(TourOrPoi toBeRemoved)
    {
        return false;
    }

    /**
     * The category is ignored, so removal always targets the memo list.
     */
    @Override
    public boolean removeFromFavoritesCategory(List<TourOrPoi> toBeRemoved, FavoriteCategory category)
    {
        return removeFromMemo(toBeRemoved);
    }

    /**
     * Scans the list linearly with equals(). The list is read from storage on every call.
     */
    @Override
    public boolean isInMemos(TourOrPoi toBeCheckedGeoInfo)
    {
        // editable entries (own tracks, routings) always count as memos
        boolean isAlreadyInMerkzettel = true;
        if (!isEditable(toBeCheckedGeoInfo))
        {
            isAlreadyInMerkzettel = false;
            ArrayList<TourOrPoi> alreadyFavedGeoInfos = mApi.recieveMerkzettelListElements();
            for (TourOrPoi tourOrPoi : alreadyFavedGeoInfos)
            {
                if (tourOrPoi.equals(toBeCheckedGeoInfo))
                {
                    isAlreadyInMerkzettel = true;
                    break;
                }
            }
        }
        return isAlreadyInMerkzettel;
    }

    @Override
    public boolean isInTodo(TourOrPoi toBeChecked)
    {
        return false;
    }

    @Override
    public boolean isInDone(TourOrPoi toBeChecked)
    {
        return false;
    }

    /**
     * Only GPX tracks and routing tours are editable.
     */
    @Override
    public boolean isEditable(TourOrPoi toBeChecked)
    {
        return toBeChecked.isOfType(DetailedTourOrPoiType.gpxtrack) || toBeChecked.isOfType(DetailedTourOrPoiType.routingTour);
    }
    
    /**
     * The category is ignored. The result joins the GPX tracks on the device with OAApiV1's
     * favorites, and each source is wrapped on its own so one failing does not lose the other.
     * Entries equal by equals() and hashCode() appear once.
     */
    @Override
    public Set<TourOrPoi> getFavorites(String category)
    {
        Set<TourOrPoi> favoritesFromStorage = new HashSet<TourOrPoi>();
        try
        {
            favoritesFromStorage.addAll(GPXUtils.getGPXTracks(mContext));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            favoritesFromStorage.addAll(mApi.getFavorites());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return favoritesFromStorage;
    }

    /**
     * GPX tracks are ignored. An equal entry is removed before the new one is added, so the stored
     * copy is replaced by the newest object, and the list stays alphabetically sorted.
     */
    private void addToMerkzettel(TourOrPoi toBeFaved)
    {
        if (!toBeFaved.isOfType(DetailedTourOrPoiType.gpxtrack))
        {
            ArrayList<TourOrPoi> alleAlpregioGeoInfos = mApi.recieveMerkzettelListElements();
            if (alleAlpregioGeoInfos.contains(toBeFaved))
            {
                alleAlpregioGeoInfos.remove(toBeFaved);
            }
            alleAlpregioGeoInfos.add(toBeFaved);
            Collections.sort(alleAlpregioGeoInfos, new TourOrPoiAlphabetComparator());
            mApi.cacheGsonsToInternalStorage("merkzettel", alleAlpregioGeoInfos);
        }
    }
}
