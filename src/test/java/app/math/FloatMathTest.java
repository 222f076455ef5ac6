/*
 * Plain JUnit checks of FloatMath. They cover a 3-4-5 distance, the distance to the farthest
 * corner of a box, a reach threshold, modulus that follows the divisor's sign, and lerp at both
 * ends.
 */
package app.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FloatMathTest {
    @Test
    public void distancesAndReach() {
        assertEquals(5f, FloatMath.distance(0, 0, 3, 4), 0f);
        // From (1,1) the farthest corner of (0,0)-(10,10) is (10,10).
        assertEquals((float) Math.hypot(9, 9), FloatMath.maxCornerDistance(1, 1, 0, 0, 10, 10), 1e-5f);
        // The two cases fall on either side of the threshold: 8 passes and 7.9 fails, with the
        // same 10 and 2.
        assertTrue(FloatMath.reaches(8f, 10f, 2f));
        assertFalse(FloatMath.reaches(7.9f, 10f, 2f));
    }

    @Test
    public void modulusTakesTheSignOfTheDivisor() {
        // -7 mod 3 gives 2, not the -1 that Java's % gives, because the result takes the divisor's
        // sign. For the same reason, 7 mod -3 gives -2.
        assertEquals(2, FloatMath.intMod(-7, 3));
        assertEquals(-2, FloatMath.intMod(7, -3));
        assertEquals(1, FloatMath.intMod(7, 3));
        assertEquals(0, FloatMath.intMod(-6, 3));
        assertEquals(1.5f, FloatMath.floatMod(-7.5f, 3), 0f);
        assertEquals(1.5f, FloatMath.floatMod(7.5f, 3), 0f);
        assertEquals(0f, FloatMath.floatMod(-6f, 3), 0f);
        // A zero divisor throws ArithmeticException instead of returning a value.
        assertThrows(ArithmeticException.class, () -> FloatMath.intMod(5, 0));
    }

    @Test
    public void lerpHitsBothEndsExactly() {
        // A delta of 0 requires the exact end values, not close ones.
        assertEquals(0.1f, FloatMath.lerp(0.1f, 0.7f, 0f), 0f);
        assertEquals(0.7f, FloatMath.lerp(0.1f, 0.7f, 1f), 0f);
        assertEquals(5f, FloatMath.lerp(0f, 10f, 0.5f), 0f);
    }
}
