package javax.microedition.lcdui;

/**
 * Something a Form holds. twags[0] is the label's Twag, except for StringItem and ImageItem, whose
 * twags[0] is the block of text and images they share with their neighbours in a Form
 * (Form.setImpl); twags[1] is TextField's contents.
 */
public abstract class Item {
    public static final int LAYOUT_DEFAULT = 0;
    public static final int LAYOUT_RIGHT = 2;
    public static final int LAYOUT_CENTER = 3;
    public static final int LAYOUT_NEWLINE_BEFORE = 0x100;
    public static final int LAYOUT_NEWLINE_AFTER = 0x200;

    Twag[] twags;

    /** -1 until laid out. */
    int height = -1;

    private String label;
    private Screen owner;
    private boolean focus = false;

    Item(String label) {
        this.label = label;
        // StringItem and ImageItem get twags from the Form; other items get a label Twag here,
        // with slot 1 free for contents.
        if (!(this instanceof StringItem) && !(this instanceof ImageItem)) {
            twags = new Twag[] { new Twag(new String[] { label }), null };
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        // Read before the label changes, so contentChanged gets the difference.
        int oldHeight = getHeight();
        this.label = label;
        labelChanged(label, oldHeight);
    }

    void labelChanged(String label, int oldHeight) {
        if (twags != null && twags[0] != null) {
            int index = twags[0].get(this);
            // In a Form's block the item stands for itself; otherwise twags[0] holds the label.
            if (index != -1) {
                twags[0].set(index, this);
            } else {
                twags[0].set(0, label);
                // A laid out item is laid out again, so its height follows the new label.
                if (height != -1) {
                    setWidth(Display.width);
                }
            }
            // For example, a label that grows from one line to two passes one line height.
            contentChanged(0, 0, getHeight() - oldHeight);
        }
    }

    Screen getOwner() {
        return owner;
    }

    void setOwner(Screen owner) {
        this.owner = owner;
    }

    boolean hasFocus() {
        return focus;
    }

    void setFocus(boolean focus) {
        if (this.focus != focus) {
            this.focus = focus;
            if (owner != null) {
                // Repaints the full width at the item's current height.
                owner.repaintChild(this, 0, 0, Display.width, getHeight());
            }
        }
    }

    int getHeight() {
        return height;
    }

    /** Lays the item out at the given width and returns its height. */
    int setWidth(int width) {
        // The height is the label's layout at this width.
        height = twags[0].setWidth(width);
        return height;
    }

    /** Whether the item is a stop of its own when the Form walks its items. */
    boolean isDifferentTraversalItem(Item item) {
        return item != this;
    }

    /**
     * Answers the Form's walk: how far the view must move in the direction of gameAction to show
     * more of this item, given the view's top and bottom relative to the item; else 0 when the
     * item was moved to or the walk ends here, -1 to go on to the next item.
     */
    int traverse(int gameAction, int top, int bottom, boolean moved, boolean loop) {
        if (this instanceof StringItem || this instanceof ImageItem) {
            return twags[0].traverse(gameAction, top, bottom, moved, loop);
        }
        int lineHeight = Font.getDefaultFont().getHeight();
        // One line less than the view, but at least one line, so a line stays in view after the
        // move. For example, a view of 208 with 15-px lines gives 193.
        int step = Math.max(lineHeight, bottom - top - lineHeight);
        // Down uses what remains below the view, any other action what lies above it. For example,
        // an item 300 tall with bottom 208 gives min(92, step).
        int amount = gameAction == Canvas.DOWN ? Math.min(getHeight() - bottom, step)
                                               : Math.min(top, step);
        if (amount > 0) {
            return amount;
        }
        // Nothing left to scroll: 0 when the item was just moved to or looping is off, otherwise
        // -1 to go on.
        return moved || !loop ? 0 : -1;
    }

    /** Select on the focused item; true when that changed the item. */
    boolean select() {
        return false;
    }

    void keyPressed(int keyCode) { }

    void paint(Graphics g) {
        twags[0].paint(g);
    }

    void contentChanged(int x, int y, int diffHeight) {
        if (owner != null) {
            owner.contentChanged(this, x, y, diffHeight);
        }
    }
}
