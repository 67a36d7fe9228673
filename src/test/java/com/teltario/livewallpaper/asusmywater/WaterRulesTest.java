/*
 * Uses the same WallpaperRun harness as the engine tests, but checks single rules. How battery
 * level maps to surface height, with clamping at both ends. When a dragged floating item stays at
 * the surface. Where touch bubbles may start and how long they last. How far large images are
 * sampled down. Each test starts and ends with fresh process state through
 * WallpaperRun.newProcess.
 */
package com.teltario.livewallpaper.asusmywater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.teltario.livewallpaper.asusmywater.host.RecordingGL;
import com.teltario.livewallpaper.asusmywater.host.WallpaperManagerShadow;
import com.teltario.livewallpaper.asusmywater.util.MyGLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: water height, water and item states, bubble life, texture size. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class WaterRulesTest {
    /**
     * Clears engines and singletons before and after each test, so no state crosses between tests.
     */
    @Before
    @After
    public void newProcess() {
        WallpaperRun.newProcess();
    }

    /**
     * Sets an unplugged battery level and draws one frame; after fill(), the surface is expected
     * at the new height straight away.
     */
    private static float level(WallpaperRun run, int battery) {
        WallpaperRun.battery(battery, false);
        return run.frames(1).surfaceY();
    }

    @Test
    public void waterHeightIsSymmetricAboutHalfAndBoundedAtFiveAndNinetySix() throws Exception {
        WallpaperRun run = new WallpaperRun(false, 50, false).fill();
        // 50% puts the surface at 640, half of the 1280-unit world.
        assertEquals(640, run.surfaceY(), 0.01);
        float high = level(run, 80);
        float low = level(run, 20);
        assertTrue(high > 640);
        // 80% and 20% lie equally far above and below 640, within one unit.
        assertEquals(high - 640, 640 - low, 1);
        assertTrue(level(run, 96) > high);
        // Levels above 96 and below 5 are clamped: 100 matches 96, and 0 matches 5.
        assertEquals(level(run, 96), level(run, 100), 0.01);
        assertEquals(level(run, 5), level(run, 0), 0.01);
    }

    @Test
    public void theItemNeitherWavesNorSinksWhileFillingOrWhenDraggedJustBelowTheSurface() throws Exception {
        // 100 frames without fill() leave the water still rising, and dragging the item 300 pixels
        // down then doesn't sink it.
        WallpaperRun run = new WallpaperRun(false, 80, false).frames(100);
        float[] item = run.itemOnScreen();
        run.touch(MotionEvent.ACTION_DOWN, item[0], item[1]);
        run.touch(MotionEvent.ACTION_MOVE, item[0], item[1] + 300);
        run.frames(1);
        assertEquals(run.surfaceY(), run.item().y(), 60);
        run.touch(MotionEvent.ACTION_UP, item[0], item[1] + 300);

        run.fill().frames(120);
        item = run.itemOnScreen();
        // The drag target is 60 screen pixels under the surface, less than a third of 226, which
        // is about 75.
        run.touch(MotionEvent.ACTION_DOWN, item[0], item[1]);
        // A third of the item's height (226) below the surface is not yet deep enough.
        run.touch(MotionEvent.ACTION_MOVE, item[0], surfaceOnScreen(run) + 60);
        run.frames(1);
        assertEquals(run.surfaceY(), run.item().y(), 60);
    }

    @Test
    public void largeImagesAreSampledDownToTheTextureLimit() {
        BitmapFactory.Options image = new BitmapFactory.Options();
        image.outWidth = 5 * MyGLUtils.sTextureSizeLimit;
        image.outHeight = 100;
        // With a width five times the limit, a sample size of 4 would still leave 1.25 times the
        // limit, while 8 gives 0.625 times; 8 is expected.
        assertEquals(8, MyGLUtils.calculateInSampleSize(image));
    }

    private static float surfaceOnScreen(WallpaperRun run) {
        return WallpaperRun.HEIGHT - run.surfaceY();
    }

    @Test
    public void touchBubblesOnlyUnderTheSurfaceAndTheyVanishOnReachingIt() throws Exception {
        WallpaperRun run = new WallpaperRun(false, 50, false).fill();
        // With the battery at 50%, the surface is at screen y 640. A touch at y 300 is above the
        // water and makes no bubbles; one at y 1200 (world 80) makes five.
        run.touch(MotionEvent.ACTION_DOWN, 100, 300);
        run.touch(MotionEvent.ACTION_UP, 100, 300);
        run.frames(5);
        assertTrue(run.bubbles(false).isEmpty());

        run.touch(MotionEvent.ACTION_DOWN, 100, 1200);
        run.touch(MotionEvent.ACTION_UP, 100, 1200);
        run.frames(5);
        assertEquals(5, run.bubbles(false).size());
        // Ten frames on, all remaining bubbles are more than 80 units under the surface, and after
        // 35 more frames none are left.
        run.frames(10);
        for (RecordingGL.Draw b : run.bubbles(false))
            assertTrue(b.y() < run.surfaceY() - 80);
        assertFalse(run.bubbles(false).isEmpty());
        run.frames(35);
        assertTrue(run.bubbles(false).isEmpty());
    }
}
