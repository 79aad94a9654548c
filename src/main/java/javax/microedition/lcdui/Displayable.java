package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Something a Display can show: it paints itself, takes the keys while it is shown, and holds
 * the commands that the Display puts on the soft keys.
 */
public abstract class Displayable {
    /** The display that shows it, set by Display.setCurrent. */
    Display currentDisplay;

    /** The commands, in the order they were added. */
    Vector commands = new Vector();
    CommandListener listener;

    /** 0x10 up, 0x20 down, 4 left, 8 right. */
    private int scrollArrows = 0;

    Displayable() { }

    public void addCommand(Command cmd) {
        // A command added twice keeps its first place.
        if (!commands.contains(cmd)) {
            commands.addElement(cmd);
            // When not shown, the bar is drawn later by setCurrent.
            if (isShown()) {
                currentDisplay.updateCommandSet();
            }
        }
    }

    public void setCommandListener(CommandListener l) {
        listener = l;
    }

    public boolean isShown() {
        // currentDisplay stays set after hiding, so being current is checked too.
        return currentDisplay != null && currentDisplay.getCurrent() == this;
    }

    /** Asks the display to paint the region, given in screen coordinates. */
    void repaint(int x, int y, int w, int h) {
        // A displayable that is not shown asks for nothing; that region is not kept.
        if (isShown()) {
            currentDisplay.repaint(x, y, w, h);
        }
    }

    void serviceRepaints() {
        if (isShown()) {
            currentDisplay.serviceRepaints();
        }
    }

    int getScrollArrows() {
        return scrollArrows;
    }

    void setScrollArrows(int arrows) {
        // An unchanged value does not redraw the bar.
        if (scrollArrows != arrows) {
            scrollArrows = arrows;
            if (isShown()) {
                currentDisplay.updateCommandSet();
            }
        }
    }

    void showNotify() { }

    void hideNotify() { }

    void keyPressed(int keyCode) { }

    void keyReleased(int keyCode) { }

    void keyRepeated(int keyCode) { }

    abstract void paint(Graphics g);
}
