/*
 * Holds one theme's entry as a plain record: its key, list visibility, title, description and
 * preview names, and per-style maps naming its background, water surface, waterbody and
 * floating-item resources. Setters fill it; Theme.getResourceNameByTheme then reads it, taking
 * each map's entry under the "default" style and passing that name to Resources.getIdentifier. All
 * eight maps are created with the object and no setter replaces them, so the map getters never
 * return null.
 */
package com.teltario.livewallpaper.asusmywater;

import android.text.TextUtils;

import java.util.HashMap;

public class ThemeInfo {

    /** For themes.xml */
    public static final String XML_TAG_THEME = "theme";
    public static final String XML_TAG_KEY = "key";
    public static final String XML_TAG_STRING = "string";
    public static final String XML_TAG_DRAWABLE = "drawable";
    public static final String XML_TAG_BOOLEAN = "boolean";
    public static final String XML_TAG_INTEGER = "integer";
    public static final String XML_ATTRIBUTE_NAME = "name";
    public static final String XML_ATTRIBUTE_STYLE = "style";

    /**
     * Field initializers already set the defaults: list visibility true, every map empty, every
     * string field null.
     */
    public ThemeInfo() {
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public void setShownInList(boolean isShownInList) {
        mIsShownInList = isShownInList;
    }

    public boolean getShownInList() {
        return mIsShownInList;
    }

    /**
     * The title, like the description and preview, is a resource name, not display text; Theme
     * looks it up as a "string" (or, for the preview, "drawable") resource in the theme's package,
     * and a null value becomes an empty name there.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setPreview(String previewName) {
        this.mPreview = previewName;
    }

    public String getPreview() {
        return mPreview;
    }

    /**
     * A second call with the same style replaces the earlier name, and HashMap also accepts a null
     * style or name; Theme reads only the "default" style entry.
     */
    public void setBackground(String style, String backgroundName) {
        mBackgrounds.put(style, backgroundName);
    }

    /**
     * Returns the live map, so changes made through it change this object.
     */
    public HashMap<String, String> getBackgrounds() {
        return mBackgrounds;
    }

    public void setWaterbody(String style, String waterbody) {
        mWaterbodys.put(style, waterbody);
    }

    public HashMap<String, String> getWaterbodys() {
        return mWaterbodys;
    }

    public void setWaterSurfaceAbove(String style, String waterSurfaceAbove) {
        mWaterSurfaceAboves.put(style, waterSurfaceAbove);
    }

    public HashMap<String, String> getWaterSurfaceAboves() {
        return mWaterSurfaceAboves;
    }

    public void setWaterSurfaceBelow(String style, String waterSurfaceBelow) {
        mWaterSurfaceBelows.put(style, waterSurfaceBelow);
    }

    public HashMap<String, String> getWaterSurfaceBelows() {
        return mWaterSurfaceBelows;
    }

    public void setFloatingItem(String style, String floatingItem) {
        mFloatingItems.put(style, floatingItem);
    }

    public HashMap<String, String> getFloatingItems() {
        return mFloatingItems;
    }

    /**
     * Width, height and level are kept as resource names, not numbers. For example,
     * Theme.getIntegerByTheme with WIDTH looks up get("default") as an "integer" resource, and if
     * no such resource is found the caller's default, 324 in Theme.getThemeConfig, is used.
     */
    public void setFloatingItemWidth(String style, String width) {
        mFloatingItemsWidth.put(style, width);
    }

    public HashMap<String, String> getFloatingItemsWidth() {
        return mFloatingItemsWidth;
    }

    public void setFloatingItemHeight(String style, String height) {
        mFloatingItemsHeight.put(style, height);
    }

    public HashMap<String, String> getFloatingItemsHeight() {
        return mFloatingItemsHeight;
    }

    public void setFloatingItemLevel(String style, String level) {
        mFloatingItemsLevel.put(style, level);
    }

    public HashMap<String, String> getFloatingItemsLevel() {
        return mFloatingItemsLevel;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Key and visibility are always written, so an unset key prints as "[null]".
        stringBuilder.append("[" + mKey + "]");
        stringBuilder.append("[" + Theme.SHOWN_IN_LIST + "]").append(mIsShownInList + " ");

        // Text fields are added only when non-null and non-empty, each followed by a space.
        if (!TextUtils.isEmpty(mTitle)) {
            stringBuilder.append("[" + Theme.TITLE + "]" + mTitle + " ");
        }
        if (!TextUtils.isEmpty(mDescription)) {
            stringBuilder.append("[" + Theme.DESCRIPTION + "]" + mDescription + " ");
        }
        if (!TextUtils.isEmpty(mPreview)) {
            stringBuilder.append("[" + Theme.THUMBNAIL + "]" + mPreview + " ");
        }
        // Empty maps are skipped; a non-empty map is appended in HashMap's own "{style=name}" form
        // with no trailing space, so entries follow one another directly.
        if (!mBackgrounds.isEmpty()) {
            stringBuilder.append("[" + Theme.BACKGROUND + "]" + mBackgrounds.toString());
        }
        if (!mWaterbodys.isEmpty()) {
            stringBuilder.append("[" + Theme.WATERBODY + "]" + mWaterbodys.toString());
        }
        if (!mWaterSurfaceAboves.isEmpty()) {
            stringBuilder.append("[" + Theme.WATER_SURFACE_ABOVE + "]"
                    + mWaterSurfaceAboves.toString());
        }
        if (!mWaterSurfaceBelows.isEmpty()) {
            stringBuilder.append("[" + Theme.WATER_SURFACE_BELOW + "]"
                    + mWaterSurfaceBelows.toString());
        }
        if (!mFloatingItems.isEmpty()) {
            stringBuilder.append("[" + Theme.FLOATING_ITEM + "]" + mFloatingItems.toString());
        }
        if (!mFloatingItemsWidth.isEmpty()) {
            stringBuilder.append("[" + Theme.WIDTH + "]" + mFloatingItemsWidth.toString());
        }
        if (!mFloatingItemsHeight.isEmpty()) {
            stringBuilder.append("[" + Theme.HEIGHT + "]" + mFloatingItemsHeight.toString());
        }
        if (!mFloatingItemsLevel.isEmpty()) {
            stringBuilder.append("[" + Theme.LEVEL + "]" + mFloatingItemsLevel.toString());
        }

        return stringBuilder.toString();
    }

    private String mKey;

    /**
     * Stays true unless setShownInList(false) is called.
     */
    private boolean mIsShownInList = true;

    private String mTitle;

    private String mDescription;

    private String mPreview;

    /** The style and name of backgrounds */
    private HashMap<String, String> mBackgrounds = new HashMap<String, String>();

    /** The style and name of waterbodys */
    private HashMap<String, String> mWaterbodys = new HashMap<String, String>();

    /** The style and name of waterSurfaceAbove */
    private HashMap<String, String> mWaterSurfaceAboves = new HashMap<String, String>();

    /** The style and name of waterSurfaceBelow */
    private HashMap<String, String> mWaterSurfaceBelows = new HashMap<String, String>();

    /** The style and name of floatingItems */
    private HashMap<String, String> mFloatingItems = new HashMap<String, String>();

    /** The style and name of floatingItemsWidth */
    private HashMap<String, String> mFloatingItemsWidth = new HashMap<String, String>();

    /** The style and name of floatingItemsHeight */
    private HashMap<String, String> mFloatingItemsHeight = new HashMap<String, String>();

    /** The style and name of floatingItemsLevel */
    private HashMap<String, String> mFloatingItemsLevel = new HashMap<String, String>();
   
}
