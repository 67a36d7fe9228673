package com.teltario.livewallpaper.asusmywater;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.teltario.livewallpaper.asusmywater.settings.MyWaterSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens the settings screen and prints its entries with their summaries.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenSettings {

    @Test
    public void printEntries() {
        MyWaterSettingsActivity activity = Robolectric.setupActivity(MyWaterSettingsActivity.class);
        PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(activity.getResources().getIdentifier("prefs", "id", "android"));
        System.out.println(activity.getTitle());
        print(page.getPreferenceScreen(), "  ");
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            CharSequence summary = pref.getSummary();
            System.out.println(indent + pref.getTitle() + (summary == null ? "" : ": " + summary));
            if (pref instanceof PreferenceGroup) {
                print((PreferenceGroup) pref, indent + "  ");
            }
        }
    }
}
