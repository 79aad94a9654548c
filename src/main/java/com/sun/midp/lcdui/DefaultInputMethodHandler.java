package com.sun.midp.lcdui;

import javax.microedition.lcdui.TextField;

/**
 * Keypad text entry. In NUMERIC and PHONENUMBER text a key puts in its own character. Otherwise
 * multi-tap: a key's first press puts in its first letter and sets the client's timer; the same
 * key again before the timer goes off replaces that letter with the key's next one. The timer,
 * another key or endComposition ends the letter.
 */
public class DefaultInputMethodHandler implements InputMethodHandler {

    /** How long a letter stays open for the next press of its key. */
    static final long TIMEOUT = 1000;

    /**
     * Indexed by the key's digit. Presses cycle through the string, so key 2 gives a, b, c, 2 and
     * the fifth press wraps back to a.
     */
    private static final String[] LETTERS = {
        " 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };

    private InputMethodClient client;
    /** The key whose letter is being composed, 0 when none. */
    private int composingKey = 0;
    private int letterIndex;

    public synchronized void setInputMethodClient(InputMethodClient client) {
        // Changing clients ends the open letter first, so its timer is cancelled and the new
        // client's next press cannot replace a letter of the old one.
        if (this.client != client) {
            endComposition();
            this.client = client;
        }
    }

    public synchronized void clearInputMethodClient(InputMethodClient client) {
        if (this.client == client) {
            endComposition();
            this.client = null;
        }
    }

    public synchronized void setFocus(boolean focus) {
        if (!focus) {
            endComposition();
        }
    }

    public synchronized void endComposition() {
        if (composingKey != 0 && client != null) {
            client.cancelTimer();
        }
        composingKey = 0;
    }

    public synchronized boolean keyPressed(int keyCode) {
        if (client == null) {
            return false;
        }
        int mode = client.getConstraints() & TextField.CONSTRAINT_MASK;
        if (mode == TextField.NUMERIC || mode == TextField.PHONENUMBER) {
            // '*' and '#' are taken as keys in both modes; the formatter may still reject them,
            // and the catch drops them.
            if ((keyCode < '0' || keyCode > '9') && keyCode != '*' && keyCode != '#') {
                return false;
            }
            // At the maximum size the key still counts as used, but nothing is put in.
            if (client.getSize() < client.getMaxSize()) {
                try {
                    client.insert(new char[] { (char) keyCode }, 0, 1, client.getCaretPosition());
                } catch (IllegalArgumentException e) {
                    // a character the constraints forbid is not put in
                }
            }
        } else {
            if (keyCode < '0' || keyCode > '9') {
                return false;
            }
            String letters = LETTERS[keyCode - '0'];
            int caret = client.getCaretPosition();
            // Replaces the character just before the caret, so the caret must still sit right
            // after the composed letter.
            if (keyCode == composingKey) {
                letterIndex = (letterIndex + 1) % letters.length();
                client.replace(new char[] { letters.charAt(letterIndex) }, 0, 1, caret - 1, caret);
            } else {
                endComposition();
                // When the text is full the key counts as used, but no letter is opened and no
                // timer is set.
                if (client.getSize() >= client.getMaxSize()) {
                    return true;
                }
                composingKey = keyCode;
                letterIndex = 0;
                client.insert(new char[] { letters.charAt(0) }, 0, 1, caret);
            }
            // Every press restarts the timer, so a letter stays open 1000 ms after its last press.
            client.setTimer(TIMEOUT);
        }
        client.repaintContent();
        return true;
    }

    public boolean keyReleased(int keyCode) {
        return false;
    }

    public boolean keyRepeated(int keyCode) {
        return false;
    }

    public synchronized void timerWentOff() {
        // Only ends composing; the letter stays in the text.
        composingKey = 0;
    }
}
