// Stand-in for the Yandex Metrica SDK (com.yandex.metrica), which no public registry serves.
package com.yandex.metrica;

/**
 * Keeps only the API key and location flag; the SDK's config builder offers many more settings.
 */
public final class YandexMetricaConfig {
    public final String apiKey;
    public final boolean locationTracking;

    private YandexMetricaConfig(String apiKey, boolean locationTracking) {
        this.apiKey = apiKey;
        this.locationTracking = locationTracking;
    }

    public static Builder newConfigBuilder(String apiKey) { return new Builder(apiKey); }

    public static final class Builder {
        private final String apiKey;
        private boolean locationTracking;

        Builder(String apiKey) { this.apiKey = apiKey; }

        public Builder withLocationTracking(boolean enabled) {
            locationTracking = enabled;
            return this;
        }

        public YandexMetricaConfig build() { return new YandexMetricaConfig(apiKey, locationTracking); }
    }
}
