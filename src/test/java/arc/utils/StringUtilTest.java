/*
 * Pins down, by example, StringUtil's escaping, emptiness checks, token comparison and character
 * counting, and DataSize's byte formatting. The escape cases show an escape string placed before
 * each chosen quote character, and the single- and double-quote helpers composing. The DataSize
 * cases fix the unit boundaries, including a value that moves up to the next unit when rounded.
 */
package arc.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    @Test
    void quotesAreEscapedForQueryLiterals() {
        // Namespace paths go into namespace='...' clauses.
        assertEquals("/a/O\\'Brien\\'s", StringUtil.escapeQuotes("/a/O'Brien's", "\\", '\''));
        // Double quotes are escaped first, then single quotes, each with one backslash;
        // backslashes added by the first pass are not escaped again.
        assertEquals("say \\\"hi\\\" it\\'s", StringUtil.escapeSingleQuotes(StringUtil.escapeDoubleQuotes("say \"hi\" it's")));
        assertEquals("/plain", StringUtil.escapeSingleQuotes("/plain"));
        assertNull(StringUtil.escapeSingleQuotes(null));
    }

    @Test
    void emptinessAndNullRules() {
        assertTrue(StringUtil.isEmptyOrNull(""));
        // A space counts as content here; only the whitespace form treats it as empty.
        assertFalse(StringUtil.isEmptyOrNull(" "));
        assertTrue(StringUtil.isEmptyOrNullOrWhitespace(" \t\n"));
        assertNull(StringUtil.nullIfEmpty(""));
        assertEquals("a", StringUtil.nullIfEmpty("a"));
        assertTrue(StringUtil.equals(null, null));
        assertFalse(StringUtil.equals("a", null));
    }

    @Test
    void tokensAndCounts() {
        // Operator text from saved searches matches whatever the spacing and case.
        assertTrue(StringUtil.compareAsTokens("  less   THAN ", "Less than", false));
        // With true the comparison is case-sensitive, so 'less' differs from 'Less'.
        assertFalse(StringUtil.compareAsTokens("less than", "Less than", true));
        // The token lists must match whole: a longer phrase that starts with the other is not
        // equal.
        assertFalse(StringUtil.compareAsTokens("Less than or equal to", "Less than", false));
        // Two slashes in a/b/@c.
        assertEquals(2, StringUtil.count("a/b/@c", '/'));
    }

    @Test
    void dataSizeIsHumanReadable() {
        assertEquals("0 bytes", DataSize.bytesToString(0));
        assertEquals("1 byte", DataSize.bytesToString(1));
        assertEquals("1023 bytes", DataSize.bytesToString(1023));
        assertEquals("1.0 KB", DataSize.bytesToString(1024));
        // Just under 1 MB must not print as "1024.0 KB".
        assertEquals("1.0 MB", DataSize.bytesToString(1024 * 1024 - 1));
        // 2L << 30 is 2,147,483,648 bytes, 2 GB; the long shift keeps it beyond the int range.
        assertEquals("2.0 GB", DataSize.bytesToString(2L << 30));
        // The cast selects the boxed Long overload, which gives null for null.
        assertNull(DataSize.bytesToString((Long) null));
    }
}
