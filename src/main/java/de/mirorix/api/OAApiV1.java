// URLs (GET through the WebProvider, with &key=..&lang=..): <api>/objects?ids=a,b -> JSON array of DetailedWebTourOrPoi; <api>/search?cat=<categoryId>&q=<url-encoded query> -> IdList {"data":[{"id":".."}]}; <api>/weather/<objectId> -> Weather.
package de.mirorix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Id;
import de.mirorix.objects.IdList;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.Weather;
import de.mirorix.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The older API facade: cached and web details, search, weather, the old memo list and the ids saved offline.
 */
public class OAApiV1
{
    private static OAApiV1  unique;

    private final Context   mContext;
    private final Gson      mGson = new Gson();
    private HashSet<String> mSaveOfflineSet;

    private OAApiV1(Context context)
    {
        this.mContext = context;
    }

    public static synchronized OAApiV1 instance(Context context)
    {
        if (unique == null)
        {
            unique = new OAApiV1(context.getApplicationContext());
        }
        return unique;
    }

    AbstractDataProvider getWebProvider()
    {
        return OAApiV2.instance(this.mContext).getDataProvider().getReadProviderByTag("WebProvider");
    }

    /**
     * The ids an IdList answer of the web API holds, in its order.
     */
    ArrayList<String> receiveIdsFromWeb(String path) throws IOException
    {
        IdList idList = getWebProvider().loadObject(path, IdList.class);
        ArrayList<String> ids = new ArrayList<String>();
        if (idList != null && idList.getIds() != null)
        {
            for (Id id : idList.getIds())
            {
                ids.add(id.getId());
            }
        }
        return ids;
    }

    /**
     * @return the ids of the objects of the category that match the (URL-encoded) query; empty on
     *         failure
     */
    public ArrayList<String> searchOnWeb(String encodedQuery, String categoryId)
    {
        try
        {
            return receiveIdsFromWeb("search?cat=" + categoryId + "&q=" + encodedQuery);
        }
        catch (IOException e)
        {
            Log.e(getClass(), "Search failed: " + e);
            return new ArrayList<String>();
        }
    }

    /**
     * @param ids
     *            one id or a comma-separated list of ids
     * @return the objects the web sent; empty if the request failed
     */
    public Set<DetailedTourOrPoi> receiveDetailedTourOrPoisFromWeb(String ids)
    {
        Set<DetailedTourOrPoi> objects = new HashSet<DetailedTourOrPoi>();
        try
        {
            getWebProvider().loadCollection("objects?ids=" + ids, DetailedTourOrPoi.class, objects);
        }
        catch (IOException | JsonParseException e)
        {
            Log.e(getClass(), "Loading " + ids + " from the web failed: " + e);
        }
        return objects;
    }

    public Weather getWeather(DetailedTourOrPoi tourOrPoi)
    {
        try
        {
            return getWebProvider().loadObject("weather/" + tourOrPoi.getId(), Weather.class);
        }
        catch (IOException | JsonParseException e)
        {
            Log.e(getClass(), "Loading the weather failed: " + e);
            return null;
        }
    }

    /**
     * @throws Exception
     *             if the object is not cached or cannot be read
     */
    public DetailedTourOrPoi receiveDetailedGsonFromInternalStorage(String id) throws Exception
    {
        return readGson("details-" + id, DetailedTourOrPoi.class);
    }

    /**
     * @param mode
     *            file mode of Context.openFileOutput (0 = private)
     */
    public void cacheDetailedGsonToInternalStorage(String id, int mode, DetailedTourOrPoi tourOrPoi)
    {
        writeGson("details-" + id, mode, tourOrPoi);
    }

    public void cacheDetailedGsonsToInternalStorage(Set<DetailedTourOrPoi> tourOrPois, int mode)
    {
        for (DetailedTourOrPoi tourOrPoi : tourOrPois)
        {
            cacheDetailedGsonToInternalStorage(tourOrPoi.getId(), mode, tourOrPoi);
        }
    }

    /**
     * The old memo list; empty if none is stored.
     */
    public ArrayList<TourOrPoi> recieveMerkzettelListElements()
    {
        try
        {
            ArrayList<TourOrPoi> elements = readGson("oids-merkzettel", new TypeToken<ArrayList<TourOrPoi>>()
            {
            }.getType());
            if (elements != null)
            {
                return elements;
            }
        }
        catch (IOException | JsonParseException e)
        {
            Log.d(getClass(), "No memo list: " + e);
        }
        return new ArrayList<TourOrPoi>();
    }

    /**
     * Writes the list to the file "oids-" + name.
     */
    public void cacheGsonsToInternalStorage(String name, ArrayList<TourOrPoi> tourOrPois)
    {
        writeGson("oids-" + name, Context.MODE_PRIVATE, tourOrPois);
    }

    public Collection<TourOrPoi> getFavorites()
    {
        return recieveMerkzettelListElements();
    }

    /**
     * @return a copy of the ids of the objects saved offline
     */
    public synchronized HashSet<String> getSaveOfflineSet()
    {
        return new HashSet<String>(saveOfflineSet());
    }

    public synchronized void addToSaveOfflineSet(TourOrPoi tourOrPoi)
    {
        if (saveOfflineSet().add(tourOrPoi.getId()))
        {
            writeGson("oids-saveoffline", Context.MODE_PRIVATE, this.mSaveOfflineSet);
        }
    }

    public synchronized void removeFromSaveOfflineSet(TourOrPoi tourOrPoi)
    {
        if (saveOfflineSet().remove(tourOrPoi.getId()))
        {
            writeGson("oids-saveoffline", Context.MODE_PRIVATE, this.mSaveOfflineSet);
        }
    }

    private HashSet<String> saveOfflineSet()
    {
        if (this.mSaveOfflineSet == null)
        {
            try
            {
                this.mSaveOfflineSet = readGson("oids-saveoffline", new TypeToken<HashSet<String>>()
                {
                }.getType());
            }
            catch (IOException | JsonParseException e)
            {
                Log.d(getClass(), "No save-offline set: " + e);
            }
            if (this.mSaveOfflineSet == null)
            {
                this.mSaveOfflineSet = new HashSet<String>();
            }
        }
        return this.mSaveOfflineSet;
    }

    /**
     * Deletes an own track: its GPX file in the tracks directory (named by the decoded file name
     * given) and its folder <name>.tour there.
     */
    public void removeFromMyTracks(String name)
    {
        File tracksDirectory = MyApplication.getTracksDirectory();
        try
        {
            delete(new File(tracksDirectory, URLDecoder.decode(name, "UTF-8") + ".gpx"));
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(getClass(), "Cannot decode " + name);
        }
        delete(new File(tracksDirectory, name + ".tour"));
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        file.delete();
    }

    private <T> T readGson(String filename, Type type) throws IOException
    {
        Reader reader = new InputStreamReader(this.mContext.openFileInput(filename), "UTF-8");
        try
        {
            return this.mGson.fromJson(reader, type);
        }
        finally
        {
            reader.close();
        }
    }

    private void writeGson(String filename, int mode, Object data)
    {
        try
        {
            Writer writer = new OutputStreamWriter(this.mContext.openFileOutput(filename, mode), "UTF-8");
            try
            {
                this.mGson.toJson(data, writer);
            }
            finally
            {
                writer.close();
            }
        }
        catch (IOException e)
        {
            Log.e(getClass(), "Writing " + filename + " failed: " + e);
        }
    }
}
