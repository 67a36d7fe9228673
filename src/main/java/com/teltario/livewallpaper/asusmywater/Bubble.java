package com.teltario.livewallpaper.asusmywater;

/**
 * Each object saves the information of a bubble.
 *
 * Caching mechanism has been applied.
 * Instead of creating an object via the operator "new".
 * An object can be obtained by calling Bubble.obtain().
 * Once the object is no longer needed, it should be returned
 * to the cache by calling Bubble.recycle().
 */
public class Bubble {
    /**
     * sCache is the head pointer of a linked list which saves
     * the object which can be reused.
     * These cache data can be reused and can speed up the system performance.
     * Do not access and change the data in the list arbitrarily.
     */
    private static Bubble sCache = null;
    private static int sCacheUsed = 0;
    /**
     * Single monitor shared by obtain(), recycle() and releaseCache(), so the list head and the
     * count always change together.
     */
    private static int[] sCacheLock = new int[1];

    /**
     * Maximum number of the cache pool.
     * How many data can be saved in the pool. Positive integer only.
     * The data can be exceed this limit.
     * However, it can be return to memory only!
     */
    private static final int MAX_RECYCLED = 200;
    
    /* ***********************************
     * Settings to be applied as below ****
     *************************************/
    
    public static final int bound = 5;
    public static final int TYPE_CHARGE = 0;
    public static final int TYPE_RANDOM = 1;
    public static final int TYPE_TOUCH = 2;
    
    /**
     * IDs of the bubble.
     */
    public static int[] BUBBLEIDS = new int[] {0, 1, 2, 3, 4, 5};
    /**
     * Charge Bubbles
     */
    public static int[] CHARGEBUBBLEIDS = new int[] {6, 7, 7, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11, 11, 11};
    
    /* ***********************************
     *** Ends of Settings to be applied **
     *************************************/
    
    /**
     * @return  A recycled or new Bubble.
     */
    public static Bubble obtain(float id, float x, float y, int type, int res) {
        Bubble b;
        synchronized (sCacheLock) {
            if (sCache == null) {
                b = new Bubble(id, x, y, type, res);
            } else {
                b = sCache;
                sCache = b.mNext;
                // sCacheUsed tracks the list length, so it drops with every bubble taken off the
                // head.
                sCacheUsed--;
                b.mNext = null;
                // Clearing the flag lets recycle() accept this bubble again later; otherwise it
                // could never go back to the pool.
                b.mRecycled = false;
                b.id = id;
                b.bitmapid = res;
                b.x = x;
                b.y = y;
                b.type = type;
                // These resets match the constructor. tX and tY are not reset, so a reused bubble
                // keeps its last translate until setTranslate() is called.
                b.speed = 0;
                b.offset = 0;
                b.shift = 0.5f;
            }
        }
        return b;
    }

    /**
     * Clear cache area.
     */
    public static void releaseCache() {
        synchronized (sCacheLock) {
            // Dropping the head lets the whole chain go at once; the zeroed count lets the pool
            // fill up to MAX_RECYCLED again.
            sCache = null;
            sCacheUsed = 0;
        }
    }

    // These fields are memory that could be reused.
    public float id = 0;
    public int type = 0;
    public int bitmapid = 0;
    public float x = 0;
    public float y = 0;
    public float tX = 0;
    public float tY = 0;
    public float speed = 0;
    public float offset = 0;
    public float shift = 0.5f;
    
    private Bubble(float id, float x, float y, int type, int res) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.type = type;
        this.speed = 0;
        this.offset = 0;
        this.shift = 0.5f;
        this.bitmapid = res;
    }
    
    private boolean mRecycled = false;

    /**
     * A list of the cached item as which is designed for speed optimization.
     * This memory/data "Should" NOT be changed.
     */
    private Bubble mNext = null;

    /**
     * Return the bubble object to the cache, so that the cache pool
     * can assign its memory space to others.
     * Calling it again on an already recycled bubble does nothing.
     *
     * After this call, the other methods on this object are in an indeterminate state.
     * Note, however, that you can continue to use the object
     * via the obtain()-method after recycle() has been called.
     */
    public void recycle() {
        // A bubble already in the list must not be pushed twice, or it would point at itself or
        // appear in the list twice.
        if (mRecycled) {
            return;
        }

        synchronized (sCacheLock) {
            // With 200 bubbles already pooled, this one is not linked and mRecycled stays false,
            // so it is just left to the garbage collector.
            if (sCacheUsed < MAX_RECYCLED) {
                sCacheUsed++;
                mRecycled = true;
                
                // Insert the object into the list head.
                mNext = sCache;
                sCache = this;
            }
        }
    }
    
    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
    
    public void setTranslate(float tX, float tY) {
        this.tX = tX;
        this.tY = tY;
    }
}
