/*
 * Builds one glyph set per names entry from a single image resource, assigning each character the
 * next image read, so images must be stored in the order of the strings' characters.
 */
package app.bitmapfont;

import javax.microedition.lcdui.Image;

import app.util.ImageLoader;

/** Bitmap font glyphs read from one resource. **/

public final class GlyphSet {

	protected Image[] images;
	protected String chars;


	public static GlyphSet [ ] load( String res, final String[] names ) {

		GlyphSet[] s = new GlyphSet[names.length];
		ImageLoader g = new ImageLoader( res );
		g.open();

		for( int i=0; i < s.length; i++ ) {

			s[i] = new GlyphSet();
			s[i].chars = names[i];
			s[i].images = new Image[ names[i].length() ];

			for( int j=0; j < s[i].images.length; j++ ) s[i].images[j] = g.readImage();
		}
		g.close();
		return s;
	}

}
