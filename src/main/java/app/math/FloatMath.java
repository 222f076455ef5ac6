/*
 * Static float and int helpers for point distances, floor-style modulus, linear interpolation and
 * a step threshold check. The private constructor blocks instantiation.
 */
package app.math;

public final class FloatMath {
    public static final float EPSILON = 1.0E-4f;

    /**
     * Farthest rectangle corner from the point. For point (0,0) and rect 0,0,3,4 the distances are
     * 0, 3, 5 and 4, so the result is 5.
     */
    public static float maxCornerDistance(float x, float y, float left, float top, float right, float bottom) {
        return max4(distance(x, y, left, top), distance(x, y, right, top), distance(x, y, right, bottom), distance(x, y, left, bottom));
    }

    private FloatMath() {
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    // Floor modulus: the result takes the sign of the divisor.
    public static float floatMod(float x, int y) {
        float divisor = y;
        int quotient = (int) (x / divisor);
        // Truncated quotient is stepped down by one when the signs differ and the division is
        // inexact. For x=-7, y=3: quotient -2 becomes -3, and the result is -7+9=2.
        return x - (Math.signum(x) * divisor < 0.0F && quotient * y != x ? quotient - 1 : quotient) * y;
    }

    // Floor modulus: the result takes the sign of the divisor.
    public static int intMod(int dividend, int divisor) {
        int quotient = dividend / divisor;
        // XOR is negative exactly when the signs differ. For 7 and -3: quotient -2 becomes -3, so
        // the result is 7-9=-2.
        return dividend - ((dividend ^ divisor) < 0 && quotient * divisor != dividend ? quotient - 1 : quotient) * divisor;
    }

    public static boolean reaches(float absCurrent, float absTarget, float absStep) {
        // True if one more step would reach or pass the target.
        return absCurrent + absStep >= absTarget;
    }

    /**
     * t is not clamped: t=0 gives a, t=1 gives b, and values outside [0,1] extrapolate.
     */
    public static float lerp(float a, float b, float t) {
        return ((1.0f - t) * a) + (b * t);
    }

    private static float max4(float val0, float val1, float val2, float val3) {
        // On ties, later comparisons still return an equal maximum value. For 5,5,1,1 the result
        // is 5, taken from val1.
        if (val0 > val1 && val0 > val2 && val0 > val3) {
            return val0;
        }
        if (!(val1 > val2 && val1 > val3)) {
            return val2 > val3 ? val2 : val3;
        } else {
            return val1;
        }
    }
}
