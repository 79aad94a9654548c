/*
 * Tests Twag's layout of strings and images: setWidth lays the content out for a width and returns
 * its height, and paint draws it. assertLines builds a Twag from strings, checks the height is one
 * LH per expected line, and compares the painted pixels with each expected line drawn by
 * drawSubstring. Widths are given in counts of CW, the default font's width of 'a'.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwagTest {
    private static final int CW = Font.getDefaultFont().charWidth('a');
    private static final int LH = Font.getDefaultFont().getHeight();

    private static int[] pixels(Image img) {
        return img.image.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    /** Lays the strings out chars wide and checks that they paint as the given lines. */
    private static void assertLines(String[] strings, int chars, String... lines) {
        Twag t = new Twag(strings);
        assertEquals(lines.length * LH, t.setWidth(chars * CW));
        Image actual = Image.createImage(chars * CW, lines.length * LH);
        Image expected = Image.createImage(chars * CW, lines.length * LH);
        t.paint(actual.getGraphics());
        for (int i = 0; i < lines.length; i++) {
            expected.getGraphics().drawSubstring(lines[i], 0, lines[i].length(), 0, i * LH,
                                                 Graphics.TOP | Graphics.LEFT);
        }
        assertArrayEquals(pixels(expected), pixels(actual));
    }

    @Test(timeout = 10000)
    public void wrapsWordsOverElementsAndNewlines() {
        // A word longer than the width breaks every 5 characters, a newline forces a break, and a
        // space at a break stays at the end of its line.
        assertLines(new String[] {"abcdefghijkl"}, 5, "abcde", "fghij", "kl");
        assertLines(new String[] {"ab\ncd"}, 5, "ab", "cd");
        assertLines(new String[] {"aaa bbb\ncccccc d"}, 5, "aaa ", "bbb", "ccccc", "c d");
        // Elements join without a space, so "abc" and "de" form one word and the break falls after
        // "abcde ".
        assertLines(new String[] {"abc", "de fg", "hijk"}, 10, "abcde ", "fghijk");
        assertLines(new String[] {"a b\ncd", "efghijklmnopqrstuvwxyz"}, 10,
                    "a b", "cdefghijkl", "mnopqrstuv", "wxyz");
        assertLines(new String[] {"abcde", "fg hij"}, 5, "abcde", "fg ", "hij");
        // each line of a broken word holds as many characters as fit, at any width
        assertLines(new String[] {"abcdefghijk"}, 5, "abcde", "fghij", "k");
        assertLines(new String[] {"abc"}, 1, "a", "b", "c");
        // emptied after layout, it has no lines left at the same width
        Twag t = new Twag(new String[] {"abc"});
        t.setWidth(5 * CW);
        t.delete(0);
        // After delete(0) the same width must give 0, so the Twag lays out again even though the
        // width is unchanged.
        assertEquals(0, t.setWidth(5 * CW));
    }

    @Test
    public void imagesOnLinesOfTheirOwnArePaintedOnce() {
        int both = Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER;
        Twag t = new Twag();
        t.append("ab");
        t.append(new ImageItem(null, Screens.image(10, 10, 0x0000ff), both, null));
        t.append(new ImageItem(null, Screens.image(10, 10, 0xff0000), both, null));
        t.append("cd");
        // "ab", each image on its own line, then "cd": four lines.
        assertEquals(4 * LH, t.setWidth(10 * CW));
        Image img = Image.createImage(10 * CW, 4 * LH);
        t.paint(img.getGraphics());
        // 100 pixels, the whole 10 by 10 image, on its own line and drawn just once.
        assertEquals(100, Screens.count(img, 0x0000ff, 0, LH, 10 * CW, LH));
        assertEquals(100, Screens.count(img, 0xff0000, 0, 2 * LH, 10 * CW, LH));
    }

    @Test
    public void tallImagesStandAsTheirLayoutSaysWithTextBeside() {
        int both = Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER;
        Twag t = new Twag();
        t.append(Screens.image(20, 20, 0x0000ff));
        t.append("after");
        t.append(new ImageItem(null, Screens.image(20, 20, 0xff0000), both | Item.LAYOUT_RIGHT, null));
        t.append(new ImageItem(null, Screens.image(20, 20, 0x00ff00), both | Item.LAYOUT_CENTER, null));
        int width = 20 * CW;
        int height = t.setWidth(width);
        Image img = Image.createImage(width, height);
        t.paint(img.getGraphics());
        // the default image at the left, whole, and the text on its last line beside it
        assertEquals(400, Screens.count(img, 0x0000ff, 0, 0, 20, height));
        // Dark pixels right of x 20 on the second line are the text beside the first image.
        assertTrue(Screens.count(img, 0, 20, LH, width - 20, LH) > 0);
        assertEquals(400, Screens.count(img, 0xff0000, width - 20, 0, 20, height));
        assertEquals(400, Screens.count(img, 0x00ff00, (width - 20) / 2, 0, 20, height));
    }
}
