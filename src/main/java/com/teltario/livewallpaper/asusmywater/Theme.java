package com.teltario.livewallpaper.asusmywater;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.livewallpaper.asusmywater.util.MyGLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A utility class for obtaining resources in a theme.
 */
public class Theme {

    /**
     * Get the associated resource in given theme from drawables folder.
     *
     * @param context The application context.
     * @param resName The resource name in theme drawables folder.
     * @param theme The theme type. e.g. default.
     * @return The drawable specified by resource name, or the default theme's drawable if not found.
     */
    public static Drawable getDrawableByTheme(Context context, String resName, String theme) {
        Drawable drawable = null;

        // Default and external themes give the app's own Resources here, and any other theme gives
        // its package's Resources. getIdentifier returns 0 when nothing matches, hence the resId >
        // 0 test below.
        Resources res = getResourceByTheme(context, theme);
        if (res != null) {
            String resourcesName = getResourceNameByTheme(context, resName, theme);
            String pkgName = getPkgNameByTheme(context, theme);            
            int resId = res.getIdentifier(resourcesName, "drawable", pkgName);

            if (resId > 0) {
                drawable = res.getDrawable(resId);
            } else {
                // Try to get associated default image.
                Resources defaultRes = getResourceByTheme(context, DEFAULT_THEME_STYLE);
                // The fallback looks up resName itself in the app's own package, not the
                // theme-mapped name. For example, THUMBNAIL falls back to a drawable named
                // "preview".
                int defaultResId = defaultRes.getIdentifier(resName, "drawable",
                        getPkgNameByTheme(context, DEFAULT_THEME_STYLE));
                drawable = defaultRes.getDrawable(defaultResId);

                // Fallbacks are logged only when the theme lives in another package, so misses
                // inside the app stay quiet.
                if (!isInternalTheme(context, pkgName)) {
                    Log.w(TAG, "Get invalid resource ID - " + resId + " with resName - "
                            + resourcesName + ", pkgName " + pkgName + ". Will return default drawable");
                }
            }
        }

        return drawable;
    }

    /**
     * Get the associated resource in given theme from drawables folder.
     *
     * @param context The application context.
     * @param resName The resource name in theme drawables folder.
     * @param theme The theme type. e.g. default.
     * @return The \p Bitmap specified by resource name, or the default theme's bitmap if not found.
     */
    public static Bitmap getBitmapByTheme(Context context, String resName, String theme) {
        Bitmap bitmap = null;
        Resources res = getResourceByTheme(context, theme);
        if (res != null) {
            String resourcesName = getResourceNameByTheme(context, resName, theme);
            String pkgName = getPkgNameByTheme(context, theme);
            int resId = res.getIdentifier(resourcesName, "drawable", pkgName);

            if (resId > 0) {
                // Same lookup and fallback as getDrawableByTheme, but decoded into a Bitmap
                // through MyGLUtils.
                bitmap = MyGLUtils.decodeBitmapFromResource(res, resId);
            } else {
                // Try to get associated default image.
                Resources defaultRes = getResourceByTheme(context, DEFAULT_THEME_STYLE);
                int defaultResId = defaultRes.getIdentifier(resName, "drawable",
                        getPkgNameByTheme(context, DEFAULT_THEME_STYLE));
                bitmap = MyGLUtils.decodeBitmapFromResource(defaultRes, defaultResId);

                if (!isInternalTheme(context, pkgName)) {
                    Log.w(TAG, "Get invalid resource ID - " + resId + " with resName - "
                            + resourcesName + ", pkgName " + pkgName + ". Will return default bitmap");
                }
            }
        }
        return bitmap;
    }

    /**
     * Get the associated resource in given theme from strings folder.
     *
     * @param context The application context.
     * @param resName The resource name in theme strings folder.
     * @param theme The theme type. e.g. default.
     * @return The string specified by resource name, or an empty string if not found.
     */
    public static String getStringByTheme(Context context, String resName, String theme) {
        // Any miss returns "" rather than null, and strings have no default-theme fallback.
        String text = "";
        Resources res = getResourceByTheme(context, theme);
        if (res != null) {            
            String resourcesName = getResourceNameByTheme(context, resName, theme);
            String pkgName = getPkgNameByTheme(context, theme);
            int resId = res.getIdentifier(resourcesName, "string", pkgName);

            if (resId > 0) {
                text = res.getString(resId);
            } else if (!isInternalTheme(context, pkgName)) {
                Log.w(TAG, "Get invalid resource ID - " + resId + " with resName - "
                        + resourcesName + ", pkgName " + pkgName + ". Will return empty string");
            }
        }

        return text;
    }

