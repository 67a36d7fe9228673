/*
 * Opens the settings activity with the analytics consent dialog switched off, then clicks or
 * chooses each entry through SettingsScreen. It checks the visible result: stored preferences, the
 * fragment now on screen, intents started, dialogs and log lines. The entry and started helpers
 * read the current page and the next launch from the shared activity field.
 * newFeatureTipShowsUntilClickedOnce replaces that field to prove a change survives a fresh
 * screen. Photo tests feed picker results back with receiveResult and read the cached image
 * through MyGLUtils.
 */
package com.teltario.livewallpaper.asusmywater.settings;

import static com.teltario.livewallpaper.asusmywater.settings.SettingsScreen.choose;
import static com.teltario.livewallpaper.asusmywater.settings.SettingsScreen.click;
import static com.teltario.livewallpaper.asusmywater.settings.SettingsScreen.countLogs;
import static com.teltario.livewallpaper.asusmywater.settings.SettingsScreen.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.teltario.livewallpaper.asusmywater.R;
import com.teltario.livewallpaper.asusmywater.uservoice.FeedbackReceiver;
import com.teltario.livewallpaper.asusmywater.util.MyGLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Each entry of the settings screen, clicked as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsEntriesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MyWaterSettingsActivity activity;

    @Before
    public void open() {
        // Must be set before the activity starts. Otherwise the consent dialog opens and becomes
        // the latest dialog that choose() and the legal-information check read.
        GeneralPreferences.setGADialogVisibility(app, false);
        activity = Robolectric.setupActivity(MyWaterSettingsActivity.class);
    }

    /**
     * Looks the key up on whichever page is shown now, so after a click that swaps pages it finds
     * entries of the new page.
     */
    private Preference entry(String key) {
        return ((PreferenceFragment) page(activity)).findPreference(key);
    }

    /**
     * Each call removes the intent it returns, so successive calls see successive launches.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void builtInBackgroundIsStoredAndClosesTheScreen() {
        // Item 1 of the background list is stored as the string "1"; the chosen flag and finishing
        // show the choice is applied at once.
        choose(activity, "select_image", 1);
        assertEquals("1", GeneralPreferences.getBackgroundType(app));
        assertTrue(GeneralPreferences.getSelectedPreference(app, GeneralPreferences.KEY_SELECTED_BACKGROUND));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoBackgroundSendsPickAndCropAndSelectsTheCachedResult() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Item 2 asks for a photo. It launches a pick with crop and stores nothing until the
        // result arrives, so the type stays "0" and the screen stays open.
        choose(activity, "select_image", 2);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("true", pick.getStringExtra("crop"));
        assertEquals("0", GeneralPreferences.getBackgroundType(app));
        assertFalse(activity.isFinishing());

        // A cropping picker returns the bitmap itself in the "data" extra; the 8x8 size only needs
        // to be valid.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        // Only the result switches the type to "2" and fills the crop cache.
        assertEquals("2", GeneralPreferences.getBackgroundType(app));
        assertNotNull(MyGLUtils.loadCropImgCache(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoFromAPickerThatIgnoresCropIsReadFromItsUri() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // This picker returns only a content Uri; the registered supplier gives a new stream of a
        // 6x4 PNG on every open.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo,
                () -> new ByteArrayInputStream(png.toByteArray()));
        choose(activity, "select_image", 2);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals("2", GeneralPreferences.getBackgroundType(app));
        // A width of 6 proves the image was decoded from the Uri, since no bitmap extra was sent.
        assertEquals(6, MyGLUtils.loadCropImgCache(app).getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationIsStoredAndMarkedAsChosen() {
        click(activity, "rotate");
        assertFalse(GeneralPreferences.isEnableRotation(app));
        assertTrue(GeneralPreferences.getSelectedPreference(app, GeneralPreferences.KEY_SELECTED_SCREEN_ROTATION));
    }

    @Test
    public void gestureAndSoundEffectAreStored() {
        click(activity, "enable_gesture");
        click(activity, "sound_effect");
        // The opposite results after one click each show that each entry writes its own setting.
        assertFalse(GeneralPreferences.isEnableGesture(app));
        assertTrue(GeneralPreferences.isEnableSoundEffect(app));
    }

    @Test
    public void performanceModeIsStoredShownAndMarkedAsChosen() {
        // Item 2 of the performance list is stored as "2", and the summary must follow it to the
        // performance_low label.
        choose(activity, "performance", 2);
        assertEquals("2", GeneralPreferences.getPerformanceMode(app));
        assertEquals(app.getString(R.string.performance_low), entry("performance").getSummary());
        assertTrue(GeneralPreferences.getSelectedPreference(app, GeneralPreferences.KEY_SELECTED_PERFORMANCE));
    }

    @Test
    public void themeEntryShowsItsTipAndOpensTheThemeList() {
        Preference theme = entry("select_theme");
        // The theme entry shows the theme title as its summary and carries the new-feature tip as
        // its widget.
        assertEquals(app.getString(R.string.theme_title), theme.getSummary());
        assertEquals(R.layout.new_feature_tip, theme.getWidgetLayoutResource());

        click(activity, "select_theme");
        // Clicking swaps the page inside the same activity instead of starting another one.
        assertTrue(page(activity) instanceof ThemeListFragment);
    }

    @Test
    public void recommendationAndEncourageUsOpenStoreLinks() {
        click(activity, "recommendation_myocean");
        assertEquals("market://details?id=" + app.getString(R.string.package_name_asusmyocean),
                started().getDataString());
        click(activity, "encourage_us");
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
    }

    @Test
    public void tellAFriendOpensAShareChooser() {
        click(activity, "tell_a_friend");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and its text must hold this app's
        // Play Store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "http://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void feedbackEntryAndReceiverReachUserVoice() {
        // The expected UserVoice log line names the package, forum, topic and colour the portal is
        // opened with.
        String portal = "feedback portal for " + app.getPackageName() + ": forum 2, topic 1, colour #FF1E88E5";
        click(activity, "feedback");
        assertEquals(1, countLogs("UserVoice", portal));

        // The receiver must open the same portal. The count reaches 2 because logs gathered
        // earlier in the test are kept.
        app.sendBroadcast(new Intent(app, FeedbackReceiver.class));
        // Broadcasts are delivered on the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, countLogs("UserVoice", portal));
    }

    @Test
    public void aboutPageShowsVersionAndLegalInformation() {
        click(activity, "about");
        assertTrue(page(activity) instanceof AboutPreferences);
        // entry() now searches the about page, where the version entry shows "1.0".
        assertEquals("1.0", entry("version").getSummary());

        // The legal entry opens a dialog instead of a page, using the legal title and text from
        // resources.
        click(activity, GeneralPreferences.KEY_LEGAL_INFORMATION);
        AlertDialog legal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.legal_information), shadowOf(legal).getTitle());
        assertEquals(app.getString(R.string.legal_content), shadowOf(legal).getMessage());
    }

    @Test
    public void newFeatureTipShowsUntilClickedOnce() {
        // A widget layout of 0 after the click means the tip is gone. Opening a new activity shows
        // the choice was stored, not just kept in the old view.
        assertEquals(R.layout.new_feature_tip, entry("feedback").getWidgetLayoutResource());
        click(activity, "feedback");
        assertEquals(0, entry("feedback").getWidgetLayoutResource());

        activity = Robolectric.setupActivity(MyWaterSettingsActivity.class);
        assertEquals(0, entry("feedback").getWidgetLayoutResource());
    }
}
