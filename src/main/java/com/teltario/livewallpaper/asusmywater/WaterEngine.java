package com.teltario.livewallpaper.asusmywater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.teltario.livewallpaper.asusmywater.settings.GeneralPreferences;
import com.teltario.livewallpaper.asusmywater.util.MyGLUtils;
import com.teltario.livewallpaper.asusmywater.util.MyGSensorListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper's engine. It owns one GLWaterDraw, feeds it battery, tilt, rotation, touch
 * and scroll, and draws it through a GLSurfaceView on the engine's surface.
 */
public class WaterEngine extends WallpaperService.Engine
        implements SharedPreferences.OnSharedPreferenceChangeListener, Utils.System.RotationWatcher.ILocalRotationWatcher {
    static final String TAG = "MyWater.WaterEngine";
    private static final String KEY_FESTIVAL_NOTIFIED = "festival_notified_";

    private final Context mContext;
    final GLWaterDraw mWaterDraw;
    final WaterRenderer mRenderer = new WaterRenderer();
    private WaterGLSurfaceView mGLView;
    private MyGSensorListener mSensorListener;

    // Set on the main thread, applied by the renderer at the next frame on the GL thread.
    private volatile boolean mThemeChanged = false;
    private volatile boolean mBackgroundChanged = false;
    private boolean mTouchIce = false;
    private long mLastFrameTime = 0;

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            mWaterDraw.mScreen.onBatteryChanged(level * 100 / scale);
            mWaterDraw.setContinueCreateChargingBubble(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
        }
    };

    public WaterEngine(GLWaterPaperService service) {
        service.super();
        mContext = service;
        mWaterDraw = new GLWaterDraw(service);
    }

    /**
     * A GLSurfaceView drawing on the engine's surface: its holder is the engine's, so the view
     * registers itself for the engine's surface callbacks.
     */
    class WaterGLSurfaceView extends GLSurfaceView {
        WaterGLSurfaceView(Context context) {
            super(context);
        }

        @Override
        public SurfaceHolder getHolder() {
            return getSurfaceHolder();
        }

        void onDestroy() {
            super.onDetachedFromWindow();
        }
    }

    class WaterRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            mWaterDraw.mScreen.onSurfaceCreated(listenerDegrees(Utils.System.getWindowOrientation(mContext)));
            mWaterDraw.loadGlConfig(mContext, gl);
            mThemeChanged = false;
            mBackgroundChanged = false;
            mWaterDraw.loadBitmap(mContext, gl, ConfigLoader.getInstance().theme_type);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mWaterDraw.mScreen.onSurfaceChanged(width, height, listenerDegrees(Utils.System.getWindowOrientation(mContext)),
                    Utils.System.getStatusBarHeight(mContext));
            mWaterDraw.resize(mContext, gl, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (mThemeChanged) {
                mThemeChanged = false;
                mBackgroundChanged = false;
                mWaterDraw.loadBitmap(mContext, gl, ConfigLoader.getInstance().theme_type);
                mWaterDraw.onThemeChanged();
            }
            if (mBackgroundChanged) {
                mBackgroundChanged = false;
                mWaterDraw.changeBackgroundTexture(mContext, gl);
                // With no cached copy the current wallpaper is fetched; drawFrame shows it once loaded.
                if (GLWaterDraw.USE_CURRENT_WALLPAPER.equals(ConfigLoader.getInstance().background_type)
                        && !MyGLUtils.hasBitmapCache(mContext, "wallpaper")) {
                    if (MyGLUtils.releaseTextures(gl, new int[]{mWaterDraw.mBackTexture}))
                        mWaterDraw.mBackTexture = -1;
                    mWaterDraw.loadBackgroundTexture(mContext, gl);
                }
            }

            // After the initial fill, frames are kept to one per fix_sec_per_frame ms.
            long now = SystemClock.uptimeMillis();
            if (mWaterDraw.getIsDelayFPS()) {
                long wait = mLastFrameTime + ConfigLoader.getInstance().fix_sec_per_frame - now;
                if (wait > 0) {
                    SystemClock.sleep(wait);
                    now = SystemClock.uptimeMillis();
                }
            }
            mLastFrameTime = now;
            mWaterDraw.run(now);
            mWaterDraw.drawFrame(gl, mContext);
        }
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        ConfigLoader.getInstance().loadConfig(mContext);
        ConfigLoader.getInstance().loadSettings(mContext);
        mWaterDraw.mIsPreview = isPreview();
        if (!isPreview())
            showFestivalNotification();

        setTouchEventsEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);
        mContext.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mSensorListener = new MyGSensorListener(mContext) {
            @Override
            public void onOrientationChangedWithFilter(int orientation) {
                mWaterDraw.mScreen.onSensorOrientationChanged(orientation);
            }
        };
        // The watcher asks its context for the display: from Android 11 on only a display
        // context has one.
        Utils.System.RotationWatcher.getInstance().enable(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getDisplayContext() : mContext);

        mGLView = new WaterGLSurfaceView(mContext);
        mGLView.setRenderer(mRenderer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(this);
        mContext.unregisterReceiver(mBatteryReceiver);
        mSensorListener.disable();
        Utils.System.RotationWatcher.getInstance().disable(this);
        mGLView.onDestroy();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            mGLView.onResume();
            mSensorListener.enable();
        } else {
            mGLView.onPause();
            mSensorListener.disable();
        }
    }

    /**
     * A Surface.ROTATION_* value in the tilt listener's degrees, which count the other way round:
     * the listener reports 270 for ROTATION_90.
     */
    private static int listenerDegrees(int rotation) {
        return (4 - rotation) % 4 * 90;
    }

    @Override
    public void onRotationChanged(int rotation) {
        mWaterDraw.mScreen.onScreenRotationChanged(listenerDegrees(rotation));
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
            int xPixelOffset, int yPixelOffset) {
        mWaterDraw.moveBoatPosition(xPixelOffset);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (!ConfigLoader.getInstance().enable_gesture)
            return;
        int action = event.getActionMasked();
        int x = (int) event.getX(0);
        int y = (int) event.getY(0);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mWaterDraw.checkIfTouchIce(x, y)) {
                    mTouchIce = true;
                    mWaterDraw.changeTouchState();
                } else {
                    mTouchIce = false;
                    mWaterDraw.setTouchBubbleCreatePostion(x, y, action);
                    SoundEffect.getInstance(mContext).playSoundEffect(SoundEffect.SOUND_BUBBLE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchIce) {
                    mWaterDraw.changeSinkState(x, y);
                    mWaterDraw.setIceBubbleCreatePosition(action);
                    mWaterDraw.set2ndIceBubbleCreatePosition(action);
                } else {
                    mWaterDraw.setTouchBubbleCreatePostion(x, y, action);
                    if (ConfigLoader.SUPPORT_2ND_FINGER && event.getPointerCount() > 1)
                        mWaterDraw.set2ndTouchBubbleCreatePostion((int) event.getX(1), (int) event.getY(1), action);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mTouchIce && ConfigLoader.SUPPORT_2ND_FINGER) {
                    mWaterDraw.set2ndTouchBubbleCreatePostion((int) event.getX(1), (int) event.getY(1), MotionEvent.ACTION_DOWN);
                    SoundEffect.getInstance(mContext).playSoundEffect(SoundEffect.SOUND_BUBBLE);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mWaterDraw.set2ndTouchBubbleCreatePostion(x, y, MotionEvent.ACTION_UP);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchIce) {
                    mWaterDraw.setIceBubbleCreatePosition(MotionEvent.ACTION_UP);
                    mWaterDraw.set2ndIceBubbleCreatePosition(MotionEvent.ACTION_UP);
                    mWaterDraw.changeFloatState();
                    mTouchIce = false;
                } else {
                    mWaterDraw.setTouchBubbleCreatePostion(x, y, MotionEvent.ACTION_UP);
                    mWaterDraw.set2ndTouchBubbleCreatePostion(x, y, MotionEvent.ACTION_UP);
                }
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        ConfigLoader.getInstance().loadSettings(mContext);
        if (GeneralPreferences.KEY_CUSTOMIZE_THEME.equals(key) || "select_theme_color".equals(key))
            mThemeChanged = true;
        else if (GeneralPreferences.KEY_SELECT_IMAGE.equals(key) || GeneralPreferences.KEY_BITMAP_HASHCODE.equals(key))
            mBackgroundChanged = true;
    }

    /**
     * Posts the festival notification once a year for each window of the parallel "MM-dd" start
     * and end arrays that today falls into.
     */
    private void showFestivalNotification() {
        Resources res = mContext.getResources();
        String[] starts = res.getStringArray(R.array.festival_special_start_time);
        String[] ends = res.getStringArray(R.array.festival_special_end_time);
        long now = System.currentTimeMillis();
        String today = DateFormat.format("MM-dd", now).toString();
        String year = DateFormat.format("yyyy", now).toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        for (int i = 0; i < starts.length; i++) {
            String key = KEY_FESTIVAL_NOTIFIED + starts[i];
            if (today.compareTo(starts[i]) >= 0 && today.compareTo(ends[i]) <= 0
                    && !year.equals(prefs.getString(key, null))) {
                prefs.edit().putString(key, year).apply();
                GLWaterPaperService.showNotification(mContext, i, res.getString(R.string.notification_festival_title),
                        res.getString(R.string.notification_festival_message));
            }
        }
    }
}
