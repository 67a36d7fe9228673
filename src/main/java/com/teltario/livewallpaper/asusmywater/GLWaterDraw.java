/*
 * Animates an OpenGL ES wallpaper scene: a tilting body of water whose level follows the battery
 * charge, a floating item on its surface, and bubbles that rise through it. resize sets an
 * orthographic world of 1280x800 units, swapped to 800x1280 when the surface is taller than wide.
 * loadBitmap and loadBackgroundTexture create the textures. Each frame, run(currentTime) advances
 * a state machine (initial fill, oscillate, peace, left/right tilt, wave) and places every sprite,
 * then drawFrame renders them back to front. Touch handlers, the DeviceEnvironment callbacks and
 * the background AsyncTask all write shared fields that run and drawFrame read on the next frame.
 */
package com.teltario.livewallpaper.asusmywater;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLU;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;

import com.teltario.livewallpaper.asusmywater.settings.GeneralPreferences;
import com.teltario.livewallpaper.asusmywater.sprite.GLBackgroundItem;
import com.teltario.livewallpaper.asusmywater.sprite.GLBubbleItems;
import com.teltario.livewallpaper.asusmywater.sprite.GLIceItem;
import com.teltario.livewallpaper.asusmywater.sprite.GLSurfaceItem;
import com.teltario.livewallpaper.asusmywater.sprite.GLWaterBodyItem;
import com.teltario.livewallpaper.asusmywater.sprite.Grid;
import com.teltario.livewallpaper.asusmywater.util.MyGLUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class GLWaterDraw {
	static final String      TAG  = "MyWater.GLWaterDraw";
    static final boolean     DEBUGV = false;
    /**
     * World size in GL units; resize swaps width and height for portrait surfaces, so every
     * world-space calculation must read mWorldWidth/mWorldHeight rather than these constants.
     */
    public static final int DEFAULT_WORLD_WIDTH = 1280;
    public static final int DEFAULT_WORLD_HEIGHT = 800;
    /**
     * Values of ConfigLoader's background_type string; each loader and setBackgroundSize compares
     * against these three, and any other value loads no background texture.
     */
    public static final String USE_CURRENT_WALLPAPER = "1";
    public static final String PICK_IMAGE_FROM_GALLERY = "2";
    public static final String CHOOSE_DEFAULT_BACKGROUND = "0";
    /**
     * Ice states held in mIceState: INITIAL and TOUCH make the item follow the wave, SINK keeps
     * the depth set by changeSinkState, and FLOAT raises it with growing mVelocity until it meets
     * the surface.
     */
    private static final int ICE_INITIAL = 0;
    private static final int ICE_TOUCH = 1;
    private static final int ICE_SINK = 2;
    private static final int ICE_FLOAT = 3;
    /**
     * Number of bubbles in one touch burst; createTouchBubble counts down from this value.
     */
    private static final int DEFAULT_TOUCH_BUBBLE_REPEAT_TIMES = 5;
    private static final int DEFAULT_RANDOM_BUBBLE_REPEAT_TIMES = 5;
    
    /**
     * Water states held in mCurState; changeState only allows some transitions, e.g. PEACE is
     * reachable only from OSCILLATE or WAVE.
     */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_PEACE = 1;
    private static final int STATE_LEFT = 2;
    private static final int STATE_RIGHT = 3;
    private static final int STATE_OSCILLATE = 4;
    private static final int STATE_WAVE = 5;

    /**
     * Cap for mBoatAmplitude while in STATE_WAVE.
     */
    private static final float MAX_WAVE_AMPLITUDE = 15f;
    /**
     * getCurrentAmplitude maps mTimePeriodInc linearly onto amplitude: MIN_PERIODINC gives
     * MIN_AMPLITUDE and MAX_PERIODINC gives the maximum amplitude passed in. At PERIODINCDEC per
     * frame (frameRateDiff 1) the decay from 0.035 to 0.015 takes 100 frames.
     */
    private static final float MIN_AMPLITUDE = 3f;
    private static final float MAX_AMPLITUDE = 10f;
    private static final float MAX_PERIODINC = 0.035f;
    private static final float MIN_PERIODINC = 0.015f;
    private static final float PERIODINCDEC = 0.0002f;   //period inc descending

    /**
     * Per-frame bounds on the tilt step in degrees, divided by the frame-rate factor in
     * increaseDegree so that rotation speed stays the same at higher frame rates.
     */
    private static final float MAX_DEGREEINC = 10f;              //appropriate angle increase
    private static final float MIN_DEGREEINC = 0.5f;
    private static final float ACC_DEGREEINC = 0.13f;
    
    /**
     * Upward speed the item starts with when changeFloatState releases it; updateIcePosition adds
     * to it every frame.
     */
    private static final float MIN_FLOAT_VELOCITY = 8f;

    /**
     * Static, so one wallpaper load is shared by preview and live instances; both start paths
     * check its status before creating another task.
     */
    public static LoadWallpaperBitmapTask sLoadWallpaperBitmapTask;
    private static final float WAVE_CONST = 12.566371f;
    
    /**
     * Sentinel for mBoatOffset; moveBoatPosition treats any value at or below it as no previous
     * offset recorded.
     */
    private static final float OFFSET_UNDEFINE = Float.NEGATIVE_INFINITY;//use this to represent offset is undefine
    /**
     * A 40x1 mesh has 41*2 = 82 vertices, and mVerts holds an x,y pair for each, so 164 floats.
     */
    private static final int MESH_WIDTH = 40;
    private static final int MESH_HEIGHT = 1;
    private static final int COUNT = (MESH_WIDTH +1) * (MESH_HEIGHT+1); 
    
    /**
     * Set by returnWallpaperBitmap on the UI thread and consumed by drawFrame on the GL thread,
     * which uploads the cached wallpaper and clears it.
     */
    public boolean        mFinishLoading = false;
    public boolean        mIsPreview = false;
    public float          mBackgroundMoveX = 0;
    public float          mBackgroundMoveY = 0;
    /**
     * GL texture names; -1 means none is loaded, and resetTextures restores that after loadBitmap
     * frees them.
     */
    public int            mBackTexture = -1;
    public int            mIceTexture = -1;
    public int            mWaterBody = -1;
    public int            mSurfaceAboveTexture = -1; 
    public int            mSurfaceBelowTexture = -1; 
    /**
     * Nothing but the clear is drawn until a background has been loaded or the async wallpaper
     * arrives.
     */
    public boolean        mStartDraw = false;
    public boolean        mIsEnabledWallpaper = true;
    /**
     * Vertical pixel offset from the theme config, added to the item's y in run and used in
     * calculateWaterHeightOffset.
     */
    private int             mIceLevel = 0;
    /**
     * Extra margin subtracted from both oval radii in calculateWaterFront so that a large floating
     * item does not run into the status bar.
     */
    private float          mWaterHeightOffset = 0;
    public int         mWorldWidth = DEFAULT_WORLD_WIDTH;
    public int         mWorldHeight = DEFAULT_WORLD_HEIGHT;
    StringBuilder mStringBuilder = new StringBuilder(30);
    
    
    private GLBackgroundItem mGLBackgroundItem;
    private GLIceItem mGLIceItem;
    private GLWaterBodyItem mGLWaterBodyItem;
    private GLSurfaceItem mGLSurfaceItem;
    private GLBubbleItems mGLBubbleItems;
  
    private Context         mContext = null;
    
    //for rotation
    DeviceEnvironment mScreen = new DeviceEnvironment();

    private int             mCurState = STATE_INITIAL;
    private int               mIceState = ICE_INITIAL;
    /**
     * Starting at 1 and 0 keeps the first frame's elapsed time positive.
     */
    private long             mCurrentTime = 1;   //unit:msec
    private long             mPreviousTime = 0;  //unit:msec
    private float          mFPS = 0;           //Frames Per Second
    /**
     * Smoothed tilt angle that increaseDegree moves toward mScreen.mSensorOrientation each frame.
     */
    private float            mDegree = 0;
    /**
     * Last per-frame tilt step; zero means mDegree has reached the sensor angle, which ends
     * STATE_LEFT and STATE_RIGHT.
     */
    private float          mDegreeIncrease = 0;
    /**
     * Tilt relative to the current screen rotation, reused by the touch mapping and the
     * rotate-back helpers between frames.
     */
    private float          mEraseOrientation = 0;
    /**
     * Height the initial fill rises to; calculateWaterFront recomputes it from the battery level
     * every frame.
     */
    private float          mWaterHeight = 360;
    /**
     * Height filled so far in STATE_INITIAL; changeState(STATE_INITIAL) resets it to 0.
     */
    private float          mInitWaterHeight = 0;
    
    private Shader         mWaterShader = null;
    Matrix                 mWaterLocalMatrix = new Matrix();

	//for bubble
    private final LinkedList<Bubble> mBubbleList = new LinkedList<Bubble>();
    
    /**
     * Charging bubbles are emitted while this flag is set, at most once per 395 ms tracked by
     * mChargingBubbleTime.
     */
    private boolean         mIsCreateChargingBubble = false;
    private long         mChargingBubbleTime = 0;
    private int         mRandomBubbleRepeat = 0;
    private long         mRandomBubbleTime = 0;
    
    /**
     * First touch pointer: position in world units (y counted downward), pending action (DOWN
     * starts a burst) and remaining burst count.
     */
    private boolean         mIsCreateTouchBubble = false;
    private int         mTouchBubbleX = 0;
    private int         mTouchBubbleY = 0;
    private int           mTouchBubbleAction = MotionEvent.ACTION_MOVE;
    private int         mIsTouchBubbleRepeat = 0;
    private long         mTouchBubbleTime = 0;

    /**
     * Second touch pointer, kept separately so that two fingers each produce bubbles.
     */
    private boolean         mIsCreate2ndTouchBubble = false;
    private int         m2ndTouchBubbleX = 0;
    private int         m2ndTouchBubbleY = 0;
    private int           m2ndTouchBubbleAction = MotionEvent.ACTION_UP;
    private int         mIs2ndTouchBubbleRepeat = 0;
    
    /**
     * Bubbles emitted from the floating item while it rises; the two sides get separate random
     * jitter in createIceBubble.
     */
    private boolean         mIsCreateIceBubble = false;
    private float          mIceBubbleX = 0;
    private float          mIceBubbleY = 0;
    private int           mIceBubbleAction = MotionEvent.ACTION_UP;
    private int         mIceBubbleRepeat = 0;
    
    private boolean         mIsCreate2ndIceBubble = false;
    private float          m2ndIceBubbleX = 0;
    private float          m2ndIceBubbleY = 0;
    private int           m2ndIceBubbleAction = MotionEvent.ACTION_UP;
    private int         m2ndIceBubbleRepeat = 0;
    
	//for wave moving
    private float          mTimePeriod = 0f;
    /**
     * Phase step per frame for the surface wave; both amplitude and decay timing are derived from
     * it.
     */
    private float          mTimePeriodInc = 0.01f;
    private float          mAmplitude = MIN_AMPLITUDE;
    private final float            mVerts[] = new float[COUNT * 2];
       
    //for background
    private RectF           mDstHorizonRect = new RectF();
    /**
     * Surface centre in world units, with Y measured from the top; run converts it with
     * mWorldHeight - mHorizonY for GL placement.
     */
    private float          mHorizonX = 0;//horizonX
    private float          mHorizonY = 0;//horizonY
    private int         mHorizonH = 80;//horizonH
    private int         mHorizonW = 2272;//horizonW
    
    //for ice
    private float          mBoatX = 0;
    private float          mBoatY = 0;
    private int         mBoatW = 0;
    private int         mBoatH = 0;
    /**
     * Last value passed to moveBoatPosition, starting at the sentinel so that the first call only
     * records it.
     */
    private float          mBoatOffset = OFFSET_UNDEFINE;
    /**
     * Amplitude cap in STATE_WAVE, ramped up by run and reset to MIN_AMPLITUDE when the wave ends
     * or the item lands.
     */
    private float          mBoatAmplitude = MIN_AMPLITUDE;
    private float          mVelocity = MIN_FLOAT_VELOCITY;

    private RectF           mBoatClip = new RectF();
    
    //for bounding rectangle calculation
    private Rect mContainRect = new Rect();
    private Rect mScreenRect = new Rect();
    
    /**
     * Builds the sprites only; no GL texture exists until loadBitmap runs on the GL thread.
     */
    public GLWaterDraw(GLWaterPaperService ctx) {
        mContext = ctx;

        
        mGLBackgroundItem = new GLBackgroundItem();
        mGLIceItem = new GLIceItem();
        mGLWaterBodyItem = new GLWaterBodyItem();
        mGLSurfaceItem = new GLSurfaceItem();
        mGLBubbleItems = new GLBubbleItems();
    }
    
    /**
     * Sets up a 2D orthographic projection over the world rectangle with y pointing up. For
     * example, a 1080x1920 surface gives an 800x1280 world. setBackgroundSize then uses the
     * display size last stored by mScreen.onSurfaceChanged.
     */
    void resize(Context ctx, GL10 gl, int w, int h) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0);
        gl.glEnable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        
        gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        if(w > h){
        	mWorldWidth = DEFAULT_WORLD_WIDTH;
        	mWorldHeight = DEFAULT_WORLD_HEIGHT;
        }else{
        	mWorldWidth = DEFAULT_WORLD_HEIGHT;
        	mWorldHeight = DEFAULT_WORLD_WIDTH;
        }
        // The origin is bottom-left, so sprite code converts top-based horizon coordinates with
        // mWorldHeight - y.
        GLU.gluOrtho2D(gl, 0.0f, mWorldWidth, 0.0f, mWorldHeight);
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        mGLBubbleItems.setScreen(mWorldWidth, mWorldHeight);
        // Rescaling must follow any change of world size because the scale factors depend on it.
        setBackgroundSize(ctx);
    }
    
    /**
     * Clears, then draws in painter's order: background, water body, surface below, ice, surface
     * above, bubbles. The item sits between the two surface layers, so the upper surface overlaps
     * it.
     */
    public void drawFrame(GL10 gl, Context ctx) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        Grid.beginDrawing(gl, true, false);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        //load new wallpaper bitmap
        if(mFinishLoading && ConfigLoader.getInstance().background_type.equals(USE_CURRENT_WALLPAPER)){
            Log.v(TAG,"loading finish, change wallpaper texture");

            loadWallpaperTexture(ctx, gl);
			mFinishLoading = false;
            mStartDraw = true;
        }

        if(mStartDraw){
            //Background
            mGLBackgroundItem.draw(gl, mBackTexture);

            //blend set for ice and bubble
            gl.glEnable(GL10.GL_BLEND);
            // The water body blends with straight alpha.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            //WaterBody
            mGLWaterBodyItem.draw(gl, mWaterBody);

            // The later layers use ONE, ONE_MINUS_SRC_ALPHA, the premultiplied-alpha blend.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);    

            //SurfaceBelow
            mGLSurfaceItem.draw(gl, mSurfaceBelowTexture);

            //Ice
            mGLIceItem.draw(gl, mIceTexture);            

            //SurfaceAbove
            mGLSurfaceItem.draw(gl, mSurfaceAboveTexture);


            //Bubble
            mGLBubbleItems.draw(gl, mBubbleList);
            
            //disable blend after draw ice and bubble
            gl.glDisable(GL10.GL_BLEND);
        }
        Grid.endDrawing(gl);
    }

    /**
     * Caps MyGLUtils.sTextureSizeLimit at the smaller of the resource limit and the GL limit. If
     * GL reports 0 the previous limit is kept.
     */
    public void loadGlConfig(Context ctx, GL10 gl){
        int[] maxTextureSize = new int[1];
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        if(maxTextureSize[0] > 0){
            int texture_max_size = ctx.getResources().getInteger(R.integer.texture_max_size);

            MyGLUtils.sTextureSizeLimit = Math.min(texture_max_size, maxTextureSize[0]);//choose the minimum
        }
    }
    
    /**
     * Frees all five scene textures, then reloads them for the theme. reloadIceItemConfig must run
     * after resize because calculateWaterHeightOffset reads mWorldHeight and the new item height.
     */
    public void loadBitmap(Context ctx, GL10 gl, String theme) {
        
        int textures[] = {mBackTexture, mIceTexture, mWaterBody, mSurfaceBelowTexture, mSurfaceAboveTexture};

        // The fields are reset to -1 only when the release reports success; otherwise the old
        // names stay until they are overwritten below.
        if(MyGLUtils.releaseTextures(gl, textures))
            resetTextures();
        
        loadBackgroundTexture(ctx, gl);
        mIceTexture = getTextureByTheme(ctx, gl, "floating_item", theme, true);
        mWaterBody = getTextureByTheme(ctx, gl, "waterbody", theme, true);
        mSurfaceBelowTexture = getTextureByTheme(ctx, gl, "water_surface_below", theme, true);
        mSurfaceAboveTexture = getTextureByTheme(ctx, gl, "water_surface_above", theme, true);
        
        reloadIceItemConfig(ctx, theme);
        setThemeColor();
        setWaterBodyAlpha(ctx);

        // Bubble textures are loaded without compression and are not freed with the five above.
        for(int i = 0; i < mGLBubbleItems.mBubbleItem.length; i++)
            mGLBubbleItems.mBubbleItem[i].setTexture(MyGLUtils.loadTexture(gl, ctx, mGLBubbleItems.mBubbleItem[i].mDrawableId, false));

    } 

    private void resetTextures(){
        mBackTexture = -1;
        mIceTexture = -1;
        mWaterBody = -1;
        mSurfaceBelowTexture = -1;
        mSurfaceAboveTexture = -1;
    }

    /**
     * Recreates the floating item with the theme's size, or the default size when the size is not
     * positive or there is no config. The map must contain all three keys, since a missing one
     * unboxes null and throws.
     */
    private void reloadIceItemConfig(Context ctx, String theme){
        HashMap<String, Integer> sz = Theme.getThemeConfig(ctx, theme);
        if(sz != null){
            mGLIceItem = null;
            int f_item_w = sz.get("theme_floating_item_width");
            int f_item_h = sz.get("theme_floating_item_height");
            mIceLevel = sz.get("theme_floating_item_level");
            if(f_item_w > 0 && f_item_h > 0)
                mGLIceItem = new GLIceItem(f_item_w, f_item_h);
            else
                mGLIceItem = new GLIceItem();
        }  else {
            mGLIceItem = null;
            mGLIceItem = new GLIceItem();
            mIceLevel = 0;
        }
        calculateWaterHeightOffset(ctx);
    }   

    /**
     * Computes how far the item's upper half plus mIceLevel would reach past the lowest allowed
     * horizon. Example, not preview, world height 800, status bar 25: half 400, available 345,
     * bubble area 345*46/50 = 317, max water 717, minHorizon 800-717-25 = 58. An item 200 high
     * gives max(0, 100-58) = 42, while one 100 high gives 0.
     */
    private void calculateWaterHeightOffset(Context ctx){
        int navigationBarHeight = 0;
        if(mIsPreview){
            ctx.getResources().getConfiguration();
            // In preview, half of the navigation bar height is also kept free.
            navigationBarHeight = Utils.System.getNavigationBarHeight(ctx);
        }

        int half_height = mWorldHeight>>1;
        int available_height = half_height - mScreen.mStatusbarHeight - 30 - navigationBarHeight/2;

        int max_bubble_area_height = available_height*46/50; //make sure not overlap if navigation bar existed for cylinder
        int max_water_height = half_height + max_bubble_area_height;
        float minHorizon = mWorldHeight - max_water_height - mScreen.mStatusbarHeight - navigationBarHeight; 

        mWaterHeightOffset = Math.max(0, (mGLIceItem.mHeight/2f) + mIceLevel - minHorizon);
    }
    
    /**
     * An external theme loads from its file path when one exists; an empty path or an internal
     * theme falls back to the bundled bitmap for the key.
     */
    private int getTextureByTheme(Context ctx, GL10 gl, String key, String theme, boolean usingCompress){
        if(Theme.isExternalTheme(theme)){
            String filePath = Theme.getExternalThemeFilePath(key, theme);
            if(!TextUtils.isEmpty(filePath)){
                return MyGLUtils.loadTexture(gl, ctx, filePath, usingCompress);
            }
        }

        return MyGLUtils.loadTexture(gl, Theme.getBitmapByTheme(ctx, key, theme), usingCompress);
    }

    /**
     * Chooses the background source. In preview a fresh wallpaper load is started unless one is
     * already running, and for the current-wallpaper type the method returns with no texture until
     * drawFrame sees mFinishLoading. Outside preview the async load is used only when no wallpaper
     * cache file exists; otherwise the texture is loaded right away and drawing is enabled.
     */
    public synchronized void loadBackgroundTexture(Context ctx, GL10 gl){

        String type = ConfigLoader.getInstance().background_type;
        if(mIsPreview){
            mBackTexture = -1;
            if(sLoadWallpaperBitmapTask == null || (sLoadWallpaperBitmapTask != null && sLoadWallpaperBitmapTask.getStatus().equals(AsyncTask.Status.FINISHED))){
                sLoadWallpaperBitmapTask = new LoadWallpaperBitmapTask(ctx);
                sLoadWallpaperBitmapTask.execute(new Void[0]);
                Log.v(TAG, "Preview: Start load wallpaper in AsyncTask");
            }

            if(USE_CURRENT_WALLPAPER.equals(type)){
                mFinishLoading = false;
                return;
            }
        }else{
            //Check wallpaper cache to prevent redundant loading
            File wallpaperCache = new File(ctx.getCacheDir(), "wallpaper");
            if(!wallpaperCache.exists() && USE_CURRENT_WALLPAPER.equals(type)){
                // True only while a task exists and has not finished, so a second request during a
                // load is dropped.
                if(sLoadWallpaperBitmapTask != null && (sLoadWallpaperBitmapTask == null || !sLoadWallpaperBitmapTask.getStatus().equals(AsyncTask.Status.FINISHED))) //is running
                    return;

                sLoadWallpaperBitmapTask = new LoadWallpaperBitmapTask(ctx);
                sLoadWallpaperBitmapTask.execute(new Void[0]);
                Log.v(TAG, "Start load wallpaper in AsyncTask");
                mBackTexture = -1;
                mFinishLoading = false;
                return;
            }
        }

        //start load background texture
        if(CHOOSE_DEFAULT_BACKGROUND.equals(type)){
            loadDefaultTexture(ctx, gl);
        }else if(PICK_IMAGE_FROM_GALLERY.equals(type)){
            loadImageTexture(ctx, gl);
        }else if(USE_CURRENT_WALLPAPER.equals(type)){
		    loadWallpaperTexture(ctx, gl);
        }

        setBackgroundSize(ctx);
        mStartDraw = true;
        
    }

    /**
     * Frees the old background texture and loads the theme's background from GeneralPreferences.
     */
    public void loadDefaultTexture(Context ctx, GL10 gl){
        if(MyGLUtils.releaseTextures(gl, new int[]{mBackTexture}))
            mBackTexture = -1;

        mBackTexture = getTextureByTheme(ctx, gl, "background", GeneralPreferences.getThemeType(ctx), true);
    }

    /**
     * Falls back to the default background when no cropped gallery image can be read.
     */
    public void loadImageTexture(Context ctx, GL10 gl){

        if(MyGLUtils.releaseTextures(gl, new int[]{mBackTexture}))
            mBackTexture = -1;

        Bitmap background = MyGLUtils.loadCropImgCache(ctx);
        if(background != null){
            mBackTexture = MyGLUtils.loadTexture(gl, background, true);
        }
        else{//load default background
            loadDefaultTexture(ctx, gl);
        }
    }

    /**
     * Falls back to the default background when the wallpaper cache cannot be read.
     */
    public void loadWallpaperTexture(Context ctx, GL10 gl){
        if(MyGLUtils.releaseTextures(gl, new int[]{mBackTexture}))
            mBackTexture = -1;

        Bitmap background = MyGLUtils.loadWallpaperCache(ctx);
        if(background != null){
            mBackTexture = MyGLUtils.loadTexture(gl, background, true);
        }
        else{//load default background
            loadDefaultTexture(ctx, gl);
        }
    }
    
    /**
     * Reloads the background synchronously from whichever source is configured, with no async
     * wallpaper fetch. Tint and water alpha are refreshed afterwards because both depend on the
     * background type.
     */
    public void changeBackgroundTexture(Context ctx, GL10 gl){

        String type = ConfigLoader.getInstance().background_type;
        if(type.equals(CHOOSE_DEFAULT_BACKGROUND)){
            loadDefaultTexture(ctx, gl);
        }else if(type.equals(USE_CURRENT_WALLPAPER)){
            loadWallpaperTexture(ctx, gl);
        }else if(type.equals(PICK_IMAGE_FROM_GALLERY)){
            loadImageTexture(ctx, gl);
        }

        setBackgroundSize(ctx);

        setThemeColor();
        setWaterBodyAlpha(ctx);
    }
    
    /**
     * Runs on the UI thread from onPostExecute. The flag is raised even for a null result, so
     * drawFrame then calls loadWallpaperTexture, which falls back to the default background if no
     * cache can be read.
     */
    public void returnWallpaperBitmap(Bitmap result, Context ctx){
        if(result != null){        
            MyGLUtils.saveWallpaperCache(ctx, result);

            if(ConfigLoader.getInstance().background_type.equals(USE_CURRENT_WALLPAPER))
                setBackgroundSize(ctx);
        }
        mFinishLoading = true;//true that mean the loading is finish
    }

    /**
     * Sizes the background so that it covers the world, keeping the bitmap's ratio to the display.
     * The products are int divisions: a 1440x2560 bitmap on a 1080x1920 display in an 800x1280
     * world gives 1066x1706 and is not scaled. A 540x960 bitmap gives 400x640, then scaleRate
     * max(2, 2) = 2 gives 800x1280. If no bitmap is found, the previous size is kept.
     */
    private void setBackgroundSize(Context ctx){
        Bitmap bitmap = null;
        if(ConfigLoader.getInstance().background_type.equals(PICK_IMAGE_FROM_GALLERY)){
            bitmap = MyGLUtils.loadCropImgCache(ctx);
        }else if(ConfigLoader.getInstance().background_type.equals(USE_CURRENT_WALLPAPER)){
            bitmap = MyGLUtils.loadWallpaperCache(ctx);
        }else if(ConfigLoader.getInstance().background_type.equals(CHOOSE_DEFAULT_BACKGROUND)){
            bitmap = Theme.getBitmapByTheme(ctx, "background", GeneralPreferences.getThemeType(ctx));
        }
            
        if(bitmap != null){
            float setW = bitmap.getWidth()*mWorldWidth/mScreen.mDisplayWidth;
            float setH = bitmap.getHeight()*mWorldHeight/mScreen.mDisplayHeight;
            if(setW < mWorldWidth || setH < mWorldHeight){
                float scaleRate = Math.max(mWorldWidth/setW,mWorldHeight/setH);
                setW *= scaleRate;
                setH *= scaleRate;
            }
            Log.v(TAG, "scale bitmap W="+setW+", H="+setH);
            mGLBackgroundItem.setSize(setW, setH);
            calculateBackgroundMove(setW, setH);
        }
    }
    
    /**
     * Centres the oversized background by moving it half the overflow on each axis. For 1066x1706
     * in 800x1280 this gives moveX = -133 and moveY = 213.
     */
    public void calculateBackgroundMove(float w, float h){
        mBackgroundMoveX = -(w - mWorldWidth)/2;
        mBackgroundMoveY = (h - mWorldHeight)/2;
        if(GLWaterPaperService.DEBUG) Log.v(TAG, "moveX="+mBackgroundMoveX+", Y="+mBackgroundMoveY);
    }

    /**
     * Restarts the initial fill animation, so a new theme's water rises from empty.
     */
    public void onThemeChanged(){
        changeState(STATE_INITIAL);
    }
    
    /**
     * Linear interpolation. Example: inc 0.025 with max_amp 10 gives 7*0.01/0.02 + 3 = 6.5. Values
     * outside the period range extrapolate past both amplitudes.
     */
    private static float getCurrentAmplitude(float timeperiodinc, float max_amp){
        return ((max_amp - MIN_AMPLITUDE) * (timeperiodinc - MIN_PERIODINC)) / (MAX_PERIODINC - MIN_PERIODINC) + MIN_AMPLITUDE;
    }
    
    //=======================Method: Change State==============================================
    private void changeState(int newState){
        // Guarded transitions: INITIAL is always accepted and snaps the tilt to the screen
        // rotation, PEACE is accepted only from OSCILLATE or WAVE, LEFT/RIGHT are ignored during
        // WAVE, and OSCILLATE and WAVE are always accepted.
        switch(newState){
            case STATE_INITIAL:
                mInitWaterHeight = 0;
                mDegree = mScreen.mScreenRotation;
                mScreen.mSensorOrientation = mScreen.mScreenRotation;
                break;
			case STATE_PEACE:
                if(mCurState != STATE_OSCILLATE && mCurState != STATE_WAVE) return;
                break;              
			case STATE_LEFT:
            case STATE_RIGHT:
                if(mCurState == STATE_WAVE) return;
                break;
        }
        mCurState = newState;
    }
    
    /***
     * Get frame rate state
     * @return true -> need delay frame
     */
    public boolean getIsDelayFPS(){
        // True in every state except STATE_INITIAL, so only the fill animation asks for undelayed
        // frames.
        if(mCurState != STATE_INITIAL)
            return true;
        return false;
    }
    
    /**
     * During the fill the factor is 1, so fill speed ignores the configured frame-rate ratio.
     */
    private float getFrameRateDiff(){
        if(mCurState != STATE_INITIAL)
            return ConfigLoader.getInstance().getFrameRateDiffToNormal();

        return 1f;
    }

    /***********************************************************************
    * Update the water, ice and bubble state for the current frame
    * according to mDegree, mDegreeIncrease, mAmplitude, mTimePeriod ...
    ***********************************************************************/
    public void run(long currentTime){ 
        // Forcing time to advance keeps the elapsed time positive for the divisions below.
        if(currentTime <= mPreviousTime)currentTime = mPreviousTime+1; // make sure the current time is larger (cause slight differences below)
        
        // Elapsed time in frame units, clamped to 1..6. With 16 ms per frame, 40 ms elapsed gives
        // 2.5 and 200 ms gives 6, so a long stall cannot jump the animation.
        float deltaTsec = (float) (currentTime - mPreviousTime)/(ConfigLoader.getInstance().fix_sec_per_frame); // Keep the real time and frame rate separately!
        deltaTsec = MyFloatMath.bound(deltaTsec, 1f, 6f);
        mCurrentTime = currentTime;
        // Integer long division, e.g. 40 ms elapsed gives 25.
        mFPS = (1000 / (currentTime - mPreviousTime));

        float eraseOrientation = 0;
        // Tilt is frozen during the fill, so the water rises level.
        if(mCurState != STATE_INITIAL){
            float degree = increaseDegree(deltaTsec);
            eraseOrientation = mScreen.eraseScreenOrientation(degree);
        }
        mEraseOrientation = eraseOrientation;
        float theta = MyFloatMath.toRadians(eraseOrientation);
        float cosAngle = (float)Math.cos(theta);
        float sinAngle = (float)Math.sin(theta);

        /**** Set different water waving degree by frame rate ****/
        float frameRateDiff = getFrameRateDiff();
        
        //set screen and bounding rectangle
        mScreenRect.set(0, 0, mWorldWidth, mWorldHeight);
        // mContainRect gets the screen's bounds after rotating it by the tilt about the horizon
        // point.
        Utils.Graph.calculateBoundingRect(mHorizonX, mHorizonY, eraseOrientation, mScreenRect, mContainRect);
        switch(mCurState){
            case STATE_INITIAL:
                // The fill rises 4 units per frame unit. With a target of 607 at deltaTsec 1 it
                // takes about 152 frames, then switches to OSCILLATE and delays the first random
                // burst by 3 s.
                mTimePeriodInc = MAX_PERIODINC / frameRateDiff; //real time speed
                mInitWaterHeight += 4 * deltaTsec;              //vertical speed when initial
                mAmplitude = getCurrentAmplitude(mTimePeriodInc, MAX_AMPLITUDE);  
                mIceState = ICE_INITIAL;
                if(mInitWaterHeight >= mWaterHeight ){
                    mRandomBubbleTime = mCurrentTime + 3000;
                    changeState(STATE_OSCILLATE);
                }
                break;
            case STATE_PEACE:

                checkCreateBubble(cosAngle, sinAngle);
                break;          
            case STATE_LEFT:

                // While the tilt is still moving, the item drifts 3 units per frame unit toward
                // the tilt; the state drops back to OSCILLATE once increaseDegree reports a zero
                // step.
                mBoatX -= 3 * deltaTsec / frameRateDiff; 
                if(mDegreeIncrease == 0)
                    changeState(STATE_OSCILLATE);

                checkCreateBubble(cosAngle, sinAngle);
                break;          
            case STATE_RIGHT:

                mBoatX += 3 *deltaTsec / frameRateDiff;          
                if(mDegreeIncrease == 0)
                    changeState(STATE_OSCILLATE);

                checkCreateBubble(cosAngle, sinAngle);
                break;
            case STATE_OSCILLATE:

                // The wave slows by PERIODINCDEC per frame and its amplitude shrinks with it; at
                // MIN_PERIODINC both are pinned and the water settles into PEACE.
                mTimePeriodInc -= PERIODINCDEC  / frameRateDiff; 
                mAmplitude = getCurrentAmplitude(mTimePeriodInc, MAX_AMPLITUDE);
                if(mTimePeriodInc <= MIN_PERIODINC){
                    mTimePeriodInc = MIN_PERIODINC;
                    mAmplitude = MIN_AMPLITUDE;
                    changeState(STATE_PEACE);
                }

                checkCreateBubble(cosAngle, sinAngle);
                break;
            case STATE_WAVE:

                mTimePeriodInc -= PERIODINCDEC  / frameRateDiff; 
                // The item's wave amplitude climbs 2 per frame unit up to 15. From 3 at deltaTsec
                // 1 it reaches the cap in 6 frames.
                if(mBoatAmplitude + 2 * deltaTsec >= MAX_WAVE_AMPLITUDE)
                    mBoatAmplitude = MAX_WAVE_AMPLITUDE;
                else
                    mBoatAmplitude += 2 * deltaTsec;
                mAmplitude = getCurrentAmplitude(mTimePeriodInc, mBoatAmplitude);
                if(mTimePeriodInc <= MIN_PERIODINC){
                    mTimePeriodInc = MIN_PERIODINC;
                    mAmplitude = MIN_AMPLITUDE;
                    mBoatAmplitude = MIN_AMPLITUDE;
                    changeState(STATE_PEACE);
                }

                checkCreateBubble(cosAngle, sinAngle);
                break;
        }

        //Adjust Every Moving Parameters
        mTimePeriod += mTimePeriodInc * deltaTsec / frameRateDiff;      //No matter what rate of FPS, we want the same mTimePeriod change   
        calculateHorizonPosition();
        mDstHorizonRect.left = -mHorizonW / 2; mDstHorizonRect.right = mHorizonW / 2;
        mDstHorizonRect.top = mHorizonH / 2; mDstHorizonRect.bottom = (mWorldHeight - mHorizonY);       
        
        //set horizon motion delta data
        mGLBackgroundItem.moveToWorld(0, mWorldHeight + 0);
        mGLBackgroundItem.moveTo(mBackgroundMoveX, mBackgroundMoveY, 0, 0);

        // Surface, water body and item are all positioned relative to the horizon point and
        // rotated by the same tilt, so they move as one.
        mGLSurfaceItem.moveToWorld(mHorizonX, mWorldHeight - mHorizonY);
        mGLSurfaceItem.moveTo(0, 0, 0, eraseOrientation);
        mGLSurfaceItem.prepareHorizonMesh(mTimePeriod, mAmplitude); 
        mGLSurfaceItem.loadMesh(false);

        //set water motion delta data
        mGLWaterBodyItem.moveToWorld(mHorizonX, mWorldHeight - mHorizonY);
        mGLWaterBodyItem.moveTo(0, -(mHorizonH / 2), 0, eraseOrientation);
        // The bottom of the rotated screen bounds tells the water body how far down it must
        // extend.
        mGLWaterBodyItem.setBundaryHeight(mContainRect.bottom);

        //set ice item matrix
        updateIcePosition(deltaTsec, frameRateDiff); //up down offset of boat
        mGLIceItem.moveToWorld(mHorizonX, mWorldHeight - mHorizonY);
        mGLIceItem.moveTo(mBoatX , mBoatY - (mHorizonH / 2) + mIceLevel, 0, eraseOrientation);

        //set bubbles matrix
        calculateAllBubblePositions(theta, cosAngle, sinAngle, deltaTsec);
        mGLBubbleItems.setRotate(eraseOrientation);

        // Stored last so that the next call measures its elapsed time from this frame.
        mPreviousTime = currentTime;
    }

    /**
     * Converts a screen touch (pixels, y down) to world units (y up). Example: display 1080x1920,
     * world 800x1280, touch (540, 960) gives (400, 640). The item's offset from the horizon is
     * rotated by the tilt, and the hit test is a circle whose radius is the larger half-size of
     * the item.
     */
    public boolean checkIfTouchIce(int x, int y){
        int touchIceX,touchIceY;
        touchIceX = mWorldWidth * x / mScreen.mDisplayWidth;//normalize;
        touchIceY = mWorldHeight - (mWorldHeight * y / mScreen.mDisplayHeight);//normalize

        float boatX = calculateRotateBackX(mBoatX, mBoatY - (mHorizonH / 2) + mIceLevel);
        float boatY = calculateRotateBackY(mBoatX, mBoatY - (mHorizonH / 2) + mIceLevel);
        //Calculate if we've touched the Boat. Approximate it as a circle
        float iceX = mHorizonX + boatX;
        float iceY = mWorldHeight - mHorizonY + boatY;

        return isTouchInCircle(iceX, iceY, Math.max(mGLIceItem.mWidth/2f, mGLIceItem.mHeight/2f), touchIceX, touchIceY);
    }

    /**
     * Ignored during the fill. Unless the item is floating up, a tap restarts the fast wave with
     * the item bobbing; the sound plays in both cases.
     */
    public void changeTouchState(){
        if(mCurState != STATE_INITIAL){
            if(mIceState != ICE_FLOAT){
                mIceState = ICE_TOUCH;
                mTimePeriodInc = MAX_PERIODINC;
                changeState(STATE_WAVE);
            }
            SoundEffect.getInstance(mContext).playSoundEffect(SoundEffect.SOUND_SUBJECT);
        }
    }
    
    /**
     * Only a sunk item can be released; it starts rising at the minimum speed.
     */
    public void changeFloatState(){
        if(mIceState == ICE_SINK){
            mVelocity = MIN_FLOAT_VELOCITY;
            mIceState = ICE_FLOAT;
        }
    }

    /**
     * Projects the touch offset from the horizon onto the tilted vertical axis; the multiply and
     * divide by distance cancel. If the touch is more than a third of the item's height below the
     * surface, the item sinks to that depth. Example: no tilt, touch 100 below, item 90 high gives
     * -100 < -30. mBoatY is then set so that run's -(mHorizonH/2)+mIceLevel puts the item exactly
     * 100 below. A touch right on the horizon point gives 0/0, NaN fails the comparison, and
     * nothing happens.
     */
    public void changeSinkState(float rawX, float rawY){
        float touchX, touchY;
        touchX = mWorldWidth * rawX / mScreen.mDisplayWidth;//normalize;
        touchY = mWorldHeight - (mWorldHeight * rawY / mScreen.mDisplayHeight);//normalize

		float deltaX = touchX - mHorizonX;
		float deltaY = touchY - (mWorldHeight - mHorizonY);
		float distance = (float)Math.pow(deltaX * deltaX + deltaY * deltaY, 0.5);
        float theta = (float)Math.toRadians(mEraseOrientation);
        float cosAngle = (float)Math.cos(theta);

		float sinAngle = (float)Math.sin(theta);
        if(((cosAngle * deltaY / distance) - (sinAngle * deltaX / distance)) * distance < - mGLIceItem.mHeight / 3f){
            if(mCurState != STATE_INITIAL){
                mIceState = ICE_SINK;
                mBoatY = ((cosAngle * deltaY / distance) - (sinAngle * deltaX / distance)) * distance + (mHorizonH / 2) - mIceLevel;
            }
        }
    }
    
    /**
     * INITIAL and TOUCH follow the wave at its current or doubled amplitude. SINK has no case, so
     * the depth from changeSinkState holds. FLOAT rises by mVelocity, which grows 2 per frame unit
     * (8, 10, 12, ... at deltaTsec 1), until it would pass the wave height. It then lands,
     * switches to TOUCH and starts a new WAVE with a fresh boat amplitude.
     */
    public void updateIcePosition(float deltaTsec, float frameRateDiff){
        switch(mIceState){
            case ICE_INITIAL:
                mBoatX = mGLIceItem.calculateBoatX(mWorldWidth, mWorldHeight, mBoatX);
                mBoatY = mGLIceItem.calculateBoatY(mTimePeriod, mAmplitude, mBoatX, mGLSurfaceItem.mWidth);
                break;
            case ICE_TOUCH:
                setContinueCreateIceBubble(false);
                setContinueCreate2ndIceBubble(false);

                mBoatX = mGLIceItem.calculateBoatX(mWorldWidth, mWorldHeight, mBoatX);
                mBoatY = mGLIceItem.calculateBoatY(mTimePeriod, mAmplitude * 2, mBoatX, mGLSurfaceItem.mWidth);
                break;
            case ICE_FLOAT:
                // A rising item keeps shedding bubbles and stops finger bubbles.
                setIceBubbleCreatePosition(MotionEvent.ACTION_DOWN);
                setContinueCreateTouchBubble(false);

                mBoatX = mGLIceItem.calculateBoatX(mWorldWidth, mWorldHeight, mBoatX);
                mVelocity += 2 * deltaTsec / (frameRateDiff * frameRateDiff); 

                float boatY = mGLIceItem.calculateBoatY(mTimePeriod, mAmplitude * 2, mBoatX, mGLSurfaceItem.mWidth);
                if((mBoatY + mVelocity) >= boatY){
                    mBoatY = boatY;
                    mIceState = ICE_TOUCH;
                    mTimePeriodInc = MAX_PERIODINC;
                    mBoatAmplitude = MIN_AMPLITUDE;
                    changeState(STATE_WAVE);
                }else{
                    mBoatY += mVelocity;
                }
                break;
        }
    }

    /**
     * Rotates an offset by mEraseOrientation (standard 2D rotation), giving its x component; the
     * companion below gives y.
     */
    private float calculateRotateBackX(float x, float y){
         float theta = MyFloatMath.toRadians(mEraseOrientation);
        float cosAngle = (float)Math.cos(theta);
        float sinAngle = (float)Math.sin(theta);
         
        return (x * cosAngle) - (y * sinAngle);
     }
    
     private float calculateRotateBackY(float x, float y){
         float theta = MyFloatMath.toRadians(mEraseOrientation);
        float cosAngle = (float)Math.cos(theta);
        float sinAngle = (float)Math.sin(theta);
         
        return (x * sinAngle) + (y * cosAngle);
     }

    /**
     * Compares squared distances, so no square root is taken; points exactly on the radius count
     * as hits.
     */
    private boolean isTouchInCircle(float centerX, float centerY, float r, float x, float y){
       if(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2) <= Math.pow(r, 2)){
           return true;
       }else{
           return false;
       }
    }
    
    /**
     * Steps mDegree toward the sensor angle by getAppropriateIncValue's step for the remaining
     * difference, scaled by elapsed frames. When the remaining difference is not larger than the
     * step it snaps instead, so it never overshoots. Example: sensor 90, degree 85, step 10 snaps
     * to 90.
     */
    private float increaseDegree(float deltaTsec){
        if(mScreen.mSensorOrientation != mDegree){
            float differ = MyFloatMath.getCircleDegreeDiffer(mScreen.mSensorOrientation, mDegree); //Choose the closer direction via differing Angle
            float frameRateDiff = ConfigLoader.getInstance().getFrameRateDiffToNormal();
            float max_degreeInc = MAX_DEGREEINC / frameRateDiff;       //Rotation Speed will slow down as there's more frames on the time.
            float min_degreeInc = MIN_DEGREEINC / frameRateDiff;
            mDegreeIncrease = MyFloatMath.getAppropriateIncValue(differ, max_degreeInc, min_degreeInc, ACC_DEGREEINC);

            float degreeinc = mDegreeIncrease * deltaTsec;

            if (Math.abs(differ) <= Math.abs(degreeinc))
                mDegree = mScreen.mSensorOrientation;
            else
                mDegree += degreeinc;
        }else{
            mDegreeIncrease = 0;
        }
        return mDegree;
    }  
    
    private void calculateHorizonPosition(){
        mScreen.calculateWaterFront();
    }

    /**
     * The test flag keeps charging bubbles on whatever the caller passes.
     */
    public void setContinueCreateChargingBubble(boolean isContinue){
        if(ConfigLoader.getInstance().test_force_charge){
            mIsCreateChargingBubble = true;
        }else{
            mIsCreateChargingBubble = isContinue;
        }
    }
    /**
     * These setters only switch continuous emission; pending bursts still finish through their
     * repeat counters.
     */
    public void setContinueCreateTouchBubble(boolean isContinue){
        mIsCreateTouchBubble = isContinue;
    }
    public void setContinueCreate2ndTouchBubble(boolean isContinue){
        mIsCreate2ndTouchBubble = isContinue;
    }
    public void setContinueCreateIceBubble(boolean isContinue){

        mIsCreateIceBubble = isContinue;
    }
    public void setContinueCreate2ndIceBubble(boolean isContinue){

        mIsCreate2ndIceBubble = isContinue;
    }
    
    /**
     * Stores the touch in world units with y counted downward, matching bubble coordinates. The
     * first DOWN or MOVE of a gesture becomes a pending DOWN, which checkCreateBubble turns into a
     * burst, and a later MOVE does not overwrite a pending DOWN. Any other action stops continuous
     * emission.
     */
    public void setTouchBubbleCreatePostion(int rawX, int rawY, int action){
        int normalizeX = mWorldWidth * rawX / mScreen.mDisplayWidth;
        int normalizeY = mWorldHeight * rawY / mScreen.mDisplayHeight;
        int newAction = action;
        mTouchBubbleX = normalizeX;
        mTouchBubbleY = normalizeY;
        if(newAction == MotionEvent.ACTION_DOWN || newAction == MotionEvent.ACTION_MOVE){
            if(!mIsCreateTouchBubble){
                mIsCreateTouchBubble = true;
                newAction = MotionEvent.ACTION_DOWN;
            }

            if(mTouchBubbleAction != MotionEvent.ACTION_DOWN){//if EVENT is DOWN, always use DOWN
                mTouchBubbleAction = newAction;
            }

        }else{
            mIsCreateTouchBubble = false;
        }

    }

    /**
     * Unlike the first pointer, the position is updated only on DOWN or MOVE, so a lift keeps the
     * last dragged point.
     */
    public void set2ndTouchBubbleCreatePostion(int rawX, int rawY, int action){
        int normalizeX = mWorldWidth * rawX / mScreen.mDisplayWidth;
        int normalizeY = mWorldHeight *rawY / mScreen.mDisplayHeight;
        int newAction = action;

        if(newAction == MotionEvent.ACTION_DOWN || newAction == MotionEvent.ACTION_MOVE){
            m2ndTouchBubbleX = normalizeX;
            m2ndTouchBubbleY = normalizeY;
            if(!mIsCreate2ndTouchBubble){
                mIsCreate2ndTouchBubble = true;
                newAction = MotionEvent.ACTION_DOWN;
            }
            if(m2ndTouchBubbleAction != MotionEvent.ACTION_DOWN){//if EVENT is DOWN, always use DOWN
                m2ndTouchBubbleAction = newAction;
            }

        }else{
            mIsCreate2ndTouchBubble = false;
        }

    }

    /**
     * Called each frame from updateIcePosition while the item floats; the position itself is
     * computed in createIceBubble.
     */
    public void setIceBubbleCreatePosition(int action){
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
            if(!mIsCreateIceBubble)
                mIsCreateIceBubble = true;
            if(mIceBubbleAction != MotionEvent.ACTION_DOWN)//if EVENT is DOWN, always use DOWN
                mIceBubbleAction = action;
        }else{
            mIsCreateIceBubble = false;
        }
    }

    public void set2ndIceBubbleCreatePosition(int action){
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
            if(!mIsCreate2ndIceBubble)
                mIsCreate2ndIceBubble = true;
            if(m2ndIceBubbleAction != MotionEvent.ACTION_DOWN)//if EVENT is DOWN, always use DOWN
                m2ndIceBubbleAction = action;
        }else{
            mIsCreate2ndIceBubble = false;
        }
    }

    /**
     * Charging bubbles come every 395 ms while enabled. Random bubbles are armed once every 3000
     * ms and then emitted one per frame for the next 5 frames, none on the arming frame. Touch
     * bubbles come every frame while a burst is pending, otherwise every 50 ms while a finger is
     * held. Item bubbles come every frame while either flag is set.
     */
    private void checkCreateBubble(float cosAngle, float sinAngle){
        
        // create Charging Bubble
        if(mCurrentTime >= mChargingBubbleTime && mIsCreateChargingBubble){
            createChargingBubble(cosAngle, sinAngle);
            mChargingBubbleTime = mCurrentTime + 395;//delta 395% 256 != 0
        }
        if(mRandomBubbleRepeat <= 0 && mCurrentTime >= mRandomBubbleTime){
			mRandomBubbleRepeat = DEFAULT_RANDOM_BUBBLE_REPEAT_TIMES;
            mRandomBubbleTime = mCurrentTime + 3000;
        }else if(mRandomBubbleRepeat > 0){
            mRandomBubbleRepeat--;
            createRandomBubble(cosAngle, sinAngle);
        }
        if(mIsTouchBubbleRepeat > 0 || mTouchBubbleAction == MotionEvent.ACTION_DOWN || mIs2ndTouchBubbleRepeat > 0 || m2ndTouchBubbleAction == MotionEvent.ACTION_DOWN){
            mTouchBubbleTime = mCurrentTime;
            createTouchBubble();
        }else if(mIsCreateTouchBubble && mCurrentTime >= mTouchBubbleTime){
            mTouchBubbleTime = mCurrentTime + 50;
            createTouchBubble();
        }
        if(mIsCreateIceBubble || mIsCreate2ndIceBubble){
            mTouchBubbleTime = mCurrentTime;
            createIceBubble();
        }
    }
    
    /**
     * Emits a row of charging bubbles along the bottom of the rotated bounds, perpendicular to the
     * tilt and every 200 units. Example: bounds left -640 and right 640 give (640-100)/200 = 2
     * columns on each side plus the centre, so 5 bubbles.
     */
    private void createChargingBubble(float cosAngle, float sinAngle){
        float y = mHorizonY + mContainRect.bottom * cosAngle;
        float x = mHorizonX + mContainRect.bottom * sinAngle;
        createBubble(x, y, Bubble.TYPE_CHARGE, 0);

        //simulate bubbles in the cylinder to avoid corner bubbles
        int width = 100;
        int shift = 2 * width;
        int leftnum = (Math.abs(mContainRect.left) - width) / shift;
        int rightnum = (Math.abs(mContainRect.right) - width) / shift;
        for(int i=1; i <= leftnum; i++){
            float bubbleX = x - (shift * i * cosAngle);
            float bubbleY = y + (shift * i * sinAngle);
            createBubble(bubbleX, bubbleY, Bubble.TYPE_CHARGE, i);
        }

        for(int i=1; i <= rightnum; i++){
            float bubbleX = x + (shift * i * cosAngle);
            float bubbleY = y - (shift * i * sinAngle);
            createBubble(bubbleX, bubbleY, Bubble.TYPE_CHARGE, i);
        }
    }
    
    /**
     * A pending DOWN arms a burst of 5 and becomes MOVE. Each call decrements the count, and
     * counts 4, 3, 2, 1 give x offsets 0, 16, 0, 16 and y offsets 0, 1, 0, 1. At zero one bubble
     * comes with no offset, and below zero bubbles continue only while the finger is held. The
     * second pointer has no zero case, so its fifth bubble appears only while held.
     */
    private void createTouchBubble(){
        if(mTouchBubbleAction == MotionEvent.ACTION_DOWN){
            mTouchBubbleAction = MotionEvent.ACTION_MOVE;
            mIsTouchBubbleRepeat = DEFAULT_TOUCH_BUBBLE_REPEAT_TIMES;
        }

        mIsTouchBubbleRepeat--;
        if(mIsTouchBubbleRepeat > 0)
            createBubble(mTouchBubbleX + ((mIsTouchBubbleRepeat << 4) & 0x111), mTouchBubbleY + (mIsTouchBubbleRepeat & 1), Bubble.TYPE_TOUCH);
        else if(mIsTouchBubbleRepeat == 0 || mIsCreateTouchBubble) // the burst's last bubble, or a held finger
            createBubble(mTouchBubbleX, mTouchBubbleY, Bubble.TYPE_TOUCH);

        if(m2ndTouchBubbleAction == MotionEvent.ACTION_DOWN){
            m2ndTouchBubbleAction = MotionEvent.ACTION_MOVE;
            mIs2ndTouchBubbleRepeat = DEFAULT_TOUCH_BUBBLE_REPEAT_TIMES;
        }
        mIs2ndTouchBubbleRepeat--;
        if(mIs2ndTouchBubbleRepeat > 0)            
            createBubble(m2ndTouchBubbleX + ((mIs2ndTouchBubbleRepeat << 4) & 0x111), m2ndTouchBubbleY + (mIs2ndTouchBubbleRepeat & 1), Bubble.TYPE_TOUCH);
        else if(mIsCreate2ndTouchBubble)
            createBubble(m2ndTouchBubbleX, m2ndTouchBubbleY, Bubble.TYPE_TOUCH);

    }
    
    /**
     * Places one bubble on each side of the item's rotated centre, jittered along the rotated
     * diagonal by up to half of a third of the item's smaller side. Example: item 120x90 gives
     * range 30 and jitter in [-15, 15). Both repeat counters are reset to 5 on every call and
     * decremented to 4, so each call emits one bubble per side with zero offsets. Y is subtracted
     * because bubble coordinates count downward.
     */
    private void createIceBubble(){
        int range = (int)Math.min(mGLIceItem.mWidth / 3f, mGLIceItem.mHeight / 3f);
        float ax = ((float)Math.random() * range) - (range / 2);
        float boatX = calculateRotateBackX(mBoatX, mBoatY - (mHorizonH / 2) + mIceLevel);
        float boatY = calculateRotateBackY(mBoatX, mBoatY - (mHorizonH / 2) + mIceLevel);
        float randomX = calculateRotateBackX(ax, ax);
        float randomY = calculateRotateBackY(ax, ax);
        mIceBubbleX = mHorizonX + boatX - randomX;
        mIceBubbleY = mHorizonY - boatY - randomY;

        if(mIceBubbleAction == MotionEvent.ACTION_DOWN){
            mIceBubbleAction = MotionEvent.ACTION_MOVE;
            mIceBubbleRepeat = DEFAULT_TOUCH_BUBBLE_REPEAT_TIMES;
        }else{
            mIceBubbleRepeat = DEFAULT_TOUCH_BUBBLE_REPEAT_TIMES;
        }
        mIceBubbleRepeat--;
        if(mIceBubbleRepeat > 0)
            createBubble(mIceBubbleX + ((mIceBubbleRepeat << 4) & 0x111), mIceBubbleY + (mIceBubbleRepeat & 1), Bubble.TYPE_TOUCH);
        else if(mIsCreateIceBubble)
            createBubble(mIceBubbleX, mIceBubbleY, Bubble.TYPE_TOUCH);

        ax = ((float)Math.random() * range) - (range / 2);
        randomX = calculateRotateBackX(ax, ax);
        randomY = calculateRotateBackY(ax, ax);

        m2ndIceBubbleX = mHorizonX + boatX + randomX;
        m2ndIceBubbleY = mHorizonY - boatY - randomY;

        if(m2ndIceBubbleAction == MotionEvent.ACTION_DOWN){
            m2ndIceBubbleAction = MotionEvent.ACTION_MOVE;
            m2ndIceBubbleRepeat = DEFAULT_TOUCH_BUBBLE_REPEAT_TIMES;
        }else{
            m2ndIceBubbleRepeat = DEFAULT_TOUCH_BUBBLE_REPEAT_TIMES;
        }

        m2ndIceBubbleRepeat--;
        if(m2ndIceBubbleRepeat > 0)
            createBubble(m2ndIceBubbleX + ((m2ndIceBubbleRepeat << 4) & 0x111), m2ndIceBubbleY + (m2ndIceBubbleRepeat & 1), Bubble.TYPE_TOUCH);
        else if(mIsCreate2ndIceBubble)
            createBubble(m2ndIceBubbleX, m2ndIceBubbleY, Bubble.TYPE_TOUCH);

    }
    /**
     * Starts a bubble mWaterHeight below the horizon along the tilt, spread sideways by up to half
     * the shorter world side. For an 800-wide world that is within [-400, 400).
     */
    private void createRandomBubble(float cosAngle, float sinAngle){
        int maxLength = Math.min(mWorldHeight, mWorldWidth);
        float maxOffset = ((float)Math.random() * maxLength) - (maxLength / 2);
		float targetVPos = mHorizonY + (mWaterHeight * cosAngle) - (maxOffset * sinAngle);
        float targetHPos = mHorizonX + (mWaterHeight * sinAngle) + (maxOffset * cosAngle);
        createBubble(targetHPos, targetVPos, Bubble.TYPE_RANDOM);
    }

    /**
     * The one random value picks both the sprite and its sway. Charging bubbles choose uniformly
     * among CHARGEBUBBLEIDS. Otherwise r in [0, 4*length) gives sway direction by parity and a
     * size index by r%3, doubled or doubled plus one. Example: r = 5 gives isRight 1, 5%3 = 2, 5%8
     * >= 3 so id 4, and shift -0.8*(5 - rd).
     */
    private final Bubble createBubble(float x, float y, int type){       
        
        float random_double = (float) Math.random();
        Bubble pBubble = null;
        if(type == Bubble.TYPE_CHARGE){
            int length = Bubble.CHARGEBUBBLEIDS.length;
            int bitmapid = (int) (length * random_double);
            pBubble = Bubble.obtain(random_double, x, y, type, bitmapid);
            mBubbleList.add(pBubble);
        }else{
            int length = Bubble.BUBBLEIDS.length;
            int random = (int) ( length * 4 * random_double);
            int isRight = random%2;
            int bitmapid = random%3;
            if(random%8<3)
                bitmapid = 2*bitmapid+1;
            else
                bitmapid = 2*bitmapid;
            
            pBubble = Bubble.obtain(random_double, x, y, type, bitmapid);
            pBubble.shift = (isRight<1) ? SHIFT_VALUE*(bitmapid+1+random_double) : -SHIFT_VALUE*(bitmapid+1-random_double);
            mBubbleList.add(pBubble);
        }
        return pBubble;
    }

    /**
     * Used only for charging columns; the centre column (index 0) gets offset 0.
     */
    private void createBubble(float x, float y, int type, int columnIndex){       
        Bubble bubble = createBubble(x, y, type);
        // This staggers the sway phase of neighbouring columns: columnIndex 1, 2, 3 give offsets 2,
        // 4 and 1.
        bubble.offset = ((columnIndex<<1) % 5);
    }

    /**
     * Base sway step per frame; larger sprites sway faster because createBubble multiplies it by
     * bitmapid+1.
     */
    private static final float SHIFT_VALUE = 0.8f;
    /**
     * Removes a bubble once its coordinate along the tilted vertical, measured from the horizon,
     * is at most mHorizonH, i.e. it reached the surface band. Removal goes through the iterator so
     * the list can shrink during the loop, and recycle returns the bubble for reuse by obtain.
     */
    private void calculateAllBubblePositions(float theta, float cosAngle, float sinAngle, float deltaTsec){
        Iterator<Bubble> itr = mBubbleList.iterator();
        while(itr.hasNext()) {
            Bubble bubble = itr.next();
            calculateBubblePostion(bubble, cosAngle, sinAngle, deltaTsec);
            
            float rot_y = (-(bubble.x - mHorizonX)*(float)Math.sin(-theta)+
                    (bubble.y - mHorizonY)*(float)Math.cos(-theta));
            
            if(rot_y <= mHorizonH){
                bubble.recycle();
                itr.remove();
            }
        }
    }
    
    /**
     * All types move up (y decreasing) along the tilt and accelerate each frame. Charging bubbles
     * rise straight at 9 per frame unit plus their speed. Random and touch bubbles accelerate by
     * size and id and sway side to side, reversing when |offset| exceeds (bitmapid+1)*5, e.g. ±10
     * for id 1. Any other type gets a sine jitter driven by wall-clock time.
     */
    private static void calculateBubblePostion(Bubble bubble, float cosAngle, float sinAngle, float deltaTsec){
        final float frameRateDiff = ConfigLoader.getInstance().getFrameRateDiffToNormal();
        final float Pi = (float) Math.PI;

        switch (bubble.type) {
            case Bubble.TYPE_CHARGE:{//charging bubble
                bubble.speed +=  0.1f / (frameRateDiff*frameRateDiff);
                
                float v_offset = 9f * deltaTsec / frameRateDiff + bubble.speed;
                float h_offset = 0f;
                
                float resultY = bubble.y - (v_offset * cosAngle) - (h_offset * sinAngle);
                float resultX = bubble.x - (v_offset * sinAngle) + (h_offset * cosAngle);

                bubble.set(resultX, resultY);
                bubble.setTranslate(resultX, resultY);
                break;
            }
            case Bubble.TYPE_RANDOM:               
            case Bubble.TYPE_TOUCH:{
                bubble.speed +=  (0.15f * (bubble.bitmapid+1+bubble.id)) / (frameRateDiff * frameRateDiff);
                
                float v_offset = ((10f / frameRateDiff) + bubble.speed) * deltaTsec;
                float resultY = bubble.y - (v_offset * cosAngle);
                float resultX = bubble.x - (v_offset * sinAngle);

                //Move weight offset
                bubble.set(resultX, resultY);
                int length = (bubble.bitmapid+1)*5;
                if(bubble.offset > length || bubble.offset < -length)
                    bubble.shift = -bubble.shift;
                bubble.offset += (bubble.shift / (frameRateDiff*frameRateDiff));

                float dstX = resultX + (bubble.offset * cosAngle);
                float dstY = resultY - (bubble.offset * sinAngle);

                bubble.setTranslate(dstX, dstY);
                break;
            }
            default:{
                // Taking the remainder keeps the millisecond value small enough for float
                // precision.
                float time = System.currentTimeMillis() % 1000000;
                
                float v_offset = 10f * deltaTsec / frameRateDiff;
                float h_offset = 8f * (float)Math.sin(bubble.id * Pi + time) / frameRateDiff;
                
                float resultY = bubble.y - (v_offset * cosAngle) - (h_offset * sinAngle);
                float resultX = bubble.x - (v_offset * sinAngle) + (h_offset * cosAngle);

                bubble.set(resultX, resultY);
                bubble.setTranslate(resultX, resultY);
                break;
            }
        }
    }
    
    /**
     * Moves the item by the change in the caller's offset since the previous call. Example: 0.0
     * then 0.25 moves it by 0.25; the first call only records the value.
     */
    public void moveBoatPosition(float xOffset){
        if(mBoatOffset <= OFFSET_UNDEFINE){
        	//first offset: just record it without moving the ice
            mBoatOffset = xOffset;
        }else{
            mBoatX += (xOffset - mBoatOffset);
            mBoatOffset = xOffset;
        }
    }
    
    /**
     * Fetches the system wallpaper off the UI thread. A drawable that is not a BitmapDrawable
     * fails the cast, is caught, and yields null. onPostExecute hands the result back on the UI
     * thread.
     */
    class LoadWallpaperBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        private Context mContext;

        public LoadWallpaperBitmapTask(Context context){
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(Void... params){
            Bitmap background = null;
            try {
                WallpaperManager wm = WallpaperManager.getInstance(mContext);
                Drawable drawable =  wm.getDrawable();
                background = ((BitmapDrawable) drawable).getBitmap();
            } catch (Exception e) {
                Log.w(TAG, "Fail to load wallpaper in asyncTask");
            } 
            return background;
        }

        @Override
        protected void onPostExecute(Bitmap background){
            GLWaterDraw.this.returnWallpaperBitmap(background, mContext);
        }
    }

    /**
     * Inner class, so its callbacks read and change the drawer's state fields directly.
     */
    class DeviceEnvironment{
        /**
         * Battery is clamped to 5..96, so |level-50| stays at most 46 and the oval never reaches
         * its full radius.
         */
        static final int MAX_BATTERY_LIFE = 96;
        static final int MIN_BATTERY_LIFE = 5;
        int         mDisplayHeight = 480;
        int         mDisplayWidth = 320;
        int         mStatusbarHeight = 25;
        int         mBatteryLife = 100;   //percentage
        int         mScreenRotation = 0; // (0: portrait, 90: landscape...)
        int         mSensorOrientation = 0;

        /**
         * A non-negative test value overrides the real battery level.
         */
        final void onBatteryChanged(int level){
            if(ConfigLoader.getInstance().test_default_battery >= 0)
                mBatteryLife = ConfigLoader.getInstance().test_default_battery;
            else
                mBatteryLife = MyFloatMath.bound(level, MIN_BATTERY_LIFE, MAX_BATTERY_LIFE);
        }
        
        /**
         * Any screen rotation restarts the fill.
         */
        final void onScreenRotationChanged(int deg){
            mScreenRotation = deg;
            changeState(STATE_INITIAL);
        }

        /**
         * An unknown angle or disabled rotation pins the target to the screen rotation. While calm
         * (PEACE or OSCILLATE), changes of 2 degrees or less are ignored as jitter. A larger
         * difference can only speed up the wave, never slow it. Outside the fill, the sign of the
         * difference selects LEFT or RIGHT.
         */
        final void onSensorOrientationChanged(int newSensorOrientation){
            if(newSensorOrientation == OrientationEventListener.ORIENTATION_UNKNOWN || !ConfigLoader.getInstance().enable_rotation)
                mSensorOrientation = mScreenRotation;
            else if((mCurState == STATE_PEACE || mCurState == STATE_OSCILLATE)
                    && Math.abs(MyFloatMath.getCircleDegreeDiffer(mSensorOrientation, newSensorOrientation)) <= 2)
                return;
            else
                mSensorOrientation = newSensorOrientation; 
            
            /***** Update mTimePeriodInc to Rotation Speed *****/    
            final float MIN_ROTATE_SPEED = 0.02f;
            final float MAX_ROTATE_SPEED =  MAX_PERIODINC;
            final float ACC_ROTATE_SPEED = 0.001f; 
            final float diff = MyFloatMath.getCircleDegreeDiffer(newSensorOrientation, mDegree);
            float tempInc = Math.abs(MyFloatMath.getAppropriateIncValue(diff, MAX_ROTATE_SPEED, MIN_ROTATE_SPEED, ACC_ROTATE_SPEED));
            if(tempInc >  mTimePeriodInc){
                mTimePeriodInc = tempInc;
                mAmplitude = getCurrentAmplitude(mTimePeriodInc, MAX_AMPLITUDE);//limit water amplitude when rotation 
            }
            
            if(mCurState == STATE_INITIAL)
                return;
             
            if(diff > 0)
                changeState(STATE_LEFT);
            else if(diff < 0)
                changeState(STATE_RIGHT);
        }

        /**
         * These display metrics drive every touch normalisation and the background scaling.
         */
        final void onSurfaceChanged(int w, int h, int deg, int statusbarHeight){
            mDisplayHeight = h;
            mDisplayWidth = w; 
            mScreenRotation = deg;
            mStatusbarHeight = statusbarHeight;
        }

        /**
         * Setting all three angles equal means no tilt animation plays at start.
         */
        final void onSurfaceCreated(int deg){
            mScreenRotation = deg;
            mSensorOrientation = deg;
            mDegree = deg;
        }

        final float eraseScreenOrientation(float deg){
            return deg - mScreenRotation;
        }

        /**
         * Places the horizon on an oval whose radii shrink toward the centre as battery nears 50%.
         * Example: world 1280x800, status bar 25, offset 0 gives a = 345 and b = 585, and battery
         * 80 (percentage 30) gives a = 207 and b = 351. During the fill the target is 400+207 =
         * 607. Afterwards, at no tilt, Y is 400-207 = 193; battery 20 adds 180 degrees and gives
         * 607, a low level. At exactly 50 both radii are 0 and the horizon stays at the centre.
         */
        void calculateWaterFront(){
            int half_height = mWorldHeight >> 1;
            int half_width = mWorldWidth >> 1;
            
            //compute oval
            int statusbarMargin = 30;
            int a = half_height - mStatusbarHeight - statusbarMargin - (int)mWaterHeightOffset;
            int b = half_width - mStatusbarHeight - statusbarMargin - (int)mWaterHeightOffset;
            int percentage = Math.abs(mBatteryLife - 50);
            a = (a*percentage) / 50; 
            b = (b*percentage) / 50;
            
            if(mCurState == STATE_INITIAL){
                mHorizonX = half_width;
                mHorizonY = mWorldHeight - mInitWaterHeight;
                mWaterHeight = half_height + (mBatteryLife < 50 ? -a:a);
            }else{
                float deg = mDegree - mScreenRotation;
                float offsetDeg = (mBatteryLife >= 50 ? 0:180);
                float rad = MyFloatMath.toRadians(deg + offsetDeg);
                mHorizonX = half_width - (b * (float)Math.sin(rad));
                mHorizonY = half_height - (a * (float)Math.cos(rad));
            }
        }
        
    }
    
    /**
     * Only the custom-colour theme tints. A colour of 0 means no tint, and the background is
     * tinted only when the default background is in use.
     */
    private void setThemeColor(){
        int themeColor = 0;
        if(Theme.getInternalThemeString("custom_color").equals(ConfigLoader.getInstance().theme_type))
            themeColor = ConfigLoader.getInstance().custom_color;

        if(themeColor != 0){
            //background item is only tinted for the default background
            if(ConfigLoader.getInstance().background_type.equals(CHOOSE_DEFAULT_BACKGROUND))
                mGLBackgroundItem.setColor(themeColor);
            else
                mGLBackgroundItem.setColor(1f, 1f, 1f, 1f);

            mGLWaterBodyItem.setColor(themeColor);
        }else{
            mGLBackgroundItem.setColor(1f, 1f, 1f, 1f);
            mGLWaterBodyItem.setColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * The water body is half transparent over a user image or a cached wallpaper, and opaque
     * otherwise.
     */
    private void setWaterBodyAlpha(Context ctx){
        if(ConfigLoader.getInstance().background_type.equals(PICK_IMAGE_FROM_GALLERY)
        ||(ConfigLoader.getInstance().background_type.equals(USE_CURRENT_WALLPAPER) && MyGLUtils.hasBitmapCache(ctx, "wallpaper")))
            mGLWaterBodyItem.setAlpha(0.5f);
        else
            mGLWaterBodyItem.setAlpha(1f);
    }
}
