/*
 * Lists the selectable wallpaper themes and applies the one the user taps, then finishes the host
 * activity with RESULT_OK. onCreate loads the theme list into the ConfigLoader singleton and skips
 * themes not marked as shown. It builds one map per row (title, summary, thumbnail and tip flag)
 * for a SimpleAdapter with a custom binder. Tapping the custom color theme opens a
 * ColorPickerDialog instead. The dialog's callbacks store the chosen color and bar position in
 * GeneralPreferences before applying that theme.
 */
package com.teltario.livewallpaper.asusmywater.settings;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.teltario.livewallpaper.asusmywater.ConfigLoader;
import com.teltario.livewallpaper.asusmywater.R;
import com.teltario.livewallpaper.asusmywater.Theme;
import com.teltario.livewallpaper.asusmywater.ThemeInfo;
import com.teltario.livewallpaper.asusmywater.ThemesCollection;
import com.teltario.livewallpaper.asusmywater.analytics.AsusTracker;
import com.teltario.livewallpaper.asusmywater.analytics.GoogleAnalyticsService;
import com.teltario.livewallpaper.asusmywater.colorpicker.ColorGridLayout;
import com.teltario.livewallpaper.asusmywater.colorpicker.ColorPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ThemeListFragment extends ListFragment implements
		ColorPickerDialog.ColorPickerDialogCallback {
	
	/**
	 * Keys of the visible rows, kept in row order because both are appended in the same loop.
	 * onListItemClick looks up the tapped theme here by position.
	 */
	private ArrayList<String> mShownKeys = new ArrayList<String>();
	
	private static final String KEY_ID = "id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SUMMARY = "summary";
	private static final String KEY_THUMBNAIL = "thumbnail";
	private static final String KEY_TIP_VISIBILITY = "tip_visibility";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle(R.string.select_theme);
		
		return inflater.inflate(R.layout.list_theme, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Context context = getActivity();
		
		// The theme list is set on the singleton on every creation before the collection is read
		// back from it.
		ConfigLoader.getInstance().setThemes(Theme.getThemeList(context));
		
		ThemesCollection themes = ConfigLoader.getInstance().getThemes(context);

	
		ArrayList<String> keys = themes.getThemesKey();
		List<HashMap<String, Object>> values = new ArrayList<HashMap<String, Object>>();
		String localeTitle;
		String localeDescription;
		HashMap<String, ThemeInfo> localetheme = themes.getThemesList();
		HashMap<String, Object> item;
		
		Set<String> hiddenThemeTips = GeneralPreferences.getHideThemeNewFeatureTips(context);
		
		for (String key : keys) {
			ThemeInfo themeInfo = localetheme.get(key);
			// A key without ThemeInfo is always listed under its own key. A key with ThemeInfo is
			// listed only if getShownInList is true, and under the info's key, which may differ.
			boolean shown = themeInfo == null ? true : themeInfo.getShownInList();
			if (!shown) {
				continue;
			}
			key = themeInfo == null ? key : themeInfo.getKey();
			mShownKeys.add(key);
			item = new HashMap<String, Object>();
			item.put(KEY_ID, key);
			
			// External themes take their title from getExternalThemeName, and internal ones from
			// the per-theme theme_title string. The description always comes from
			// getStringByTheme.
			localeTitle = Theme.isExternalTheme(key) ?  Theme.getExternalThemeName(key) : Theme.getStringByTheme(context, "theme_title", key);
			localeDescription = Theme.getStringByTheme(context, "theme_description", key);
			
			item.put(KEY_TITLE, localeTitle);
			item.put(KEY_SUMMARY, localeDescription);
			// The custom color row's thumbnail is drawn from the currently selected color instead
			// of a preview drawable.
			if (Theme.getInternalThemeString("custom_color").equals(key)) {
				item.put(KEY_THUMBNAIL, Theme.getCustomColorThumbnail(context,
						getSelectedColor()));
			} else {
				item.put(KEY_THUMBNAIL,
						Theme.isExternalTheme(key) ? Theme.getExternalThemeDrawable(context,
								"preview", key) : Theme.getDrawableByTheme(context,
										"preview", key));
			}
			
			// The badge stays visible until the key is in the hidden set, which onListItemClick
			// adds on the first tap.
			if(hiddenThemeTips.contains(key))
				item.put(KEY_TIP_VISIBILITY, false);
			else
				item.put(KEY_TIP_VISIBILITY, true);
			
			values.add(item);
		}

		String[] from = { KEY_THUMBNAIL, KEY_TITLE, KEY_SUMMARY, KEY_TIP_VISIBILITY };
		int[] to = { R.id.thumbnail, R.id.title, R.id.summary, R.id.new_feature_tip };

		SimpleAdapter adapter = new SimpleAdapter(getActivity()
				.getBaseContext(), values, R.layout.list_theme_item, from, to);
		setListAdapter(adapter);
		// Thumbnail drawables and the tip flag are handled here and return true. Everything else
		// returns false, so SimpleAdapter's default binding fills the title and summary text.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view.getId() == R.id.thumbnail && view instanceof ImageView
						&& data instanceof Drawable) {
					ImageView iv = (ImageView) view;
					iv.setImageDrawable((Drawable) data);
					return true;
				}else if(view.getId() == R.id.new_feature_tip && data instanceof Boolean){
					boolean bvisible = (Boolean) data;
					if(bvisible) view.setVisibility(View.VISIBLE);
					else view.setVisibility(View.INVISIBLE);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A position past the shown keys skips theme handling but still finishes the activity with
		// RESULT_OK.
		if (mShownKeys.size() > position) {
			
			// Every tap on a theme hides its new-feature tip, including a tap on the custom color
			// row.
			GeneralPreferences.setHideThemeNewFeatureTip(getActivity(), mShownKeys.get(position));
			
			if (Theme.getInternalThemeString("custom_color").equals(
					mShownKeys.get(position))) {
				String dialogTitle = getString(R.string.choose_color_theme_palette);
				ColorPickerDialog cpd = new ColorPickerDialog(this, dialogTitle);
				cpd.show(getFragmentManager(), "ColorPickerDialog");
				// Returning here keeps the activity open while the picker is shown.
				// onColorSelected later applies the theme and finishes.
				return;
			}
			AsusTracker.sendEvents(getActivity(), GoogleAnalyticsService.TrackerName.SETTING_TRACKER, "theme",
					"apply", mShownKeys.get(position), 0L);
			// The background type is reset to "0" each time a non-custom theme is applied.
			GeneralPreferences.setBackgroundType(getActivity(), "0");
			GeneralPreferences.setThemeType(getActivity(), mShownKeys.get(position));
		}
		Activity activity = getActivity();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void onColorSelected(int color, float x, float y) {
		String customColorTheme = Theme.getInternalThemeString("custom_color");
		AsusTracker.sendEvents(getActivity(), GoogleAnalyticsService.TrackerName.SETTING_TRACKER, "theme",
				"apply", customColorTheme, 0L);
		GeneralPreferences.setInt(getActivity(), "select_theme_color", color);
		GeneralPreferences.setFloat(getActivity(),
				"select_theme_color_bar_x", x);
		GeneralPreferences.setFloat(getActivity(),
				"select_theme_color_bar_y", y);

		// The background type is reset only when switching to custom color from another theme.
		// Picking a new color while custom color is already active keeps the current background
		// type.
		if (!Theme.getInternalThemeString("custom_color").equals(
				ConfigLoader.getInstance().theme_type)) {
			GeneralPreferences.setBackgroundType(getActivity(), "0");
		}
		GeneralPreferences.setThemeType(getActivity(), customColorTheme);
		Activity activity = getActivity();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public int getSelectedColor() {
		int color = GeneralPreferences.getInt(getActivity(),
				"select_theme_color");
		// A stored 0 counts as unset and falls back to ColorGridLayout's default, so a saved 0
		// always reads back as that default.
		if (color == 0)
			color = ColorGridLayout.getDefaultColors(getActivity());
		return color;
	}

	@Override
	public float getSelectedX() {
		// Returns the bar x position saved by onColorSelected.
		return GeneralPreferences.getFloat(getActivity(),
				"select_theme_color_bar_x");
	}

	@Override
	public float getSelectedY() {
		// Returns the bar y position saved by onColorSelected.
		return GeneralPreferences.getFloat(getActivity(),
				"select_theme_color_bar_y");
	}

}
