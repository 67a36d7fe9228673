/*
 * Checks how theme keys of the form "name& package" resolve to a package, to drawables and to
 * floating-item sizes. It also checks how a theme package's themes.xml is parsed and how a
 * config.xml on external storage overrides those sizes. Helpers turn markup strings into streams,
 * compare a returned drawable's pixels with a decoded resource, and write config.xml files into
 * external-storage folders. The first test fills the shared ConfigLoader with the theme list
 * before it looks up a drawable by key. A last test checks that two quick preference writes both
 * reach the shared-preferences file.
 */
package com.teltario.livewallpaper.asusmywater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.teltario.livewallpaper.asusmywater.settings.GeneralPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

/** Theme keys and their resources, the themes.xml of a theme package and an external config.xml. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {
    /**
     * The Robolectric application; its package name is what built-in theme keys resolve to.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Wraps the markup as a stream for the themes.xml parser, encoded with the platform default
     * charset.
     */
    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    /**
     * Compares pixels, not identity: the drawable must be a BitmapDrawable, or the cast throws,
     * and its bitmap must match the resource decoded afresh.
     */
    private boolean isDrawable(Drawable drawable, int resId) {
        return ((BitmapDrawable) drawable).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), resId));
    }

    /**
     * Writes folder/config.xml under external storage with the given elements wrapped in
     * resources. The result of mkdirs is ignored, so an existing folder is reused and the file is
     * overwritten.
     */
    private void writeConfig(String folder, String integers) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "config.xml"))) {
            out.write(("<resources>" + integers + "</resources>").getBytes());
        }
    }

    @Test
    public void themeKeysMapToTheirPackageAndTheResourcesNamedInThemesXml() {
        // A bare "default" and a key whose part after "& " is "default" both resolve to the app's
        // own package; any other suffix is taken as the package name.
        assertEquals(app.getPackageName(), Theme.getPkgNameByTheme(app, "default"));
        assertEquals(app.getPackageName(), Theme.getPkgNameByTheme(app, "xmax& default"));
        assertEquals("com.example.sea", Theme.getPkgNameByTheme(app, "reef& com.example.sea"));
        // Fills the shared ConfigLoader with the app's theme list before a drawable is looked up
        // by theme key.
        ConfigLoader.getInstance().setThemes(Theme.getThemeList(app));
        assertTrue(isDrawable(Theme.getDrawableByTheme(app, Theme.FLOATING_ITEM, "xmax& default"), R.drawable.xmax_floating_item));
        HashMap<String, Integer> config = Theme.getThemeConfig(app, "xmax& default");
        // The xmax theme's own item width and level are 220 and 20, against the defaults of 324
        // and 0 seen in the next test.
        assertEquals(220, (int) config.get(Theme.WIDTH));
        assertEquals(20, (int) config.get(Theme.LEVEL));
    }

    @Test
    public void aThemeMissingAResourceFallsBackToTheDefaultOnes() {
        String absent = "com.example.absent";
        // A package that isn't installed gives the default floating_item drawable and the default
        // sizes: 324 wide, 226 high, level 0.
        assertTrue(isDrawable(Theme.getDrawableByTheme(app, Theme.FLOATING_ITEM, absent), R.drawable.floating_item));
        HashMap<String, Integer> config = Theme.getThemeConfig(app, absent);
        assertEquals(Arrays.asList(324, 226, 0),
                Arrays.asList(config.get(Theme.WIDTH), config.get(Theme.HEIGHT), config.get(Theme.LEVEL)));
    }

    @Test
    public void themesXmlKeysThemesByPackageAndKeepsResourceNames() {
        // The package argument is appended to each theme's key. Resource references keep only the
        // name after the type prefix, so @string/reef_title becomes reef_title.
        ThemesCollection themes = ThemeParserHandler.parseThemesXML(xml("<themes><theme><key>reef</key><key>other</key>"
                + "<boolean name=\"shown_in_list\">false</boolean>"
                + "<string name=\"theme_title\">@string/reef_title</string>"
                + "<drawable name=\"background\" style=\"default\">@drawable/reef_background</drawable>"
                + "<integer name=\"theme_floating_item_width\" style=\"default\">@integer/reef_width</integer>"
                + "</theme><theme><key>default</key></theme></themes>"), "com.example.sea");
        // Only two keys come out although the first theme lists both reef and other, so the second
        // key element in a theme yields no entry of its own.
        assertEquals(Arrays.asList("reef& com.example.sea", "default& com.example.sea"), themes.getThemesKey());
        ThemeInfo reef = themes.getThemesList().get("reef& com.example.sea");
        assertFalse(reef.getShownInList());
        assertEquals("reef_title", reef.getTitle());
        // Styled resources are stored per style attribute, here under the default style.
        assertEquals("reef_background", reef.getBackgrounds().get(Theme.DEFAULT_THEME_STYLE));
        assertEquals("reef_width", reef.getFloatingItemsWidth().get(Theme.DEFAULT_THEME_STYLE));

        // An unclosed theme element makes the document malformed, and the parser then returns null
        // rather than a partial collection.
        assertNull(ThemeParserHandler.parseThemesXML(xml("<themes><theme><key>reef</key></themes>"), "default"));
    }

    @Test
    public void externalConfigXmlOverridesTheFloatingItemUnlessAValueIsNoNumber() throws Exception {
        // Ocean& external reads MyWater/Theme/Ocean/config.xml. Width and level come from the
        // file, while height is not given and keeps the default 226.
        writeConfig("MyWater/Theme/Ocean", "<integer name=\"theme_floating_item_width\">100</integer>"
                + "<integer name=\"theme_floating_item_level\">7</integer>");
        HashMap<String, Integer> config = Theme.getThemeConfig(app, "Ocean& external");
        assertEquals(Arrays.asList(100, 226, 7),
                Arrays.asList(config.get(Theme.WIDTH), config.get(Theme.HEIGHT), config.get(Theme.LEVEL)));

        // The external_livewater suffix reads from LiveWater/Theme instead. A single value that is
        // no number ("tall") makes the whole file ignored, so width stays the default 324 rather
        // than 100.
        writeConfig("LiveWater/Theme/Reef", "<integer name=\"theme_floating_item_width\">100</integer>"
                + "<integer name=\"theme_floating_item_height\">tall</integer>");
        assertEquals(324, (int) Theme.getThemeConfig(app, "Reef& external_livewater").get(Theme.WIDTH));
    }

    @Test
    public void everyClickedThemeTipReachesThePreferencesFile() throws Exception {
        GeneralPreferences.setHideThemeNewFeatureTip(app, "first");
        GeneralPreferences.setHideThemeNewFeatureTip(app, "second");
        // apply() writes in the background; waiting on QueuedWork lets the pending writes reach
        // disk before the file is read.
        android.app.QueuedWork.waitToFinish();
        File file = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        // The later value must be in the file, so the second apply isn't lost behind the first.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains(">second<"));
    }
}
