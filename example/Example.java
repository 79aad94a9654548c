package javax.microedition.lcdui;

import java.io.File;
import javax.imageio.ImageIO;

/**
 * Builds a form, presses keys on it as the phone would, and writes the screen to editor.png while
 * the text field's editor is open and to example.png at the end.
 */
public class Example {
    /**
     * Builds the screen, fills it from the phone's keys and writes two images; System.exit at the
     * end stops the timers that would keep running.
     */
    public static void main(String[] args) throws Exception {
        Display display = new Display();

        // A new Image starts white, so this is a blue square with a two-pixel white border.
        Image picture = Image.createImage(20, 20);
        Graphics g = picture.getGraphics();
        g.setColor(0x3060c0);
        g.fillRect(2, 2, 16, 16);

        Form form = new Form("Sign-up form");
        form.setTicker(new Ticker("Welcome to the phone user interface library"));
        form.append("This text is long enough to be wrapped over several lines of the screen. ");
        form.append(picture);
        TextField name = new TextField("Name", "", 20, TextField.ANY);
        form.append(name);
        Gauge volume = new Gauge("Volume", true, 10, 4);
        form.append(volume);
        display.setCurrent(form);

        // the focus starts on the first interactive item, the text field
        display.keyPressed(Display.KEY_SELECT);    // opens its editor
        // Key 4 twice gives 'h', three times 'i', 0 once a space, 6 twice 'n', three times 'o', 9
        // once 'w'.
        type(display, "44 444 0 66 666 9 ");      // "hi now"
        ImageIO.write(display.screen.image, "png", new File("editor.png"));
        display.keyPressed(Display.KEY_SOFT_RIGHT); // Save
        display.keyPressed(Display.KEY_DOWN);      // to the gauge
        // Raises the focused gauge from 4 to 5.
        display.keyPressed(Display.KEY_RIGHT);

        ImageIO.write(display.screen.image, "png", new File("example.png"));
        System.out.println("name: " + name.getString() + ", volume: " + volume.getValue()
                           + "; screen written to example.png");
        // the ticker's and the text box's timers keep running
        System.exit(0);
    }

    /** Presses each digit key of the sequence; a space waits for the letter to end. */
    private static void type(Display display, String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            if (keys.charAt(i) == ' ') {
                // 1200 ms is longer than the handler's 1000 ms timeout, so the next press of the
                // same key starts a new letter instead of cycling the old one.
                Thread.sleep(1200);
            } else {
                display.keyPressed(keys.charAt(i));
            }
        }
    }
}
