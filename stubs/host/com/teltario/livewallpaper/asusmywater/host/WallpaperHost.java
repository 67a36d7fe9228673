// Stands in for the system's wallpaper manager service: it binds a wallpaper service, attaches an
// engine through IWallpaperService as the system does, and hands back the engine it created.
package com.teltario.livewallpaper.asusmywater.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;

import org.robolectric.util.ReflectionHelpers;

public class WallpaperHost {
    public static <E extends WallpaperService.Engine> E attach(WallpaperService service, boolean preview, int width, int height)
            throws Exception {
        IWallpaperService binder = IWallpaperService.Stub.asInterface(
                service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        IWallpaperEngine[] attached = new IWallpaperEngine[1];
        IWallpaperConnection connection = new IWallpaperConnection.Stub() {
            @Override
            public void attachEngine(IWallpaperEngine engine, int displayId) {
                attached[0] = engine;
            }

            @Override
            public void engineShown(IWallpaperEngine engine) {
            }

            @Override
            public ParcelFileDescriptor setWallpaper(String name) {
                // Gives null for any name, unlike the system's wallpaper connection, which returns
                // a file descriptor for writing the named wallpaper image.
                return null;
            }

            @Override
            public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
            }

            @Override
            public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
            }
        };
        binder.attach(connection, new Binder(), 2013, preview, width, height, new Rect(), 0, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(attached[0], "mEngine");
    }
}
