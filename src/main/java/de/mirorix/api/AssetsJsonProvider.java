/*
 * Read-only provider for JSON bundled in the app's assets, tagged "AssetsProvider" for options and
 * lookups: identifier "x" in folder "ApiCache" resolves to "ApiCache/x", opened through the
 * AssetManager and decoded as UTF-8. It keeps the throwing openWriter, so stores fail.
 */
package de.mirorix.api;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Read-only JSON bundled with the app in the assets folder given (e.g. assets/ApiCache/<identifier>).
 */
public class AssetsJsonProvider extends AbstractDataProvider
{
    private final String mFolder;

    public AssetsJsonProvider(Context context, String folder)
    {
        super(context, "AssetsProvider");
        this.mFolder = folder;
    }

    @Override
    public String resolveIdentifier(String identifier)
    {
        return this.mFolder + "/" + identifier;
    }

    @Override
    protected Reader openReader(String resolvedIdentifier) throws IOException
    {
        return new InputStreamReader(this.mContext.getAssets().open(resolvedIdentifier), "UTF-8");
    }
}
