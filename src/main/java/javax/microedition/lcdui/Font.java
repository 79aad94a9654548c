/*
 * Provides one shared monospaced 12-point plain font. getDefaultFont creates it lazily under a
 * lock, and every width and height comes from FontMetrics for awtFont, which is the font Graphics
 * draws with.
 */
package javax.microedition.lcdui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * The phone's one font: a monospaced java.awt font, measured the way Graphics draws it.
 */
public class Font {
    private static Font defaultFont;

    java.awt.Font awtFont;
    private FontMetrics metrics;

    private Font() {
        awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12);
        // A 1x1 image supplies a Graphics2D only to obtain the metrics.
        metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
            .getFontMetrics(awtFont);
    }

    public static synchronized Font getDefaultFont() {
        if (defaultFont == null) {
            defaultFont = new Font();
        }
        return defaultFont;
    }

    int getAscent() {
        return metrics.getAscent();
    }

    public int getHeight() {
        return metrics.getHeight();
    }

    public int charWidth(char ch) {
        return metrics.charWidth(ch);
    }

    public int charsWidth(char[] ch, int offset, int length) {
        return metrics.charsWidth(ch, offset, length);
    }

    public int stringWidth(String str) {
        return metrics.stringWidth(str);
    }

    public int substringWidth(String str, int offset, int len) {
        // The end index is offset + len, matching drawSubstring.
        return metrics.stringWidth(str.substring(offset, offset + len));
    }
}
