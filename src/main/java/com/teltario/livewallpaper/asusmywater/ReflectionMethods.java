package com.teltario.livewallpaper.asusmywater;

import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reaches hidden framework members by reflection. Every failure gives the caller's default.
 */
public class ReflectionMethods {
    private static final String TAG = "ReflectionMethods";

    private static Object invokeStatic(String className, String methodName, Class<?>[] types, Object... args)
            throws Exception {
        Method method = Class.forName(className).getMethod(methodName, types);
        return method.invoke(null, args);
    }

    public static int getSystemProperties(String key, int def) {
        try {
            return (Integer) invokeStatic("android.os.SystemProperties", "getInt",
                    new Class<?>[]{String.class, int.class}, key, def);
        } catch (Exception e) {
            Log.w(TAG, "getSystemProperties " + key + " failed: " + e);
            return def;
        }
    }

    public static boolean getSystemProperties(String key, boolean def) {
        try {
            return (Boolean) invokeStatic("android.os.SystemProperties", "getBoolean",
                    new Class<?>[]{String.class, boolean.class}, key, def);
        } catch (Exception e) {
            Log.w(TAG, "getSystemProperties " + key + " failed: " + e);
            return def;
        }
    }

    public static String getSystemProperties(String key, String def) {
        try {
            return (String) invokeStatic("android.os.SystemProperties", "get",
                    new Class<?>[]{String.class, String.class}, key, def);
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
            return (IBinder) invokeStatic("android.os.ServiceManager", "getService",
                    new Class<?>[]{String.class}, name);
        } catch (Exception e) {
            Log.w(TAG, "getService " + name + " failed: " + e);
            return null;
        }
    }
}
