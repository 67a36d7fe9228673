/*
 * Hosts the wallpaper's preference screens in a single pane. It opens the general settings by
 * default, or the theme list when the launching intent carries a true start_from_notification
 * extra. Below API 21, every setContentView variant wraps the content in a vertical
 * ColorfulLinearLayout when the platform declares windowTranslucentStatus. A spacer tinted with
 * the theme color sits above the content in that layout. From API 21 the content passes straight
 * through. Only the three whitelisted fragment classes may be loaded, and start and stop are
 * reported to AsusTracker.
 */
package com.teltario.livewallpaper.asusmywater.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.livewallpaper.asusmywater.R;
import com.teltario.livewallpaper.asusmywater.analytics.AsusTracker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MyWaterSettingsActivity extends PreferenceActivity{
	
	/**
	 * Whitelist checked by isValidFragment. A fragment class added to the settings must be listed
	 * here, or the activity refuses to load it.
	 */
	private static Set<String> sKnownFragments = new HashSet<String>(
            Arrays.asList(GeneralPreferences.class.getName(),
                    AboutPreferences.class.getName(),
                    ThemeListFragment.class.getName()));
	
	/**
	 * The wrapper and the colored spacer are created once and reused by later setContentView
	 * calls.
	 */
	private ColorfulLinearLayout mLinearLayout = null;
	private TextView mTextViewColorful = null;

	/**
	 * Lazily builds the full-screen vertical wrapper. It must run before relayoutContent, which
	 * uses mLinearLayout without a null check.
	 */
	private void createColorfulLayoutIfNeeded() {
		if(mLinearLayout == null) {
			mLinearLayout = new ColorfulLinearLayout(this);
			mLinearLayout.setOrientation(LinearLayout.VERTICAL);
			mLinearLayout.setLayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private ViewGroup relayoutContent(final View content) {
		
		// getIdentifier returns 0 when the attribute is absent. The content is then returned as
		// is, so it must already be a ViewGroup to pass the cast.
		boolean translucentStatusbar = getResources().getIdentifier("windowTranslucentStatus", "attr", "android") != 0;
		ViewGroup newContent = null;		
		if(translucentStatusbar) {
			// Clearing the children lets a repeated setContentView re-add the same spacer and new
			// content without stacking duplicates.
			mLinearLayout.removeAllViews();
			if(mTextViewColorful == null) {
				mTextViewColorful = new TextView(this);
				int statusH = getStatusBarHeight();
				int actionbarH = getActionBarHeight(); 
				// The spacer covers the area behind the translucent status bar and the action bar,
				// so the content starts below them. For example, 25 px + 56 px gives an 81 px
				// spacer.
				mTextViewColorful.setHeight(statusH + actionbarH);
				mTextViewColorful.setBackgroundColor(getResources().getColor(R.color.theme_color));
			}			
			mLinearLayout.addView(mTextViewColorful);
			mLinearLayout.addView(content);
			newContent = mLinearLayout;
		} else {
			newContent = (ViewGroup) content;
		}
		return newContent;
	}

	@Override
	public void setContentView(int layoutResID) {
		if(isColorfulTextViewNeeded()) {					
			createColorfulLayoutIfNeeded();
			// Inflating against the wrapper with attachToRoot false gives the view LinearLayout
			// params without adding it, so relayoutContent can place it after the spacer.
			View content = getLayoutInflater().inflate(layoutResID, mLinearLayout, false);
			super.setContentView(relayoutContent(content));			
		} else {
			super.setContentView(layoutResID);
		}
	}


	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if(isColorfulTextViewNeeded()) {
			createColorfulLayoutIfNeeded();
			super.setContentView(relayoutContent(view), params);
		} else {
			super.setContentView(view, params);
		}
	}

	@Override
	public void setContentView(View view) {
		if(isColorfulTextViewNeeded()) {
			createColorfulLayoutIfNeeded();
			super.setContentView(relayoutContent(view));
		} else {
			super.setContentView(view);
		}
	}
	
	private int getStatusBarHeight() { 
		int result = 0;
		Display display = getWindowManager().getDefaultDisplay();
		// The height is read only for the default display, or when no display is reported. Other
		// displays and a missing status_bar_height resource both yield 0.
		if (display == null || display.getDisplayId() == Display.DEFAULT_DISPLAY) {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}

	private int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		// Resolves the theme's actionBarSize attribute to its dimension resource, which is then
		// converted to pixels.
		getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		return getResources().getDimensionPixelSize(tv.resourceId);
	}

	protected boolean isColorfulTextViewNeeded() {
		// don't need color text view at least from API 21 
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up button closes the activity instead of navigating back through the
		// preference headers.
		if (android.R.id.home == item.getItemId()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return sKnownFragments.contains(fragmentName);
    }
    
    @Override
    public boolean onIsMultiPane() {
        // Forcing single pane means the headers never show beside a fragment, so
        // EXTRA_SHOW_FRAGMENT alone decides the first screen.
        return false;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The extras must be set before super.onCreate, which reads them to pick the initial
		// fragment. startFromNotification may then override the general-settings default with the
		// theme list.
		if (getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT) == null) {
			getIntent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, GeneralPreferences.class.getName());
			getIntent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.mywater_setting);
		}
		
		startFromNotification();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        startPreferencePanel(pref.getFragment(), pref.getExtras() , pref.getTitleRes(), pref.getTitle(), caller, 0);
        return true;
    }
	
    @Override
    protected void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	// setIntent makes getIntent return the new intent, so startFromNotification reads its
    	// flag. The screen already exists here, so the theme list must be switched in explicitly.
    	setIntent(intent);
    	// The screen is already made, so the theme list is shown here as super.onCreate shows it.
    	if (startFromNotification()) {
    		switchToHeader(ThemeListFragment.class.getName(), null);
    		showBreadCrumbs(getText(R.string.select_theme), null);
    	}
    }
    
    /**
     * When start_from_notification is true, rewrites the current intent's fragment and title
     * extras to the theme list and returns true. Otherwise it leaves the intent unchanged.
     */
    private boolean startFromNotification(){
    	Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("start_from_notification", false)){
        	getIntent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ThemeListFragment.class.getName());
        	getIntent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.select_theme);
        	return true;
        }
        return false;
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		AsusTracker.activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AsusTracker.activityStop(this);
	}
}