    /**
     * Get the associated resource in given theme from arrays folder.
     *
     * @param context The application context.
     * @param resName The resource name in theme array folder.
     * @return The string array specified by resource name, or null if not found.
     */
    public static String[] getStringArrayByTheme(Context context, String resName, String theme) {
        String[] array = null;

        Resources res = getResourceByTheme(context, theme);
        if (res != null) {
            String pkgName = getPkgNameByTheme(context, theme);
            // Unlike the other getters, resName is used as given and is not mapped through
            // ThemeInfo.
            int resId = res.getIdentifier(resName, "array", pkgName);

            if (resId > 0) {
                array = res.getStringArray(resId);
            } else if (!isInternalTheme(context, pkgName)) {
                Log.w(TAG, "Get invalid resource ID - " + resId + " with resName - "
                        + resName + ", pkgName " + pkgName + ". Will return null string array");
            }
        }

        return array;
    }

    /**
     * Get the associated resource in given theme from integers folder.
     *
     * @param context The application context.
     * @param resName The resource name in theme typed integers folder.
     * @param defaultValue The fallback value to return if we couldn't read value successfully.
     * @return The integer specified by resource name.
     */
    public static int getIntegerByTheme(Context context, String resName, String theme, int defaultValue) {
        // This stays 0, not defaultValue, if no Resources were obtained. defaultValue only covers
        // a missing identifier.
        int integer = 0;

        Resources res = getResourceByTheme(context, theme);
        if (res != null) {
            String resourcesName = getResourceNameByTheme(context, resName, theme);
            String pkgName = getPkgNameByTheme(context, theme);
            int resId = res.getIdentifier(resourcesName, "integer", pkgName);

            if (resId > 0) {
                integer = res.getInteger(resId);
            } else {
                integer = defaultValue;
                if (!isInternalTheme(context, pkgName)) {
                    Log.w(TAG, "Get invalid resource ID - " + resId + " with resName - "
                            + resourcesName + ", pkgName " + pkgName + ". Will return default value");
                }
            }
        }

        return integer;
    }

    /*
     * Get the resource name of given type in given theme. External themes and themes without
     * the delimiter use the type itself as name; other themes get names from their ThemeInfo.
     */
    private static String getResourceNameByTheme(Context context, String type, String theme) {
        // For delimited non-external themes, the theme key must map to a ThemeInfo in
        // ConfigLoader's collection. Only the DEFAULT_THEME_STYLE entry of each per-style map is
        // read.
        String name = type;

        if (theme.contains(THEME_SPLIT_DELIMITER) && !isExternalTheme(theme)) {
            ThemesCollection themes = ConfigLoader.getInstance().getThemes(context);
            ThemeInfo info = themes.getThemesList().get(theme);
            name = "";

            if (TITLE.equals(type)) {
                name = info.getTitle();
            } else if (DESCRIPTION.equals(type)) {
                name = info.getDescription();
            } else if (THUMBNAIL.equals(type)) {
                name = info.getPreview();
            } else if (BACKGROUND.equals(type)) {
                name = info.getBackgrounds() != null ? info.getBackgrounds().get(DEFAULT_THEME_STYLE) : "";
            } else if (WATERBODY.equals(type)) {
                name = info.getWaterbodys() != null ? info.getWaterbodys().get(DEFAULT_THEME_STYLE) : "";
            } else if (WATER_SURFACE_ABOVE.equals(type)) {
                name = info.getWaterSurfaceAboves() != null ? info.getWaterSurfaceAboves().get(DEFAULT_THEME_STYLE) : "";
            } else if (WATER_SURFACE_BELOW.equals(type)) {
                name = info.getWaterSurfaceBelows() != null ? info.getWaterSurfaceBelows().get(DEFAULT_THEME_STYLE) : "";
            } else if (FLOATING_ITEM.equals(type)) {
                name = info.getFloatingItems() != null ? info.getFloatingItems().get(DEFAULT_THEME_STYLE) : "";
            } else if (WIDTH.equals(type)) {
                name = info.getFloatingItemsWidth() != null ? info.getFloatingItemsWidth().get(DEFAULT_THEME_STYLE) : "";
            } else if (HEIGHT.equals(type)) {
                name = info.getFloatingItemsHeight() != null ? info.getFloatingItemsHeight().get(DEFAULT_THEME_STYLE) : "";
            } else if (LEVEL.equals(type)) {
                name = info.getFloatingItemsLevel() != null ? info.getFloatingItemsLevel().get(DEFAULT_THEME_STYLE) : "";
            }

            // A missing map entry becomes "", so getIdentifier is never given null. Types not
            // listed above, such as SHOWN_IN_LIST, also yield "".
            if (null == name) {
                name = "";
            }
        }

        return name;
    }

