/*
 * Checks the theme list and colour picker by opening the settings screen normally or with the
 * start_from_notification extra. It clicks list rows and colour-grid cells, then reads stored
 * preferences back through GeneralPreferences. Row positions and the user-defined cell index are
 * fixed constants, so a change in list order or grid layout must be mirrored there. The first test
 * prepares an external theme by writing a preview image to external storage and registering an
 * activity for the theme-change action. Other tests reopen the picker or recreate the activity to
 * prove the choice survives.
 */
package com.teltario.livewallpaper.asusmywater.settings;

import static com.teltario.livewallpaper.asusmywater.settings.SettingsScreen.click;
import static com.teltario.livewallpaper.asusmywater.settings.SettingsScreen.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.livewallpaper.asusmywater.R;
import com.teltario.livewallpaper.asusmywater.colorpicker.ColorGridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The theme list and the colour picker, reached from the settings screen as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {
    /**
     * Row positions in the theme list, in the order the first test expects: 0 is the default theme
     * and 4 is the row with an empty title.
     */
    private static final int CUSTOM_COLOR = 1, XMAX = 2, VALENTINE = 3, OCEAN = 5;
    /**
     * Grid cell that takes a colour picked from the bar rather than from the palette.
     */
    private static final int USER_DEFINED_CELL = 11;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noAnalyticsDialog() {
        GeneralPreferences.setGADialogVisibility(app, false);
    }

    private Activity openThemeList() {
        Activity activity = Robolectric.setupActivity(MyWaterSettingsActivity.class);
        click(activity, "select_theme");
        return activity;
    }

    private Activity openFromNotification() {
        // The extra makes the screen open straight on the theme list, without a click on the
        // settings entry.
        Intent intent = new Intent(app, MyWaterSettingsActivity.class)
                .putExtra("start_from_notification", true);
        return Robolectric.buildActivity(MyWaterSettingsActivity.class, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return ((ThemeListFragment) page(activity)).getListView();
    }

    private static View row(Activity activity, int position) {
        // Builds a new row view from the adapter each time, so it reflects the adapter's state at
        // the moment of the call.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static void pick(Activity activity, int position) {
        // performItemClick goes through the list's item click listener, and idling then runs what
        // the fragment posts.
        shadowOf(list(activity)).performItemClick(position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog openColorPicker() {
        // Each call opens a new settings activity, so a second call shows the picker as restored
        // from stored preferences.
        pick(openThemeList(), CUSTOM_COLOR);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void notificationListsEveryThemeWithItsTipUntilClickedOnce() throws Exception {
        // Before opening, a preview image is written under MyWater/Theme/Ocean on external storage
        // and an activity is registered for the theme-change action with the default category.
        // With both in place the list gains its sixth row, "Ocean (external)".
        File ocean = new File(Environment.getExternalStorageDirectory(), "MyWater/Theme/Ocean");
        ocean.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(ocean, "preview.png"))) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ComponentName themeApp = new ComponentName("com.example.sea", "com.example.sea.Theme");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(themeApp);
        IntentFilter filter = new IntentFilter("com.teltario.asusmywater.theme.action.THEME_CHANGE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(themeApp, filter);

        Activity activity = openFromNotification();
        String[] titles = {app.getString(R.string.theme_title), app.getString(R.string.custom_color_theme_title),
                app.getString(R.string.theme_xmax_title), app.getString(R.string.theme_valentine_title),
                "", "Ocean (external)"};
        // The first two rows never show the new-feature tip; every other row shows it until
        // picked.
        int[] tips = {View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE};
        assertEquals(titles.length, list(activity).getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = row(activity, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(tips[i], row.findViewById(R.id.new_feature_tip).getVisibility());
            // Every row must carry a thumbnail, the empty-titled row included.
            assertTrue(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() != null);
        }
        assertEquals(app.getString(R.string.theme_xmax_description),
                ((TextView) row(activity, XMAX).findViewById(R.id.summary)).getText().toString());
        // A width of 7 proves the Ocean thumbnail was decoded from the preview file written above.
        assertEquals(7, ((ImageView) row(activity, OCEAN).findViewById(R.id.thumbnail)).getDrawable().getIntrinsicWidth());

        pick(activity, OCEAN);
        activity = openFromNotification();
        // Picking Ocean hides only its own tip, and the stored theme type joins its name and
        // source as "Ocean& external".
        assertEquals(View.INVISIBLE, row(activity, OCEAN).findViewById(R.id.new_feature_tip).getVisibility());
        assertEquals(View.VISIBLE, row(activity, XMAX).findViewById(R.id.new_feature_tip).getVisibility());
        assertEquals("Ocean& external", GeneralPreferences.getThemeType(app));
    }

    @Test
    public void notificationOnAnOpenScreenShowsTheThemeList() {
        ActivityController<MyWaterSettingsActivity> controller = Robolectric.buildActivity(MyWaterSettingsActivity.class).setup();
        // A new intent on a running screen must switch it to the theme list and retitle it,
        // without starting another screen.
        controller.newIntent(new Intent(app, MyWaterSettingsActivity.class).putExtra("start_from_notification", true));
        idle();
        assertTrue(page(controller.get()) instanceof ThemeListFragment);
        assertEquals(app.getString(R.string.select_theme), controller.get().getTitle().toString());
    }

    @Test
    public void pickingAThemeStoresItWithTheDefaultBackgroundAndClosesWithOk() {
        // A photo background is set first to show that picking a theme resets it to "0".
        GeneralPreferences.setBackgroundType(app, "2");
        Activity activity = openThemeList();
        pick(activity, VALENTINE);
        assertEquals("valentine& default", GeneralPreferences.getThemeType(app));
        assertEquals("0", GeneralPreferences.getBackgroundType(app));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customColourFromBarOrPaletteIsStoredAndShownOnReopening() {
        AlertDialog dialog = openColorPicker();
        ColorGridLayout grid = dialog.findViewById(R.id.color_grid_layout);
        ImageView bar = dialog.findViewById(R.id.color_palette);
        long now = SystemClock.uptimeMillis();
        // Touches the bar at a quarter of its width and half its height. The expected colour is
        // the bar bitmap's pixel at the same fractions.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                bar.getWidth() / 4f, bar.getHeight() / 2f, 0));
        Bitmap art = ((BitmapDrawable) bar.getDrawable()).getBitmap();
        int barColor = art.getPixel(art.getWidth() / 4, art.getHeight() / 2);
        View userCell = grid.getChildAt(USER_DEFINED_CELL);
        // The picked colour goes into the user-defined cell's tag, and that cell becomes the
        // selected one.
        assertEquals(barColor, userCell.getTag());
        assertTrue(userCell.isSelected());
        confirm(dialog);
        assertEquals(barColor, GeneralPreferences.getInt(app, "select_theme_color"));
        // The touch point is stored as fractions of the bar, x 0.25 and y 0.5; on a 400-pixel bar,
        // the touch at 100 gives 0.25.
        assertEquals(0.25f, GeneralPreferences.getFloat(app, "select_theme_color_bar_x"), 0f);
        assertEquals(0.5f, GeneralPreferences.getFloat(app, "select_theme_color_bar_y"), 0f);
        assertEquals("custom_color& default", GeneralPreferences.getThemeType(app));
        // The result is set on the activity that owns the dialog.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog.getOwnerActivity()).getResultCode());

        dialog = openColorPicker();
        grid = dialog.findViewById(R.id.color_grid_layout);
        bar = dialog.findViewById(R.id.color_palette);
        View marker = dialog.findViewById(R.id.color_choose_icon);
        assertEquals(barColor, grid.getChildAt(USER_DEFINED_CELL).getTag());
        assertTrue(grid.getChildAt(USER_DEFINED_CELL).isSelected());
        // On reopening, the marker's centre sits within half a pixel of the stored position: the
        // bar's left edge plus a quarter of its width.
        assertEquals(bar.getLeft() + bar.getWidth() / 4f, marker.getX() + marker.getWidth() / 2f, 0.5f);
        // Picking palette cell 2 stores that palette colour, while the bar position stays at 0.25.
        grid.getChildAt(2).performClick();
        confirm(dialog);
        int[] palette = app.getResources().getIntArray(R.array.palette_colors);
        assertEquals(palette[2], GeneralPreferences.getInt(app, "select_theme_color"));
        assertEquals(0.25f, GeneralPreferences.getFloat(app, "select_theme_color_bar_x"), 0f);
    }

    @Test
    public void colourPickerIsShownAgainAfterRotationAndOkStillStoresTheColour() {
        ActivityController<MyWaterSettingsActivity> controller = Robolectric.buildActivity(MyWaterSettingsActivity.class).setup();
        click(controller.get(), "select_theme");
        pick(controller.get(), CUSTOM_COLOR);
        // Recreating acts as a rotation. The dialog must come back through its ColorPickerDialog
        // fragment and still be showing.
        controller.recreate();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) controller.get().getFragmentManager()
                .findFragmentByTag("ColorPickerDialog")).getDialog();
        assertTrue(dialog.isShowing());
        ((ColorGridLayout) dialog.findViewById(R.id.color_grid_layout)).getChildAt(2).performClick();
        confirm(dialog);
        assertEquals(app.getResources().getIntArray(R.array.palette_colors)[2], GeneralPreferences.getInt(app, "select_theme_color"));
        assertEquals("custom_color& default", GeneralPreferences.getThemeType(app));
    }

    @Test
    public void gridSelectsTheCellOfTheStoredColourWhateverItsAlpha() {
        int[] palette = app.getResources().getIntArray(R.array.palette_colors);
        // Clearing the alpha byte keeps only the RGB bits, so the grid must match cells by colour
        // alone and select only cell 5.
        GeneralPreferences.setInt(app, "select_theme_color", palette[5] & 0x00ffffff);
        ColorGridLayout grid = openColorPicker().findViewById(R.id.color_grid_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("cell " + i, i == 5, grid.getChildAt(i).isSelected());
        }
    }
}
