/*
 * Maps identifiers to files in the app's internal files directory and opens UTF-8 readers and
 * writers on them; the base class, built with the tag "IFSProvider", drives loading and storing
 * through these three overrides.
 */
package de.mirorix.api;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * JSON files in the app's files directory, named by the identifier (e.g. "fav-default").
 */
public class InternalFSJsonProvider extends AbstractDataProvider
{
    public InternalFSJsonProvider(Context context)
    {
        super(context, "IFSProvider");
    }

    @Override
    public String resolveIdentifier(String identifier)
    {
        // The identifier is joined as a relative path, so "fav-default" becomes
        // <filesDir>/fav-default; nothing is created here.
        return new File(this.mContext.getFilesDir(), identifier).getPath();
    }

    @Override
    protected Reader openReader(String resolvedIdentifier) throws IOException
    {
        return new InputStreamReader(new FileInputStream(resolvedIdentifier), "UTF-8");
    }

    @Override
    protected Writer openWriter(String resolvedIdentifier) throws IOException
    {
        // FileOutputStream truncates an existing file, so each store replaces the whole content.
        return new OutputStreamWriter(new FileOutputStream(resolvedIdentifier), "UTF-8");
    }
}
