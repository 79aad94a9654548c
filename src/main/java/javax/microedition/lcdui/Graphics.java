/*
 * Wraps a java.awt Graphics2D drawing into an Image. Each Image.getGraphics makes a new one,
 * clipped to the whole image, black, with the default font. Text y is turned from the top into
 * awt's baseline by adding the ascent. RIGHT shifts x left by the drawn width, and other anchor
 * bits leave x as the left edge. The int colour is kept alongside so getColor returns it.
 */
package javax.microedition.lcdui;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws onto an Image through java.awt, in place of the phone's own graphics. Clip values are
 * in the translated coordinates; text and images are placed by their top and their left or
 * right edge.
 */
public class Graphics {
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;

    private Graphics2D g;
    private int color = 0;
    private Font font = Font.getDefaultFont();

    Graphics(Graphics2D g, int width, int height) {
        this.g = g;
        // The initial clip is the whole image, so the getClip methods report its bounds until
        // setClip or clipRect is called.
        g.setClip(0, 0, width, height);
        g.setColor(Color.black);
        g.setFont(font.awtFont);
    }

    public void translate(int x, int y) {
        g.translate(x, y);
    }

    public void clipRect(int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public int getClipX() {
        return g.getClipBounds().x;
    }

    public int getClipY() {
        return g.getClipBounds().y;
    }

    public int getClipWidth() {
        return g.getClipBounds().width;
    }

    public int getClipHeight() {
        return g.getClipBounds().height;
    }

    public void setColor(int rgb) {
        // The top byte is masked off: 0xff3060c0 is stored as 0x3060c0.
        color = rgb & 0xffffff;
        g.setColor(new Color(color));
    }

    public int getColor() {
        return color;
    }

    public void setGrayScale(int value) {
        // The value goes into all three channels, so 224 gives 0xe0e0e0.
        setColor((value << 16) | (value << 8) | value);
    }

    public void setFont(Font font) {
        // null falls back to the shared default font.
        this.font = font == null ? Font.getDefaultFont() : font;
        g.setFont(this.font.awtFont);
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawChar(char character, int x, int y, int anchor) {
        drawSubstring(String.valueOf(character), 0, 1, x, y, anchor);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        drawSubstring(new String(data, offset, length), 0, length, x, y, anchor);
    }

    public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
        String s = str.substring(offset, offset + len);
        if ((anchor & RIGHT) != 0) {
            // With RIGHT, x is the right edge, so the string's measured width is subtracted.
            x -= font.stringWidth(s);
        }
        // awt places text by its baseline; adding the ascent makes y the top.
        g.drawString(s, x, y + font.getAscent());
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        if ((anchor & RIGHT) != 0) {
            // With RIGHT, the image's width is subtracted, as for text.
            x -= img.getWidth();
        }
        g.drawImage(img.image, x, y, null);
    }
}
