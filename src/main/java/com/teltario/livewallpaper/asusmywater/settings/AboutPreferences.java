package com.teltario.livewallpaper.asusmywater.settings;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.teltario.livewallpaper.asusmywater.R;

/**
 * About page: the app version, and the legal information shown in a dialog when clicked.
 */
public class AboutPreferences extends PreferenceFragment
{
    private static final String KEY_VERSION = "version";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.about_preferences);
        try
        {
            findPreference(KEY_VERSION).setSummary(getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        findPreference(GeneralPreferences.KEY_LEGAL_INFORMATION).setSummary(R.string.copy_right);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        if (GeneralPreferences.KEY_LEGAL_INFORMATION.equals(preference.getKey()))
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.legal_information)
                    .setMessage(R.string.legal_content)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
