package com.teltario.livewallpaper.asusmywater;

public class MyFloatMath {
    public static final float PI = (float)Math.PI;
    
    static float toRadians(float angdeg) {
        return angdeg / 180.0f * PI;
    }
    
    static float toDegrees(float angrad) {
        return 180.0f * angrad / PI;
    }
    
    /**
     * Get out-of-boundary-safe angle degree.
     *
     * @param deg the raw angle Degree
     *
     * @return the angle degree between 0 (exclusive) and 360 (inclusive).
     */
    static final float normalizedDegree(float deg) {
        deg = deg % 360.0f;
        // Catches zero and negatives: -90 becomes 270, 0 and 720 become 360.
        if (!(deg > 0)) {
            deg += 360.0f;
        }
        return deg;
    }
    
    /**
     * Get circle amount of degree when rotate "from" to "to".
     *
     * @param degTo   destination degree.
     * @param degFrom source degree.
     *
     * @return the angle difference between "from" and "to" which is left circle (negative) or
     *         right circle (positive).
     */
    static final float getCircleDegreeDiffer(float degTo, float degFrom) {
        degTo = normalizedDegree(degTo - degFrom);
        // The result lies in (-180, 180]. From 350 to 10 gives 20; from 10 to 350 gives -20.
        return (degTo <= 180.0f) ? degTo : (degTo - 360.0f);
    }
    
    static final float bound(float val, float min, float max) {
        return (val < min) ? min : ((val > max) ? max : val);
    }
    
    /**
     * Note max comes before min. Scales val by rate, then clamps its size to [min, max] keeping
     * val's sign. Example: val -2, rate 0.5, max 3, min 2 gives -1, then -2. A val of 0 counts as
     * positive, so the result is min.
     */
    static float getAppropriateIncValue(float val, float max, float min, float rate) {
        float newval = (val * rate);
        
        if (val >= 0) {
            if (newval > max) {
                newval = max;
            } else if (newval < min) {
                newval = min;
            }
        } else {
            if (newval < -max) {
                newval = -max;
            } else if (newval > -min) {
                newval = -min;
            }
        }
        return newval;
    }
    
    static int bound(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
