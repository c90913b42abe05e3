/*
 * Per-call options for ArrayedDataProvider that name the read providers, by tag, to skip during a
 * load. The Builder fills a single instance and build returns that same instance, so
 * blockedReadProviders calls made after build still change the options already handed out.
 */
package de.mirorix.api;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Per-call options of an ArrayedDataProvider: read providers (by tag) to skip.
 */
public class ArrayedDataProviderOptions
{
    private final Set<String> mBlockedReadProviders = new HashSet<String>();

    public static Builder builder()
    {
        return new Builder();
    }

    public boolean isReadProviderBlocked(String tag)
    {
        return this.mBlockedReadProviders.contains(tag);
    }

    public static class Builder
    {
        private final ArrayedDataProviderOptions mOptions = new ArrayedDataProviderOptions();

        public Builder blockedReadProviders(String... tags)
        {
            this.mOptions.mBlockedReadProviders.addAll(Arrays.asList(tags));
            return this;
        }

        public ArrayedDataProviderOptions build()
        {
            return this.mOptions;
        }
    }
}
