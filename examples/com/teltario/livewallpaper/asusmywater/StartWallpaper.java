package com.teltario.livewallpaper.asusmywater;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;


import com.teltario.livewallpaper.asusmywater.host.RecordingGL;
import com.teltario.livewallpaper.asusmywater.host.WallpaperHost;
import com.teltario.livewallpaper.asusmywater.host.WallpaperManagerShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the wallpaper as its host would: a battery level of 80% while charging, the service
 * attached through its binder, then frames drawn through the engine's own renderer on a recording
 * GL stand-in. Prints what each shown frame drew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class StartWallpaper {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

        GLWaterPaperService service = Robolectric.setupService(GLWaterPaperService.class);
        WaterEngine engine = WallpaperHost.attach(service, false, 720, 1280);
        engine.onVisibilityChanged(true);
        System.out.println("engine attached, preview=" + engine.isPreview() + ", battery 80%, plugged in");

        RecordingGL gl = new RecordingGL();
        engine.mRenderer.onSurfaceCreated(gl.gl, null);
        engine.mRenderer.onSurfaceChanged(gl.gl, 720, 1280);
        GLWaterDraw draw = engine.mWaterDraw;
        System.out.println("textures: background " + draw.mBackTexture + ", water body " + draw.mWaterBody
                + ", surface below " + draw.mSurfaceBelowTexture + ", floating item " + draw.mIceTexture
                + ", surface above " + draw.mSurfaceAboveTexture + ", bubbles from " + (draw.mSurfaceAboveTexture + 1));

        for (int frame = 1; frame <= 400; frame++) {
            gl.draws.clear();
            engine.mRenderer.onDrawFrame(gl.gl);
            if (frame == 1 || frame % 50 == 0)
                print(frame, draw, gl);
        }
    }

    private static void print(int frame, GLWaterDraw draw, RecordingGL gl) {
        StringBuilder order = new StringBuilder();
        int bubbles = 0;
        for (RecordingGL.Draw d : gl.draws) {
            String name = d.texture == draw.mBackTexture ? "background" : d.texture == draw.mWaterBody ? "water"
                    : d.texture == draw.mSurfaceBelowTexture ? "surface-below" : d.texture == draw.mIceTexture ? "item"
                    : d.texture == draw.mSurfaceAboveTexture ? "surface-above" : null;
            if (name == null) bubbles++;
            else if (order.indexOf(name) < 0) order.append(name).append(' ');
        }
        float surface = gl.drawsOf(draw.mSurfaceAboveTexture).get(0).y();
        System.out.println("frame " + frame + ": drew " + order + "+ " + bubbles + " bubbles; water surface at y="
                + Math.round(surface) + " of 1280");
    }
}
