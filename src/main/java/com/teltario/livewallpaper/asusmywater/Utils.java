/*
 * Static helpers for the wallpaper: launching the UserVoice feedback screen, translucent debug
 * paints with rectangle drawing, bitmap and paint presets with a rotated bounding-box calculation,
 * and display queries. The System queries read the status bar height, navigation bar height and
 * screen size, falling back to defaults or zero when a lookup fails. RotationWatcher is a shared
 * instance that registers one remote IRotationWatcher with the window manager on the first enable.
 * It then forwards each rotation to every local listener in its list.
 */
package com.teltario.livewallpaper.asusmywater;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.IRotationWatcher;
import android.view.IWindowManager;
import android.view.WindowManager;

import com.uservoice.uservoicesdk.ConfigInterface;
import com.uservoice.uservoicesdk.UserVoice;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Utils {

    static final boolean DEBUGV = false;

	/**
	 * Both flags are read once when the class loads. RotationWatcher.enable uses ATLEAST_O to pick
	 * which watchRotation signature to look up.
	 */
	public static final boolean ATLEAST_O = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	public static final boolean ATLEAST_O_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;

	public static class Feedback
    {
		/**
		 * The resource values are read up front and captured by the anonymous ConfigInterface, so
		 * the SDK sees the values current at this call. The SDK is initialised with this config on
		 * every call, before its screen is launched.
		 */
		public static void launchUserVoice(final Context ctx) {
			final int topicId = ctx.getResources().getInteger(R.integer.uservoice_topic_id);
			final int forumId = ctx.getResources().getInteger(R.integer.uservoice_forum_id);
			final int color = ctx.getResources().getColor(R.color.theme_color);
			ctx.getPackageName();

			final ConfigInterface configInterface = new ConfigInterface() {
				@Override
				public int getTopicID() {
					return topicId;
				}

				@Override
				public int getForumID() {
					return forumId;
				}

				@Override
				public int getPrimaryColor() {
					return color;
				}
			};
			UserVoice.init(configInterface, ctx);
			UserVoice.launchUserVoice(ctx);
		}
	}

    static final class Debug
    {
        /**
         * Alpha 63 of 255 makes each debug colour about a quarter opaque, so overlays leave the
         * drawing under them visible.
         */
        static Paint RED = new Paint();
        static
        {
            RED.setARGB(63, 255, 0, 0);
        }
        /**
         * Static initializers run in text order, so RED already has its colour when this copy is
         * made. The stroke variant keeps that colour and only changes the style.
         */
        static Paint RED_STROKE = new Paint(RED);
        static
        {
            RED_STROKE.setStyle(Paint.Style.STROKE);
        }

        static Paint GREEN = new Paint();
        static
        {
            GREEN.setARGB(63, 0, 255, 0);
        }
        static Paint GREEN_STROKE = new Paint(GREEN);
        static
        {
            GREEN_STROKE.setStyle(Paint.Style.STROKE);
        }

        static Paint BLUE = new Paint();
        static
        {
            BLUE.setARGB(63, 0, 0, 255);
        }
        static Paint BLUE_STROKE = new Paint(BLUE);
        static
        {
            BLUE_STROKE.setStyle(Paint.Style.STROKE);
        }

        static void drawRect(Canvas c, RectF r, Paint p)
        {
            drawRect(c, r.left, r.top, r.right, r.bottom, p);
        }

        static void drawRect(Canvas c, Rect r, Paint p)
        {
            drawRect(c, r.left, r.top, r.right, r.bottom, p);
        }

        static void drawRect(Canvas c, float left, float top, float right, float bottom, Paint p)
        {
            c.drawRect(left, top, right, bottom, p);
        }
    }

    static final class Graph
    {
        static final int sSystemSurfaceFormat = -1;

        static final BitmapFactory.Options sSystemBitmapOptions = new BitmapFactory.Options();
        static
        {
            // A sample size of 2 decodes at half width and half height, so a 1080x1920 image loads
            // as 540x960, a quarter of the pixels.
            sSystemBitmapOptions.inSampleSize = 2;
            sSystemBitmapOptions.inDither = true;
        }

        /**
         * The three system paints differ only in filtering and dithering. The default filters, low
         * quality does neither, high quality does both, and none of them anti-alias.
         */
        static final Paint sSystemPaint = new Paint();
        static
        {
            sSystemPaint.setAntiAlias(false);
            sSystemPaint.setDither(false);
            sSystemPaint.setFilterBitmap(true);
        }

        static final Paint sSystemPaintLowQuality = new Paint();
        static
        {
            sSystemPaintLowQuality.setAntiAlias(false);
            sSystemPaintLowQuality.setDither(false);
            sSystemPaintLowQuality.setFilterBitmap(false);
        }

        static final Paint sSystemPaintHighQuality = new Paint();
        static
        {
            sSystemPaintHighQuality.setAntiAlias(false);
            sSystemPaintHighQuality.setDither(true);
            sSystemPaintHighQuality.setFilterBitmap(true);
        }

        /**
         * Starts as a copy of the low-quality settings, so changes made to it don't affect
         * sSystemPaintLowQuality.
         */
        static final Paint sTmpPaint = new Paint(sSystemPaintLowQuality);

        /**
         * Recycles src after scaling, so the caller must not draw or read src afterwards and
         * should keep only the returned bitmap.
         */
        static Bitmap resizedBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter)
        {
            Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
            src.recycle();
            return dst;
        }

        /**
         * Calculate the bounding box of a rect after rotating it by the given
         * degrees around (cirX, cirY). The result is relative to (cirX, cirY).
         * 
         * @param cirX x of the rotation center in Canvas axis
         * @param cirY y of the rotation center in Canvas axis
         * @param deg rotation in degrees
         * @param oriR original bounding box
         * @param roD rotated bounding box
         */
        static void calculateBoundingRect(float cirX, float cirY, float deg, Rect oriR, Rect roD)
        {
            float normalizedDegree = MyFloatMath.normalizedDegree(deg);
            // The angle is negated here and the sign is flipped back by the SIN terms below. Each
            // corner therefore maps as x' = cos(deg)x - sin(deg)y and y' = sin(deg)x + cos(deg)y.
            float theta = MyFloatMath.toRadians(-normalizedDegree);
            float COS = (float) Math.cos(theta);
            float SIN = (float) Math.sin(theta);
            // Coordinates of the original rect relative to (cirX, cirY).
            float o_left = oriR.left - cirX;
            float o_top = oriR.top - cirY;
            float o_right = oriR.right - cirX;
            float o_bottom = oriR.bottom - cirY;

            float oriLeft = oriR.left;
            float oriTop = oriR.top;
            float oriRight = oriR.right;
            float oriBottom = oriR.bottom;
            float left = 0.0f, top = 0.0f, right = 0.0f, bottom = 0.0f;
            // The cast applies before the division, so 135.7 degrees gives 135 / 90 = 1. Each
            // quadrant case takes the corners that give the extreme x and y after rotation,
            // instead of transforming all four corners. For oriR (0,0,10,20) around (0,0) at 90
            // degrees, case 1 gives about left -20, top 0, right 0, bottom 10, the rect turned on
            // its side.
            switch ((int) normalizedDegree / 90)
            {
            case 1:
                left = COS * o_right + SIN * o_bottom;
                top = -SIN * o_left + COS * o_bottom;
                right = COS * o_left + SIN * o_top;
                bottom = -SIN * o_right + COS * o_top;
                break;
            case 2:
                left = COS * o_right + SIN * o_top;
                top = -SIN * o_right + COS * o_bottom;
                right = COS * o_left + SIN * o_bottom;
                bottom = -SIN * o_left + COS * o_top;
                break;
            case 3:
                left = COS * o_left + SIN * o_top;
                top = -SIN * o_right + COS * o_top;
                right = COS * o_right + SIN * o_bottom;
                bottom = -SIN * o_left + COS * o_bottom;
                break;
            case 0:
            default:
                left = COS * o_left + SIN * o_bottom;
                top = -SIN * o_left + COS * o_top;
                right = COS * o_right + SIN * o_top;
                bottom = -SIN * o_right + COS * o_bottom;
                break;
            }
            // Floor on left and top and ceil on right and bottom round outward, so the integer
            // rect always covers the float box. Small float errors near multiples of 90 degrees
            // can widen it by a pixel.
            roD.set(//
                    (int) Math.floor(left), //
                    (int) Math.floor(top), //
                    (int) Math.ceil(right), //
                    (int) Math.ceil(bottom)//
            );
        }
    }

    public static final class System
    {
        static final int DEFAULT_SCREEN_WIDTH = 320;
        static final int DEFAULT_SCREEN_HEIGHT = 480;
        static final int DEFAULT_STATUS_BAR_HEIGHT = 25;
        public static final String TAG = "Utils";

        /**
         * Any exception from the resource lookup, not just a missing resource, yields the 25-pixel
         * default.
         */
        static final int getStatusBarHeight(Context ctx)
        {
            int height;
            try
            {
                height = ctx.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
            }
            catch (Exception e)
            {
                height = DEFAULT_STATUS_BAR_HEIGHT;
            }
            return height;
        }

        /**
         * Returns the default display's rotation as one of the Surface.ROTATION_* constants, not
         * in degrees.
         */
        static final int getWindowOrientation(Context ctx)
        {
            WindowManager W = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            return W.getDefaultDisplay().getRotation();
        }

        /**
         * From API 17, getRealMetrics reports the full display size including system decorations.
         * Older releases use the deprecated getWidth.
         */
        public static final int getDisplayWidth(Context ctx)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager W = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            int output_width;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Display display = W.getDefaultDisplay();
				display.getRealMetrics(metrics);
				output_width = metrics.widthPixels;
			}else{
				output_width = W.getDefaultDisplay().getWidth();
			}
            return output_width;
        }

        /**
         * Mirrors getDisplayWidth for the height, with the same API 17 split.
         */
        public static final int getDisplayHeight(Context ctx)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager W = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            int output_height;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Display display = W.getDefaultDisplay();
				display.getRealMetrics(metrics);
				output_height = metrics.heightPixels;
			}else{
				output_height = W.getDefaultDisplay().getHeight();
			}
            return output_height;
        }

        /**
         * Reaches the hidden window manager service through reflection on WindowManagerGlobal and
         * calls its hasNavigationBar. Any failure, such as a missing class or method or a refused
         * call, is logged and treated as no navigation bar.
         */
        private static boolean hasNavigationBar() {
            Object windowManagerService = null;
            Class iWindowsManger = null;

            Method hasNavBar = null;
            boolean hasNav = false;

            try {
                Class windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
                Method getWmService = windowManagerGlobalClass.getDeclaredMethod("getWindowManagerService");
                windowManagerService = getWmService.invoke(null);

                iWindowsManger = windowManagerService.getClass();
                hasNavBar = iWindowsManger.getDeclaredMethod("hasNavigationBar");
                hasNav = (Boolean) hasNavBar.invoke(windowManagerService);
            } catch (Exception e) {
                Log.w(TAG, "failed to get windowManagerService");
                hasNav = false;
            }
            return hasNav;
        }

        /**
         * Returns 0 when no navigation bar is reported, or when the framework dimension
         * navigation_bar_height isn't found, since getIdentifier returns 0 for an unknown name.
         */
        public static int getNavigationBarHeight(Context context) {
            int navigationBarHeight = 0;
            Resources res;
            int id;

            if(hasNavigationBar()) {
                res = context.getResources();
                id = res.getIdentifier("navigation_bar_height", "dimen", "android");
                if (id > 0) {
                    navigationBarHeight = res.getDimensionPixelSize(id);
                }
            }
            return navigationBarHeight;
        }

        public static final class RotationWatcher
        {
            public static final String TAG = "RotationWatcher";
            /**
             * Created lazily by getInstance on its first call, then shared by every caller.
             */
            public static RotationWatcher sSelf = null;
            /**
             * Null until the first enable registers successfully. After that it stays registered,
             * since disable removes only local listeners, so later callbacks may reach an empty
             * list.
             */
            private IRotationWatcher mRemoteWatcher = null;
            // Read on a Binder thread while enable and disable change it.
            private List<ILocalRotationWatcher> mLocalWatchers = new CopyOnWriteArrayList<ILocalRotationWatcher>();

            public interface ILocalRotationWatcher
            {
                void onRotationChanged(int rotation);
            }

            public static RotationWatcher getInstance()
            {
                if (sSelf == null)
                {
                    sSelf = new RotationWatcher();
                }
                return sSelf;
            }

            /**
             * The listener is added before registering, so it is already in the list if the first
             * callback arrives at once. Adding the same listener twice makes it receive each
             * rotation twice, and one disable removes only one copy.
             */
            public void enable(ILocalRotationWatcher watcher, Context context)
            {
                mLocalWatchers.add(watcher);
                if (mRemoteWatcher == null)
                {
                    try
                    {
                        mRemoteWatcher = new IRotationWatcher.Stub()
                        {
                            @Override
                            public void onRotationChanged(int rotation) throws RemoteException
                            {
                                // Iterating the copy-on-write list walks a snapshot, so listeners
                                // added or removed during delivery take effect from the next
                                // rotation.
                                for(ILocalRotationWatcher w: mLocalWatchers)
                                {
                                    w.onRotationChanged(rotation);
                                }
                            }
                        };
                        IWindowManager W = IWindowManager.Stub.asInterface(ReflectionMethods.getService(Context.WINDOW_SERVICE));

						// From O on, watchRotation takes a display id, so the two-argument form is
						// found at runtime. Older releases have only the one-argument form, also
						// found at runtime, since current SDKs no longer declare it.
						if(ATLEAST_O){
							Method methodGetDisplay = context.getClass().getMethod("getDisplay");
							Display display = (Display) methodGetDisplay.invoke(context, null);
							int displayId = display.getDisplayId();
							Method methodRotation = W.getClass().getMethod("watchRotation", IRotationWatcher.class, int.class);
							methodRotation.invoke(W, mRemoteWatcher, displayId);
							Log.v(TAG, "SDK version is above Android O, use IWindowManager.watchRotation(IRotationWatcher watcher, int displayId)");
						}else{
							Method methodRotation = W.getClass().getMethod("watchRotation", IRotationWatcher.class);
							methodRotation.invoke(W, mRemoteWatcher);
						}
                    }
                    catch (Exception e)
                    {
                        // On failure the remote watcher is cleared, so a later enable tries to
                        // register again. This listener is dropped so it doesn't wait on the
                        // failed registration, while listeners added earlier stay in the list.
                        Log.w(TAG, "Fail to register rotation watcher:" + e.toString());
                        mRemoteWatcher = null;
                        mLocalWatchers.remove(watcher);
                    }
                }
            }

            /**
             * Removes one occurrence of the listener. If it isn't in the list, nothing changes.
             */
            public void disable(ILocalRotationWatcher watcher)
            {
                mLocalWatchers.remove(watcher);
            }
        }

    }
}
