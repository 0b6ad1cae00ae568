/*
 * Draws lower-cased text as a grid of glyph images, one cell per character, using per-line
 * character counts from setText to centre lines within a given width. An optional effect offsets
 * each glyph by Trig.sin of a fixed-point clock times effectArg. paint advances the clock by
 * clockStep, and each time the clock reaches 6200 it restarts and charsShown grows until stopCount
 * ends the effect. wrapText splits text into lines by glyph count, then calls setText.
 */
package app.bitmapfont;

import javax.microedition.lcdui.Graphics;

import app.util.FixedDecimal;
import app.util.Trig;

/** Renders text with the glyphs of one {@link GlyphSet}. **/

public final class TextRenderer {

	private int lineCount, offsetX, offsetY, charWidth, charHeight;
	private boolean isVisible = true;
	private GlyphSet glyphs;
	private String text;
	private FixedDecimal clock, clockStep;

	private int effectMode = -1, effectArg = 0;
	private int spaceY = 0, spaceX = 0;
	private int[] lineWidths;

	private boolean isCentered = false;
	private int centerWidth = 0;

	private int stopCount = -1;
	private int charsShown = 0;

    protected boolean finished;


    public TextRenderer (GlyphSet glyphs, String text ) {

		this.glyphs = glyphs;
		this.text = text.toLowerCase();
		// Cell size comes from the first glyph image, so the set needs at least one.
		charWidth = glyphs.images[0].getWidth();
		charHeight = glyphs.images[0].getHeight();
        setText( this.text );

        clock = new FixedDecimal( 0 );
        clockStep = new FixedDecimal( 1 );
  	}


	public final void paint ( final Graphics g ) {

		if ( !isVisible ) return;

		int lineNum = 0, charNum = 0, realPixelX = 0, realPixelY = 0, glyphIndex = 0, _lineWidth;
		// Line width in pixels for centring: for example, 5 characters of width 8 with spaceX 0
		// give 40, and with centerWidth 100 the line shifts right by (100-40)/2 = 30.
		_lineWidth = lineWidths[ lineNum ] * ( charWidth + spaceX );


		for ( int i = 0; i < text.length ( ); ++i ) {

			char curChar = text.charAt( i );

			// Newline - shift to next line and reset x position.
			if ( curChar == '\n' ) {

				lineNum++;
				_lineWidth = lineWidths[ lineNum ] * ( charWidth + spaceX );
				charNum = 0;
				continue;
			}

			// charIndex is 1-based with 0 for a miss, so characters absent from the set draw
			// nothing but still take a cell.
			if ( ( glyphIndex = charIndex( curChar ) - 1 ) > -1 ) {

				// Position of the glyph in the text grid.
				realPixelX = ( charNum * ( charWidth + spaceX ) ) + offsetX;
				realPixelY = ( lineNum * ( charHeight + spaceY ) ) + offsetY;

				if ( isCentered ) realPixelX += ( centerWidth - _lineWidth ) / 2;

				// Main character effect.
				if( !finished ) {

					switch( effectMode ) {

						// Mode 0 shifts horizontally with the phase lowered by the line number,
						// mode 1 shifts every glyph vertically by the same amount, and mode 2
						// shifts vertically with the phase lowered by the column; other modes add
						// nothing.
						case 0 :

							realPixelX += Trig.sin(
								FixedDecimal.minusWhole( clock, lineNum )

							).multiplyWhole( effectArg ).toWhole( );
							break;

						case 1 :

							realPixelY += Trig.sin( clock ).multiplyWhole( effectArg ).toWhole( );
							break;

						case 2 :

							realPixelY += Trig.sin(
								FixedDecimal.minusWhole( clock, charNum )

							).multiplyWhole( effectArg ).toWhole( );
							break;
					}

					// This is checked per glyph, but the clock only advances at the end of paint,
					// so after a reset the remaining glyphs see 0 and charsShown rises at most
					// once per frame.
					if( clock.getValue( ) >= 6200 ) {

						clock.setWhole( 0 );
						charsShown++;

						if( charsShown == stopCount ) {

							finished = true;
							effectMode = -1;
						}
					}
				}
				g.drawImage(
						glyphs.images[ glyphIndex ],
						realPixelX, realPixelY,
						Graphics.TOP | Graphics.LEFT
				);
			}
			charNum++;
		}
		// A null clockStep from startEffect freezes the clock.
		if( clockStep != null ) clock.add( clockStep );
	}


