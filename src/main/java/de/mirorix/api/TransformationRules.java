/*
 * Keeps, per requested class, an ordered list of rules that each name a source class to read
 * instead. find picks the first rule whose optional identifier prefix fits. That rule's transform
 * then turns a parsed source object into the requested type by calling the object's public
 * no-argument transform() method through reflection, and optionally passes the result to a
 * listener.
 */
package de.mirorix.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules of one data provider: which web class is read instead of a requested class and turned
 * into it by its public transform() method.
 */
public class TransformationRules
{
    /**
     * Each list keeps insertion order, and that order decides which rule find returns when several
     * fit.
     */
    private final Map<Class<?>, List<TransformationRule<?>>> mRules = new HashMap<Class<?>, List<TransformationRule<?>>>();

    public <T> void add(Class<T> targetClass, TransformationRule<T> rule)
    {
        if (!mRules.containsKey(targetClass))
        {
            mRules.put(targetClass, new ArrayList<TransformationRule<?>>());
        }
        mRules.get(targetClass).add(rule);
    }

    /**
     * The first rule added for the class whose identifier prefix fits, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> TransformationRule<T> find(Class<T> targetClass, String identifier)
    {
        if (mRules.containsKey(targetClass))
        {
            for (TransformationRule<?> rule : mRules.get(targetClass))
            {
                // A rule without a prefix fits every identifier, so adding one before prefixed
                // rules for the same class hides those rules.
                if (rule.mIdentifierPrefix == null || identifier.startsWith(rule.mIdentifierPrefix))
                {
                    return (TransformationRule<T>) rule;
                }
            }
        }
        return null;
    }

    public static class TransformationRule<T>
    {
        private final Class<?> mSourceClass;
        private final boolean  mNotifyListener;
        /**
         * Not final because restrictToIdentifierPrefix sets it after construction; null means no
         * restriction.
         */
        private String         mIdentifierPrefix;

        /**
         * @param notifyListener
         *            whether each transformed object is handed to the provider's transform listener
         */
        public TransformationRule(Class<?> sourceClass, boolean notifyListener)
        {
            this.mSourceClass = sourceClass;
            this.mNotifyListener = notifyListener;
        }

        public TransformationRule<T> restrictToIdentifierPrefix(String prefix)
        {
            this.mIdentifierPrefix = prefix;
            return this;
        }

        public Class<?> getSourceClass()
        {
            return this.mSourceClass;
        }

        @SuppressWarnings("unchecked")
        public T transform(Object source, OAApiTransformListener listener)
        {
            if (source == null)
            {
                return null;
            }
            T result;
            try
            {
                // getMethod finds only public methods of the runtime class; the cast is unchecked,
                // so a wrong return type fails only where the result is used.
                result = (T) source.getClass().getMethod("transform").invoke(source);
            }
            catch (Exception e)
            {
                // Every reflection failure lands here, including an exception thrown inside
                // transform() itself, which invoke wraps.
                throw new IllegalStateException("Cannot transform " + source.getClass().getName(), e);
            }
            if (this.mNotifyListener && listener != null)
            {
                listener.onObjectTransformed(result);
            }
            return result;
        }
    }
}
