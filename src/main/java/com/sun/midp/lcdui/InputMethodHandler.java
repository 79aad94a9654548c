package com.sun.midp.lcdui;

/**
 * Turns the keypad's keys into text for the InputMethodClient set on it.
 */
public interface InputMethodHandler {
    void setInputMethodClient(InputMethodClient client);

    void clearInputMethodClient(InputMethodClient client);

    void setFocus(boolean focus);

    /** Ends the character being composed. */
    void endComposition();

    /** @return true when the key was used */
    boolean keyPressed(int keyCode);

    boolean keyReleased(int keyCode);

    boolean keyRepeated(int keyCode);

    /**
     * Ends the open letter; the next press of the same key starts a new one.
     */
    void timerWentOff();
}