	public final void setText ( String newText ) {

		// Because of lower-casing, upper-case letters in the glyph string never match; lineWidths
		// must be built here before paint indexes it by line.
		text = newText.toLowerCase( );
		maxLineWidth( );
		lineCount = countLines( );
		computeLineWidths( );
	}


    public final void setCenterWidth( int w ) {

        isCentered = true;
        centerWidth = w;
    }


    public final void setStopCount ( final int i ) {

        stopCount = i;

    }


    public final void startEffect( int fx, int arg, FixedDecimal clockStep ) {

        effectMode = fx;
        effectArg = arg;
        this.clockStep = clockStep;
        clock.setWhole( 0 );
        finished = false;
        charsShown = 0;
    }


    public final int getEffectMode( ) {

        return effectMode;
    }


	public final void setLineSpacing( final int newSpacing ) {

		this.spaceY = newSpacing;

	}


	public final int getTextHeight( ) {

		// For example, 3 lines of height 10 with spacing 2 give 30 + 4 = 34 pixels.
		return ( lineCount * getGlyphHeight( ) ) + ( ( lineCount-1 ) * spaceY );

	}


	public final int getLineSpacing( ) {

		return spaceY;

	}


	public final int getGlyphWidth( ) {

		return glyphs.images[0].getWidth( );

	}


	public final int getGlyphHeight( ) {

		return glyphs.images[0].getHeight( );

	}


	public final void setOffset ( final int x, final int y ) {

		offsetX = x;
		offsetY = y;
	}


	private int charIndex ( final char c ) {

		for ( int i = 0; i < glyphs.chars.length ( ); i++ ) {

			if ( glyphs.chars.charAt( i ) == c ) {

				return i + 1;

			}
		}
		return 0;
	}


	private int countLines ( ) {

		int cnt = 1;
		for ( int i = 0; i < text.length ( ); i++ ) {
			if ( text.charAt ( i ) == '\n' ) {
				cnt++;
			}
		}
		return cnt;
	}


	public final String getText ( ) {

		return text;

	}


	private void computeLineWidths ( ) {

		int curLine = 0, curCharCount = 0;
		// The array holds one more slot than there are lines, and empty lines stay 0: for example,
		// ab, newline, newline, cde gives [2, 0, 3, 0].
		lineWidths = new int[ countLines( ) + 1 ];

		for ( int i = 0; i < text.length ( ); i++ ) {

			if ( text.charAt( i ) == '\n' ) {

				lineWidths[ curLine ] = curCharCount;
				curLine++;
				curCharCount = 0;
			}
			else
				curCharCount++;
		}

		if ( curCharCount > 0 ) lineWidths[ curLine ] = curCharCount;

	}


	/*
	 * Calculates the maximum number of characters among the lines that end in a newline.
	 */
	private int maxLineWidth ( ) {

		int length = 0, bestLength = 0;

		for ( int i = 0; i < text.length ( ); i++ ) {

			if ( text.charAt ( i ) == '\n' ) {

				if( length > bestLength ) bestLength = length;
				length = 0;
			}

			else {

				length++;
			}
		}
		return bestLength;
	}


	/**
	 * Breaks the text into lines that fit into the given width, preferring breaks at
	 * spaces, and sets the result with setText().
	 *
	 * @param maxWidth width in pixels available for one line
	 * @param unwrapped text to break into lines
	 */
	public final void wrapText ( final int maxWidth, String unwrapped ) {

		int lastSpaceIndex = -1, lastSpace = 0, slotIndex;
		char cx;
        char[] arr;
		String now = "", result = "";
		arr = unwrapped.toCharArray( );
        // Characters per line: for example, maxWidth 100 with glyph width 8 and spaceX 0 gives 12.
        slotIndex = ( maxWidth / ( spaceX + getGlyphWidth( ) ) );


		for ( int i = 0; i < arr.length; i++ ) {

			cx = arr[ i ];
			if ( cx == ' ' ) {

				lastSpaceIndex = now.length( );
				lastSpace = i;
			}
			now += cx;

			if ( now.length ( ) >= slotIndex ) {

				StringBuffer str = new StringBuffer( now );
				// The line breaks at the last space, dropping that space and everything after it,
				// and i rewinds so the loop resumes just past the space; with no space, or one at
				// position 0, the line breaks at full length.
				if ( lastSpaceIndex > 0 ) {

					str.delete( lastSpaceIndex, now.length( ) );
					i = lastSpace;

				}
				result += ( str.toString ( ) ) + '\n';
				now = "";
				lastSpaceIndex = -1;
			}

		}
		// The last, shorter line is appended without a trailing newline.
		setText( ( result + now ) );

	}

}
