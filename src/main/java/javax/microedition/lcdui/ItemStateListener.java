package javax.microedition.lcdui;

/**
 * Told when the user changes an item of a Form.
 */
public interface ItemStateListener {
    /**
     * Given the Form's item that the user changed.
     */
    void itemStateChanged(Item item);
}
