/*
 * Reads and writes JSON with Gson at addresses that each subclass derives from an identifier
 * through resolveIdentifier, openReader and openWriter. Loading can pass through a
 * TransformationRule: when transformation is enabled and a rule is found for the target class and
 * identifier, the JSON is parsed as the rule's source class and the rule converts it, receiving
 * the registered listener. Storing serialises the object or collection unchanged, and the default
 * openWriter refuses, so only subclasses that override it can store. Every opened reader or writer
 * is closed in a finally block, also when parsing or serialising fails.
 */
package de.mirorix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.List;

/**
 * A JSON store addressed by identifiers; loading may read a web class and transform it (TransformationRules).
 */
public abstract class AbstractDataProvider
{
    /**
     * Kept for subclasses, e.g. the assets provider opens its files through it.
     */
    protected final Context              mContext;
    /**
     * One Gson instance serves every load and store of this provider and is open to subclasses.
     */
    protected final Gson                 mGson                  = new Gson();
    /**
     * ArrayedDataProvider finds providers and skips blocked read providers by this tag.
     */
    private final String                 mTag;
    private final TransformationRules    mTransformationRules   = new TransformationRules();
    /**
     * Off by default, so added rules have no effect until setTransformationEnabled(true) is
     * called.
     */
    private boolean                      mTransformationEnabled = false;
    /**
     * Only one listener is kept; registering again replaces it, and it stays null until
     * registered. It is handed to every rule's transform call.
     */
    private OAApiTransformListener       mTransformListener;

    protected AbstractDataProvider(Context context, String tag)
    {
        this.mContext = context;
        this.mTag = tag;
    }

    public String getTag()
    {
        return this.mTag;
    }

    /** The provider's own address of the identifier: a file, an asset path or a URL. */
    public abstract String resolveIdentifier(String identifier);

    /** Opens the resolved address for reading; an IOException if there is nothing. */
    protected abstract Reader openReader(String resolvedIdentifier) throws IOException;

    /** Opens the resolved address for writing; providers that cannot write throw an IOException. */
    protected Writer openWriter(String resolvedIdentifier) throws IOException
    {
        throw new IOException("Provider " + this.mTag + " cannot store " + resolvedIdentifier);
    }

    public void setTransformationEnabled(boolean enabled)
    {
        this.mTransformationEnabled = enabled;
    }

    public <T> void addTransformationRule(Class<T> targetClass, TransformationRules.TransformationRule<T> rule)
    {
        // Rules are kept per target class; which rule applies to a given identifier is decided by
        // TransformationRules.find.
        this.mTransformationRules.add(targetClass, rule);
    }

    public void registerTransformListener(OAApiTransformListener listener)
    {
        this.mTransformListener = listener;
    }

    private <T> TransformationRules.TransformationRule<T> findRule(String identifier, Class<T> targetClass)
    {
        // Returning null when transformation is off makes both load methods parse the JSON
        // straight into the target class.
        return this.mTransformationEnabled ? this.mTransformationRules.find(targetClass, identifier) : null;
    }

    public <T> T loadObject(String identifier, Class<T> targetClass) throws IOException
    {
        TransformationRules.TransformationRule<T> rule = findRule(identifier, targetClass);
        // The rule is looked up first; if openReader throws, the IOException leaves before the
        // try, so there is no reader to close.
        Reader reader = openReader(resolveIdentifier(identifier));
        try
        {
            if (rule == null)
            {
                // Gson's fromJson yields null for an empty document, which ArrayedDataProvider
                // treats as "no data here".
                return this.mGson.fromJson(reader, targetClass);
            }
            // The JSON is parsed as the rule's source class and only then converted to the target
            // class.
            return rule.transform(this.mGson.fromJson(reader, rule.getSourceClass()), this.mTransformListener);
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Adds the elements of the stored JSON array to the given collection.
     */
    public <T> void loadCollection(String identifier, Class<T> targetClass, Collection<T> collection) throws IOException
    {
        TransformationRules.TransformationRule<T> rule = findRule(identifier, targetClass);
        // With a rule the array elements are parsed as the rule's source class, without one
        // directly as the target class.
        Class<?> elementClass = rule == null ? targetClass : rule.getSourceClass();
        Reader reader = openReader(resolveIdentifier(identifier));
        try
        {
            // getParameterized builds List<elementClass>, so Gson creates typed elements instead
            // of generic maps.
            List<?> elements = this.mGson.fromJson(reader, TypeToken.getParameterized(List.class, elementClass).getType());
            // An empty document gives null and leaves the collection unchanged.
            if (elements != null)
            {
                for (Object element : elements)
                {
                    // Elements are added one by one; if a transform throws midway, the elements
                    // added before it stay in the collection.
                    collection.add(rule == null ? targetClass.cast(element) : rule.transform(element, this.mTransformListener));
                }
            }
        }
        finally
        {
            reader.close();
        }
    }

    public <T> void storeObject(String identifier, T object) throws IOException
    {
        // storeObject and storeCollection both end in write; they differ only in the declared type
        // of the data.
        write(identifier, object);
    }

    public <T> void storeCollection(String identifier, Collection<T> collection) throws IOException
    {
        write(identifier, collection);
    }

    private void write(String identifier, Object data) throws IOException
    {
        // With the default openWriter this throws before anything is written, so read-only
        // providers fail every store.
        Writer writer = openWriter(resolveIdentifier(identifier));
        try
        {
            this.mGson.toJson(data, writer);
        }
        finally
        {
            writer.close();
        }
    }
}