    /**
     * Get the package name of given theme, which is the package name
     * attribute of the attached theme apk.
     */
    public static String getPkgNameByTheme(Context context, String theme) {
        // With the "& " delimiter, the last segment is the package. "sea& a.b.c" gives "a.b.c",
        // and "xmax& default" gives the app's package. A theme with no delimiter is returned
        // unchanged. External themes yield "external", but getResourceByTheme does not use that as
        // a package.
        String pkgName = theme;

        if (DEFAULT_THEME_STYLE.equals(theme)) {
            pkgName = context.getPackageName();
        } else if (theme.contains(THEME_SPLIT_DELIMITER)) {
            String[] split = theme.split(THEME_SPLIT_DELIMITER);
            pkgName = split[split.length - 1];
            if (DEFAULT_THEME_STYLE.equals(pkgName)) {
                pkgName = context.getPackageName();
            }
        }

        return pkgName;
    }

    /**
     * Get the registered resources of given theme.
     *
     * @param context The application context.
     * @param theme The theme type, i.e. the package name of the attached theme apk.
     * @return The registered resources, Default resources if failed.
     */
    private static Resources getResourceByTheme(Context context, String theme) {
        // An uninstalled theme package also falls back to the app's own Resources. Callers then
        // query getIdentifier with the other package name, find nothing, and take their default
        // paths.
        Resources resource = null;
        if (DEFAULT_THEME_STYLE.equals(theme)) {
            resource = context.getResources();
        }
        else if (isExternalTheme(theme)) {
            resource = context.getResources();
        }
        else {
            String pkgName = getPkgNameByTheme(context, theme);
            PackageManager pm = context.getPackageManager();
            try {
                resource = pm.getResourcesForApplication(pkgName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, pkgName + " not found, will return default resources.");
                resource = context.getResources();
            }
        }
        return resource;
    }

    /**
     * Builds the width, height and level for the floating item. 324, 226 and 0 apply when the
     * theme has no such integer. Entries from an external config.xml then override them by key
     * through putAll.
     */
    public static HashMap<String, Integer> getThemeConfig(Context context, String theme) {
        final HashMap<String, Integer> themeConfig = new HashMap<String, Integer>();
        // Return default values if theme config data is not specified.
        themeConfig.put(WIDTH, Theme.getIntegerByTheme(context, Theme.WIDTH, theme,
                324));
        themeConfig.put(HEIGHT, Theme.getIntegerByTheme(context, Theme.HEIGHT, theme,
                226));
        themeConfig.put(LEVEL, Theme.getIntegerByTheme(context, Theme.LEVEL, theme,
                0));
        // Only developer builds read the configuration of "external" themes.
        boolean isDeveloper = context.getResources().getBoolean(R.bool.isDeveloper);
        if (isDeveloper && isExternalTheme(theme)) {
            HashMap<String, Integer> externalConfigMap = loadExternalThemeConfig(theme);
            if (externalConfigMap != null) {
                themeConfig.putAll(externalConfigMap);
            }
        }
        return themeConfig;
    }
    
