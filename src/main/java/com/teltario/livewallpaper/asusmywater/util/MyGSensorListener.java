/*
 * Orientation listener that smooths raw device angles before handing them to
 * onOrientationChangedWithFilter, a no-op hook for subclasses. Each raw reading from
 * onOrientationChanged passes through a GSensorJitterFilter with a 1-degree threshold. The filter
 * tracks whether the angle is turning one way, turning the other way or holding, and it ignores
 * small reversals. enable clears the filter, while disable only stops the underlying listener.
 */
package com.teltario.livewallpaper.asusmywater.util;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

public class MyGSensorListener extends OrientationEventListener {
    static String TAG = "MyGSensorListenner";


    static boolean DEBUG_ORIENTATION = false;
    GSensorJitterFilter mGSensorNoiseFilter;
    /**
     * Both constructors use a 1-degree threshold; the second also passes the sensor rate on to
     * OrientationEventListener.
     */
    public MyGSensorListener(Context context) {
        super(context);
        mGSensorNoiseFilter = new GSensorJitterFilter(1);
    }
    public MyGSensorListener(Context context, int rate) {
        super(context,rate);
        mGSensorNoiseFilter = new GSensorJitterFilter(1);
    }

    /**
     * Receives the filtered angle, which is -1 after an unknown reading or a reset until a new
     * reading is accepted.
     */
    public void onOrientationChangedWithFilter(int orientation){}

    @Override
    public void onOrientationChanged(int orientation) {
        onOrientationChangedWithFilter(mGSensorNoiseFilter.watch(orientation));
    }
    @Override
    public void enable(){
        super.enable();
        // The filter is reset after enabling, so an angle from before the last disable is not
        // reported again.
        mGSensorNoiseFilter.reset();
    }
    @Override
    public void disable(){
        super.disable();
    }

    /**
     * Watches goniometer for turn-left or turn-right
     */
    public static class GSensorJitterFilter {

        // turn direction constants
        private static final int TURN_LEFT = 1, TURN_RIGHT = -1, TURN_STABLE = 0;

        // jitter threshold
        private int mJitterThreshold= 1 ;

        /**
         * Direction of the last nonzero step, compared with each new step to tell a continued turn
         * from a reversal.
         */
        private int mTurn = TURN_STABLE;

        /**
         * mLastOrientation is the latest raw reading and survives reset. mCurOrientation is the
         * filtered output and stays -1 until a reading is accepted.
         */
        private int mLastOrientation = -1;
        private int mCurOrientation = -1;


        /**
         * Computes the signed difference between two degrees, in the (-180..180] range
         *
         * @return differ
         */
        final static int getCircleDegreeDiffer(int degree1, int degree2) {

            // Java's % keeps the sign of the dividend, so the result is first moved into (0, 360]
            // and then shifted down past 180. Example: 10 and 350 give -340, which becomes 20, so
            // crossing zero counts as a 20-degree step rather than -340.
            int result = (degree1 - degree2) % 360;
            if (result <= 0) {
                result += 360;
            }
            if (result > 180) {
                result -= 360;
            }
            return result;
        }

        GSensorJitterFilter() {
        }

        GSensorJitterFilter(int jitter) {
            mJitterThreshold = jitter;
        }

        /**
         * A step that continues the current direction always updates the output. The first step
         * after holding or after a reversal updates it only when it is larger than the threshold.
         * With threshold 1 and output 100: a reading of 101 keeps 100 and starts a turn, 102 gives
         * 102, and then 101 is a 1-degree reversal, so 102 is kept.
         */
        public int watch(int orientation) {

            // An unknown reading clears the output and the direction but keeps mLastOrientation,
            // so the next reading is compared with the last known angle.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                reset();
                return mCurOrientation;
            }

            // On the very first call mLastOrientation is -1, so the step is measured from -1: a
            // first reading of 90 counts as +91 and is accepted.
            int differ = getCircleDegreeDiffer(orientation, mLastOrientation);

            mLastOrientation = orientation;
            // True for steps of at most the threshold in either direction, including 0.
            boolean jitter = differ >= -mJitterThreshold && differ <= mJitterThreshold;

            switch (mTurn) {

                // A zero step ends the turn and leaves the output unchanged, and the next step is
                // then judged as a start from holding.
                case TURN_LEFT: {
                    if (differ > 0) { // turn-left detected again
                        mCurOrientation = orientation;
                    } else if (differ < 0) { // direction changed
                        if(!jitter) {
                            mCurOrientation = orientation;
                        }
                        mTurn = TURN_RIGHT;
                    } else {
                        // no changes
                        mTurn = TURN_STABLE;
                    }
                    break;
                }

                case TURN_RIGHT: {
                    if (differ < 0) { // turn-right detected again
                        mCurOrientation = orientation;
                    } else if (differ > 0) { // direction changed
                        if(!jitter) {
                            mCurOrientation = orientation;
                        }
                        mTurn = TURN_LEFT;
                    } else {
                        // no changes
                        mTurn = TURN_STABLE;
                    }
                    break;
                }

                case TURN_STABLE: {
                    if (differ > 0) { // turn-left
                        if(!jitter) {
                            mCurOrientation = orientation;
                        }
                        mTurn = TURN_LEFT;
                    } else if (differ < 0) { // turn-right
                        if(!jitter) {
                            mCurOrientation = orientation;
                        }
                        mTurn = TURN_RIGHT;
                    } else {
                        // A zero step while holding always takes the reading, so a steady angle is
                        // reported even right after a reset.
                        mCurOrientation = orientation;
                        break;
                    }
                    break;
                }
            }
            if(MyGSensorListener.DEBUG_ORIENTATION) {
                Log.v(TAG, "watch = " + mTurn + "," + mLastOrientation + "," + mCurOrientation);
            }
            return mCurOrientation;
        }

        public int getCurOrientation(){
            return mCurOrientation;
        }

        public void reset() {

            // The threshold and mLastOrientation are left untouched.
            mCurOrientation = -1;
            mTurn = TURN_STABLE;
        }
    }
}
