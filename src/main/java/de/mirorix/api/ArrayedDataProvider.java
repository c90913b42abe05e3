/*
 * Chains several AbstractDataProviders: a load tries the read providers in the order they were
 * added and stops at the first that yields data, and that data is then written to every write
 * provider other than the one it came from. Each read and each successful store is reported to all
 * registered listeners. Per-call ArrayedDataProviderOptions can skip read providers by tag. Store
 * failures are only logged, while a load rethrows a provider's IOException when no read provider
 * succeeded.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Chains providers: the first read provider with the data wins; the data is then stored into the write providers.
 */
public class ArrayedDataProvider
{
    /**
     * Order matters: earlier read providers are tried first.
     */
    private final List<AbstractDataProvider>  mReadProviders  = new ArrayList<AbstractDataProvider>();
    private final List<AbstractDataProvider>  mWriteProviders = new ArrayList<AbstractDataProvider>();
    /**
     * Listeners are notified in registration order; duplicates are notified twice.
     */
    private final List<IDataProviderListener> mListeners      = new ArrayList<IDataProviderListener>();

    /** The providers are added with addReadProviders and addWriteProviders. */
    public ArrayedDataProvider(Context context)
    {
    }

    /**
     * The same provider instance may be in both lists; storeBack skips the source only by
     * identity.
     */
    public ArrayedDataProvider addReadProviders(AbstractDataProvider... providers)
    {
        this.mReadProviders.addAll(Arrays.asList(providers));
        return this;
    }

    public ArrayedDataProvider addWriteProviders(AbstractDataProvider... providers)
    {
        this.mWriteProviders.addAll(Arrays.asList(providers));
        return this;
    }

    public void registerDataProviderListener(IDataProviderListener listener)
    {
        this.mListeners.add(listener);
    }

    public AbstractDataProvider getReadProviderByTag(String tag)
    {
        return findByTag(this.mReadProviders, tag);
    }

    public AbstractDataProvider getWriteProviderByTag(String tag)
    {
        return findByTag(this.mWriteProviders, tag);
    }

    /**
     * Returns the first provider with an equal tag, or null when none matches.
     */
    private static AbstractDataProvider findByTag(List<AbstractDataProvider> providers, String tag)
    {
        for (AbstractDataProvider provider : providers)
        {
            if (provider.getTag().equals(tag))
            {
                return provider;
            }
        }
        return null;
    }

    /**
     * @return the first non-null object; an IOException if no provider had one and one failed
     */
    public <T> T loadObject(String identifier, Class<T> targetClass, ArrayedDataProviderOptions options) throws IOException
    {
        // Holds the latest IOException; it is only thrown if no provider returns an object.
        IOException failure = null;
        for (AbstractDataProvider provider : this.mReadProviders)
        {
            if (options != null && options.isReadProviderBlocked(provider.getTag()))
            {
                continue;
            }
            try
            {
                T object = provider.loadObject(identifier, targetClass);
                // A null result, e.g. an empty JSON document, does not count as success; the next
                // provider is tried.
                if (object != null)
                {
                    for (IDataProviderListener listener : this.mListeners)
                    {
                        listener.objectLoaded(provider.getTag(), identifier, provider.resolveIdentifier(identifier), object);
                    }
                    // The write providers are filled before the object is returned, on the calling
                    // thread.
                    storeBack(provider, identifier, object, false);
                    return object;
                }
            }
            catch (IOException e)
            {
                failure = e;
            }
        }
        // Example: provider A throws, B returns null, C is blocked by the options, so A's
        // exception is thrown. If none throws and none has data, the result is null.
        if (failure != null)
        {
            throw failure;
        }
        return null;
    }

    /**
     * Fills the collection from the first provider that can read it; an IOException if none could.
     */
    public <T> void loadCollection(String identifier, Class<T> targetClass, Collection<T> collection, ArrayedDataProviderOptions options)
        throws IOException
    {
        // Starts with a placeholder exception, so with no read providers or all of them blocked an
        // IOException is still thrown.
        IOException failure = new IOException("No read provider for " + identifier);
        for (AbstractDataProvider provider : this.mReadProviders)
        {
            if (options != null && options.isReadProviderBlocked(provider.getTag()))
            {
                continue;
            }
            try
            {
                // A fresh list per provider keeps a provider that fails midway from adding partial
                // data to the caller's collection.
                List<T> loaded = new ArrayList<T>();
                provider.loadCollection(identifier, targetClass, loaded);
                // An empty array counts as success and ends the search just like a full one.
                collection.addAll(loaded);
                for (IDataProviderListener listener : this.mListeners)
                {
                    listener.collectionLoaded(provider.getTag(), identifier, provider.resolveIdentifier(identifier), loaded);
                }
                // Only the newly loaded elements are stored back, not what the caller's collection
                // held before.
                storeBack(provider, identifier, loaded, true);
                return;
            }
            catch (IOException e)
            {
                failure = e;
            }
        }
        throw failure;
    }

    @SuppressWarnings("unchecked")
    private void storeBack(AbstractDataProvider source, String identifier, Object data, boolean isCollection)
    {
        for (AbstractDataProvider writeProvider : this.mWriteProviders)
        {
            // Identity comparison: the same data is not written back to the provider it was read
            // from.
            if (writeProvider == source)
            {
                continue;
            }
            try
            {
                // Resolved up front so the listeners get the address that was written.
                String resolved = writeProvider.resolveIdentifier(identifier);
                if (isCollection)
                {
                    writeProvider.storeCollection(identifier, (Collection<Object>) data);
                }
                else
                {
                    writeProvider.storeObject(identifier, data);
                }
                // Listeners hear of a store only after it succeeded.
                for (IDataProviderListener listener : this.mListeners)
                {
                    if (isCollection)
                    {
                        listener.collectionStored(writeProvider.getTag(), identifier, resolved, (Collection<Object>) data);
                    }
                    else
                    {
                        listener.objectStored(writeProvider.getTag(), identifier, resolved, data);
                    }
                }
            }
            catch (IOException e)
            {
                // A failed store is logged and the next write provider is still tried; the caller
                // never sees this exception.
                Log.e(getClass(), "Storing " + identifier + " with " + writeProvider.getTag() + " failed: " + e);
            }
        }
    }
}