    private static final String EXTERNAL_PATH = "MyWater/Theme";
    private static final String EXTERNAL_LIVEWATER_PATH = "LiveWater/Theme";
    public static final String EXTERNAL = "external";
    public static final String EXTERNAL_LIVEWATER = "external_livewater";
    public static final String INTERNAL_XMAS = "xmax";
    public static final String INTERNAL_CUSTOM_COLOR = "custom_color";
    public static final String DEFAULT = "default";

    public static final String TITLE = "theme_title";
    public static final String DESCRIPTION = "theme_description";
    public static final String THUMBNAIL = "preview";
    public static final String BACKGROUND = "background";
    public static final String WATERBODY = "waterbody";
    public static final String WATER_SURFACE_ABOVE = "water_surface_above";
    public static final String WATER_SURFACE_BELOW = "water_surface_below";
    public static final String FLOATING_ITEM = "floating_item";
    public static final String WIDTH = "theme_floating_item_width";
    public static final String HEIGHT = "theme_floating_item_height";
    public static final String LEVEL = "theme_floating_item_level";
    public static final String SHOWN_IN_LIST = "shown_in_list";
    public static final String DEFAULT_THEME_STYLE = "default";

    /**
     * Get theme list of apps which can be themes.
     *
     * @param context The application context.
     * @return The theme list.
     */
    public static ThemesCollection getThemeList(Context context) {

        // Build order: the app's own themes.xml, then each package answering the theme action,
        // then external folders on developer builds. Every call re-queries the package manager and
        // re-parses each themes.xml.
        Intent intent = new Intent().
                setAction(QUERY_CUSTOMIZE_THEME_ACTION).
                addCategory(QUERY_CUSTOMIZE_THEME_CATEGORY);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);

        ThemesCollection themes = new ThemesCollection();

