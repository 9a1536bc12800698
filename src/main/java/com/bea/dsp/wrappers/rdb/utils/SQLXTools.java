package com.bea.dsp.wrappers.rdb.utils;

/**
 * SQL/XML name mapping: SQL identifiers to XML names. A character that cannot stand in an XML
 * name at its place becomes <code>_xHHHH_</code> (its code point in hex), and so does the
 * underscore of an <code>_x</code> in the identifier, so that the mapping can be reversed.
 */
public final class SQLXTools {
    private SQLXTools() {
    }

    /**
     * @param escaping 1, partial escaping: a colon is escaped only at the start (the only mode
     * the callers here use)
     */
    public static String mapIdentifier(final String sqlName, final int escaping) {
        final StringBuilder b = new StringBuilder(sqlName.length());
        for (int i = 0; i < sqlName.length(); ) {
            final int c = sqlName.codePointAt(i);
            final boolean keep = (c == ':' ? i > 0
                    : i == 0 ? isNameStart(c) : isNameStart(c) || isNameChar(c))
                    && !(c == '_' && sqlName.startsWith("_x", i));
            if (keep) {
                b.appendCodePoint(c);
            } else {
                b.append("_x").append(String.format(c > 0xFFFF ? "%06X" : "%04X", c)).append('_');
            }
            i += Character.charCount(c);
        }
        return b.toString();
    }

    private static boolean isNameStart(final int c) {
        return c == '_' || Character.isLetter(c);
    }

    private static boolean isNameChar(final int c) {
        return c == '-' || c == '.' || Character.isDigit(c) || Character.getType(c) == Character.NON_SPACING_MARK
                || Character.getType(c) == Character.COMBINING_SPACING_MARK || c == 0xB7;
    }
}
