/*
 * Checks text under the NUMERIC and PHONENUMBER constraints. isSupported validates the constraint
 * value and accepts only those two modes; encode builds the edited text and rejects it whole if
 * any character is out of place; decode copies unchanged, since no characters are added.
 */
package com.sun.midp.lcdui;

import javax.microedition.lcdui.TextField;

/**
 * Checks NUMERIC text (digits after an optional leading minus sign) and PHONENUMBER text (digits
 * and the keypad's '+', '*' and '#'); it adds no characters of its own, so decode copies.
 */
public class DefaultConstraintFormatter implements ConstraintFormatter {

    public boolean isSupported(int constraints) {
        int mode = constraints & TextField.CONSTRAINT_MASK;
        // A bit outside the mode mask and PASSWORD, or a mode beyond URL, is not a constraint
        // value at all, so it throws rather than returning false.
        if ((constraints & ~(TextField.CONSTRAINT_MASK | TextField.PASSWORD)) != 0
            || mode > TextField.URL) {
            throw new IllegalArgumentException();
        }
        return mode == TextField.NUMERIC || mode == TextField.PHONENUMBER;
    }

    public int encode(int constraints, char[] oldText, int oldLength, char[] data, int offset,
                      int length, int position, char[] out) {
        if (oldText == null) {
            oldLength = 0;
        }
        // The text is built in a scratch array first, so out is left untouched when the check
        // below throws; old "12" with data "3" at position 1 gives "132".
        char[] result = new char[oldLength + length];
        if (oldLength > 0) {
            System.arraycopy(oldText, 0, result, 0, position);
            System.arraycopy(oldText, position, result, position + length, oldLength - position);
        }
        System.arraycopy(data, offset, result, position, length);

        int mode = constraints & TextField.CONSTRAINT_MASK;
        // The whole result is checked, not only the new characters. In NUMERIC mode '-' passes
        // only at index 0, so putting "-" at position 1 of "5" throws.
        for (int i = 0; i < result.length; i++) {
            char c = result[i];
            boolean allowed = c >= '0' && c <= '9'
                || (mode == TextField.NUMERIC ? c == '-' && i == 0 : "+*#".indexOf(c) != -1);
            if (!allowed) {
                throw new IllegalArgumentException();
            }
        }
        System.arraycopy(result, 0, out, 0, result.length);
        return result.length;
    }

    public int decode(int constraints, char[] in, int length, char[] out) {
        System.arraycopy(in, 0, out, 0, length);
        return length;
    }
}
