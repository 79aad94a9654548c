/*
 * Holds a label and a text string, and takes its height from twags[0] when that exists. Changing
 * the text or label re-sets its entry there and reports the height difference through
 * contentChanged.
 */
package javax.microedition.lcdui;

public class StringItem extends Item {

  private String text = null;
  
  public StringItem (String label, String text) {
    super (label);
    this.text = text;
  }

  int getHeight() {
    int h = height;
    // A height of -1 is returned unchanged without consulting twags.
    if (height != -1 && twags != null && twags[0] != null)
      h = twags[0].getHeight();
    return h;
  }

  public String getText() {
    return text;
  }

  boolean isDifferentTraversalItem (Item item) {
    if (item instanceof ImageItem || item instanceof StringItem)
      return (item.twags[0] != twags[0]);
    return true;
  }
  
  void labelChanged (String label, int h) {
    if (twags != null && twags[0] != null) {
      twags[0].set (twags[0].get(this), this);
      contentChanged (0, 0, getHeight() - h);
    }
  }
  
  public void setText (String text) {
    // The height is taken before the change so that the difference can be reported.
    int h = getHeight();
    this.text = text;
    if (twags != null && twags[0] != null) {
      twags[0].set (twags[0].get(this), this);
      contentChanged (0, 0, getHeight() - h);
    }
  }
}
