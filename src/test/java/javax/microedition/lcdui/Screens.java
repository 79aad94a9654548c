package javax.microedition.lcdui;

/**
 * What the tests read off the phone's screen.
 */
class Screens {
    static int rgb(Image img, int x, int y) {
        // Alpha is masked off, so colours compare as 0xRRGGBB.
        return img.image.getRGB(x, y) & 0xffffff;
    }

    /** The screen above the soft-key bar, row by row. */
    static int[] pixels(Display d) {
        return d.screen.image.getRGB(0, 0, Display.width, Display.height, null, 0, Display.width);
    }

    /** The number of pixels of the given colour in the region. */
    static int count(Image img, int rgb, int x, int y, int w, int h) {
        int n = 0;
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                // Colours are compared without alpha, so 0 matches black.
                n += rgb(img, i, j) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    /** The number of black pixels (text, lines) in the region. */
    static int ink(Display d, int x, int y, int w, int h) {
        return count(d.screen, 0, x, y, w, h);
    }

    static Image image(int w, int h, int rgb) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, w, h);
        return img;
    }

    static void press(Display d, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // Each character is sent as its own key code, so "222" is three presses of the 2 key.
            d.keyPressed(keys.charAt(i));
        }
    }
}
