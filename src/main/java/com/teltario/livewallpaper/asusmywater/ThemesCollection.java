/*
 * Holds parsed themes as a map from key to ThemeInfo, plus a separate list of keys that keeps
 * their order. The two are updated independently: putTheme adds no key, and putKey adds no theme.
 */
package com.teltario.livewallpaper.asusmywater;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemesCollection {
	
	private HashMap<String, ThemeInfo> mThemesList;
	private ArrayList<String> mThemesKey;

	public ThemesCollection() {
		mThemesList = new HashMap<String, ThemeInfo>();
		mThemesKey = new ArrayList<String>(); 
	}

	/**
	 * Stores the given map and list themselves, so later changes by either side are shared. Null
	 * arguments make the matching put methods do nothing.
	 */
	public ThemesCollection(HashMap<String, ThemeInfo> themesList, ArrayList<String> themesKey) {
		mThemesList = themesList;
		mThemesKey = themesKey;
	}

	public void putThemesList(HashMap<String, ThemeInfo> themesList) {
		if (mThemesList != null) {
			mThemesList.putAll(themesList);
		}
	}
	
	public void putTheme(String themeKey, ThemeInfo theme) {
		if (mThemesList != null) {
			mThemesList.put(themeKey, theme);
		}
	}

	public void putKeys(ArrayList<String> themesKey) {
		if (mThemesKey != null) {
			mThemesKey.addAll(themesKey);
		}
	}
	
	public void putKey(String themesKey) {
		if (mThemesKey != null) {
			mThemesKey.add(themesKey);
		}
	}

	public HashMap<String, ThemeInfo> getThemesList() {
		return mThemesList;
	}

	public ArrayList<String> getThemesKey() {
		return mThemesKey;
	}
}
