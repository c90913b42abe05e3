// URL: POST <api>/tracing?aspect=<detail|list>&ids=<id or a,b,c>&key=..&lang=.. (empty body; any 2xx answer).
package de.mirorix.tracing;

import android.net.Uri;

import de.mirorix.api.WebUtils;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.Action;
import de.mirorix.utils.Log;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Usage statistics: tells the server in the background which objects were seen, and how.
 */
public class UsageTracing
{
    public enum AspectX
    {
        /** the details screen of an object was opened */
        DETAIL,
        /** objects were shown in a list */
        LIST
    }

    private static UsageTracing unique;

    public static synchronized UsageTracing instance()
    {
        if (unique == null)
        {
            unique = new UsageTracing();
        }
        return unique;
    }

    /**
     * Sends the event when tracing is enabled.
     * 
     * @param objectIds
     *            one id or comma-separated ids
     */
    public void onLoadedObject(final AspectX aspect, final String objectIds)
    {
        if (!AppProperties.enableTracing())
        {
            return;
        }
        Action.executeAsynchronous(new Runnable()
        {
            @Override
            public void run()
            {
                Uri.Builder builder = Uri.parse(MyApplication.getApiHostUrl() + "tracing").buildUpon();
                builder.appendQueryParameter("aspect", aspect.name().toLowerCase(Locale.ENGLISH)).appendQueryParameter("ids", objectIds);
                WebUtils.appendLangAndKey(MyApplication.getAppContext(), builder);
                try
                {
                    HttpPost request = new HttpPost(builder.build().toString());
                    request.setHeader("User-Agent", WebUtils.getUserAgentValue(MyApplication.getAppContext()));
                    HttpResponse response = MyApplication.getHttpClient().execute(request);
                    EntityUtils.consume(response.getEntity());
                }
                catch (IOException e)
                {
                    Log.e(UsageTracing.class, "Tracing " + aspect + " " + objectIds + " failed: " + e);
                }
            }
        });
    }
}
