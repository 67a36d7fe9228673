// Stands in for the system's WallpaperManager under Robolectric, whose own shadow fails at sdk 35
// (NoClassDefFoundError: android/app/wallpaper/WallpaperDescription). Its current wallpaper is a
// plain 640x480 bitmap.
package com.teltario.livewallpaper.asusmywater.host;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected Drawable getDrawable() {
        return new BitmapDrawable(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
    }
}
