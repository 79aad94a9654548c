package javax.microedition.lcdui;

/**
 * An image with a label. In a Form it shares a block of text with the StringItems and images
 * beside it, as a StringItem does.
 */
public class ImageItem extends Item {
    private Image img;
    private int layout;

    public ImageItem(String label, Image img, int layout, String altText) {
        super(label);
        this.img = img;
        this.layout = layout;
    }

    public Image getImage() {
        return img;
    }

    public int getLayout() {
        return layout;
    }

    int getHeight() {
        // Inside a block, the block's height; before layout, -1.
        return twags != null && twags[0] != null && height != -1 ? twags[0].getHeight() : height;
    }

    boolean isDifferentTraversalItem(Item item) {
        // Items sharing the same block count as one stop when traversing.
        if (item instanceof ImageItem || item instanceof StringItem) {
            return item.twags[0] != twags[0];
        }
        // Any other kind of item is always a stop of its own.
        return true;
    }
}
