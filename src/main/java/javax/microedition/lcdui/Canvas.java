package javax.microedition.lcdui;

/**
 * The game actions that the screens compare key presses with (Display.getGameAction).
 */
public abstract class Canvas {
    /**
     * Display.getGameAction maps the arrow keys to these values.
     */
    public static final int UP = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int DOWN = 6;
}
