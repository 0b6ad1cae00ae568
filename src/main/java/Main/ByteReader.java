/*
 * Sequential cursor over one level's raw bytes: readByte returns the byte at the cursor and then
 * advances it, readString consumes a length byte plus that many bytes, and rewind returns to the
 * start.
 */
package Main;

public final class ByteReader
{
    public void rewind()
    {
        m_iPos = 0;
    }

    public byte readByte()
    {
        m_iPos++;
        return data[m_iPos - 1];
    }

    // Length-prefixed string; replaced by its translation when the string table has one
    public String readString()
    {
        byte length = readByte();
        if(length == 0)
            return "";
        byte bytes[] = new byte[length];
        for(int i = 0; i < length; i++)
            bytes[i] = readByte();

        String s = new String(bytes);
        String s1;
        if((s1 = GameAssets.strings.lookup(s)) == "")
            s1 = s;
        return s1;
    }

    public byte data[];
    private int m_iPos;

    public ByteReader()
    {
        m_iPos = 0;
    }
}
