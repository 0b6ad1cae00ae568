/*
 * Parses one UTF string from a resource into a key-to-value table, and lookup answers from it with
 * an empty string for unknown keys. The whole file is read with readUTF, so its encoded size is
 * limited to 65535 bytes.
 */
package Main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class StringTable
{
    Hashtable entries;

    // Keys and values alternate line by line; '|' and '&' inside a value stand for a line break
    public StringTable(String filePath)
    {
        entries = new Hashtable();
        DataInputStream dis;
        try
        {
            dis = new DataInputStream(getClass().getResourceAsStream(filePath));

            String utf = dis.readUTF();
            System.out.println(utf);
        
            boolean isKey = true;
            StringBuffer buffer = new StringBuffer();
            String key = "";
            for(int i = 0; i < utf.length(); i++)
            {
                char c = utf.charAt(i);
                if(c == '\n')
                {
                    if(isKey)
                    {
                        isKey = false;
                        key = buffer.toString();
                    } else
                    {
                        // A repeated key replaces the earlier value.
                        entries.put(key, buffer.toString());
                        isKey = true;
                    }
                    buffer = new StringBuffer();
                } else
                if(isKey)
                {
                    // Colons in a key line are dropped, so "title:" is stored as "title".
                    if(c != ':')
                        buffer.append(c);
                } else
                {
                    if(c == '|')
                        c = '\n';
                    if(c == '&')
                        c = '\n';
                    buffer.append(c);
                }
            }
            // Stores the last value when the text does not end with a newline; a trailing key with
            // no value line is dropped.
            if(!isKey)
                entries.put(key, buffer.toString());

            dis.close();
        }
        catch(UnsupportedEncodingException e)
        {
            // On a read error the table stays empty and every lookup returns an empty string.
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A missing key gives the empty-string literal, which ByteReader.readString tests by identity.
     */
    public final String lookup(String key)
    {
        String value = (String)entries.get(key);
        if (value == null) {
            return "";
        }
        else {
            return value;
        }
    }
}
