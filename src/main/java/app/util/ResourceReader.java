/*
 * Reads a class-path resource byte by byte through a DataInputStream, keeping a running position
 * count. The constructor measures the resource length on a first stream, then reopens it so
 * reading starts at byte 0. Read errors are swallowed or printed rather than passed on, so callers
 * cannot use exceptions to detect the end of the data.
 */
package app.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader
{
	private DataInputStream stream;
	private InputStream input;
	private int position;
	private int length;
	
	public ResourceReader( String resourceName )
	{
		DataInputStream probe;
		this.input = getClass().getResourceAsStream(resourceName);
		probe = new DataInputStream(this.input);
		try
		{
			this.length = probe.available();
		}
		catch ( IOException e1 )
		{
			// Cannot determine the length of the file
		}
		
		// If available() gave nothing, the length is found by reading until readByte throws at end
		// of stream.
		if ( length <= 0 )
		{
			// In case InputStream#available() does not work
			this.length = 0;
			try
			{
				while ( true )
				{
					probe.readByte();
					++this.length;
				}
			}
			catch ( IOException e ){}
		}
		
		try
		{
			probe.close();
		}
		catch ( IOException e )
		{
			
		}
		System.gc();
		
		// A fresh stream is needed because the probe has been read and closed.
		this.input = getClass().getResourceAsStream(resourceName);
		this.stream = new DataInputStream(this.input);
		this.position = 0;
	}
	
	public final byte[] readBytes(final int count)
	{
		final byte[] data = new byte[count];
		for ( int i = 0; i < count; i++ )
		{
			try
			{
				// read() returns -1 at end of stream, which the cast stores as the byte 0xFF.
				data[i] = (byte)this.stream.read();
			}
			catch ( IOException e ){}
		}
		this.position += count;
		return data;
	}

	public final int readUnsignedShort()
	{
		// Java evaluates the left operand first, so the first byte read becomes the low byte.
		return (this.readByte() & 255) | (this.readByte() & 255) << 8;
	}

	public final byte readByte()
	{
		try
		{
			// The position advances before the read, so it also counts reads that fail.
			++this.position;
			return (byte)this.stream.read();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	public final void skip(final int count)
	{
		// readByte throws at end of stream; each failure is ignored and position still grows by
		// the full count.
		for ( int i = 0; i < count; i++ )
		{
			try
			{
				this.stream.readByte();
			}
			catch ( IOException e ){}
			
		}
		this.position += count;
	}

	public final void close()
	{
		try
		{
			this.stream.close();
		}
		catch ( IOException e )
		{
		}
	}
	
}
