// Stand-in for the Yandex Metrica SDK (com.yandex.metrica), which no public registry serves.
// Only the members Analytics calls; events are kept in memory, nothing is sent anywhere.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class YandexMetrica {
    /** Every event reported through the facade, as "name" or "name params". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Reporter> reporters = new HashMap<>();
    private static YandexMetricaConfig config;
    private static String userProfileId;

    private YandexMetrica() {}

    public static void activate(Context context, YandexMetricaConfig c) { config = c; }

    public static void enableActivityAutoTracking(Application application) {}

    public static void reportEvent(String name) { events.add(name); }

    public static void reportEvent(String name, Map<String, Object> params) { events.add(name + " " + params); }

    public static void sendEventsBuffer() {}

    public static void setUserProfileID(String id) { userProfileId = id; }

    public static void activateReporter(Context context, ReporterConfig c) { getReporter(context, c.apiKey); }

    public static synchronized IReporter getReporter(Context context, String apiKey) {
        Reporter r = reporters.get(apiKey);
        if (r == null) reporters.put(apiKey, r = new Reporter());
        return r;
    }

    static final class Reporter implements IReporter {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        String userProfileId;

        public void reportEvent(String name) { events.add(name); }

        public void reportEvent(String name, Map<String, Object> params) { events.add(name + " " + params); }

        public void setUserProfileID(String id) { userProfileId = id; }
    }
}
