// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served here).
// No remote fetch: the values are the in-app defaults, set from a map or from a defaults XML resource
// (<defaultsMap><entry><key/><value/></entry></defaultsMap>, as the real library reads it).
// Missing keys give the library's static defaults: "", 0, false, 0.0.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import org.xmlpull.v1.XmlPullParser;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Nothing is fetched, so nothing new is activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        values.clear();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            values.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, Object> defaults = new HashMap<>();
        try (XmlResourceParser xml = applicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG) tag = xml.getName();
                else if (ev == XmlPullParser.TEXT && "key".equals(tag)) key = xml.getText();
                else if (ev == XmlPullParser.TEXT && "value".equals(tag)) value = xml.getText();
                else if (ev == XmlPullParser.END_TAG) {
                    if ("entry".equals(xml.getName()) && key != null) defaults.put(key, value == null ? "" : value);
                    if ("entry".equals(xml.getName())) { key = null; value = null; }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return setDefaultsAsync(defaults);
    }

    public synchronized String getString(String key) {
        String v = values.get(key);
        return v == null ? "" : v;
    }

    public long getLong(String key) {
        try { return Long.parseLong(getString(key).trim()); } catch (NumberFormatException e) { return 0L; }
    }

    public double getDouble(String key) {
        try { return Double.parseDouble(getString(key).trim()); } catch (NumberFormatException e) { return 0.0; }
    }

    public boolean getBoolean(String key) {
        String v = getString(key).trim().toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on");
    }

    // The real library takes its context from FirebaseApp; this stand-in asks the running process.
    private static Context applicationContext() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
