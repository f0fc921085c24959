/*
 * Unit tests of StringHelper and ObjectHelper: null and empty handling, the width rules of the
 * abbreviate family, firstNonNull, and a serialization round trip of SingletonSerial.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** app.util is a small library with no callers in the app: its calls are tested directly. */
public class HelpersTest {

    @Test
    public void emptyBlankAndNullDefaults() {
        assertTrue(StringHelper.isEmpty(null));
        assertTrue(StringHelper.isEmpty(""));
        // Only null and "" count as empty; a single space does not.
        assertFalse(StringHelper.isEmpty(" "));
        // Documented: null is not blank, whitespace only is.
        assertFalse(StringHelper.isBlank(null));
        assertTrue(StringHelper.isBlank(" \t\n"));
        assertFalse(StringHelper.isBlank("  bob  "));
        assertEquals("", StringHelper.nullToEmpty(null));
        assertEquals("bat", StringHelper.nullToEmpty("bat"));
        assertEquals("NULL", StringHelper.defaultIfNull(null, "NULL"));
        // defaultIfNull replaces only null: an empty string comes back as it is.
        assertEquals("", StringHelper.defaultIfNull("", "NULL"));
    }

    @Test
    public void abbreviateKeepsWithinWidth() {
        assertNull(StringHelper.abbreviate(null, 4));
        assertEquals("", StringHelper.abbreviate("", 4));
        // The width counts the marker: 6 leaves three characters before "..."; at 7 the whole
        // string fits and comes back unchanged.
        assertEquals("abc...", StringHelper.abbreviate("abcdefg", 6));
        assertEquals("abcdefg", StringHelper.abbreviate("abcdefg", 7));
        assertEquals("a...", StringHelper.abbreviate("abcdefg", 4));
        assertEquals("abcd>", StringHelper.abbreviateWithMarker("abcdefghij", ">", 5));
        // No marker: the string comes back whole.
        assertEquals("abcdefghij", StringHelper.abbreviateWithMarker("abcdefghij", null, 5));
        // With an offset the marker can go on both sides: 10 minus two markers leaves four
        // characters, "fghi", starting at offset 5; offset 12 is near the end, so the last seven
        // characters are kept behind one leading marker.
        assertEquals("...fghi...", StringHelper.abbreviateAtOffset("abcdefghijklmno", "...", 5, 10));
        assertEquals("...ijklmno", StringHelper.abbreviateAtOffset("abcdefghijklmno", "...", 12, 10));
        // Offset 4 within width 7 needs no leading marker: "abcd" plus "..." is exactly seven.
        assertEquals("abcd...", StringHelper.abbreviateAtOffset("abcdefghij", "...", 4, 7));
    }

    @Test
    public void abbreviateRefusesWidthsTooSmall() {
        // Checked before the length, so even a string that fits is refused.
        assertThrows(IllegalArgumentException.class, () -> StringHelper.abbreviate("abc", 3));
        // A width of 2 leaves no room for any character beside the two-character marker.
        assertThrows(IllegalArgumentException.class, () -> StringHelper.abbreviateWithMarker("abcdefg", "..", 2));
        // A window in the middle needs a marker on both sides.
        assertThrows(IllegalArgumentException.class,
                () -> StringHelper.abbreviateAtOffset("abcdefghijklmno", "...", 10, 6));
    }

    @Test
    public void firstNonNullAndSingletonRoundTrip() throws Exception {
        // The first argument that is not null wins; with both null the result is null.
        assertEquals("a", ObjectHelper.firstNonNull("a", "b"));
        assertEquals("b", ObjectHelper.firstNonNull(null, "b"));
        assertNull(ObjectHelper.firstNonNull(null, null));

        // The object is written with Java serialization and read back; the test requires the very
        // ObjectHelper.instance object, not an equal copy.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ObjectHelper.SingletonSerial());
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertSame(ObjectHelper.instance, in.readObject());
        }
    }
}
