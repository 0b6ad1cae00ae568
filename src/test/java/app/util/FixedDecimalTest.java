/*
 * FixedDecimal holds a number as an integer in thousandths, so getValue returns 3142 for 3.142.
 * The tests cover parsing of whole, decimal and signed strings, then product, divideBy, fraction,
 * reciprocalOf and toWhole.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedDecimalTest {
    @Test
    public void parsesWholeDecimalAndSignedStrings() {
        assertEquals(3142, new FixedDecimal("3.142").getValue());
        assertEquals(150, new FixedDecimal("0.15").getValue());
        assertEquals(2000, new FixedDecimal("2").getValue());
        assertEquals(-500, new FixedDecimal("-0.5").getValue());
        // Digits past the third decimal place are dropped, not rounded: 1.23456 becomes 1234.
        assertEquals(1234, new FixedDecimal("1.23456").getValue());
    }

    @Test
    public void productsQuotientsAndWholeParts() {
        assertEquals(-3000, FixedDecimal.product(new FixedDecimal("1.5"), new FixedDecimal("-2")).getValue());
        assertEquals(2000, new FixedDecimal("3").divideBy(new FixedDecimal("1.5")).getValue());
        // -2.9 / 1.5 is -1.9333..., stored as -1933, so the quotient is cut toward zero.
        assertEquals(-1933, new FixedDecimal("-2.9").divideBy(new FixedDecimal("1.5")).getValue());
        assertEquals(333, FixedDecimal.fraction(1, 3).getValue());
        // The result 57.288 matches 180 / 3.142.
        assertEquals(57288, FixedDecimal.reciprocalOf(180, Trig.PI).getValue());
        // A zero divisor yields 0 instead of throwing.
        assertEquals(0, FixedDecimal.reciprocalOf(180, new FixedDecimal(0)).getValue());
        assertEquals(-2, new FixedDecimal("-2.9").toWhole());
    }
}
