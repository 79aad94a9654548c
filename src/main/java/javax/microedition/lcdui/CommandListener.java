package javax.microedition.lcdui;

/**
 * Told when a command of a displayable is chosen on a soft key.
 */
public interface CommandListener {
    /**
     * Called by Display with the displayable that is current.
     */
    void commandAction(Command c, Displayable d);
}
