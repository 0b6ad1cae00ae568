/*
 * Holds a signed number as a long counting thousandths, so 1.5 is stored as 1500, and does
 * arithmetic on that scaled integer. Values come from a decimal string, a whole int or a raw
 * scaled long through setValue. Static methods such as sum, difference and product build a new
 * result. Instance forms such as add, multiply and divideBy copy that static result back into this
 * object and return it for chaining. toString turns the scaled value back into text with three
 * decimals.
 */
package app.util;

public final class FixedDecimal
{
	/**
	 * Raw thousandths. Methods that set, add or subtract a whole int multiply it by 1000 first.
	 * timesWhole and divideByWhole use the int unscaled, because scaling only one operand already
	 * keeps the result in thousandths.
	 */
	private long value; // scaled by 1000
	public FixedDecimal( String value )
	{
		this.value = FixedDecimal.parseValue( value );
	}
	
	public FixedDecimal( int value )
	{
		this.value = value * 1000;
	}
	
	public FixedDecimal()
	{
		this.value = 0L;
	}
	
	/**
	 * Returns a new object and leaves this one unchanged.
	 */
	public final FixedDecimal negate()
	{
		final FixedDecimal result = new FixedDecimal( 0 );
		result.setValue( -this.value );
		return result;
	}
	
	public final void setFromString( String value )
	{
		this.value = FixedDecimal.parseValue( value );
	}
	
	public final void setWhole( int value )
	{
		this.value = value * 1000;
	}
	
	public final void setValue( long value )
	{
		this.value = value;
	}
	
	public final int toWhole()
	{
		// Dividing by 1000 drops the fraction toward zero, so 2.999 gives 2 and -2.999 gives -2.
		return (int)this.value / 1000;
	}
	
	public final String toString()
	{
		// Zero gets its own short form "0.0" rather than "0.000".
		if ( this.value == 0L )
			return "0.0";
			
		// Takes the digits of the magnitude and pads them with leading zeros to at least four, so
		// the point can always go before the last three. For example, 5 becomes "0005" and then
		// "0.005", 1500 becomes "1.500", and -5 becomes "-0.005" because the sign is inserted
		// before the point.
		StringBuffer buffer = new StringBuffer( Integer.toString( (int)Math.abs( this.value ) ) );
		for ( ; buffer.length() <= 3; buffer.insert( 0, "0" ) );
		if ( this.value < 0L )
			buffer.insert( 0, "-" );
		buffer.insert( buffer.length() - 3, "." );
		return buffer.toString();
	}
	
	public final FixedDecimal copy()
	{
		FixedDecimal result = new FixedDecimal(0);
		result.setValue( this.value );
		return result;
	}
	
	public final long getValue()
	{
		return this.value;
	}
	
	public final boolean isNegative()
	{
		if ( this.value < 0L )
			return true;
		return false;
	}
	
	private static FixedDecimal plusWhole( final FixedDecimal a, final int b )
	{
		final FixedDecimal result = new FixedDecimal();
		result.setValue( a.value + b * 1000 );
		return result;
	}
	
	public static FixedDecimal sum( final FixedDecimal a, final FixedDecimal b )
	{
		final FixedDecimal result = new FixedDecimal();
		result.setValue( a.value + b.value );
		return result;
	}
	
	public final FixedDecimal addWhole( final int addvalue )
	{
		this.value = FixedDecimal.plusWhole( this, addvalue ).value;
		return this;
	}
	
	public final FixedDecimal add( final FixedDecimal addValue )
	{
		this.value = FixedDecimal.sum( this, addValue ).value;
		return this;
	}
	
	public static FixedDecimal minusWhole( final FixedDecimal a, final int b )
	{
		final FixedDecimal result = new FixedDecimal();
		result.setValue( a.value - b * 1000 );
		return result;
	}
	
	public static FixedDecimal difference( final FixedDecimal a, final FixedDecimal b )
	{
		final FixedDecimal result = new FixedDecimal();
		result.setValue( a.value - b.value );
		return result;
	}
	
	public static FixedDecimal wholeMinus( final int a, final FixedDecimal b )
	{
		final FixedDecimal result = new FixedDecimal();
		result.setValue( a * 1000 - b.value );
		return result;
	}
	
	public static FixedDecimal divideByWhole( final FixedDecimal a, final int b )
	{
		final FixedDecimal result = new FixedDecimal();
		result.setValue( a.value / b );
		return result;
	}
	
