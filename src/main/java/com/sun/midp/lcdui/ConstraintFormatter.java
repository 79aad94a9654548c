package com.sun.midp.lcdui;

/**
 * Filters the text of a TextField or TextBox through its constraints.
 */
public interface ConstraintFormatter {

    /**
     * Says whether this formatter filters text under the given constraints.
     * @exception IllegalArgumentException if the value is not a TextField constraint
     */
    boolean isSupported(int constraints);

    /**
     * Writes oldText (none when null) with data[offset..offset + length) put in at position into
     * out, and returns the length written.
     * @exception IllegalArgumentException if the result holds characters the constraints forbid
     */
    int encode(int constraints, char[] oldText, int oldLength, char[] data, int offset,
               int length, int position, char[] out);

    /**
     * Writes the plain text of the first length characters of in into out, and returns its
     * length.
     */
    int decode(int constraints, char[] in, int length, char[] out);
}
