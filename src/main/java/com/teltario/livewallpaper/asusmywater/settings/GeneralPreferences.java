/*
 * Provides a wallpaper settings screen, plus static accessors that read and write the same default
 * SharedPreferences keys so other code can query background, theme, rotation, gesture, sound,
 * performance and analytics choices without opening the screen. In onCreate the fragment loads its
 * entries from XML, seeds the list values through the accessors, and removes entries based on SKU,
 * device features and resource flags. It may also show a one-time analytics consent dialog.
 * Picking the gallery background launches a pick-and-crop intent, and onActivityResult reads the
 * cropped bitmap back, caches it and stores background type "2". Applying a background, or getting
 * an OK result for request code 0, finishes the host activity.
 */
package com.teltario.livewallpaper.asusmywater.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.livewallpaper.asusmywater.ConfigLoader;
import com.teltario.livewallpaper.asusmywater.GLWaterPaperService;
import com.teltario.livewallpaper.asusmywater.R;
import com.teltario.livewallpaper.asusmywater.ReflectionMethods;
import com.teltario.livewallpaper.asusmywater.Theme;
import com.teltario.livewallpaper.asusmywater.ThemeInfo;
import com.teltario.livewallpaper.asusmywater.ThemesCollection;
import com.teltario.livewallpaper.asusmywater.Utils;
import com.teltario.livewallpaper.asusmywater.analytics.AnalyticsUtils;
import com.teltario.livewallpaper.asusmywater.analytics.AsusTracker;
import com.teltario.livewallpaper.asusmywater.analytics.GoogleAnalyticsService;
import com.teltario.livewallpaper.asusmywater.util.MyGLUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The fragment listens for changes on the background list, the performance list and the rotation
 * entry, which onCreate registers. It also handles clicks itself for the recommendation, share,
 * rate and feedback entries.
 */
public class GeneralPreferences extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{
    private static final String TAG = "MyWaterSettings";

    /**
     * This key is the ListPreference's own key and the key setBackgroundType writes, so the
     * framework's automatic save and the explicit save go to the same entry.
     */
    public static final String KEY_SELECT_IMAGE = "select_image";
    private static final String KEY_ENABLE_WALLPAPER = "background";
    private static final String KEY_ENABLE_ROTATION = "rotate";
    private static final String KEY_ENABLE_GESTURE = "enable_gesture";
    private static final String KEY_ENABLE_SOUND_EFFECT = "sound_effect";
    public static final String KEY_CUSTOMIZE_THEME = "select_theme";
    /**
     * The three "selected_*" flags are only ever set to true, each when the user changes that
     * setting on this screen.
     */
    public static final String KEY_SELECTED_BACKGROUND = "selected_background";
    public static final String KEY_SELECTED_SCREEN_ROTATION = "selected_screen_rotation";
    public static final String KEY_NOTIFICATION_START_ACTIVITY = "start_from_notification";
    public static final String KEY_LEGAL_INFORMATION = "prefs_legal_information";

    /**
     * This key holds the hashCode of the last cropped bitmap, written after the image is cached.
     */
    public static final String KEY_BITMAP_HASHCODE = "bitmap_hashcode";
    private static final String KEY_PERFORMANCE_MODE = "performance";
    private static final String KEY_HIDE_THEME_NEW_FEATURE_TIPS = "hide_theme_new_feature_tips";
    private static final String KEY_HIDE_SETTING_NEW_FEATURE_TIPS = "hide_setting_new_feature_tips";

    public static final String KEY_SELECTED_PERFORMANCE = "selected_performance";

    // Recommendation Category
    private static final String KEY_RECOMMENDATION_CATEGORY = "recommendation_category";
    private static final String KEY_RECOMMENDATION_DAYSCENE = "recommendation_dayscene";
    private static final String KEY_RECOMMENDATION_MYOCEAN = "recommendation_myocean";

    private static final String KEY_TELL_A_FRIEND = "tell_a_friend";
    private static final String KEY_ENCOURAGE_US = "encourage_us";
    private static final String KEY_USERVOICE = "feedback";
    public static final String KEY_LIVEWATER_ANALYTICS = "livewater_analytics";

