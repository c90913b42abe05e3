package de.mirorix.api;

import java.util.Collection;

/**
 * Told by an ArrayedDataProvider which provider (tag) loaded or stored what, under the given and
 * the resolved identifier (file, asset path or URL).
 */
public interface IDataProviderListener
{
    <T> void objectLoaded(String providerTag, String originalIdentifier, String resolvedIdentifier, T loadedObject);

    <T> void objectStored(String providerTag, String originalIdentifier, String resolvedIdentifier, T storedObject);

    <T> void collectionLoaded(String providerTag, String originalIdentifier, String resolvedIdentifier, Collection<T> loadedCollection);

    <T> void collectionStored(String providerTag, String originalIdentifier, String resolvedIdentifier, Collection<T> storedCollection);
}
