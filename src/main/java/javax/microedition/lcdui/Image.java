package javax.microedition.lcdui;

import java.awt.image.BufferedImage;

/**
 * A mutable image, held as a java.awt image; it starts white, as on the phone.
 */
public class Image {
    BufferedImage image;

    private Image(int width, int height) {
        // TYPE_INT_RGB has no alpha, and it starts black, so the fill is what makes a new image
        // white.
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = getGraphics();
        g.setGrayScale(255);
        g.fillRect(0, 0, width, height);
    }

    public static Image createImage(int width, int height) {
        return new Image(width, height);
    }

    public Graphics getGraphics() {
        return new Graphics(image.createGraphics(), image.getWidth(), image.getHeight());
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
