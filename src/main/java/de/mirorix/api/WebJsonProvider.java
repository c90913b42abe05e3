// URLs (all GET, with &key=<api key>&lang=<language>): <api>/project/tree/<tree identifier>, <api>/region/tree/<n> for "regiontree-<lang>-<n>", <api>/<identifier> for paths such as "objects?ids=a,b".
package de.mirorix.api;

import android.content.Context;
import android.net.Uri;

import de.mirorix.application.MyApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Read-only JSON from the web API; identifiers map to URLs as the first line says.
 */
public class WebJsonProvider extends AbstractDataProvider
{
    public WebJsonProvider(Context context)
    {
        super(context, "WebProvider");
    }

    /**
     * Picks the host by the identifier's shape, then WebUtils adds its query parameters. Example:
     * "regiontree-de-7" keeps the text after the last '-' and gives <region host>tree/7;
     * "objects?ids=a,b" contains '?' and gives <api host>objects?ids=a,b; a plain "abc" gives
     * <project host>tree/abc.
     */
    @Override
    public String resolveIdentifier(String identifier)
    {
        String url;
        if (identifier.startsWith("regiontree-"))
        {
            url = MyApplication.getRegionHostUrl() + "tree/" + identifier.substring(identifier.lastIndexOf('-') + 1);
        }
        else if (identifier.contains("/") || identifier.contains("?"))
        {
            url = MyApplication.getApiHostUrl() + identifier;
        }
        else
        {
            url = MyApplication.getProjectHostUrl() + "tree/" + identifier;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        WebUtils.appendLangAndKey(this.mContext, builder);
        return builder.build().toString();
    }

    @Override
    protected Reader openReader(String resolvedIdentifier) throws IOException
    {
        HttpGet request = new HttpGet(resolvedIdentifier);
        request.setHeader("User-Agent", WebUtils.getUserAgentValue(this.mContext));
        HttpResponse response = MyApplication.getHttpClient().execute(request);
        int status = response.getStatusLine().getStatusCode();
        // Every status other than 200 is an error; the entity is consumed first so that the client
        // can reuse the connection.
        if (status != HttpStatus.SC_OK)
        {
            EntityUtils.consume(response.getEntity());
            throw new IOException("HTTP " + status + " for " + resolvedIdentifier);
        }
        // The caller owns the returned reader and must close it to release the response stream;
        // the body is decoded as UTF-8 whatever charset the response declares.
        return new InputStreamReader(response.getEntity().getContent(), "UTF-8");
    }
}
