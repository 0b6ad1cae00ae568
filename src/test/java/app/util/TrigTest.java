/*
 * Compares Trig.sin and Trig.cos on FixedDecimal radians with Math.sin and Math.cos. The angles
 * cover all four quadrants, one angle above a full turn, and negative angles.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrigTest {
    private static void near(double expected, FixedDecimal actual) {
        // Both values are in thousandths, so a delta of 20 allows an error of 0.02.
        assertEquals(expected * 1000, actual.getValue(), 20);
    }

    @Test
    public void sinAndCosInEveryQuadrant() {
        // 7.330 lies past 2π, so reduction by a full turn is exercised as well.
        String[] angles = {"0.524", "1.571", "2.618", "3.665", "4.712", "5.760", "7.330"};
        for (String angle : angles) {
            double radians = Double.parseDouble(angle);
            near(Math.sin(radians), Trig.sin(new FixedDecimal(angle)));
            near(Math.cos(radians), Trig.cos(new FixedDecimal(angle)));
        }
    }

    @Test
    public void sinOfNegativeAnglesIsNegated() {
        // sin is odd: sin(-x) = -sin(x), so -4.712, about -3π/2, gives +1.
        near(-0.296, Trig.sin(new FixedDecimal("-0.3")));
        near(-0.5, Trig.sin(new FixedDecimal("-2.618")));
        near(1, Trig.sin(new FixedDecimal("-4.712")));
    }

    @Test
    public void cosOfNegativeAnglesIsTheSame() {
        // cos is even: a negative angle gives the same value as the positive one.
        near(Math.cos(0.5), Trig.cos(new FixedDecimal("-0.5")));
        near(Math.cos(2.618), Trig.cos(new FixedDecimal("-2.618")));
    }
}
