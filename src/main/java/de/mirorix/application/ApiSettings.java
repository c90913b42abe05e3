package de.mirorix.application;

/**
 * API key and content language sent with every web request.
 */
public class ApiSettings {
    private final String mApiKey;
    private final String mLanguage;

    public ApiSettings(String apiKey, String language) {
        mApiKey = apiKey;
        mLanguage = language;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
