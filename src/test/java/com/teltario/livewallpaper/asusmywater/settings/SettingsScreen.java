/*
 * Static helpers shared by the settings tests, to act on the screen as a user does and to read the
 * Robolectric log. click finds the row of a key in the current page's root adapter and taps it.
 * choose builds on click and then picks an item in the newest dialog. Both idle the main looper so
 * posted work has run before the caller asserts.
 */
package com.teltario.livewallpaper.asusmywater.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Drives the settings screen as a user does: the page shown, a click on an entry, a list choice. */
public final class SettingsScreen {

    public static Fragment page(Activity activity) {
        // The container id is a framework id looked up by name, so it is resolved at run time
        // under the android package.
        return activity.getFragmentManager().findFragmentById(
                activity.getResources().getIdentifier("prefs", "id", "android"));
    }

    public static void click(Activity activity, String key) {
        PreferenceScreen screen = ((PreferenceFragment) page(activity)).getPreferenceScreen();
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by identity against findPreference. Only rows of the root adapter
            // count, so a key nested in a sub-screen raises the AssertionError below.
            if (rows.getItem(i) == screen.findPreference(key)) {
                screen.onItemClick(null, null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    /** Opens the list entry's dialog and picks the item at index. */
    public static void choose(Activity activity, String key, int index) {
        click(activity, key);
        // Takes whichever dialog was shown last, so the entry must open a list dialog for the
        // index to land in it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int countLogs(String tag, String part) {
        int n = 0;
        // Counts every message under the tag since the test began that contains the fragment.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                n++;
            }
        }
        return n;
    }
}
