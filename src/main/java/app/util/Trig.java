/*
 * Gives the sine and cosine of an angle in radians as FixedDecimal values, using whole-degree
 * lookup tables. Each function takes the angle's magnitude, converts it to degrees with the 180 /
 * PI factor, truncates to a whole degree and reduces it to 0–359. The degree is then mirrored into
 * a 0–90 table index for its quadrant. sin also multiplies by the sign of the input, so sin(-x) =
 * -sin(x).
 */
package app.util;

public final class Trig
{
	/**
	 * Sine of 0 to 90 whole degrees in thousandths, 91 entries, so index 90 is valid. The values
	 * go straight into setValue, since FixedDecimal also counts thousandths.
	 */
	private static int[] sinTable =
	{
		0, 17, 35, 52, 70, 87, 105, 122, 139, 156,
		174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
		342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 
		500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 
		643, 656, 669, 682, 695, 707, 719, 731, 743, 755,
		766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 
		866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 
		940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 
		985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000 
	};
	
	/**
	 * Cosine of 0 to 90 degrees, which is the sine table reversed.
	 */
	private static int[] cosTable = 
	{
		1000, 1000, 999, 999, 998, 996, 995, 993, 990, 988,
		985, 982, 978, 974, 970, 966, 961, 956, 951, 946, 
		940, 934, 927, 921, 914, 906, 899, 891, 883, 875,
		866, 857, 848, 839, 829, 819, 809, 799, 788, 777, 
		766, 755, 743, 731, 719, 707, 695, 682, 669, 656,
		643, 629, 616, 602, 588, 574, 559, 545, 530, 515,
		500, 485, 469, 454, 438, 423, 407, 391, 375, 358, 
		342, 326, 309, 292, 276, 259, 242, 225, 208, 191, 
		174, 156, 139, 122, 105, 87, 70, 52, 35, 17, 0
	};
	
	/**
	 * Three decimals match FixedDecimal precision; PI feeds the radian-to-degree factor of 57.288.
	 */
	public static final FixedDecimal PI = new FixedDecimal("3.142");
	public static final FixedDecimal TWO_PI = new FixedDecimal("6.284");
	public static final FixedDecimal HALF_PI = new FixedDecimal("1.571");
	
	public static int abs( int a )
	{
		if ( a < 0 )
			return -a;
		return a;
	}
	
	private static FixedDecimal absValue( final FixedDecimal value )
	{
		final FixedDecimal result = value.copy();
		if ( result.isNegative() )
			result.setValue( -value.getValue() );
		return result;
	}
	
	public static FixedDecimal sin( final FixedDecimal angle )
	{
		int sign = 1;
		if ( angle.isNegative() )
			sign = -1;
		
		FixedDecimal fracAngle = absValue( angle );
		// For example, 1.571 radians gives 57288 × 1571 / 1000 = 89999, i.e. 89.999 degrees,
		// truncated to 89, so the lookup returns 1000 (1.000).
		fracAngle = FixedDecimal.product( FixedDecimal.reciprocalOf( 180, Trig.PI ), fracAngle );
		int degreeAngle = fracAngle.toWhole();
		// Angles under one degree return 0 without a lookup.
		if ( degreeAngle == 0 )
			return new FixedDecimal(0);

		degreeAngle = normalizeDegrees( degreeAngle );
		
		try
		{
			FixedDecimal result = new FixedDecimal( 0 );
			// Each range mirrors into the table: 100 degrees uses index 90 - 10 = 80, giving 985,
			// and 200 degrees uses index 20, negated to -342.
			if ( degreeAngle >= 0 && degreeAngle < 90 )
				result.setValue( sinTable[degreeAngle] * sign );
			if ( degreeAngle >= 90 && degreeAngle < 180 )
				result.setValue( sinTable[90 - ( degreeAngle - 90 )] * sign );
			if ( degreeAngle >= 180 && degreeAngle < 270 )
				result.setValue( -sinTable[degreeAngle - 180] * sign );
			if ( degreeAngle >= 270 && degreeAngle < 360 )
				result.setValue( -sinTable[90 - ( degreeAngle - 270 )] * sign );
			return result;
		}
		catch ( ArrayIndexOutOfBoundsException e )
		{
			e.printStackTrace();
			System.err.println( degreeAngle );
			return new FixedDecimal(0);
		}
	}
	
	public static FixedDecimal cos( final FixedDecimal angle )
	{
		int sign = 1; // cosine is even: cos(-x) = cos(x)
		FixedDecimal radAngle = FixedDecimal.product( FixedDecimal.reciprocalOf( 180, Trig.PI ), absValue( angle ) );
		int degreeAngle = radAngle.toWhole();
		// Angles under one degree return 1.000 without a lookup.
		if ( degreeAngle == 0 )
			return new FixedDecimal(1);
		degreeAngle = normalizeDegrees( degreeAngle );
		try
		{
			FixedDecimal result = new FixedDecimal( 0 );
			if ( degreeAngle >= 0 && degreeAngle < 90 )
				result.setValue( cosTable[degreeAngle] * sign );
			// For example, 100 degrees uses cosTable[80] = 174, negated to -174.
			if ( degreeAngle >= 90 && degreeAngle < 180 )
				result.setValue( -cosTable[90 - ( degreeAngle - 90 )] * sign );
			if ( degreeAngle >= 180 && degreeAngle < 270 )
				result.setValue( -cosTable[degreeAngle - 180] * sign );
			if ( degreeAngle >= 270 && degreeAngle < 360 )
				result.setValue( cosTable[90 - ( degreeAngle - 270 )] * sign );
			return result;
		}
		catch ( ArrayIndexOutOfBoundsException e )
		{
			e.printStackTrace();
			System.err.println( degreeAngle );
			return new FixedDecimal(0);
		}
	}
	
	private static int normalizeDegrees( int degreeAngle )
	{
		int sign = 1;
		if ( degreeAngle < 0 )
			sign = -1;
		degreeAngle = abs( degreeAngle );
		// Integer division removes whole turns: 725 becomes 725 - 2 × 360 = 5.
		degreeAngle -= degreeAngle / 360 * 360;
		return degreeAngle * sign;
	}
	
}
