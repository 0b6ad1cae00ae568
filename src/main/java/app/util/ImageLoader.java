/*
 * Reads a resource holding a run of image records, each a width byte, a height byte, a two-byte
 * little-endian data length and that many data bytes. Each record becomes a PNG by wrapping its
 * bytes in a generated signature, IHDR start and IEND trailer. Callers open, may skipChunks past
 * records, call readImage once per wanted record in order, then close. All of these share the one
 * ResourceReader cursor.
 */
package app.util;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
	private ResourceReader reader;
	private String resourceName;
	
	public ImageLoader( String resourceName )
	{
		this.resourceName =  resourceName;
		this.reader = null;
	}
	
	/**
	 * Reopening restarts at the beginning of the resource; the first byte is read and discarded
	 * before the first record.
	 */
	public final void open()
	{
		if ( this.reader != null )
			this.reader.close();
		try
		{
			this.reader = new ResourceReader( this.resourceName );
			this.reader.readByte();
		}
		catch ( NullPointerException e )
		{
			System.out.print("error: ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Must follow open, since it closes the current reader directly.
	 */
	public final void close()
	{
		this.reader.close();
		this.reader = null;
		System.gc();
	}
	
	public final Image readImage()
	{
		byte width = this.reader.readByte();
		byte height = this.reader.readByte();
		// Low byte first: bytes 0x34 then 0x12 give 0x1234, i.e. 4660 data bytes.
		int dataLength = (this.reader.readByte() & 255) | (this.reader.readByte() & 255) << 8;
		
		// header
		byte[] header = {// PNG signature
						(byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 
						// Chunk Length:13
						0x00, 0x00, 0x00, 0x0D,
						// Chunk Type:IHDR
						0x49,0x48,0x44,0x52,
						// Width
						0x00,0x00,0x00,width,
						// Height
						0x00,0x00,0x00,height,
						// Bit depth:8 Color type:3 Compression:0 Filter:0 Interlace:0
						(byte)0x08, (byte)0x03, (byte)0x00, (byte)0x00, (byte)0x00};
		// trailer
		byte[] trailer = {
						// Chunk length:0 bytes
						(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
						// Type:IEND
						(byte)0x49, (byte)0x45, (byte)0x4E, (byte)0x44,
						// CRC32
						(byte)0xAE, (byte)0x42, (byte)0x60, (byte)0x82};
		
		// The 29-byte header and 12-byte trailer surround the data, so n data bytes give an array
		// of 41 + n. The header stops after the IHDR interlace byte, so the stored data must
		// continue from the IHDR CRC.
		final byte[] data = new byte[header.length + trailer.length + dataLength];
	    copyBytes(header, 0, data, 0, header.length);
	    for ( int i = 0; i < dataLength; ++i )
	    	data[i + header.length] = this.reader.readByte();
	    copyBytes(trailer, 0, data, header.length + dataLength, trailer.length);
	    return Image.createImage( data, 0, data.length );
	}
	
	/**
	 * Each skipped record consumes its width and height bytes, the length pair and the data,
	 * leaving the reader at the next record.
	 */
	public final void skipChunks( int chunks )
	{
		int i = 0;
		for ( ; i < chunks; i++)
		{
			this.reader.readByte();
			this.reader.readByte();
			final int chunkLength = (this.reader.readByte() & 0xFF) | (this.reader.readByte() & 0xFF) << 8;
			this.reader.skip(chunkLength);
		}
	}
	
	private static void copyBytes( final byte[] source, final int source_start, final byte[] dest, final int dest_start, final int length )
	{
		for ( int i = 0; i < length; i++)
		{
			dest[dest_start + i] = source[source_start + i];
		}
	}
	
}
