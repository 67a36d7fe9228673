/*
 * Holds the wallpaper's configuration in one shared instance: fixed tuning constants, values read
 * from resources and debug system properties by loadConfig, and user preferences copied in by
 * loadSettings. The frame interval in milliseconds comes from the performance mode string, unless
 * a positive debug interval overrides it. loadConfig should run before loadSettings, since
 * loadSettings reads the text_fix_sec_per_frame value that loadConfig sets. The theme collection
 * is loaded lazily on first request unless setThemes supplied one.
 */
package com.teltario.livewallpaper.asusmywater;

import android.content.Context;
import android.util.Log;

import com.teltario.livewallpaper.asusmywater.settings.GeneralPreferences;

public class ConfigLoader {
	static final String TAG = "ConfigLoader";

    /**
     * Fix frames per second.
     */
    public static final int FRAME_RATE_NORMAL = 20;
    public static final int FRAME_RATE_LOW = 15;
    public static final int FRAME_RATE_HIGH = 60;

    // The performance mode modes.
    public static final String PERFORMANCE_HIGH = "0";
    public static final String PERFORMANCE_NORMAL = "1";
    public static final String PERFORMANCE_LOW = "2";

    // Bubble condition.
    public static final int BUBBLE_SPEED = 9;
    
    public static final float BUBBLE_VERTICAL_ACCELARATION = 0.15f;
    public static final float BUBBLE_HORIZONTAL_ACCELARATION = 0.8f;
    
    public static final int BUBBLE_TOUCHBUBBLE_DELAY = 50;
    public static final int BUBBLE_RANDOMBUBBLE_DELAY = 3000;

    public static final int BUBBLE_DENSITY = 395;
    
    public static final int WATER_DEPTH_BOUND = 30;
    
    public static final int BUBBLE_INTERVAL = 200;
    public static final int BUBBLE_INTERVAL_BOUND = 100;
    
    public static final boolean SUPPORT_AUTO_ADJUST_ORIENTATION = true;
    
    public static final boolean SUPPORT_2ND_FINGER = true;
    public static final boolean SUPPORT_REF_OFFSET_CHANGE = true;
    int bitmap_sample_size = 1;
    /**
     * Starts at 1000 / 20 = 50 ms per frame until loadSettings recomputes it.
     */
    public int fix_sec_per_frame = getFixSecPerFrame(PERFORMANCE_NORMAL);
    // Values for test which are adjustable via system properties.
    public int text_fix_sec_per_frame = -1;
    public int test_default_battery = -1;
    public boolean test_force_charge = false;
    public boolean test_show_framerate = false;
    // User settings.
    public boolean enable_rotation = true;
    public boolean use_wallpaper = false;
    public boolean enable_gesture = true;
    public String background_type = "0";
    public String theme_type = "";
    public int custom_color = 0;
    public String performance_mode = PERFORMANCE_NORMAL;
    public boolean enable_sound_effect = false;
    private static ConfigLoader sConfigLoader;
    private ThemesCollection mThemes;
    /**
     * Created on the first call; later calls return the same object, so every caller sees the same
     * loaded settings.
     */
    public static ConfigLoader getInstance() {
        if (sConfigLoader == null) {
            sConfigLoader = new ConfigLoader();
        }
        return sConfigLoader;
    }

    public static int getFixSecPerFrame(String mode) {
        // Integer division truncates: high gives 1000 / 60 = 16 ms, normal 50 ms, low 1000 / 15 =
        // 66 ms.
        return 1000 / getFrameRate(mode);
    }

    private static int getFrameRate(String mode) {
        int frameRate = FRAME_RATE_NORMAL;
        // Calling equals on the constant means a null mode falls through to the normal rate
        // instead of throwing.
        if (PERFORMANCE_HIGH.equals(mode)) {
            frameRate = FRAME_RATE_HIGH;
        } else if (PERFORMANCE_LOW.equals(mode)) {
            frameRate = FRAME_RATE_LOW;
        }
        return frameRate;
    }

    public void loadConfig(Context context) {
        // Resource configuration.
        Log.v(TAG, "density=" + context.getResources().getDisplayMetrics().density);
        Log.v(TAG, "dpi=" + context.getResources().getDisplayMetrics().densityDpi);
        bitmap_sample_size = context.getResources().getInteger(R.integer.bitmap_sample_size);
        // Test Configuration.
        text_fix_sec_per_frame = ReflectionMethods.getSystemProperties("debug.little.fix_secframe", -1);
        test_default_battery = ReflectionMethods.getSystemProperties("debug.little.battery_life", -1);
        test_force_charge = ReflectionMethods.getSystemProperties("debug.little.force_charge", Boolean.valueOf(false));
        test_show_framerate = ReflectionMethods.getSystemProperties("debug.little.framerate", Boolean.valueOf(false));
    }

    public void loadSettings(Context context) {
        use_wallpaper = GeneralPreferences.isEnableWallpaper(context);
        enable_rotation = GeneralPreferences.isEnableRotation(context);
        background_type = GeneralPreferences.getBackgroundType(context);
        enable_gesture = GeneralPreferences.isEnableGesture(context);
        theme_type = GeneralPreferences.getThemeType(context);
        custom_color = GeneralPreferences.getInt(context, "select_theme_color");
        performance_mode = GeneralPreferences.getPerformanceMode(context);
        // A positive debug interval wins over the mode, so 25 gives 25 ms whatever
        // performance_mode holds.
        fix_sec_per_frame = text_fix_sec_per_frame > 0 ? text_fix_sec_per_frame : getFixSecPerFrame(performance_mode);
        enable_sound_effect = GeneralPreferences.isEnableSoundEffect(context);
    }
    
    public int getFrameRate() {
        return getFrameRate(performance_mode);
    }

    /**
     * Speed factor against the 20 fps baseline: a 25 ms debug interval gives 40 / 20 = 2.0, high
     * mode 3.0, low mode 0.75. Unlike getFrameRate(), this honours the debug interval.
     */
    public float getFrameRateDiffToNormal() {
        return (text_fix_sec_per_frame > 0 ? (1000 / text_fix_sec_per_frame) : getFrameRate(performance_mode))
                / (float) ConfigLoader.FRAME_RATE_NORMAL;
    }
    
    public void setThemes(ThemesCollection themes) {
        mThemes = themes;
    }
    
    public ThemesCollection getThemes(Context context) {
        // Loaded once on demand; a collection given through setThemes is returned without loading.
        if (mThemes == null) {
            mThemes = Theme.getThemeList(context);
        }
        return mThemes;
    }
}
