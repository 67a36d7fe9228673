/*
 * A preference that shows a new-feature badge as its widget until the user clicks it. When
 * attached to an activity, it registers itself as its own click listener. It shows the badge
 * unless its key is in the set returned by GeneralPreferences.getHideSettingNewFeatureTips. The
 * first click records the key through setHideSettingNewFeatureTip and removes the badge, so later
 * attachments keep it hidden.
 */
package com.teltario.livewallpaper.asusmywater.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.teltario.livewallpaper.asusmywater.R;

import java.util.Set;

public class NewFeatureTipPreference extends Preference implements Preference.OnPreferenceClickListener{


    public NewFeatureTipPreference(Context context) {
        super(context);
    }

    public NewFeatureTipPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewFeatureTipPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewFeatureTipPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public void showNewFeatureTip(boolean show){
    	// A widget layout resource of 0 means no widget. notifyChanged makes the list rebind the
    	// row so the change appears.
    	setWidgetLayoutResource(show ? R.layout.new_feature_tip : 0);
    	notifyChanged();
    }
    
    @Override
    protected void onAttachedToActivity() {
    	super.onAttachedToActivity();
    	setOnPreferenceClickListener(this);
    	
    	enableNewFeatureTipIfNeed();
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		disableNewFeatureTipIfNeed();
		// Returning false lets the preference's normal click handling run after the badge is
		// cleared.
		return false;
	}

	private void enableNewFeatureTipIfNeed() {
		Set<String> setting_tips = GeneralPreferences.getHideSettingNewFeatureTips(getContext());
		if(setting_tips == null || (setting_tips != null && !setting_tips.contains(getKey())))
			showNewFeatureTip(true);
	}

	private void disableNewFeatureTipIfNeed() {
		Set<String> setting_tips = GeneralPreferences.getHideSettingNewFeatureTips(getContext());
		if(setting_tips == null || (setting_tips != null && !setting_tips.contains(getKey()))){
			GeneralPreferences.setHideSettingNewFeatureTip(getContext(), getKey());
			showNewFeatureTip(false);
		}
	}
}
