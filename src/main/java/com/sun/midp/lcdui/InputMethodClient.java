package com.sun.midp.lcdui;

import javax.microedition.lcdui.Display;

/**
 * The text an input method edits (TextBox.InputMethodImpl).
 */
public interface InputMethodClient {
    void cancelTimer();

    /**
     * The handler treats the character just before this position as the letter being composed.
     */
    int getCaretPosition();

    int getChars(char[] text);

    int getConstraints();

    Display getDisplay();

    int getMaxSize();

    int getSize();

    /** Puts cData[offset..offset + len) in at pos. */
    void insert(char[] cData, int offset, int len, int pos);

    void repaint();

    void repaintContent();

    /** Puts cData[insOffs] in place of the character at pos, or deletes one when cData is null. */
    void replace(char[] cData, int insOffs, int insLen, int pos, int endPos);

    void setCaretPosition(int position);

    void setCaretVisible(boolean visible);

    void setChars(char[] cData, int offset, int len);

    /** Calls the handler's timerWentOff after the given time. */
    void setTimer(long milliSeconds);
}
