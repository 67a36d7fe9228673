package com.teltario.livewallpaper.asusmywater;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.teltario.livewallpaper.asusmywater.host.RecordingGL;
import com.teltario.livewallpaper.asusmywater.host.WallpaperHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The host's part for the tests: one attached, visible engine on a 720x1280 portrait screen. */
class WallpaperRun {
    static final int WIDTH = 720;
    static final int HEIGHT = 1280;
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static final List<WallpaperRun> sRuns = new ArrayList<>();
    final WaterEngine engine;
    final GLWaterDraw draw;
    final RecordingGL gl = new RecordingGL();

    WallpaperRun(boolean preview, int level, boolean plugged) throws Exception {
        battery(level, plugged);
        engine = WallpaperHost.attach(Robolectric.setupService(GLWaterPaperService.class), preview, WIDTH, HEIGHT);
        draw = engine.mWaterDraw;
        engine.onVisibilityChanged(true);
        engine.mRenderer.onSurfaceCreated(gl.gl, null);
        engine.mRenderer.onSurfaceChanged(gl.gl, WIDTH, HEIGHT);
        sRuns.add(this);
    }

    /** Robolectric keeps the app's statics from test to test; a new process starts without them. */
    static void newProcess() {
        for (WallpaperRun run : sRuns)
            run.engine.onDestroy();
        sRuns.clear();
        ReflectionHelpers.setStaticField(ConfigLoader.class, "sConfigLoader", null);
        ReflectionHelpers.setStaticField(SoundEffect.class, "sSoundEffect", null);
        ReflectionHelpers.setStaticField(Utils.System.RotationWatcher.class, "sSelf", null);
        GLWaterDraw.sLoadWallpaperBitmapTask = null;
    }

    static void battery(int level, boolean plugged) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_USB : 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, (String) value);
        e.apply();
        idle();
    }

    /** Draws n frames; the recording keeps the last one. */
    WallpaperRun frames(int n) {
        for (int i = 0; i < n; i++) {
            gl.draws.clear();
            engine.mRenderer.onDrawFrame(gl.gl);
        }
        return this;
    }

    /** Draws until the water has filled from the bottom and one frame more. */
    WallpaperRun fill() {
        while (!draw.getIsDelayFPS())
            frames(1);
        return frames(1);
    }

    void touch(int action, float x, float y) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** World height of the upper water surface. */
    float surfaceY() {
        return gl.drawsOf(draw.mSurfaceAboveTexture).get(0).y();
    }

    RecordingGL.Draw item() {
        return gl.drawsOf(draw.mIceTexture).get(0);
    }

    /** The floating item's centre in screen pixels. */
    float[] itemOnScreen() {
        RecordingGL.Draw d = item();
        return new float[]{d.x() * WIDTH / 800f, HEIGHT - d.y()};
    }

    /** Bubbles of the last frame; charging bubbles use the last six bubble textures. */
    List<RecordingGL.Draw> bubbles(boolean charging) {
        List<RecordingGL.Draw> result = new ArrayList<>();
        for (RecordingGL.Draw d : gl.draws) {
            int n = d.texture - draw.mSurfaceAboveTexture;
            if (d.texture != draw.mBackTexture && n > 0 && (n > 6) == charging)
                result.add(d);
        }
        return result;
    }
}