        // Get default themes.xml from assets folder
        InputStream inputStream = null;
        try {
            Resources defaultRes = getResourceByTheme(context, Theme.DEFAULT_THEME_STYLE);
            // If the app's own themes.xml cannot be opened, the list simply lacks built-in entries
            // and loading continues.
            inputStream = defaultRes.getAssets().open(THEMES_XML);

            // Get theme information from default themes.xml
            ThemesCollection tmpThemes = ThemeParserHandler.parseThemesXML(inputStream, Theme.DEFAULT_THEME_STYLE);
            if (tmpThemes != null) {
                themes.putThemesList(tmpThemes.getThemesList());
                themes.putKeys(tmpThemes.getThemesKey());
            }
        }
        catch (IOException e) {
            Log.w(TAG, "fail to open " + THEMES_XML + " in default theme");
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    Log.w(TAG, "fail to close " + THEMES_XML + " in default theme");
                }
            }
        }

        // Add themes which are in AndroidManifest.xml or in themes.xml
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // A package without a themes.xml asset becomes one theme, keyed by its package name
            // with a null ThemeInfo.
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String packageName = activityInfo.packageName;

            try {
                // A bare package name has no delimiter, so it is resolved directly as a package.
                Resources res = getResourceByTheme(context, packageName);

                // Get theme information from themes.xml
                inputStream = res.getAssets().open(THEMES_XML);
                ThemesCollection tmpThemes = ThemeParserHandler.parseThemesXML(inputStream, packageName);

                if (tmpThemes != null) {
                    themes.putThemesList(tmpThemes.getThemesList());
                    themes.putKeys(tmpThemes.getThemesKey());
                }
            }
            catch (IOException e) {
                // Add non-configurable themes, use package name as theme type key
                themes.putTheme(packageName, null);
                themes.putKey(packageName);
                Log.i(TAG, "Could not open " + THEMES_XML + ", treat it as single theme.");
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e) {
                        Log.w(TAG, "fail to close " + THEMES_XML + " in default theme");
                    }
                }
            }
        }
        
    	/*
         * add external theme
         */
        boolean isDeveloper = context.getResources().getBoolean(R.bool.isDeveloper);
        if (isDeveloper) {
        	// Each folder becomes a key like "Ocean& external" with a null ThemeInfo.
        	List<String> file_list = getExternalThemeList();
        	if (file_list != null && !file_list.isEmpty()) {
        		for (String themeKey : file_list) 
        		{
                    // Add non-configurable themes, use folder name as theme type key
                    themes.putTheme(themeKey, null);
                    themes.putKey(themeKey);
                }
        	}
        }

        return themes;
    }

    /**
     * Verify the theme type to check if it is a valid theme.
     *
     * @param context The application context.
     * @param theme The theme to be verified.
     * @return true if it is a valid theme type, false otherwise.
     */
    public static boolean isValidThemeType(Context context, String theme) {
        boolean isValid = false;

        // "default" is accepted without building the list. Any other key triggers a full
        // getThemeList scan.
        if (!DEFAULT_THEME_STYLE.equals(theme)) {
            ThemesCollection themes = getThemeList(context);
            isValid = themes.getThemesKey().contains(theme);
        } else {
            isValid = true;
        }

        return isValid;
    }

    public static boolean isInternalTheme(Context context, String pkgName) {
        // True only for the app's own package name. It is used to silence fallback warnings.
        return context.getPackageName().equals(pkgName);
    }

    public static String getInternalThemeString(String themeTag) {
        // For example, "xmax" becomes "xmax& default". The "& " must match THEME_SPLIT_DELIMITER
        // for the split helpers to parse it.
        return themeTag + "& " + Theme.DEFAULT_THEME_STYLE;
    }

    public static String getOuterThemeString(String themeTag, String pkgName) {
        return themeTag + "& " + pkgName;
    }

    /**
     * Combines the custom-color preview with a tinted copy of the default preview.
     */
    public static LayerDrawable getCustomColorThumbnail(final Context context, final int customColor) {
        //get the preview of custom color theme
        Drawable previewDrawable = Theme.getDrawableByTheme(context, Theme.THUMBNAIL,
                Theme.getInternalThemeString(Theme.INTERNAL_CUSTOM_COLOR));

        //get the default preview  
        Drawable colorMaskDrawable = Theme.getDrawableByTheme(context, THUMBNAIL, DEFAULT_THEME_STYLE);

        //set the colorMaskDrawable to custom color
        colorMaskDrawable.mutate();
        // mutate() gives the mask its own state, so the color filter does not tint other users of
        // the default preview. Only a BitmapDrawable is tinted; other drawable types stay as they
        // are.
        if (colorMaskDrawable instanceof BitmapDrawable) {
            ((BitmapDrawable) colorMaskDrawable).setColorFilter(customColor, PorterDuff.Mode.MULTIPLY);
        }

        //create a layer to combine the two Drawable
        Drawable[] drawableList = {colorMaskDrawable, previewDrawable};
        // Layer 0 is drawn first, so the custom-color preview sits over the tinted mask.
        LayerDrawable preview = new LayerDrawable(drawableList);
        return preview;
    }

    
    public static boolean isExternalTheme(String theme)
    {
    	// Matches the suffix "& external" or "& external_livewater". theme must not be null.
    	return (theme.endsWith("& " + EXTERNAL) || theme.endsWith("& " + EXTERNAL_LIVEWATER));
    }

    public static String getExternalThemeName(String theme)
    {
    	// For example, "Ocean& external" becomes "Ocean (external)".
    	String name = "";
    	
    	String[] split = theme.split(THEME_SPLIT_DELIMITER);
        name = split[0];
        name += " (external)";
    	
    	return name;
    }

    /** Scan the MyWater/Theme and LiveWater/Theme folders, and return list of their sub folders. */
	private static List<String> getExternalThemeList()
	{
		// Only subdirectories count; plain files are ignored. The same folder name under both
		// roots yields two distinct keys, because the suffixes differ.
		List<String> file_list = new ArrayList<String>();
		File sdcardDir = Environment.getExternalStorageDirectory();

		File mtpath = new File(sdcardDir,EXTERNAL_PATH);
		if(mtpath != null && mtpath.exists()){
			File[] path_list = mtpath.listFiles();
			if (path_list == null) path_list = new File[0]; // the folder could not be listed
			for (File filePath : path_list) {
				if (filePath.isDirectory()) {
					file_list.add(filePath.getName()+"& "+EXTERNAL);
				}
			}
		}

		mtpath = new File(sdcardDir,EXTERNAL_LIVEWATER_PATH);
		if(mtpath != null && mtpath.exists()){
			File[] path_list = mtpath.listFiles();
			if (path_list == null) path_list = new File[0]; // the folder could not be listed
			for (File filePath : path_list) {
				if (filePath.isDirectory()) {
					file_list.add(filePath.getName()+"& "+EXTERNAL_LIVEWATER);
				}
			}
		}

		return file_list;
	}
	
	/** Search for name file in folder. Return absolute path. */
	public static String getExternalThemeFilePath(String name, String theme)
	{
		File sdcardDir = Environment.getExternalStorageDirectory();
		// For example, "Ocean& external_livewater" maps to LiveWater/Theme/Ocean under external
		// storage.
		File folder = new File(sdcardDir, getExternalPath(theme) + "/" + theme.replace("& "+getExternalType(theme), ""));
		if (folder.exists() && folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                // This is a prefix match that returns the first hit in listFiles order, which is
                // unspecified. "background" would also match "background_night.png". "" is
                // returned when nothing matches.
                if (file.getName().startsWith(name))
                {
                    return file.getPath();
                }
            }
        }
		return "";
	}

	/** Search for config.xml in folder. Return the file, or null if not found. */
	private static File getExternalThemeConfigFile(String theme)
	{
		File sdcardDir = Environment.getExternalStorageDirectory();
		File folder = new File(sdcardDir, getExternalPath(theme) + "/" + theme.replace("& "+getExternalType(theme), ""));
		if (folder.exists() && folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                if (file.getName().equals(CONFIG_XML))
                {
                    return file;
                }
            }
        }
		return null;
	}

	/** Get the external type. */
	private static String getExternalType(String theme)
	{
		String[] split = theme.split(THEME_SPLIT_DELIMITER);
        // theme must contain the delimiter. "Ocean& external" gives "external".
        return split[1];
	}
	
	/** Get the external path. */
	private static String getExternalPath(String theme)
	{
		String type = getExternalType(theme);
		if (EXTERNAL_LIVEWATER.equals(type))
		{
			return EXTERNAL_LIVEWATER_PATH;
		}
		return EXTERNAL_PATH;
	}

	/** Get external theme. If fails, return default resource */
	public static Drawable getExternalThemeDrawable(Context context, String resName, String theme) {
        // Returns null for non-external themes. It falls back to the default drawable when no file
        // matches or createFromPath cannot decode the file.
        Drawable drawable = null;
    
        if (isExternalTheme(theme)) {
            
            String fullPath = getExternalThemeFilePath(resName, theme);
            if (!TextUtils.isEmpty(fullPath)) {
                drawable = Drawable.createFromPath(fullPath);
            }
            if (null == drawable) {
                drawable = getDrawableByTheme(context, resName, DEFAULT_THEME_STYLE);
            }
        }
        return drawable;
    }

	private static final String CONFIG_XML = "config.xml";

	/** Load the theme config, which is predefined map of [TAG,value].*/
	private static HashMap<String, Integer> loadExternalThemeConfig(String theme) {
        // Returns null when the theme is not external or has no config.xml, and getThemeConfig
        // then keeps its own values.
        HashMap<String, Integer> themeConfig = null;
    
        if (isExternalTheme(theme)) {
        	File config = getExternalThemeConfigFile(theme);
        	if (config == null) {
        		 Log.w(TAG, "Config file not found");
        	} else {
        		themeConfig = ThemeParserHandler.parseExternalThemeConfig(config);
        	}
        }
        return themeConfig;
    }

    private static final String QUERY_CUSTOMIZE_THEME_ACTION = "com.teltario.asusmywater.theme.action.THEME_CHANGE";

    private static final String QUERY_CUSTOMIZE_THEME_CATEGORY = Intent.CATEGORY_DEFAULT;

    public static final String TAG = "MyWater";

    private static final String THEMES_XML = "themes.xml";

    private static final String THEME_SPLIT_DELIMITER = "& ";

}