	/**
	 * Returns dividend divided by divisor, with the dividend scaled by a million so the quotient
	 * stays in thousandths. A zero divisor yields 0 instead of throwing. For example,
	 * reciprocalOf(180, PI) gives 180000000 / 3142 = 57288, i.e. 57.288.
	 */
	public static FixedDecimal reciprocalOf( final int dividend, final FixedDecimal divisor )
	{
		if ( divisor.value == 0L )
			return new FixedDecimal( 0 );

		final FixedDecimal result = new FixedDecimal();
		result.setValue( dividend * 1000000L / divisor.value );
		return result;
	}
	
	private static FixedDecimal divide( final FixedDecimal dividend, final FixedDecimal divisor )
	{
		final FixedDecimal result = new FixedDecimal();
		// Scaling the dividend by 1000 first keeps the quotient in thousandths: 1.500 / 0.500 is
		// 1500000 / 500 = 3000, i.e. 3.000.
		result.setValue( dividend.value * 1000L / divisor.value );
		return result;
	}
	
	public static FixedDecimal fraction( int a, int b )
	{
		final FixedDecimal result = new FixedDecimal();
		// fraction(1, 3) gives 1000 / 3 = 333, i.e. 0.333, truncated toward zero.
		result.setValue( (a * 1000) / b );
		return result;
	}
	
	public final FixedDecimal divideBy( final FixedDecimal value )
	{
		this.value = FixedDecimal.divide( this, value ).value;
		return this;
	}
	
	public static FixedDecimal timesWhole( final FixedDecimal a, final int b )
	{
		final FixedDecimal result = new FixedDecimal();
		result.setValue( a.value * b );
		return result;
	}
	
	public static FixedDecimal product( final FixedDecimal a, final FixedDecimal b )
	{
		final FixedDecimal result = new FixedDecimal();
		// The raw product carries six decimal places, so the next step divides by 1000: 1.500 ×
		// 2.000 is 1500 × 2000 = 3000000, which becomes 3000.
		result.setValue( a.value * b.value );
		result.setValue( result.value / 1000L );
		return result;
	}
	
	public final FixedDecimal multiply( final FixedDecimal value )
	{
		this.value = FixedDecimal.product( this, value ).value;
		return this;
	}
	
	public final FixedDecimal multiplyWhole( final int value )
	{
		this.value = FixedDecimal.timesWhole( this, value ).value;
		return this;
	}
	
	/**
	 * Takes an optional leading minus, then digits with at most one decimal point, found by
	 * scanning from the end. The fraction is padded or cut to three digits and joined to the
	 * integer digits: "-2.5" becomes "2" + "500", giving -2500. On a NumberFormatException it
	 * prints the text and returns 0.
	 */
	private static long parseValue( String value )
	{
		StringBuffer buffer = new StringBuffer( value );
		String integerPart = "";
		String dec = "";
		int sign = 1;
		String digits = "";
		try
		{
			if ( buffer.charAt( 0 ) == '-' )
			{
				sign = -1;
				buffer.deleteCharAt( 0 );
				// value must track the stripped text because the fraction is cut from value, while
				// buffer is shortened to the integer digits.
				value = buffer.toString();
			}

			int i1 = 0;

			for ( i1 = buffer.length() - 1; i1 > 0; i1--)
			{
				if ( buffer.charAt( i1 ) != '.' )
					continue;
				
				integerPart = buffer.delete( i1, buffer.length() ).toString();
				dec = new StringBuffer( value ).delete( 0, i1 + 1 ).toString();
				
				// "5" becomes "500" so the digits always count thousandths; "1234" is cut to
				// "123".
				if ( dec.length() < 3 )
				{
					StringBuffer buf2 = new StringBuffer( dec );
					for ( int j = 0; j < 3 - dec.length(); j++ )
						buf2.append( "0" );
					dec = buf2.toString();
				}
				if ( dec.length() > 3 )
				{
					StringBuffer buf2 = new StringBuffer( dec );
					buf2.delete( 3, dec.length() );
					dec = buf2.toString();
				}
				break;
			}

			// No decimal point: the whole string is the integer part
			if ( integerPart.length() == 0 )
			{
				integerPart = buffer.toString();
				dec = "000";
			}

			digits = integerPart + dec;
			// A digit string beyond int range throws NumberFormatException and so ends as 0.
			return Integer.valueOf( digits ).longValue() * sign;
		}
		catch ( NumberFormatException e1 )
		{
			System.err.println( digits + ":" + value );
			e1.printStackTrace();
		}
		return 0L;
	}
	
}
