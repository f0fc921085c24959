package app.util;

/**
 * String checking and abbreviation helpers.
 */
public class StringHelper {

    // isEmpty //
    //-----------------------------------------------------------------------

    /**
     * <p>Checks if a CharSequence is empty ("") or null.</p>
     *
     * <pre>
     * StringHelper.isEmpty(null)      = true
     * StringHelper.isEmpty("")        = true
     * StringHelper.isEmpty(" ")       = false
     * StringHelper.isEmpty("bob")     = false
     * StringHelper.isEmpty("  bob  ") = false
     * </pre>
     *
     * @param cs  the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is empty or null
     */
    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    // isBlank //
    //-----------------------------------------------------------------------
    /**
     * <p>Checks if a non-null {@code CharSequence} is empty ("") or contains only whitespace.</p>
     *
     * <pre>
     * StringHelper.isBlank(null)      = false
     * StringHelper.isBlank("")        = true
     * StringHelper.isBlank(" ")       = true
     * StringHelper.isBlank("bob")     = false
     * StringHelper.isBlank("  bob  ") = false
     * </pre>
     *
     * @param cs  the {@code CharSequence} to check, may be null
     * @return {@code true} if the {@code CharSequence} is not null and is empty or whitespace only
     */
    public static boolean isBlank(final CharSequence cs) {
        // Unlike isEmpty, null is not blank here. Callers that treat null as blank must also check
        // for null.
        if (cs == null) {
            return false;
        }

        final int strLen = cs.length();
        // Uses Character.isWhitespace, so a non-breaking space counts as content and makes the
        // string non-blank.
        for (int i = 0; i < strLen; ++i) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    // nullToEmpty //
    //-----------------------------------------------------------------------
    /**
     * <p>Returns either the passed in String,
     * or if the String is {@code null}, an empty String ("").</p>
     *
     * <pre>
     * StringHelper.nullToEmpty(null)  = ""
     * StringHelper.nullToEmpty("")    = ""
     * StringHelper.nullToEmpty("bat") = "bat"
     * </pre>
     *
     * @param str  the String to check, may be null
     * @return the passed in String, or the empty String if it
     *  was {@code null}
     */
    public static String nullToEmpty(final String str) {
        return defaultIfNull(str, "");
    }

    /**
     * <p>Abbreviates a String using ellipses. This will turn
     * "Now is the time for all good men" into "Now is the time for..."</p>
     *
     * <p>Specifically:</p>
     * <ul>
     *   <li>If the number of characters in {@code str} is less than or equal to
     *       {@code maxWidth}, return {@code str}.</li>
     *   <li>Else abbreviate it to {@code (substring(str, 0, max-3) + "...")}.</li>
     *   <li>If {@code maxWidth} is less than {@code 4}, throw an
     *       {@code IllegalArgumentException}.</li>
     *   <li>In no case will it return a String of length greater than
     *       {@code maxWidth}.</li>
     * </ul>
     *
     * <pre>
     * StringHelper.abbreviate(null, *)      = null
     * StringHelper.abbreviate("", 4)        = ""
     * StringHelper.abbreviate("abcdefg", 6) = "abc..."
     * StringHelper.abbreviate("abcdefg", 7) = "abcdefg"
     * StringHelper.abbreviate("abcdefg", 8) = "abcdefg"
     * StringHelper.abbreviate("abcdefg", 4) = "a..."
     * StringHelper.abbreviate("abcdefg", 3) = IllegalArgumentException
     * </pre>
     *
     * @param str  the String to check, may be null
     * @param maxWidth  maximum length of result String, must be at least 4
     * @return abbreviated String, {@code null} if null String input
     * @throws IllegalArgumentException if the width is too small
     */
    public static String abbreviate(final String str, final int maxWidth) {
        return abbreviateAtOffset(str, "...", 0, maxWidth);
    }

    /**
     * Abbreviates the string from its start down to a size of maxWidth.
     *
     * @param str the string to be abbreviated
     * @param abbrevMarker the string that indicates that content is abbreviated, may be null
     * @param maxWidth the maximum width of the abbreviated string
     * @return the abbreviated string
     */
    public  static String abbreviateWithMarker(final String str, final String abbrevMarker, final int maxWidth) {
        return abbreviateAtOffset(str, abbrevMarker, 0, maxWidth);
    }

    /**
     * Abbreviates the string at the given offset down to a size of maxWidth.
     *
     * @param str the string to be abbreviated
     * @param abbrevMarker the string that indicates that content is abbreviated, may be null
     * @param offset where to begin the abbreviation
     * @param maxWidth the maximum width of the abbreviated string
     * @return the abbreviated string
     */
    public static String abbreviateAtOffset(String str, String abbrevMarker, int offset, int maxWidth) {
        // A null or empty marker returns str untouched, even when it is longer than maxWidth, and
        // skips the width check below.
        if (isEmpty(str) || isEmpty(abbrevMarker)) {
            return str;
        }
        final int abbrevMarkerLength = abbrevMarker.length();
        // Room for the marker plus one character. With "..." this is 4.
        final int minAbbrevWidth = abbrevMarkerLength + 1;
        // Room for a marker on both sides plus one character. With "..." this is 7.
        final int minAbbrevWithOffset = abbrevMarkerLength + abbrevMarkerLength + 1;

        // This check runs before the length check, so a too-small width throws even for a string
        // that already fits.
        if (maxWidth < minAbbrevWidth) {
            throw new IllegalArgumentException(String.format("Minimum abbreviation width is %d", minAbbrevWidth));
        }

        if (str.length() <= maxWidth) {
            return str;
        }
        if (offset > str.length()) {
            offset = str.length();
        }
        // if the offset cuts away most of the input, offset = input length - (max - abbrev)
        if ((str.length() - offset) < (maxWidth - abbrevMarkerLength)) {
            // Example: length 20, maxWidth 10, "..." gives offset 18 pulled back to 13, so the
            // last 7 characters still fill the result.
            offset = (str.length()-(maxWidth-abbrevMarkerLength));
        }
        // A small offset is treated as zero and only the head is kept. With "...", offset 4 and
        // maxWidth 7 on "abcdefghij" gives "abcd...".
        if (offset <= minAbbrevWidth) {
            return str.substring(0, maxWidth - abbrevMarkerLength) + abbrevMarker;
        }

        // The stricter width only applies once a leading marker is needed.
        if(maxWidth < minAbbrevWithOffset){
            throw new IllegalArgumentException(String.format("Minimum abbreviation width with offset is %d", minAbbrevWithOffset));
        }

        if ((maxWidth + offset - abbrevMarkerLength) < str.length()){
            // The recursion runs at offset 0 and adds the trailing marker. "abcdefghijklmno" with
            // offset 5 and maxWidth 10 gives "...fghi...".
            return abbrevMarker + abbreviateWithMarker(str.substring(offset), abbrevMarker, maxWidth - abbrevMarkerLength);
        }

        // Nothing follows the window, so the result is the marker plus the last maxWidth minus
        // marker length characters.
        return abbrevMarker + str.substring(str.length() - (maxWidth- abbrevMarkerLength));
    }

    // defaultIfNull //
    //-----------------------------------------------------------------------

    /**
     * <p>Returns either the passed in String,
     * or if the String is {@code null}, the value of {@code defaultStr}.</p>
     *
     * <pre>
     * StringHelper.defaultIfNull(null, "NULL")  = "NULL"
     * StringHelper.defaultIfNull("", "NULL")    = ""
     * StringHelper.defaultIfNull("bat", "NULL") = "bat"
     * </pre>
     *
     * @param str  the String to check, may be null
     * @param defaultStr  the default String to return
     *  if the input is {@code null}, may be null
     * @return the passed in String, or the default if it was {@code null}
     */
    public static String defaultIfNull(final String str, final String defaultStr) {
        return str == null ? defaultStr : str;
    }
}
