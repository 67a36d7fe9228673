/*
 * Drives the wallpaper engine the way a host does, through WallpaperRun. Battery broadcasts,
 * accelerometer events, rotation callbacks, touches, home-screen offsets and preference changes go
 * in. The tests then check what RecordingGL keeps of the last drawn frame: textures, positions,
 * rotations, colours and vertices. Every test starts and ends with WallpaperRun.newProcess, so
 * singletons and engines of one test don't leak into the next. Positions are in world units, 800
 * wide and 1280 high with y growing upwards, so a screen x is scaled by 800/720 and a screen y
 * becomes 1280 minus it.
 */
package com.teltario.livewallpaper.asusmywater;

import static com.teltario.livewallpaper.asusmywater.WallpaperRun.app;
import static com.teltario.livewallpaper.asusmywater.WallpaperRun.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.IRotationWatcher;
import android.view.MotionEvent;
import android.view.Surface;

import com.teltario.livewallpaper.asusmywater.host.RecordingGL;
import com.teltario.livewallpaper.asusmywater.host.WallpaperManagerShadow;
import com.teltario.livewallpaper.asusmywater.settings.MyWaterSettingsActivity;
import com.teltario.livewallpaper.asusmywater.util.MyGLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTrace;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/** One test per job of the wallpaper, driven as its host drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class WaterEngineTest {
    /**
     * Runs both before and after each test, destroying the engines of the last run and clearing
     * static singletons that Robolectric would otherwise carry over.
     */
    @Before
    @After
    public void newProcess() {
        WallpaperRun.newProcess();
    }

    @Test
    public void drawsTheSceneFillingFromTheBottomAndSettlingAtTheBatteryLevel() throws Exception {
        // Lists the first frame's distinct textures in first-drawn order: background, water body,
        // lower surface, the floating item, then the upper surface. The item is therefore drawn
        // between the two surfaces.
        WallpaperRun run = new WallpaperRun(false, 80, false).frames(1);
        GLWaterDraw d = run.draw;
        List<Integer> order = new ArrayList<>();
        for (RecordingGL.Draw draw : run.gl.draws)
            if (!order.contains(draw.texture)) order.add(draw.texture);
        assertEquals(Arrays.asList(d.mBackTexture, d.mWaterBody, d.mSurfaceBelowTexture, d.mIceTexture,
                d.mSurfaceAboveTexture), order);
        // The water starts at the bottom and rises over the next 50 frames. fill() draws until
        // filling is over; at 80% the settled surface is above 900 of 1280 world units and stays
        // within 0.5 for 80 more frames.
        assertTrue(run.surfaceY() < 10);
        run.frames(50);
        assertTrue(run.surfaceY() > 150);
        float settled = run.fill().surfaceY();
        assertTrue(settled > 900);
        run.frames(80);
        assertEquals(settled, run.surfaceY(), 0.5f);
        // Bubbles that are not tied to charging still rise while the battery is unplugged.
        assertFalse(run.bubbles(false).isEmpty());
    }

    @Test
    public void batteryLevelSetsTheWaterAndChargingBubblesRise() throws Exception {
        WallpaperRun run = new WallpaperRun(false, 20, false).fill();
        // At 20% the settled surface is under 640, half the 1280-unit height.
        assertTrue(run.surfaceY() < 640);
        // A sticky broadcast of 90% while plugged in raises the water within 20 frames and starts
        // the charging bubbles.
        WallpaperRun.battery(90, true);
        run.frames(20);
        float surface = run.surfaceY();
        assertTrue(surface > 640);
        List<RecordingGL.Draw> bubbles = run.bubbles(true);
        assertFalse(bubbles.isEmpty());
        // Charging bubbles stay under the surface, and the first is expected above y 100, so they
        // are already rising from the bottom.
        for (RecordingGL.Draw b : bubbles)
            assertTrue(b.y() < surface);
        assertTrue(bubbles.get(0).y() > 100);
        // Unplugging stops new charging bubbles; 120 frames are enough for the risen ones to be
        // gone.
        WallpaperRun.battery(90, false);
        run.frames(120);
        assertTrue(run.bubbles(true).isEmpty());
    }

    /** An accelerometer, added before the engine starts as the device has one. */
    private static Sensor accelerometer() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app().getSystemService(SensorManager.class)).addSensor(accelerometer);
        return accelerometer;
    }

    /** Gravity in the screen's plane, so that the tilt listener reports these degrees; 270 is on its side. */
    private static void tilt(Sensor accelerometer, int degrees) {
        // At 270 degrees the values are (9.8, about 0, 0), with gravity along the screen's x axis;
        // at 0 degrees they are (0, 9.8, 0), the device upright.
        double rad = Math.toRadians(degrees);
        shadowOf(app().getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{(float) (-9.8 * Math.sin(rad)), (float) (9.8 * Math.cos(rad)), 0}).build());
    }

    @Test
    public void tiltTurnsTheWaterAndScreenRotationRefillsIt() throws Exception {
        Sensor accelerometer = accelerometer();
        WallpaperRun run = new WallpaperRun(false, 80, false).fill();
        // Upright, the surface is drawn unrotated.
        assertEquals(0, run.gl.drawsOf(run.draw.mSurfaceAboveTexture).get(0).rotation, 0);

        tilt(accelerometer, 270);
        run.frames(40);
        // Lying on its side turns the surface by 90 degrees, in either direction.
        assertEquals(90, Math.abs(run.gl.drawsOf(run.draw.mSurfaceAboveTexture).get(0).rotation) % 180, 0.01);

        // The watcher that the window manager calls back is read from the engine's RotationWatcher
        // singleton, so a display rotation can be delivered as the system would deliver it.
        IRotationWatcher windowManagerSide = ReflectionHelpers.getField(Utils.System.RotationWatcher.getInstance(), "mRemoteWatcher");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        windowManagerSide.onRotationChanged(Surface.ROTATION_90);
        // The host then reports the surface with width and height swapped, and the water is
        // expected to refill from the bottom.
        run.engine.mRenderer.onSurfaceChanged(run.gl.gl, WallpaperRun.HEIGHT, WallpaperRun.WIDTH);
        run.frames(1);
        assertTrue(run.surfaceY() < 10);
        // Turned to ROTATION_90 the listener reports 270; 20 degrees further the water turns by 20.
        tilt(accelerometer, 290);
        run.fill().frames(40);
        assertEquals(20, Math.abs(run.gl.drawsOf(run.draw.mSurfaceAboveTexture).get(0).rotation), 0.5);
    }

    @Test
    public void touchOnTheWaterMakesBubblesUnderOneOrTwoFingersWithTheBubbleSound() throws Exception {
        WallpaperRun run = new WallpaperRun(false, 80, false).fill();
        // The sounds go through the SoundPool held by the SoundEffect singleton. Its record is
        // cleared so that only plays from here on count.
        ShadowSoundPool sounds = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(SoundEffect.getInstance(app()), "mSoundPool"));
        sounds.clearPlayed();
        // A tap at screen (200, 1000) is world x 222.2 (200 × 800 / 720) and world y 280 (1280 −
        // 1000), below the 80% surface.
        run.touch(MotionEvent.ACTION_DOWN, 200, 1000);
        run.touch(MotionEvent.ACTION_UP, 200, 1000);
        run.frames(5);
        // Expects five bubbles near x 222.2, none below the touch point, and no bubble sound while
        // the sound_effect preference is unset.
        assertEquals(5, run.bubbles(false).size());
        for (RecordingGL.Draw b : run.bubbles(false)) {
            assertEquals(200 * 800 / 720f, b.x(), 40);
            assertTrue(b.y() >= 1280 - 1000);
        }
        assertFalse(sounds.wasResourcePlayed(R.raw.bubble));

        // Turning sound_effect on takes effect in the running engine without a restart.
        pref("sound_effect", true);
        run.frames(20);
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        at[0].x = 100; at[0].y = 1100; at[1].x = 600; at[1].y = 1100; fingers[1].id = 1;
        // The first finger goes down alone as one pointer. The second arrives as
        // ACTION_POINTER_DOWN, with pointer index 1 in the action bits and both pointers in the
        // event.
        run.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        run.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        run.frames(3);
        int left = 0, right = 0;
        for (RecordingGL.Draw b : run.bubbles(false)) {
            // Fingers at screen x 100 and 600 map to world x 111.1 and 666.7. Each needs at least
            // three bubbles near it, and each finger plays the bubble sound once.
            if (Math.abs(b.x() - 100 * 800 / 720f) < 40) left++;
            if (Math.abs(b.x() - 600 * 800 / 720f) < 40) right++;
        }
        assertTrue(left >= 3 && right >= 3);
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.bubble).size());
    }

    @Test
    public void touchOnTheFloatingItemMakesAWaveAndDraggingItUnderSinksIt() throws Exception {
        pref("sound_effect", true);
        WallpaperRun run = new WallpaperRun(false, 80, false).fill().frames(120);
        // 120 extra frames after filling let the surface calm before its amplitude is taken as the
        // baseline.
        float calm = amplitude(run);
        float[] item = run.itemOnScreen();
        // Tapping the floating item's centre is expected to more than double the wave and play the
        // subject sound.
        run.touch(MotionEvent.ACTION_DOWN, item[0], item[1]);
        run.frames(10);
        assertTrue(amplitude(run) > 2 * calm);
        assertTrue(shadowOf((android.media.SoundPool) ReflectionHelpers.getField(SoundEffect.getInstance(app()), "mSoundPool"))
                .wasResourcePlayed(R.raw.subject));

        // Dragging 400 screen pixels down pulls the item more than 300 world units below the
        // surface and releases bubbles.
        run.touch(MotionEvent.ACTION_MOVE, item[0], item[1] + 400);
        run.frames(2);
        float sunk = run.item().y();
        assertTrue(sunk < run.surfaceY() - 300);
        assertFalse(run.bubbles(false).isEmpty());

        // Once let go, the item rises again with bubbles and within 30 frames floats back to
        // within 60 units of the surface.
        run.touch(MotionEvent.ACTION_UP, item[0], item[1] + 400);
        run.frames(3);
        assertTrue(run.item().y() > sunk);
        assertFalse(run.bubbles(false).isEmpty());
        run.frames(30);
        assertEquals(run.surfaceY(), run.item().y(), 60);
    }

    @Test
    public void touchDoesNothingWhenGesturesAreOff() throws Exception {
        // Set before the engine starts; with gestures off, neither taps on the water nor grabbing
        // the item has any effect.
        pref("enable_gesture", false);
        WallpaperRun run = new WallpaperRun(false, 80, false).fill();
        run.touch(MotionEvent.ACTION_DOWN, 200, 1000);
        run.frames(3);
        assertTrue(run.bubbles(false).isEmpty());
        run.touch(MotionEvent.ACTION_UP, 200, 1000);
        run.frames(120);
        // The calm baseline is taken after 120 frames, so any wave from the earlier tap would show
        // against it.
        float calm = amplitude(run);
        float[] item = run.itemOnScreen();
        run.touch(MotionEvent.ACTION_DOWN, item[0], item[1]);
        run.touch(MotionEvent.ACTION_MOVE, item[0], item[1] + 400);
        run.frames(3);
        assertEquals(calm, amplitude(run), 0.5f);
        assertEquals(run.surfaceY(), run.item().y(), 60);
    }

    @Test
    public void homeScreenScrollMovesTheFloatingItem() throws Exception {
        WallpaperRun run = new WallpaperRun(false, 80, false).fill();
        float x = run.item().x();
        // Offsets are reset to 0 first. A scroll of −250 pixels then moves the item by exactly
        // −250 world units, and returning to 0 puts it back.
        run.engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
        run.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -250, 0);
        run.frames(1);
        assertEquals(x - 250, run.item().x(), 0.01);
        run.engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
        run.frames(1);
        assertEquals(x, run.item().x(), 0.01);
    }

    @Test
    public void themeAndCustomColourApplyLive() throws Exception {
        WallpaperRun run = new WallpaperRun(false, 80, false).fill();
        int made = run.gl.texturesMade;
        // The colour is set first, then the theme. The switch rebuilds textures, refills the water
        // from the bottom and tints the water body with the colour's green, 0x66/255 = 0.4, and
        // blue, 0xcc/255 = 0.8.
        pref("select_theme_color", 0xff3366cc);
        pref("select_theme", Theme.getInternalThemeString(Theme.INTERNAL_CUSTOM_COLOR));
        run.frames(1);
        assertTrue(run.gl.texturesMade > made);
        assertTrue(run.surfaceY() < 10);
        float[] colour = run.gl.drawsOf(run.draw.mWaterBody).get(0).color;
        assertEquals(0x66 / 255f, colour[1], 0.001);
        assertEquals(0xcc / 255f, colour[2], 0.001);
    }

    @Test
    public void backgroundTypeAppliesLive() throws Exception {
        WallpaperRun run = new WallpaperRun(false, 80, false).frames(1);
        float[] plain = background(run);
        // The default background's quad width differs from the one expected for the current
        // wallpaper below.
        assertTrue(plain[0] != 1280 * 711 / 480);
        // The current wallpaper (640x480), not yet cached, is read on a background task, then covers the 800x1280 world.
        pref("select_image", GLWaterDraw.USE_CURRENT_WALLPAPER);
        run.frames(1);
        // Sleeping lets the background task finish; idling the main looper then delivers its
        // result before two more frames are drawn.
        Thread.sleep(200);
        WallpaperRun.idle();
        run.frames(2);
        assertEquals(1280 * 711 / 480, background(run)[0], 1);

        // Choosing the default background again restores the first quad width within one frame.
        pref("select_image", GLWaterDraw.CHOOSE_DEFAULT_BACKGROUND);
        run.frames(1);
        assertEquals(plain[0], background(run)[0], 1);

        // A 720x1600 crop cached as the picked image is expected to give a quad 800 wide and 1600
        // high.
        MyGLUtils.saveCropImgCache(app(), Bitmap.createBitmap(720, 1600, Bitmap.Config.ARGB_8888));
        pref("select_image", GLWaterDraw.PICK_IMAGE_FROM_GALLERY);
        run.frames(1);
        assertEquals(800, background(run)[0], 1);
        assertEquals(1600, background(run)[1], 1);
    }

    @Test
    public void performanceModeSetsTheFrameRateLive() throws Exception {
        WallpaperRun run = new WallpaperRun(false, 80, false).fill();
        pref("performance", ConfigLoader.PERFORMANCE_HIGH);
        // Measured on Robolectric's uptime clock: 160 ms for ten frames at high performance is 16
        // ms a frame.
        long start = SystemClock.uptimeMillis();
        run.frames(10);
        assertEquals(160, SystemClock.uptimeMillis() - start);
        pref("performance", ConfigLoader.PERFORMANCE_LOW);
        // One frame is drawn first so that the low-performance rate is in force before timing; 660
        // ms for ten frames is 66 ms a frame.
        run.frames(1);
        start = SystemClock.uptimeMillis();
        run.frames(10);
        assertEquals(660, SystemClock.uptimeMillis() - start);
    }

    @Test
    public void tiltIsIgnoredWhenRotationIsOff() throws Exception {
        Sensor accelerometer = accelerometer();
        WallpaperRun run = new WallpaperRun(false, 80, false).fill();
        // Turning rotate off on a running engine makes a later side tilt leave the surface
        // unrotated.
        pref("rotate", false);
        tilt(accelerometer, 270);
        run.frames(40);
        assertEquals(0, run.gl.drawsOf(run.draw.mSurfaceAboveTexture).get(0).rotation, 0.01);
    }

    @Test
    public void previewAndLiveWallpaperBothRun() throws Exception {
        WallpaperRun live = new WallpaperRun(false, 80, false);
        WallpaperRun preview = new WallpaperRun(true, 80, false);
        // A preview engine and a live engine run side by side, each with its own recording.
        assertTrue(preview.engine.isPreview());
        assertFalse(live.engine.isPreview());
        preview.fill();
        live.fill();
        // The five draws are the five scene textures, one each, in the last frame after filling.
        assertEquals(5, preview.gl.draws.size());
        assertEquals(5, live.gl.draws.size());
    }

    // The engine is instrumented so that its clock, and with it today's date, is Robolectric's.
    @Test
    @Config(instrumentedPackages = "com.teltario.livewallpaper.asusmywater.WaterEngine")
    public void festivalNotificationIsPostedOncePerWindowAndOpensTheThemeList() throws Exception {
        // Robolectric's clock is set to a day the test expects to fall inside a festival window,
        // and the first engine posts one notification.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2031, 1, 10).getTimeInMillis());
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        new WallpaperRun(false, 80, false);
        assertEquals(1, shadowOf(notifications).size());
        Notification note = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.notification_festival_title), note.extras.getString(Notification.EXTRA_TITLE));

        // Cancelling clears all notifications, so any notification seen afterwards would be a
        // second posting in the same window.
        notifications.cancelAll();
        // Two engines in one test would share the host's trace sections.
        ShadowTrace.reset();
        new WallpaperRun(false, 80, false);
        ShadowTrace.reset();
        new WallpaperRun(true, 80, false);
        // Neither another live engine nor a preview engine posts it again.
        assertEquals(0, shadowOf(notifications).size());

        // The notification's tap intent builds the settings activity, whose startFromNotification
        // is expected to set the theme list as the fragment to show.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        MyWaterSettingsActivity settings = org.robolectric.Robolectric.buildActivity(MyWaterSettingsActivity.class, tap).get();
        ReflectionHelpers.callInstanceMethod(settings, "startFromNotification");
        assertEquals(com.teltario.livewallpaper.asusmywater.settings.ThemeListFragment.class.getName(),
                settings.getIntent().getStringExtra(MyWaterSettingsActivity.EXTRA_SHOW_FRAGMENT));
    }

    /** Half the height of the upper surface's wave. */
    private static float amplitude(WallpaperRun run) {
        // Upper-surface vertices are x, y, z triples; the first 41 y values give the wave's lowest
        // and highest points.
        float[] v = run.gl.drawsOf(run.draw.mSurfaceAboveTexture).get(0).vertices;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < 41; i++) {
            min = Math.min(min, v[i * 3 + 1]);
            max = Math.max(max, v[i * 3 + 1]);
        }
        return (max - min) / 2;
    }

    /** Width and height of the background quad. */
    private static float[] background(WallpaperRun run) {
        float[] v = run.gl.drawsOf(run.draw.mBackTexture).get(0).vertices;
        // The second vertex holds the quad's far corner: its x is the width, and its negated y is
        // the height, since the quad extends downward.
        return new float[]{v[3], -v[4]};
    }
}
