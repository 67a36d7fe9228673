package com.teltario.livewallpaper.asusmywater;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesAnswerByTheIdsOfRJava() {
        assertEquals(R.drawable.xmax_background,
                mContext.getResources().getIdentifier("xmax_background", "drawable", mContext.getPackageName()));
        assertEquals("Valentine", mContext.getString(R.string.theme_valentine_title));
    }

    @Test
    public void themesXmlGivesTheFourBuiltInThemes() {
        ThemesCollection themes = Theme.getThemeList(mContext);
        assertEquals(Arrays.asList("default", "custom_color& default", "xmax& default", "valentine& default"),
                themes.getThemesKey());
        assertEquals("custom_color_preview",
                themes.getThemesList().get("custom_color& default").getPreview());
    }
}
