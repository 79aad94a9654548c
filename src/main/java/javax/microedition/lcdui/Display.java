package javax.microedition.lcdui;

/**
 * The phone's screen and keypad. The screen is an Image of width x (height + bar): the current
 * displayable paints the top width x height, and the bar below shows the soft-key commands and
 * the scroll arrows. The keypad is the key methods: -1 up, -2 down, -3 left, -4 right, -5 select,
 * -6 and -7 the left and right soft key, and the characters '0'..'9', '*', '#'.
 */
public class Display {
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SELECT = -5;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;

    /** The area the screens lay out in. */
    static int width = 176;
    static int height = 208;

    /**
     * The font height plus 2 px above and 2 px below the soft-key labels, which are drawn at
     * height + 2.
     */
    private static final int BAR_HEIGHT = Font.getDefaultFont().getHeight() + 4;

    /** What the phone shows. */
    Image screen = Image.createImage(width, height + BAR_HEIGHT);

    private Displayable current;

    /** While a key or a change of screen is handled, repaints wait until it is done. */
    private int busy = 0;
    /**
     * The pending region, with x2 and y2 exclusive; it is empty whenever dirtyX1 >= dirtyX2.
     */
    private int dirtyX1, dirtyY1, dirtyX2, dirtyY2;

    public Display() {
        // current is still null, so this draws only the bar's background and its top line.
        updateCommandSet();
    }

    /** The MIDP game action of the arrow and select keys; 0 for any other key. */
    public static int getGameAction(int keyCode) {
        switch (keyCode) {
            case KEY_UP:
                return Canvas.UP;
            case KEY_DOWN:
                return Canvas.DOWN;
            case KEY_LEFT:
                return Canvas.LEFT;
            case KEY_RIGHT:
                return Canvas.RIGHT;
            case KEY_SELECT:
                // 8 is MIDP's FIRE game action.
                return 8;
            default:
                return 0;
        }
    }

    public Displayable getCurrent() {
        return current;
    }

    public synchronized void setCurrent(Displayable next) {
        // null and the displayable already shown are ignored, so showNotify never runs twice in a
        // row.
        if (next == null || next == current) {
            return;
        }
        // Repaints asked for by hideNotify and showNotify collect here and are painted once, in
        // done.
        busy++;
        try {
            if (current != null) {
                current.hideNotify();
            }
            // Set before showNotify so isShown is already true there and its repaints reach this
            // display.
            next.currentDisplay = this;
            current = next;
            next.showNotify();
            updateCommandSet();
        } finally {
            done();
        }
    }

    public synchronized void keyPressed(int keyCode) {
        busy++;
        try {
            if (current == null) {
                return;
            }
            // Soft keys never reach the displayable; a press without a command or without a
            // listener does nothing.
            if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT) {
                Command c = softKeyCommand(keyCode == KEY_SOFT_LEFT ? 0 : 1);
                if (c != null && current.listener != null) {
                    current.listener.commandAction(c, current);
                }
            } else {
                current.keyPressed(keyCode);
            }
        } finally {
            done();
        }
    }

    public synchronized void keyReleased(int keyCode) {
        busy++;
        try {
            if (current != null) {
                current.keyReleased(keyCode);
            }
        } finally {
            done();
        }
    }

    public synchronized void keyRepeated(int keyCode) {
        busy++;
        try {
            if (current != null) {
                current.keyRepeated(keyCode);
            }
        } finally {
            done();
        }
    }

    /** Characters typed on a full keyboard; they go to a current TextBox. */
    public synchronized void textInput(char[] chars, int length) {
        busy++;
        try {
            if (current instanceof TextBox) {
                ((TextBox) current).textInput(chars, length);
            }
        } finally {
            done();
        }
    }

    synchronized void repaint(int x, int y, int w, int h) {
        // Clipped to the layout area, for example repaint(-5, 200, 20, 20) becomes x 0..15, y
        // 200..208.
        int x2 = Math.min(width, x + w);
        int y2 = Math.min(height, y + h);
        x = Math.max(0, x);
        y = Math.max(0, y);
        if (x >= x2 || y >= y2) {
            return;
        }
        // An empty region is replaced; otherwise the region grows to the bounding box of both.
        if (dirtyX1 >= dirtyX2) {
            dirtyX1 = x;
            dirtyY1 = y;
            dirtyX2 = x2;
            dirtyY2 = y2;
        } else {
            dirtyX1 = Math.min(dirtyX1, x);
            dirtyY1 = Math.min(dirtyY1, y);
            dirtyX2 = Math.max(dirtyX2, x2);
            dirtyY2 = Math.max(dirtyY2, y2);
        }
        // Outside a key or a screen change, the region is painted at once.
        if (busy == 0) {
            serviceRepaints();
        }
    }

    /** Paints the region that is still pending. */
    synchronized void serviceRepaints() {
        if (dirtyX1 >= dirtyX2 || current == null) {
            return;
        }
        Graphics g = screen.getGraphics();
        g.setClip(dirtyX1, dirtyY1, dirtyX2 - dirtyX1, dirtyY2 - dirtyY1);
        // Emptied before painting, so a repaint asked for during paint starts a new region instead
        // of being lost.
        dirtyX2 = dirtyX1;
        current.paint(g);
    }

    /** Shows the current displayable's first two commands and its scroll arrows in the bar. */
    synchronized void updateCommandSet() {
        Graphics g = screen.getGraphics();
        g.setGrayScale(224);
        g.fillRect(0, height, width, BAR_HEIGHT);
        g.setGrayScale(0);
        g.drawLine(0, height, width - 1, height);
        if (current == null) {
            return;
        }
        // Only the first two commands reach the soft keys; later ones are neither shown nor
        // runnable.
        for (int i = 0; i < 2; i++) {
            Command c = softKeyCommand(i);
            if (c != null) {
                g.drawSubstring(c.getLabel(), 0, c.getLabel().length(), i == 0 ? 2 : width - 2,
                                height + 2, Graphics.TOP | (i == 0 ? Graphics.LEFT : Graphics.RIGHT));
            }
        }
        // Each set bit draws a 4-line triangle, 1, 3, 5 and 7 px wide. 0x10 is drawn above the
        // bar's centre, 0x20 below it, and 4 and 8 10 px to its left and right.
        int arrows = current.getScrollArrows();
        int x = width / 2;
        int y = height + BAR_HEIGHT / 2;
        for (int i = 0; i < 4; i++) {
            if ((arrows & 0x10) != 0) {
                g.drawLine(x - i, y - 3 + i, x + i, y - 3 + i);
            }
            if ((arrows & 0x20) != 0) {
                g.drawLine(x - i, y + 3 - i, x + i, y + 3 - i);
            }
            if ((arrows & 4) != 0) {
                g.drawLine(x - 10 + i, y - i, x - 10 + i, y + i);
            }
            if ((arrows & 8) != 0) {
                g.drawLine(x + 10 - i, y - i, x + 10 - i, y + i);
            }
        }
    }

    private Command softKeyCommand(int index) {
        return current.commands.size() > index ? (Command) current.commands.elementAt(index) : null;
    }

    /**
     * Only the outermost call paints, so nested calls, such as setCurrent from a commandAction,
     * wait for it.
     */
    private void done() {
        busy--;
        if (busy == 0) {
            serviceRepaints();
        }
    }
}
