/*
 * Helpers for a GL10/GL11 renderer that decode bitmaps from resources, files, content URIs or the
 * app cache directory and upload them as 2D textures. Each decode path first reads only the
 * bounds, passes them to calculateInSampleSize, and then decodes again at that sample size, so
 * neither side exceeds sTextureSizeLimit. loadTexture either scales a bitmap to power-of-two sides
 * or keeps its size and sets an OES crop rectangle, and it recycles the bitmap it is given. Cached
 * bitmaps are JPEG files under the context's cache directory, named by fixed strings.
 * releaseTextures deletes texture ids.
 */
package com.teltario.livewallpaper.asusmywater.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.TypedValue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class MyGLUtils {

    /**
     * Both names are plain file names inside the context's cache directory. Passing this one to
     * hasBitmapCache checks for the wallpaper cache.
     */
    public static final String WALLPAPER_CACHE_NAME = "wallpaper";
    private static final String CROP_IMAGE_CACHE_NAME = "crop_image";
    private static final String TAG = "MyWater";

    /**
     * Scales to exactly w by h, ignoring aspect ratio, and recycles the input, so the caller must
     * use only the returned bitmap afterwards.
     */
    public static Bitmap resizedBitmap(Bitmap in, int w, int h, boolean filter) {
        Bitmap newbmp = Bitmap.createScaledBitmap(in, w, h, filter);
        in.recycle();
        return newbmp;
    }

    /*
    *expand bitmap, fill with transparent
    */
    public static Bitmap expandBitmap(Bitmap in, int w, int h) {
        Bitmap.createBitmap(w, h, in.getConfig());
        // The source must fit within w by h, because its rows are copied into the top-left of a
        // w*h array with row stride w. Every entry left untouched stays 0, which is fully
        // transparent in ARGB. For a 100x50 source with w=128 and h=64, the last 28 columns and
        // the last 14 rows are transparent.
        int[] pixels = new int[w * h];
        in.getPixels(pixels, 0, w, 0, 0, in.getWidth(), in.getHeight());
        Bitmap newbmp = Bitmap.createBitmap(pixels, 0, w, w, h, in.getConfig());
        // The input is recycled, so only the returned bitmap stays usable.
        in.recycle();
        return newbmp;
    }

    /**
     * Load a texture in OpenGL system
     * @param gl the gl for gl context
     * @param in the bitmap in
     * @param isCrop resize the bitmap to power-of-two dimensions instead of setting a crop rect
     * @return texture id of this OpenGL system
     */
    public static int loadTexture(GL10 gl, Bitmap in, boolean isCrop) {
        // Stays 0 when nothing is uploaded, so a null bitmap yields texture id 0.
        int[] returnTextures = new int[1];
        GL11 gl11 = (GL11) gl;

        if (in == null) return returnTextures[0];

        // Crop rectangle for GL_TEXTURE_CROP_RECT_OES, given as origin, width and height. Starting
        // at the top row with a negative height samples the image from top to bottom. It is built
        // from the size before any resize and is applied only when isCrop is false, when no resize
        // happens.
        int[] crop = new int[]{
                0,//left
                in.getHeight(),//top
                in.getWidth(),//right
                -in.getHeight()//bottom
        };

        if (isCrop) {
            //resize to power of 2
            int w = in.getWidth();
            int h = in.getHeight();
            // Rounds each side up to a power of two. highestOneBit gives the largest power of two
            // not above the side, and that value is doubled unless it already equals the side.
            // Example: 600x512 becomes 1024x512.
            int newW = Integer.highestOneBit(w);
            int newH = Integer.highestOneBit(h);
            if (w != newW) {
                newW <<= 1;
            }
            if (h != newH) {
                newH <<= 1;
            }
            // The cap can shrink a side instead of growing it: a 3000-pixel side rounds up to 4096
            // and is then limited to 2048.
            newW = Math.min(newW, sTextureSizeLimit);
            newH = Math.min(newH, sTextureSizeLimit);

            // resizedBitmap recycles the original, so from here on the name refers only to the
            // scaled copy.
            if (newW != w || newH != h) {
                in = resizedBitmap(in, newW, newH, true);
            }
        }

        if (in != null) {
            // Linear filtering and edge clamping are set on the newly bound texture before
            // texImage2D uploads the pixels, taking the format from the bitmap.
            gl11.glGenTextures(1, returnTextures, 0);
            gl11.glBindTexture(GL10.GL_TEXTURE_2D, returnTextures[0]);
            gl11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl11.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl11.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, in, 0);

            if (!isCrop)
                gl11.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);

            // The bitmap is recycled whether or not it was resized, so callers must not draw or
            // reuse the bitmap they passed in.
            in.recycle();
            in = null;

            // Only the first pending GL error is read, and it is only logged; the generated id is
            // returned even when the upload failed.
            int gle = gl11.glGetError();
            if(gle != GL10.GL_NO_ERROR){
                if(gle==GL10.GL_OUT_OF_MEMORY) {
                    Log.e(TAG, "Texture creation : out of memory");
                }else {
                    Log.e(TAG, "Texture creation fail, glError " + gle);
                }

            }
        } else {
            Log.e(TAG, "bitmap is null ");
        }

        return returnTextures[0];
    }

    /**
     * Decodes the resource twice: the bounds-only pass fills outWidth and outHeight, and the
     * second pass decodes at the computed sample size. If decoding fails the bitmap is null and
     * texture id 0 comes back.
     */
    public static int loadTexture(GL10 gl, Context context, int resourceId, boolean isCrop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        Bitmap in = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        return loadTexture(gl, in, isCrop);  //recycle the bitmap
    }

    /**
     * Same two-pass decode as the resource variant, reading the image from a file path instead.
     */
    public static int loadTexture(GL10 gl, Context context, String filePath, boolean isCrop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        Bitmap in = BitmapFactory.decodeFile(filePath, options);

        return loadTexture(gl, in, isCrop); //recycle the bitmap
    }

    /**
     * Starts at 1 and keeps halving both sides and doubling the factor until neither side exceeds
     * sTextureSizeLimit, using integer division. With the limit 2048, 5000x3000 goes to 2500x1500
     * with factor 2, then to 1250x750 with factor 4, so 4 is returned. Sizes within the limit,
     * including unset bounds of 0, give 1.
     */
    static public int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (width > sTextureSizeLimit || height > sTextureSizeLimit) {

            // Double inSampleSize while the reduced size exceeds the texture size limit.
            while ((width > sTextureSizeLimit || height > sTextureSizeLimit)) {
                inSampleSize *= 2;
                width /= 2;
                height /= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * These four wrappers pair each fixed cache name with saveBitmapCache or loadBitmapCache.
     */
    public static void saveWallpaperCache(Context context, Bitmap in) {
        saveBitmapCache(context, in, WALLPAPER_CACHE_NAME);
    }

    public static void saveCropImgCache(Context context, Bitmap in) {
        saveBitmapCache(context, in, CROP_IMAGE_CACHE_NAME);
    }

    public static Bitmap loadWallpaperCache(Context context) {
        return loadBitmapCache(context, WALLPAPER_CACHE_NAME);
    }

    public static Bitmap loadCropImgCache(Context context) {
        return loadBitmapCache(context, CROP_IMAGE_CACHE_NAME);
    }

    /**
     * Writes JPEG at quality 90, so any transparency in the bitmap is lost, and an existing file
     * is overwritten. Write failures are only logged, so callers get no signal that the cache was
     * not stored.
     */
    public static void saveBitmapCache(Context context, Bitmap in, String name) {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream os = null;

        try {
            file.createNewFile();
            os = new FileOutputStream(file);
            in.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            Log.w(TAG, "Fail to save bitmap file");
        } finally {
            if (os != null)
                try {
                    // A failure while closing is ignored.
                    os.close();
                } catch (IOException e) {

                }
        }
    }

    /**
     * Returns null when the file is absent (FileNotFoundException is an IOException) or cannot be
     * decoded. The file is decoded at full size, without calculateInSampleSize.
     */
    public static Bitmap loadBitmapCache(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        FileInputStream is = null;
        Bitmap in = null;
        try {
            is = new FileInputStream(file);
            in = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.w(TAG, "Fail to load bitmap file ");
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {

                }
        }
        return in;
    }

    /**
     * Opens the content URI twice because the bounds pass consumes the stream. If the first open
     * fails, the bounds stay unset and the sample size falls back to 1, but a second open is still
     * attempted. Null is returned when that attempt fails as well.
     */
    static public Bitmap getBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        InputStream input = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            //size info
            input = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Fail to load bitmap from uri ");
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException f) {
                    Log.w(TAG, "close fail ", f);
                }
        }

        try {
            input = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Fail to load bitmap from uri ");
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException f) {
                    Log.w(TAG, "close fail ", f);
                }
        }
        return bitmap;
    }

    // Maximum texture width or height
    public static int sTextureSizeLimit = 2048;

    /**
     * A -1 in the first slot marks an array with nothing to delete. Otherwise every id in the
     * array is deleted and true is returned. The array is left unchanged, so calling again with it
     * deletes again unless the caller sets the slot back to -1.
     */
    public static boolean releaseTextures(GL10 gl, int[] textures) {
        boolean release = false;

        if (textures[0] != -1) {
            gl.glDeleteTextures(textures.length, textures, 0);
            release = true;
        }

        return release;
    }

    /**
     * Uses the same bounds-then-sampled decode as the resource variant of loadTexture, but returns
     * the bitmap instead of uploading it.
     */
    public static Bitmap decodeBitmapFromResource(Resources res, int resId) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);

    }

    /**
     * Checks only that the file exists, not that it decodes.
     */
    public static boolean hasBitmapCache(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        return file.exists();
    }

    /**
     * All three values are dp, converted to px and truncated. size sets both sides of the
     * drawable, cornerRadius sets the corner radius, and strokeWidth sets the gray border. At
     * density 2, size 24 gives 48x48 px.
     */
    public static Drawable getRoundedDrawable(Context context, int color, int size, int cornerRadius, int strokeWidth ){
        GradientDrawable drawable = new GradientDrawable();
        int TempSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,size,
                context.getResources().getDisplayMetrics());
        int TempCornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius,
                context.getResources().getDisplayMetrics());
        int TempStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth,
                context.getResources().getDisplayMetrics());

        drawable.setSize(TempSize, TempSize);
        drawable.setCornerRadius(TempCornerRadius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(TempStrokeWidth, Color.GRAY);
        drawable.setColor(color);

        return drawable;
    }

}
