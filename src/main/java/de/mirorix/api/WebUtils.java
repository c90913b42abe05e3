/*
 * Helpers for building web requests. They compose the User-Agent value from app, device, OS and
 * locale, split ID collections into comma-joined chunks of at most 40, and append the API key and
 * language as query parameters.
 */
package de.mirorix.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.ApiSettings;
import de.mirorix.application.AppProperties;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class WebUtils
{
    /**
     * Produces "<app name> <version> (<device>-<model>; <OS name>; <locale>)". The version is the
     * versionName of the package that contains OAApiV1, or "unknown version" when that package
     * cannot be found.
     */
    public static String getUserAgentValue(Context context)
    {
        String appname = context.getString(R.string.app_name);
        String version;
        try
        {
            ComponentName comp = new ComponentName(context, OAApiV1.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            version = pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            version = "unknown version";
            e.printStackTrace();
        }
        String device = Build.DEVICE;
        if (device == null)
        {
            device = "unknown device";
        }
        String model = Build.MODEL;
        if (model == null)
        {
            model = "unknown model";
        }
        String androidVersion;

        // Only API levels from CUPCAKE through KITKAT get a name. Both Gingerbread levels and both
        // Ice Cream Sandwich levels share one string. Every other level, including any newer one,
        // yields "unknown OS".
        int APIversion = Build.VERSION.SDK_INT;
        if (APIversion == Build.VERSION_CODES.CUPCAKE)
        {
            androidVersion = "Android 1.5 Cupcake";
        }
        else if (APIversion == Build.VERSION_CODES.DONUT)
        {
            androidVersion = "Android 1.6 Donut";
        }
        else if (APIversion == Build.VERSION_CODES.ECLAIR)
        {
            androidVersion = "Android 2.0 Eclair";
        }
        else if (APIversion == Build.VERSION_CODES.ECLAIR_0_1)
        {
            androidVersion = "Android 2.0.1 Eclair";
        }
        else if (APIversion == Build.VERSION_CODES.ECLAIR_MR1)
        {
            androidVersion = "Android 2.1 Eclair";
        }
        else if (APIversion == Build.VERSION_CODES.FROYO)
        {
            androidVersion = "Android 2.2 Froyo";
        }
        else if (APIversion == Build.VERSION_CODES.GINGERBREAD)
        {
            androidVersion = "Android 2.3.x Gingerbread";
        }
        else if (APIversion == Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            androidVersion = "Android 2.3.x Gingerbread";
        }
        else if (APIversion == Build.VERSION_CODES.HONEYCOMB)
        {
            androidVersion = "Android 3.0.x Honeycomb";
        }
        else if (APIversion == Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            androidVersion = "Android 3.1.x Honeycomb";
        }
        else if (APIversion == Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            androidVersion = "Android 3.2 Honeycomb";
        }
        else if (APIversion == Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            androidVersion = "Android 4.0.x Ice Cream Sandwich";
        }
        else if (APIversion == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            androidVersion = "Android 4.0.x Ice Cream Sandwich";
        }
        else if (APIversion == Build.VERSION_CODES.JELLY_BEAN)
        {
            androidVersion = "Android 4.1 Jelly Bean";
        }
        else if (APIversion == Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            androidVersion = "Android 4.2 Jelly Bean";
        }
        else if (APIversion == Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            androidVersion = "Android 4.3 Jelly Bean";
        }
        else if (APIversion == Build.VERSION_CODES.KITKAT)
        {
            androidVersion = "Android 4.4 Kit Kat";
        }

        else
        {
            androidVersion = "unknown OS";
        }
        // Locale.toString() gives values such as "de_DE".
        String lang = context.getResources().getConfiguration().locale.toString();
        //umlauts are replaced manually
        return(appname + " " + version + " (" + device + "-" + model + "; " + androidVersion + "; " + lang + ")")
            .replace("\u00e4", "ae") //umlaut a
            .replace("\u00fc", "ue") //umlaut u
            .replace("\u00f6", "oe") //umlaut o
            ;
    }
    
    /**
     * Wraps the array in a fixed-size list and applies the same chunking.
     */
    public static String[] requestifyIdArray(String[] idArray)
    {
        return requestifyIdCollection(Arrays.asList(idArray));
    }
    
    /**
     * The array length is the number of IDs divided by 40, rounded up. For example, 85 IDs give 3
     * entries: IDs 1 to 40, 41 to 80, and 81 to 85. Exactly 80 IDs give 2 entries, and an empty
     * collection gives an empty array.
     */
    public static String[] requestifyIdCollection(Collection<String> idCollection)
    {
        int maxIDsPerRequest = 40;
        String[] listArray = new String[idCollection.size() % maxIDsPerRequest == 0 ? idCollection.size() / maxIDsPerRequest : (idCollection.size() / maxIDsPerRequest) + 1];
        Iterator<String> idIterator = idCollection.iterator();
        int i = 0;
        int k = 0;
        StringBuilder sb = new StringBuilder();
        while (idIterator.hasNext())
        {
            i = i + 1;
            // A comma follows each ID except every 40th, so a full chunk has no trailing comma.
            sb.append(idIterator.next() + (i % maxIDsPerRequest == 0 ? "" : ","));
            if (i % maxIDsPerRequest == 0)
            {
                listArray[k] = sb.toString();
                k = k + 1;
                sb = new StringBuilder();
            }
        }
        // A partial last chunk still ends with a comma, which the substring drops. With 85 IDs the
        // third chunk "id81,...,id85," becomes "id81,...,id85".
        if (i % maxIDsPerRequest != 0 && sb.length() > 0)
        {
            listArray[k] = sb.substring(0, sb.length() - 1);
        }
        return listArray;
    }
    
    /**
     * Key and language come from the current ApiSettings on each call and are added as the "key"
     * and "lang" query parameters.
     */
    public static void appendLangAndKey(Context context, Uri.Builder uriBuilder)
    {
        ApiSettings settings = AppProperties.getApiSettings();
        uriBuilder.appendQueryParameter("key", settings.getApiKey());
        uriBuilder.appendQueryParameter("lang", settings.getLanguage());
    }
}
