package com.teltario.livewallpaper.asusmywater;

import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

/**
 * Reaches hidden framework members by reflection. Every failure gives the caller's default.
 */
public class ReflectionMethods {
    private static final String TAG = "ReflectionMethods";

    public static int getSystemProperties(String key, int def) {
        return (Integer) getSystemProperty("getInt", int.class, key, def);
    }

    public static boolean getSystemProperties(String key, boolean def) {
        return (Boolean) getSystemProperty("getBoolean", boolean.class, key, def);
    }

    public static String getSystemProperties(String key, String def) {
        return (String) getSystemProperty("get", String.class, key, def);
    }

    private static Object getSystemProperty(String getter, Class<?> type, String key, Object def) {
        try {
            return Class.forName("android.os.SystemProperties").getMethod(getter, String.class, type)
                    .invoke(null, key, def);
        } catch (Exception e) {
            Log.w(TAG, "getSystemProperties " + key + " failed: " + e);
            return def;
        }
    }

    /**
     * The value of the static String field of that name in Settings.System, else def.
     */
    public static String getSettingsField(String fieldName, String def) {
        try {
            return (String) Settings.System.class.getField(fieldName).get(null);
        } catch (Exception e) {
            return def;
        }
    }

    public static IBinder getService(String name) {
        try {
            return (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                    .invoke(null, name);
        } catch (Exception e) {
            Log.w(TAG, "getService " + name + " failed: " + e);
            return null;
        }
    }
}