    public static final String KEY_GOOGLE_ANALYTICS_DIALOG_VISIBILITY = "google_analytics_dialog_visibility";

    private static final String FEATURE_ASUS_SOFTWARE_ZENUI = "asus.software.zenui";
    private static final String FEATURE_ASUS_SOFTWARE_MARKETAPP = "asus.software.marketapp";

    /**
     * This request code marks the gallery pick-and-crop intent. Code 0 is handled separately in
     * onActivityResult.
     */
    private static final int PICK_IMAGE_RESULT = 1;
    private static final int DEFAULT_PREFERENCE_ACTIVITY_REQUEST_CODE = 0;
    private ListPreference mPref_background;
    private ListPreference mPref_performance;
    private Preference mPref_theme;

    /**
     * Records whether the pending crop intent was asked to return the bitmap inline ("return-data"
     * true) or to write it to the cache file. It is set in pickAndCropImg and reset after each
     * pick result.
     */
    private boolean mReturnData = false;

    //return true if enable
    public static boolean getSelectedPreference(Context context, String key)
    {
        boolean result = false;
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null)
            {
                result = prefs.getBoolean(key, false);
            }
        }
        return result;
    }

    /**
     * Writes asynchronously with apply(). A null context makes the call a no-op, so nothing is
     * stored.
     */
    public static void setSelectedPreference(Context context, String key, boolean value)
    {
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Defaults to false, so analytics stay off until the consent dialog's positive button stores
     * true.
     */
    public static boolean getLiveWaterAnalytics(Context context)
    {
        boolean result = false;
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null)
            {
                result = prefs.getBoolean(KEY_LIVEWATER_ANALYTICS, false);
            }
        }
        return result;
    }

    public static void setLiveWaterAnalytics(Context context, boolean value)
    {
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean(KEY_LIVEWATER_ANALYTICS, value).apply();
        }
    }

    /**
     * Defaults to true, so the consent dialog is shown until one of its buttons or a dismissal
     * stores false.
     */
    public static boolean getGADialogVisibility(Context context)
    {
        boolean result = true;
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null)
            {
                result = prefs.getBoolean(KEY_GOOGLE_ANALYTICS_DIALOG_VISIBILITY, true);
            }
        }
        return result;
    }

    public static void setGADialogVisibility(Context context, boolean visibility)
    {
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean(KEY_GOOGLE_ANALYTICS_DIALOG_VISIBILITY, visibility).apply();
        }
    }



    //return true if enable
    public static boolean isEnableRotation(Context context)
    {
        boolean result = true;
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null)
            {
                result = prefs.getBoolean(KEY_ENABLE_ROTATION, true);
            }
        }
        return result;
    }

    //return true if enable
    public static boolean isEnableWallpaper(Context context)
    {
        // The default is false for a stored lookup, but a null context returns true, so a caller
        // without a context treats the wallpaper as enabled.
        final boolean DEFAULT_VALUE = false;

        boolean result = DEFAULT_VALUE;

        if (context == null)
        {
            result = true;
        }
        else
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null)
            {
                result = prefs.getBoolean(KEY_ENABLE_WALLPAPER, DEFAULT_VALUE);
            }
        }
        return result;
    }

    //return true if enable
    public static boolean isEnableGesture(Context context)
    {
        boolean result = true;
        if (context != null)
        {
            if(!context.getResources().getBoolean(R.bool.enable_gesture_effect))
            {
                result = false;
            }
            else
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (prefs != null)
                {
                    result = prefs.getBoolean(KEY_ENABLE_GESTURE, true);
                }
            }
        }
        return result;
    }

    //return true if enable
    public static boolean isEnableSoundEffect(Context context)
    {
        boolean result = false;
        if (context != null)
        {
            if(context.getResources().getBoolean(R.bool.enable_sound_effect))
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (prefs != null)
                {
                    result = prefs.getBoolean(KEY_ENABLE_SOUND_EFFECT, false);
                }
            }
        }
        return result;
    }

    public static void setBackgroundType(Context context, String type)
    {
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString(KEY_SELECT_IMAGE, type).apply();
        }
    }

    /**
     * The fallback is resolved in layers. It starts from the config's background_type, is replaced
     * by "0" when the config disables use_wallpaper, and is then overridden by any stored value.
     * For example, config type "1" with use_wallpaper false and nothing stored returns "0", but a
     * stored "2" still returns "2".
     */
    public static String getBackgroundType(Context context)
    {
        if (context == null)
        {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String type = ConfigLoader.getInstance().background_type;

        if(!ConfigLoader.getInstance().use_wallpaper)
            type = "0";

        if (prefs != null)
            type = prefs.getString(KEY_SELECT_IMAGE, type);

        return type;
    }

    public static void setThemeType(Context context, String theme)
    {
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString(KEY_CUSTOMIZE_THEME, theme).apply();
        }
    }

    /**
     * Any stored theme that Theme.isValidThemeType rejects is replaced by "default" and written
     * back. Later reads then skip the check's fallback path.
     */
    public static String getThemeType(Context context)
    {
        if (context == null)
        {
            return "default";
        }

        String themeType = "default";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null)
        {
            themeType = prefs.getString(KEY_CUSTOMIZE_THEME, "default");
        }

        if (!Theme.isValidThemeType(context, themeType))
        {
            Log.d(TAG, "The themeType " + themeType + " is invalid, we set default theme!");
            themeType = "default";
            setThemeType(context, themeType);
        }

        return themeType;
    }

    public static void setBitmapHashCode(Context context, int hashCode)
    {
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt(KEY_BITMAP_HASHCODE, hashCode).apply();
        }
    }

    /**
     * The generic float and int accessors default to 0, so a stored 0 cannot be told apart from a
     * missing key.
     */
    public static void setFloat(Context context, String key, float value)
    {
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putFloat(key, value).apply();
        }
    }

    public static float getFloat(Context context, String key)
    {
        float value = 0;
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null)
            {
                value = prefs.getFloat(key, 0);
            }
        }
        return value;
    }

    public static void setInt(Context context, String key, int value)
    {
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(Context context, String key)
    {
        int value = 0;
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null)
            {
                value = prefs.getInt(key, 0);
            }
        }
        return value;
    }

    /**
     * Returns the stored performance entry, or the config's performance_mode when none is stored.
     * A null context returns null.
     */
    public static String getPerformanceMode(Context context)
    {
        if (context == null)
        {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String type = ConfigLoader.getInstance().performance_mode;

        if (prefs != null)
            type = prefs.getString(KEY_PERFORMANCE_MODE, type);

        return type;
    }

    /**
     * Tries the market: scheme first. If no activity handles it, the code falls back to the web
     * store link for the same package. An empty or null package name does nothing.
     */
    private static void visitPlayStore(Context context, String packageName)
    {
        if (!TextUtils.isEmpty(packageName))
        {
            try
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            }
            catch (android.content.ActivityNotFoundException exception)
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getPlayStoreLink(packageName))));
            }
        }
    }

    private static String getPlayStoreLink(String packageName)
    {
        return "http://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * When nothing is stored, the result is a fresh set holding "default" and the internal
     * custom_color theme name. This keeps those two themes from counting as new. The null-context
     * path gives that same default set.
     */
    public static Set<String> getHideThemeNewFeatureTips(Context context)
    {
        if (context == null)
        {
            return getHideDefaultThemeSet(context);
        }

        Set<String> hideTips = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null)
        {
            hideTips = prefs.getStringSet(KEY_HIDE_THEME_NEW_FEATURE_TIPS, getHideDefaultThemeSet(context));
        }
        else
        {
            hideTips = getHideDefaultThemeSet(context);
        }
        return hideTips;
    }

    /**
     * The first call starts from the default set, so it stores "default", custom_color and the
     * given key together.
     */
    public static void setHideThemeNewFeatureTip(Context context, String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A copy: the set that getStringSet returns must not be changed, or the edit below is
        // taken for no change and never reaches the file.
        Set<String> hideTips = new HashSet<String>(getHideThemeNewFeatureTips(context));
        hideTips.add(key);
        prefs.edit().putStringSet(KEY_HIDE_THEME_NEW_FEATURE_TIPS, hideTips).apply();
    }

    /**
     * The context parameter is not read, which is why the null-context path in
     * getHideThemeNewFeatureTips can call this.
     */
    private static Set<String> getHideDefaultThemeSet(Context context)
    {
        Set<String> hideDefaultThemes = new HashSet<String>();
        hideDefaultThemes.add("default");
        hideDefaultThemes.add(Theme.getInternalThemeString("custom_color"));
        return hideDefaultThemes;
    }

    /**
     * Unlike the theme variant, this returns null when nothing is stored or the context is null.
     */
    public static Set<String> getHideSettingNewFeatureTips(Context context)
    {
        Set<String> hideTips = null;
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null)
            {
                hideTips = prefs.getStringSet(KEY_HIDE_SETTING_NEW_FEATURE_TIPS, null);
            }
        }
        return hideTips;
    }

    /**
     * When no set is stored yet, a new HashSet is created, so the first call stores a one-element
     * set.
     */
    public static void setHideSettingNewFeatureTip(Context context, String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> hideTips = getHideSettingNewFeatureTips(context);
        if (hideTips == null)
        {
            hideTips = new HashSet<String>();
        }
        hideTips.add(key);

        // Remove the stored set first so the updated set replaces it.
        prefs.edit().remove(KEY_HIDE_SETTING_NEW_FEATURE_TIPS).apply();
        prefs.edit().putStringSet(KEY_HIDE_SETTING_NEW_FEATURE_TIPS, hideTips).apply();
    }

    /**
     * True if the device declares either of the two system feature strings. It decides whether the
     * DayScene entry stays and which package its click opens.
     */
    private static boolean hasAsusFeature(Context context)
    {
        return context.getPackageManager().hasSystemFeature(FEATURE_ASUS_SOFTWARE_MARKETAPP)
                || context.getPackageManager().hasSystemFeature(FEATURE_ASUS_SOFTWARE_ZENUI);
    }

    /**
     * Compares, ignoring case, against the trimmed ro.build.asus.sku system property, read with an
     * empty default. An unset property therefore never matches a non-empty SKU such as "CN".
     */
    private static boolean isSku(String sku)
    {
        return sku.equalsIgnoreCase(ReflectionMethods.getSystemProperties("ro.build.asus.sku", "").trim());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before any findPreference call below, or the lookups
        // would return nothing.
        addPreferencesFromResource(R.xml.general_preferences);
        mPref_background = (ListPreference) findPreference(KEY_SELECT_IMAGE);
        // The list is seeded from getBackgroundType so it shows the effective value, including the
        // config fallbacks, rather than only what was persisted. The summary then shows the entry
        // label for that value.
        mPref_background.setValue(getBackgroundType(getActivity()));

        mPref_background.setSummary(mPref_background.getEntry());
        mPref_background.setOnPreferenceChangeListener(this);

        mPref_theme = findPreference(KEY_CUSTOMIZE_THEME);

        String theme = getThemeType(getActivity());
        if (mPref_theme != null) {
            mPref_theme.setSummary(Theme.isExternalTheme(theme) ?
                    Theme.getExternalThemeName(theme) : Theme.getStringByTheme(getActivity(), "theme_title", theme));
        }

        PreferenceCategory category_recommand = (PreferenceCategory) findPreference(KEY_RECOMMENDATION_CATEGORY);
        // On the "CN" SKU the whole recommendation category is removed. Elsewhere, only the
        // DayScene entry is removed, and only when neither feature is present, so MyOcean always
        // stays outside CN.
        if (isSku("CN")) {
            getPreferenceScreen().removePreference(category_recommand);
        }
        else if(!hasAsusFeature(getActivity())) {
            Preference pref_dayscene = findPreference(KEY_RECOMMENDATION_DAYSCENE);
            category_recommand.removePreference(pref_dayscene);
        }

        mPref_performance = (ListPreference) findPreference(KEY_PERFORMANCE_MODE);
        mPref_performance.setValue(getPerformanceMode(getActivity()));

        mPref_performance.setSummary(mPref_performance.getEntry());
        mPref_performance.setOnPreferenceChangeListener(this);
        findPreference(KEY_ENABLE_ROTATION).setOnPreferenceChangeListener(this);

        // Entries whose feature is disabled by a resource flag are removed, matching the accessors
        // that force those settings off.
        if(!getResources().getBoolean(R.bool.enable_gesture_effect))
        {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(preferenceScreen.findPreference(KEY_ENABLE_GESTURE));
        }

        if(!getResources().getBoolean(R.bool.enable_sound_effect))
        {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(preferenceScreen.findPreference(KEY_ENABLE_SOUND_EFFECT));
        }

        // This runs after mPref_theme is looked up, because it sets that preference's widget
        // layout.
        enableThemeNewFeatureTipIfNeed();

        if (isSku("CN")) {
            getPreferenceScreen().removePreference(findPreference(KEY_TELL_A_FRIEND));
            getPreferenceScreen().removePreference(findPreference(KEY_ENCOURAGE_US));
        }

        // The dialog appears only when its visibility flag is still true and AsusTracker reports
        // no settings analytics key.
        if (getGADialogVisibility(getActivity()) && !AsusTracker.hasAsusSettingsGaKey(getActivity())) {
            showGADialog();
        }
    }

    /**
     * Each recommendation, share, rate and feedback click is consumed here and returns true. Every
     * other key falls through to the framework so that normal preference handling still happens.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        boolean handled = false;

        if (KEY_RECOMMENDATION_DAYSCENE.equals(preference.getKey())) {
            AsusTracker.sendEvents(getActivity(), GoogleAnalyticsService.TrackerName.SETTING_TRACKER,
                    "recommendation",
                    "entry click", "DayScene", 0L);
            // The package name depends on the same feature check that decides whether this entry
            // is shown.
            visitPlayStore(getActivity(),
                    getString(hasAsusFeature(getActivity()) ? R.string.package_name_asusdayscene
                            : R.string.package_name_dayscene));
            handled = true;
        }
        else if (KEY_RECOMMENDATION_MYOCEAN.equals(preference.getKey())) {
            AsusTracker.sendEvents(getActivity(), GoogleAnalyticsService.TrackerName.SETTING_TRACKER,
                    "recommendation",
                    "entry click", "MyOcean", 0L);
            visitPlayStore(getActivity(), getString(R.string.package_name_asusmyocean));
            handled = true;
        }
        else if(KEY_TELL_A_FRIEND.equals(preference.getKey()))
        {
            AsusTracker.sendEvents(getActivity(), GoogleAnalyticsService.TrackerName.SETTING_TRACKER,
                    "tell a friend",
                    "entry click", null, 0L);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String contentToShare = getString(R.string.tell_a_friend_content);
            // The shared text is the localized message followed by the web store link to this
            // app's own package.
            contentToShare += "\n\n" + getPlayStoreLink(getActivity().getPackageName()) + "\n\n";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentToShare);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.tell_a_friend)));
            handled = true;
        }
        else if(KEY_ENCOURAGE_US.equals(preference.getKey()))
        {
            visitPlayStore(getActivity(), getActivity().getPackageName());
            handled = true;
        }
        else if(KEY_USERVOICE.equals(preference.getKey()))
        {
            Utils.Feedback.launchUserVoice(getActivity().getApplicationContext());
            handled = true;
        }
        else
        {
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        return handled;
    }

    /**
     * Returning false blocks the framework from saving the new value, and returning true lets it
     * save. Only the gallery choice "2" returns false.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object value)
    {
        if (preference.getKey().equals(KEY_SELECT_IMAGE))
        {
            String backgroundType = (String) value;
            // The choice "2" is not saved yet. onActivityResult stores it only after a cropped
            // bitmap is obtained, so a cancelled pick leaves the previous background in place.
            if (backgroundType.equals("2"))
            {
                //Go to Intent of Load picture from gallery
                pickAndCropImg();

                return false;
            }
            else
            {
                // For other background values the code marks the background as user-selected, logs
                // an analytics event, stores the type, refreshes the summary and closes the
                // settings activity.
                setSelectedPreference(getActivity(), KEY_SELECTED_BACKGROUND, true);

                AsusTracker.sendEvents(getActivity(), GoogleAnalyticsService.TrackerName.SETTING_TRACKER,
                        "background",
                        "apply", AnalyticsUtils.getBackgroundLabelMapping(getActivity(), backgroundType), 0L);

                setBackgroundType(getActivity(), backgroundType);

                mPref_background.setValue((String) value);
                mPref_background.setSummary(mPref_background.getEntry());

                getActivity().finish();
            }
        }
        else if (preference.getKey().equals(KEY_PERFORMANCE_MODE))
        {
            // The framework saves the performance value itself because this method returns true.
            // Here the code only flags it as user-selected and refreshes the displayed entry.
            setSelectedPreference(getActivity(), KEY_SELECTED_PERFORMANCE, true);

            mPref_performance.setValue((String) value);
            mPref_performance.setSummary(mPref_performance.getEntry());
        }
        else if (preference.getKey().equals(KEY_ENABLE_ROTATION))
        {
            setSelectedPreference(getActivity(), KEY_SELECTED_SCREEN_ROTATION, true);
        }

        return true;
    }

    /**
     * Builds an ACTION_PICK intent for images with crop extras sized to the display. Whether the
     * result comes back as a file or inline data depends on storage state, and the choice is
     * recorded in mReturnData for onActivityResult.
     */
    public void pickAndCropImg()
    {
        int screenWidth = Utils.System.getDisplayWidth(getActivity());
        int screenHeight = Utils.System.getDisplayHeight(getActivity());

        final Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");

        pickIntent.putExtra("crop", "true");
        // aspectX aspectY define the aspect ratio of cropping region
        if (getResources().getBoolean(R.bool.isPhone) == false)
        {
            screenWidth = Math.max(screenWidth, screenHeight);
            screenHeight = Math.max(screenWidth, screenHeight);
        }
        pickIntent.putExtra("aspectX", screenWidth);
        pickIntent.putExtra("aspectY", screenHeight);
        // outputX outputY define the output bitmap size
        pickIntent.putExtra("outputX", screenWidth);
        pickIntent.putExtra("outputY", screenHeight);
        pickIntent.putExtra("noFaceDetection", true);
        pickIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // With external storage mounted, the crop is written to the crop file URI. Without it, the
        // bitmap is requested inline in the result intent.
        if (isExternalStorageAvailable())
        {
            pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCropImgUri());
            pickIntent.putExtra("return-data", false);
            mReturnData = false;
            if(GLWaterPaperService.DEBUG)
                Log.v(TAG, "External storage available");
        }
        else
        {
            pickIntent.putExtra("return-data", true); //If external storage is unavailable, return data for cropped image.
            mReturnData = true;
            if(GLWaterPaperService.DEBUG)
                Log.v(TAG, "External storage unavailable");
        }
        startActivityForResult(pickIntent, PICK_IMAGE_RESULT);
    }

    /**
     * Builds the crop file path, crop_image.jpg, in the external cache directory, falling back to
     * the data directory path when that is null. The fixed file name means each pick overwrites
     * the previous file, and the same URI is used to read it back.
     */
    public Uri getCropImgUri()
    {
        File fileDir = getActivity().getExternalCacheDir();
        String dirPath = Environment.getDataDirectory().getPath();

        if (fileDir != null)
            dirPath = fileDir.getPath();

        File imgFile = new File(dirPath, "crop_image.jpg");
        if(GLWaterPaperService.DEBUG)
            Log.v(TAG, "save crop image : " + dirPath);

        return Uri.fromFile(imgFile);
    }

    private boolean isExternalStorageAvailable()
    {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Handles the pick-and-crop result and, for request code 0, finishes the activity when the
     * child activity returns OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == PICK_IMAGE_RESULT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Bitmap bitmap = null;
                // A null result intent with RESULT_OK is treated as "the crop was written to the
                // file", so the crop file is read.
                if (data != null)
                {
                    // mReturnData must match the "return-data" extra sent in pickAndCropImg. When
                    // it is false, the image is read from the URI or the crop file. When it is
                    // true, the bitmap is taken from the "data" extra, or from the URI of a picker
                    // that ignores the crop extras and returns none.
                    if (mReturnData == false)
                    {
                        Uri uri = null;
                        uri = data.getData();

                        if (uri != null)
                        {
                            bitmap = MyGLUtils.getBitmapFromUri(getActivity(), uri);
                        }
                        else
                        {
                            bitmap = MyGLUtils.getBitmapFromUri(getActivity(), getCropImgUri());
                        }
                    }
                    else
                    {
                        //Cropped picture is returned in the result data
                        Bundle extras = data.getExtras();
                        if (extras != null)
                            bitmap = (Bitmap) extras.getParcelable("data");
                        else if (data.getData() != null)
                            bitmap = MyGLUtils.getBitmapFromUri(getActivity(), data.getData());
                    }
                }
                else
                {
                    bitmap = MyGLUtils.getBitmapFromUri(getActivity(), getCropImgUri());
                }

                // All resolution paths converge here. Only a decoded bitmap causes anything to be
                // saved, and a failed decode just logs a warning and keeps the screen open.
                if (bitmap != null)
                {
                    setSelectedPreference(getActivity(), KEY_SELECTED_BACKGROUND, true);

                    AsusTracker.sendEvents(getActivity(), GoogleAnalyticsService.TrackerName.SETTING_TRACKER,
                            "background",
                            "apply", AnalyticsUtils.getBackgroundLabelMapping(getActivity(), "2"), 0L);

                    // The bitmap is cached and its hash stored before the type "2" is written, so
                    // any reader that sees type "2" finds the image already saved.
                    MyGLUtils.saveCropImgCache(getActivity(), bitmap);

                    setBitmapHashCode(getActivity(), bitmap.hashCode());

                    String backgroundType = "2";
                    setBackgroundType(getActivity(), backgroundType);

                    mPref_background.setValue(backgroundType);
                    mPref_background.setSummary(mPref_background.getEntry());

                    getActivity().finish();
                }
                else
                {
                    Log.w(TAG, "Fail to select crop image");
                }
            }
            // This reset runs for every result of this request, including a cancel, so a later
            // pick starts from the file-output assumption until pickAndCropImg sets it again.
            mReturnData = false;
        }
        else if (requestCode == DEFAULT_PREFERENCE_ACTIVITY_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
                getActivity().finish();
        }
    }

    /**
     * Shows the "new" badge on the theme entry when there are more listed themes than hidden tip
     * keys. Themes with no ThemeInfo are counted as listed. For example, 5 listed themes against a
     * hidden set of default, custom_color and one viewed theme gives 5 - 3 = 2, so the badge
     * shows. Only counts are compared, not membership.
     */
    private void enableThemeNewFeatureTipIfNeed() {
        if (mPref_theme == null) {
            return;
        }
        ConfigLoader configLoader = ConfigLoader.getInstance();
        ThemesCollection themes = configLoader.getThemes(getActivity());

        HashMap<String, ThemeInfo> themesList = themes.getThemesList();
        Set<String> hideTips = getHideThemeNewFeatureTips(getActivity());
        int hiddenTipCount = hideTips.size();
        int shownThemeCount = 0;
        for (String key : themes.getThemesKey()) {
            ThemeInfo themeInfo = themesList.get(key);
            if (themeInfo != null && !themeInfo.getShownInList()) {
                continue;
            }
            shownThemeCount++;
        }

        if (shownThemeCount - hiddenTipCount > 0) {
            mPref_theme.setWidgetLayoutResource(R.layout.new_feature_tip);
        }
    }

    /**
     * Any way of closing the dialog, whether yes, no or back, clears the visibility flag through
     * the dismiss listener. Only the positive button also turns analytics on.
     */
    private void showGADialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.inspire_asus_title)
                .setMessage(R.string.asus_analytics_summary)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setGADialogVisibility(getActivity(), false);
                        setLiveWaterAnalytics(getActivity(), true);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setGADialogVisibility(getActivity(), false);
                    }
                }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setGADialogVisibility(getActivity(), false);
            }
        });
        dialog.show();
    }
}
