/*
 * Holds the analytics vocabulary: the polling broadcast action plus the category, action and label
 * strings stored with each event. It also maps stored setting codes (background type, rotation
 * flag, performance mode) to label strings. A mapper appends "(Default)" to a setting's default
 * label when GeneralPreferences.getSelectedPreference returns false for that setting's key.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import android.content.Context;

import com.teltario.livewallpaper.asusmywater.ReflectionMethods;
import com.teltario.livewallpaper.asusmywater.settings.GeneralPreferences;

public final class AnalyticsUtils {
    /**
     * True only when the ro.debuggable system property reads 1. It gates the debug logging in
     * AnalyticsReceiver and AsusBackgroundEventsTracking.
     */
    public static final boolean DEBUG = ReflectionMethods.getSystemProperties("ro.debuggable", 0) == 1;
    private static final String TAG = "AnalyticsUtils";

    /**
     * Both the one-shot and the repeating alarm broadcast this action, and AnalyticsReceiver acts
     * only on it.
     */
    public static final String INTENT_ACTION_ANALYTICS_POLLING = "com.teltario.analytics.polling";

    /**
     * These strings are written verbatim into the category column and passed to
     * AsusTracker.sendSettings when the queue drains.
     */
    public static final class Category {
        public static final String CATEGORY_BACKGROUND = "background";
        public static final String CATEGORY_THEME = "theme";
        public static final String CATEGORY_SCREEN_ROTATION = "screen rotation";
        public static final String CATEGORY_PERFORMANCE = "performance";
        public static final String CATEGORY_TELL_A_FRIEND = "tell a friend";
        public static final String CATEGORY_RECOMMENDATION = "recommendation";
    }

    public static final class Action {
        public static final String ACTION_APPLY = "apply";
        /**
         * The "(weekly)" actions tag rows produced by the weekly snapshot in
         * AsusPeriodicTrackingHelper.
         */
        public static final String ACTION_WEEKLY_APPLY = "(weekly)apply";
        public static final String ACTION_WEEKLY_NON_DEFAULT_THEMES = "(weekly)non-ASUS themes";
        public static final String ACTION_ENTRY_CLICK = "entry click";
    }

    public static final class Label {
        public static final String LABEL_BACKGROUND_TYPE_DEFAULT = "default background";
        public static final String LABEL_BACKGROUND_TYPE_WALLPAPER = "wallpaper background";
        public static final String LABEL_BACKGROUND_TYPE_PHOTO =  "photo background";
        public static final String LABEL_ROTATION_TYPE_ON = "rotation on";
        public static final String LABEL_ROTATION_TYPE_OFF = "rotation off";
        public static final String LABEL_PERFORMANCE_TYPE_HIGH = "high performance";
        public static final String LABEL_PERFORMANCE_TYPE_STANDARD = "standard performance";
        public static final String LABEL_PERFORMANCE_TYPE_POWER_SAVING = "power saving";
        public static final String LABEL_RECOMMENDATION_TYPE_DAYSCENE = "DayScene";
        public static final String LABEL_RECOMMENDATION_TYPE_MYOCEAN = "MyOcean";

        /**
         * Appended with no separator, for example "rotation on(Default)".
         */
        public static final String LABEL_DEFAULT_UNSELECTED_FLAG = "(Default)";
    }

    /**
     * Maps "0", "1" and "2" to default, wallpaper and photo background. Any other value, null
     * included, yields an empty string. Only the default gets the flag: "0" with nothing selected
     * under "selected_background" gives "default background(Default)".
     */
    public static String getBackgroundLabelMapping(Context ctx, String type) {
        String label = "";
        if ("0".equals(type)) {
            StringBuilder str = new StringBuilder(Label.LABEL_BACKGROUND_TYPE_DEFAULT);
            if (!GeneralPreferences.getSelectedPreference(ctx, "selected_background")) {
                str.append(Label.LABEL_DEFAULT_UNSELECTED_FLAG);
            }
            label = str.toString();
        } else if ("1".equals(type)) {
            label = Label.LABEL_BACKGROUND_TYPE_WALLPAPER;
        } else if ("2".equals(type)) {
            label = Label.LABEL_BACKGROUND_TYPE_PHOTO;
        }
        return label;
    }

    /**
     * True gives "rotation on", flagged when "selected_screen_rotation" reports false. False
     * always gives "rotation off" without checking the preference.
     */
    public static String getRotationLabelMapping(Context ctx, boolean enable) {
        String label = "";
        if (enable) {
            StringBuilder str = new StringBuilder(Label.LABEL_ROTATION_TYPE_ON);
            if (!GeneralPreferences.getSelectedPreference(ctx, "selected_screen_rotation")) {
                str.append(Label.LABEL_DEFAULT_UNSELECTED_FLAG);
            }
            label = str.toString();
        } else {
            label = Label.LABEL_ROTATION_TYPE_OFF;
        }
        return label;
    }

    /**
     * Here the flagged default is mode "1" (standard), not "0". "0" maps to high, "2" to power
     * saving, and any other value to an empty string.
     */
    public static String getPerformanceLabelMapping(Context ctx, String mode) {
        String label = "";
        if ("0".equals(mode)) {
            label = Label.LABEL_PERFORMANCE_TYPE_HIGH;
        } else if ("1".equals(mode)) {
            StringBuilder str = new StringBuilder(Label.LABEL_PERFORMANCE_TYPE_STANDARD);
            if (!GeneralPreferences.getSelectedPreference(ctx, "selected_performance")) {
                str.append(Label.LABEL_DEFAULT_UNSELECTED_FLAG);
            }
            label = str.toString();
        } else if ("2".equals(mode)) {
            label = Label.LABEL_PERFORMANCE_TYPE_POWER_SAVING;
        }
        return label;
    }
}
