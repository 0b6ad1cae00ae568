/*
 * Checks StringTable lookups against the bundled /lang.dat resource, and ByteReader.readString,
 * which turns a level string naming a table key into that key's text.
 */
package Main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringTableTest {
    @Test
    public void keyLinesDropColonsAndValuesBreakAtBarAndAmpersand() {
        StringTable table = new StringTable("/lang.dat");
        assertEquals("Loading...", table.lookup("loading"));
        // A multi-line value comes back as a single string with \n between its lines.
        assertEquals("JumpMania\nCode: the JumpMania team\nLevels: the JumpMania team\nArt and sound:\nplaceholders\nThanks for playing!",
                table.lookup("credits"));
        // An unknown key yields the empty string, not null.
        assertEquals("", table.lookup("no_such_key"));
    }

    @Test
    public void levelStringsNamingAKeyAreTranslated() {
        GameAssets.strings = new StringTable("/lang.dat");
        ByteReader reader = new ByteReader();
        // Each string is a length byte followed by its characters: 6 then "sign_1", 3 then "8,8",
        // then 0 for an empty string.
        reader.data = new byte[] {6, 's', 'i', 'g', 'n', '_', '1', 3, '8', ',', '8', 0};
        assertEquals(GameAssets.strings.lookup("sign_1"), reader.readString());
        assertEquals("8,8", reader.readString());
        assertEquals("", reader.readString());
        // rewind sets the read position back to the start, so the first length byte, 6, is read
        // again.
        reader.rewind();
        assertEquals(6, reader.readByte());
    }
}
