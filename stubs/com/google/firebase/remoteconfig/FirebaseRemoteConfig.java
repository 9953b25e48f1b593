// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig), which no registry
// serves here. There is no config server: values come from the defaults, fetch() changes nothing and activate()
// has nothing fetched to activate. Tasks are play-services-tasks' own.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    /**
     * Works before FirebaseApp.initializeApp; the real SDK throws IllegalStateException without a
     * default app.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Values are kept as their strings and converted on read, as the real SDK does. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            if (entry.getValue() != null) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /** Answers false: no fetched values were activated. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /** A missing or non-numeric value reads as 0. */
    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(defaults.get(key).trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /** A missing value reads as "". */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /** "1", "true", "t", "yes", "y" and "on" read as true (any case); anything else as false. */
    public synchronized boolean getBoolean(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return false;
        }
        switch (value.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return false;
        }
    }
}
