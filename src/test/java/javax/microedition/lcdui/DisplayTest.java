/*
 * Drives a Display with key presses and checks the outcome through item values, scroll-arrow bits
 * and pixels of d.screen. The tests cover a gauge's range and clamping, a ticker that scrolls and
 * starts or stops as its screen is shown, and soft-key commands in the bar.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DisplayTest {
    private static final int LH = Font.getDefaultFont().getHeight();

    @Test
    public void gaugeTakesLeftAndRightWithinItsRange() {
        Display d = new Display();
        Form f = new Form(null);
        final Gauge g = new Gauge("Volume", true, 3, 2);
        final int[] told = new int[1];
        f.append(g);
        f.append(new TextField("T", "", 5, TextField.ANY));
        f.setItemStateListener(new ItemStateListener() {
            public void itemStateChanged(Item item) {
                assertSame(g, item);
                told[0]++;
            }
        });
        d.setCurrent(f);
        // At 2 of 3 the gauge can move both ways, so the left (4) and right (8) arrow bits are
        // set.
        assertEquals(4 | 8, f.getScrollArrows());
        // three blocks under the label, the third lighter while the value is 2
        assertEquals(3092271, Screens.rgb(d.screen, 4 + 8 + 1, LH + 29));
        assertEquals(3092271 | 0x808080, Screens.rgb(d.screen, 4 + 16 + 1, LH + 29));

        d.keyPressed(Display.KEY_RIGHT);
        d.keyPressed(Display.KEY_RIGHT);
        assertEquals(3, g.getValue());
        assertEquals(3092271, Screens.rgb(d.screen, 4 + 16 + 1, LH + 29));
        for (int i = 0; i < 4; i++) {
            d.keyPressed(Display.KEY_LEFT);
        }
        assertEquals(0, g.getValue());
        // Six presses give six calls, even though two of them hit a limit and left the value
        // unchanged.
        assertEquals(6, told[0]);
        // At 0 only the right arrow remains.
        assertEquals(8, f.getScrollArrows());

        // setValue clamps to 0..max, and lowering the max pulls the value down with it.
        g.setValue(99);
        assertEquals(3, g.getValue());
        g.setValue(-1);
        assertEquals(0, g.getValue());
        g.setValue(3);
        g.setMaxValue(2);
        assertEquals(2, g.getValue());
        assertThrows(IllegalArgumentException.class, () -> g.setMaxValue(0));
        assertEquals(0, new Gauge(null, false, 5, -3).getValue());

        // the next item takes the focus, and the gauge's arrows go
        d.keyPressed(Display.KEY_DOWN);
        // The text field now has the focus and shows no arrows; the gauge no longer gets RIGHT.
        assertEquals(0, f.getScrollArrows());
        d.keyPressed(Display.KEY_RIGHT);
        assertEquals(2, g.getValue());

        // the ramp of a long range rises to the gauge's full height
        f = new Form(null);
        f.append(new Gauge("Level", true, 100, 100));
        d.setCurrent(f);
        assertEquals(3092271, Screens.rgb(d.screen, 4 + 20 * 8 + 1, LH));
    }

    /** The first column with black in rows 2 to the line height, inside the strip's border. */
    private static int leftmostInk(Image img, int h) {
        for (int x = 1; x < img.getWidth() - 1; x++) {
            if (Screens.count(img, 0, x, 2, 1, LH - 1) > 0) {
                return x;
            }
        }
        return -1;
    }

    @Test
    public void tickerScrollsItsStripUntilTheScreenIsHidden() throws InterruptedException {
        Display d = new Display();
        Form f = new Form("Title");
        Ticker t = new Ticker("g                    ");
        f.setTicker(t);
        d.setCurrent(f);
        int h = t.reqHeight();
        // Snapshot of the ticker strip, rows 0 to h.
        int[] first = d.screen.image.getRGB(0, 0, Display.width, h, null, 0, Display.width);
        // Gives the ticker's timer time to move the strip.
        Thread.sleep(1400);
        assertTrue(t.started);
        int[] later = d.screen.image.getRGB(0, 0, Display.width, h, null, 0, Display.width);
        assertFalse(java.util.Arrays.equals(first, later));

        // the strip's lowest rows show the glyph where it is now, and nothing where it was
        Image one = Image.createImage(20, h);
        one.getGraphics().drawChar('g', 0, 2, Graphics.TOP | Graphics.LEFT);
        int descender = Screens.count(one, 0, 0, LH + 1, 20, h - LH - 2);
        assertTrue(descender > 0);
        // Holds the display's lock, which its repaint methods take, so the strip cannot move
        // between the scans.
        synchronized (d) {
            int x = leftmostInk(d.screen, h) - leftmostInk(one, h);
            assertEquals(descender, Screens.count(d.screen, 0, x, LH + 1, 20, h - LH - 2));
            // The whole strip holds only the glyph's descender pixels, so nothing is left where it
            // was drawn before.
            assertEquals(descender, Screens.count(d.screen, 0, 1, LH + 1, Display.width - 2, h - LH - 2));
        }

        t.setString("other news");
        assertEquals("other news", t.getString());
        // Hiding the screen stops the ticker; showing it again restarts it after a short wait.
        d.setCurrent(new Form("Other"));
        assertFalse(t.started);
        d.setCurrent(f);
        Thread.sleep(100);
        assertTrue(t.started);
        f.setTicker(null);
        assertFalse(t.started);

        // one character comes in at the right, inside the strip
        f.setTicker(new Ticker("X"));
        synchronized (d) {
            // A new ticker's text starts in the right half of the strip.
            assertTrue(leftmostInk(d.screen, h) > Display.width / 2);
        }
        f.setTicker(null);
    }

    @Test
    public void displaySwitchesScreensAndRunsTheSoftKeyCommands() {
        Display d = new Display();
        Form f = new Form("Form");
        TextBox b = new TextBox("Box", "", 400, TextField.ANY);
        final Command ok = new Command("Ok", 4, 1);
        final Command back = new Command("Back", 2, 1);
        final Command[] ran = new Command[1];
        b.addCommand(ok);
        b.addCommand(back);
        b.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable s) {
                ran[0] = c;
            }
        });
        d.setCurrent(f);
        assertTrue(f.isShown());
        // One row below the separator line drawn at Display.height.
        int barTop = Display.height + 1;
        // The form has no commands, so its bar shows no ink.
        assertEquals(0, Screens.ink(d, 0, barTop, Display.width, LH));
        d.setCurrent(b);
        assertFalse(f.isShown());
        assertFalse(f.visible);
        assertTrue(b.isShown());
        // the first command on the left soft key, the second on the right
        assertTrue(Screens.ink(d, 0, barTop, Display.width / 3, LH) > 0);
        assertTrue(Screens.ink(d, 2 * Display.width / 3, barTop, Display.width / 3, LH) > 0);
        d.keyPressed(Display.KEY_SOFT_LEFT);
        assertSame(ok, ran[0]);
        d.keyPressed(Display.KEY_SOFT_RIGHT);
        assertSame(back, ran[0]);

        // the scroll arrows sit between them
        assertEquals(0, Screens.ink(d, Display.width / 3, barTop, Display.width / 3, LH));
        // 400 characters overflow the box, so arrows appear between the commands.
        b.setString(new String(new char[400]).replace('\0', 'x'));
        assertNotEquals(0, b.getScrollArrows());
        assertTrue(Screens.ink(d, Display.width / 3, barTop, Display.width / 3, LH) > 0);
        d.setCurrent(f);
        assertTrue(f.isShown());
        // Back on the form, the bar is redrawn without the box's commands.
        assertEquals(0, Screens.ink(d, 0, barTop, Display.width, LH));
    }
}
