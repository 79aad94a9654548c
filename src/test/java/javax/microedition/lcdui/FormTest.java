/*
 * Exercises Form layout and key handling by driving a Display and checking its screen pixels, the
 * form's childHeight, viewPortHeight, viewPortY and scroll-arrow flags, and which item has focus.
 * Each test builds items, makes the form current, then changes items, labels, title or ticker and
 * checks that the layout and the screen follow. Two helpers give expected values: itemsHeight adds
 * each block's height once, and assertScreenUpToDate compares the screen with a full repaint, so
 * an incremental repaint that left stale pixels fails. Screens reads pixels and colours off the
 * display image.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormTest {
    /**
     * One line of the default font; title, text and content heights are counted in it.
     */
    private static final int LH = Font.getDefaultFont().getHeight();

    /** The content height the form should have: each block or other item once. */
    private static int itemsHeight(Form f) {
        int h = 0;
        Item last = null;
        for (int i = 0; i < f.size(); i++) {
            // Consecutive items of one block report no difference from the last counted one, so a
            // block adds its height once: for "abc", "def" and a field, the first string and the
            // field are counted and the second string is skipped.
            if (f.get(i).isDifferentTraversalItem(last)) {
                h += f.get(i).getHeight();
                last = f.get(i);
            }
        }
        return h;
    }

    /** Checks that what is on the screen below top is what a full repaint gives. */
    private static void assertScreenUpToDate(Display d, int top) {
        Image s = d.screen;
        int h = Display.height - top;
        // Rows are read before the repaint, so only what earlier changes drew is compared; rows
        // above top are left out, which lets a test skip the ticker area.
        int[] before = s.image.getRGB(0, top, Display.width, h, null, 0, Display.width);
        // A full repaint redraws everything from the form's state, so any difference means an
        // earlier partial repaint missed or misplaced pixels.
        d.repaint(0, 0, Display.width, Display.height);
        assertArrayEquals(before, s.image.getRGB(0, top, Display.width, h, null, 0, Display.width));
    }

    @Test
    public void formFlowsTextAndImagesAndStacksOtherItemsBelowItsTitle() {
        Display d = new Display();
        Form f = new Form("Title");
        f.append("first ");
        f.append("one two three four five six seven eight nine ten eleven twelve");
        f.append(Screens.image(10, 10, 0x0000ff));
        TextField field = new TextField("Name", "", 10, TextField.ANY);
        // append returns the new item's index: the two strings and the image hold 0 to 2.
        assertEquals(3, f.append(field));
        Gauge gauge = new Gauge("Gauge", false, 10, 10);
        // After the insert the items are "first ", the long text, the image, "x" and the field;
        // set puts the gauge over the field at 4, and deleting index 0 leaves four items with the
        // gauge last.
        f.insert(3, new StringItem(null, "x"));
        f.set(4, gauge);
        f.delete(0);
        assertEquals(4, f.size());
        assertSame(gauge, f.get(3));
        d.setCurrent(f);

        // The content starts below the title's line of text and 3 more pixels; the row at LH is
        // black, a line under the title.
        int top = LH + 3;
        assertTrue(Screens.ink(d, 0, 0, Display.width, LH) > 0);
        assertEquals(0, Screens.rgb(d.screen, 0, LH));
        // three lines of text, the image beside the last one, then the gauge's label and blocks
        assertEquals(100, Screens.count(d.screen, 0x0000ff, 0, top + 2 * LH, Display.width, LH));
        // Neither the image nor the "x" adds a line, so the height is the three text lines plus
        // the gauge.
        assertEquals(3 * LH + gauge.getHeight(), f.childHeight);
        assertTrue(Screens.ink(d, 0, top + 3 * LH, Display.width, LH) > 0);
        // The gauge's blocks are found by their fill colour in a 35-pixel strip below its label's
        // line.
        assertTrue(Screens.count(d.screen, 3092271, 0, top + 4 * LH, Display.width, 35) > 0);
    }

    @Test
    public void downAndUpMoveTheFocusAndScrollOverText() {
        Display d = new Display();
        Form f = new Form(null);
        // 9 * 24 characters make field A many lines tall, so the content is taller than the
        // viewport.
        TextField a = new TextField("A", new String(new char[9 * 24]).replace('\0', 'x'), 300, TextField.ANY);
        TextField b = new TextField("B", "", 10, TextField.ANY);
        f.append(a);
        f.append("the first text of the block ");
        f.append("and the second");
        f.append(b);
        d.setCurrent(f);
        assertTrue(f.childHeight > f.viewPortHeight);
        // At the top the arrow flags read 0x20; once scrolled to the end they read 0x10.
        assertEquals(0x20, f.getScrollArrows());

        // One press moves the focus from A to B and scrolls so the view ends at the content's end,
        // viewPortY = childHeight - viewPortHeight.
        d.keyPressed(Display.KEY_DOWN);
        assertTrue(b.hasFocus());
        assertEquals(f.childHeight - f.viewPortHeight, f.viewPortY);
        assertEquals(0x10, f.getScrollArrows());
        // A further press has nowhere to go; viewPortY stays clamped at the end.
        d.keyPressed(Display.KEY_DOWN);
        assertEquals(f.childHeight - f.viewPortHeight, f.viewPortY);

        d.keyPressed(Display.KEY_UP);
        assertTrue(a.hasFocus());
        assertEquals(0, f.viewPortY);

        // focus on a later member of a block, the field below grows, a title comes: the keys stay
        // in the content
        f = new Form(null);
        for (int i = 1; i <= 14; i++) {
            f.append("Sentence " + i + " of the text. ");
        }
        f.append(b = new TextField("Name", "x", 100, TextField.ANY));
        d.setCurrent(f);
        // Down presses walk through the text block until the field has focus; the following up
        // leaves the focus on a block member past the first.
        while (!b.hasFocus()) {
            d.keyPressed(Display.KEY_DOWN);
        }
        d.keyPressed(Display.KEY_UP);
        // Growing the field and adding a title change childHeight and viewPortHeight after the
        // focus was placed, so end is read only afterwards.
        b.setString("a text long enough to make the field take two lines or more of it");
        f.setTitle("T");
        int end = f.childHeight - f.viewPortHeight;
        // Each press must keep viewPortY within 0 to end even though the layout changed under the
        // focus; four presses reach end.
        for (int i = 0; i < 4; i++) {
            d.keyPressed(Display.KEY_DOWN);
            assertTrue(f.viewPortY >= 0 && f.viewPortY <= end);
        }
        assertEquals(end, f.viewPortY);
        // Eight presses back up return the view to the top.
        for (int i = 0; i < 8; i++) {
            d.keyPressed(Display.KEY_UP);
        }
        assertEquals(0, f.viewPortY);
    }

    /**
     * The timeout fails the test if a relayout never finishes.
     */
    @Test(timeout = 10000)
    public void stringAndImageItemsLayTheFormOutAgainOnChange() {
        Display d = new Display();
        Form f = new Form(null);
        StringItem s = new StringItem("Label", "short");
        ImageItem im = new ImageItem("Picture", Screens.image(10, 10, 0x0000ff), Item.LAYOUT_DEFAULT, "alt");
        TextField field = new TextField(null, "", 5, TextField.ANY);
        f.append(s);
        f.append(im);
        f.append(field);
        d.setCurrent(f);
        // a label starts a line, its contents follow it: Labelshort / Picture image
        assertEquals(2 * LH + field.getHeight(), f.childHeight);
        // The image's 100 blue pixels all lie in the second line, from y = LH.
        assertEquals(100, Screens.count(d.screen, 0x0000ff, 0, LH, Display.width, LH));

        s.setText("a text long enough to take more than one line on this screen");
        // The longer text adds two lines, moving the image down to the fourth line at 3 * LH.
        assertEquals(4 * LH + field.getHeight(), f.childHeight);
        assertEquals(100, Screens.count(d.screen, 0x0000ff, 0, 3 * LH, Display.width, LH));
        // without labels the image follows the text on its last line
        im.setLabel(null);
        s.setLabel(null);
        // Dropping both labels removes the Picture line: the text keeps three lines and the image
        // sits on the last one, at 2 * LH.
        assertEquals(3 * LH + field.getHeight(), f.childHeight);
        assertEquals(100, Screens.count(d.screen, 0x0000ff, 0, 2 * LH, Display.width, LH));
        assertScreenUpToDate(d, 0);

        // fields and a gauge given new labels look as if built with them
        String two = "A label long enough to take two lines";
        // Once shown, each relabelled item gets the label its counterpart in built was made with:
        // a short label swapped, a one-line label grown to two lines, a gauge's label grown, and a
        // label removed.
        Item[] relabelled = { new TextField("X", "abc", 5, TextField.ANY), new TextField("Above", "text", 40, TextField.ANY),
                              new Gauge("Gauge", true, 5, 2), new TextField("Name", "abc", 12, TextField.ANY) };
        Item[] built = { new TextField("Name", "abc", 5, TextField.ANY), new TextField(two, "text", 40, TextField.ANY),
                         new Gauge(two, true, 5, 2), new TextField(null, "abc", 12, TextField.ANY) };
        Form g = new Form(null);
        f = new Form(null);
        for (int i = 0; i < 4; i++) {
            f.append(relabelled[i]);
            g.append(built[i]);
        }
        d.setCurrent(f);
        relabelled[0].setLabel("Name");
        relabelled[1].setLabel(two);
        relabelled[2].setLabel(two);
        relabelled[3].setLabel(null);
        // Pixels are taken while f is current and compared with g's screen; equal heights and
        // pixels mean setLabel laid the items out as the constructor would.
        int[] screen = Screens.pixels(d);
        d.setCurrent(g);
        assertEquals(g.childHeight, f.childHeight);
        assertArrayEquals(Screens.pixels(d), screen);
        // the field's editor takes the new label as its title
        d.setCurrent(f);
        // SELECT opens the first field's editor and soft-left returns to the form, so the next
        // SELECT opens it again after the label changed.
        d.keyPressed(Display.KEY_SELECT);
        d.keyPressed(Display.KEY_SOFT_LEFT);
        relabelled[0].setLabel("Full name");
        d.keyPressed(Display.KEY_SELECT);
        assertEquals("Full name", ((Screen) d.getCurrent()).getTitle());
    }

    @Test
    public void titleAndTickerStandAboveTheContent() {
        Display d = new Display();
        Form f = new Form(null);
        f.append(new String(new char[12 * 24]).replace('\0', 'x'));
        f.setTitle("Short");
        assertEquals("Short", f.getTitle());
        d.setCurrent(f);
        // The viewport is the screen less one title line and 3 pixels; the 12 * 24 characters fit
        // in it, so no arrow flag is set.
        assertEquals(Display.height - LH - 3, f.viewPortHeight);
        assertEquals(0, f.getScrollArrows());

        f.setTitle("A title so long that it would take three lines of this small phone screen");
        // The long title takes two lines here, so the viewport shrinks by LH and the text no
        // longer fits, setting flag 0x20.
        assertEquals(Display.height - 2 * LH - 3, f.viewPortHeight);
        assertEquals(0x20, f.getScrollArrows());

        Ticker t = new Ticker("news");
        f.setTicker(t);
        assertSame(t, f.getTicker());
        // The ticker's height comes first, with the title's lines below it.
        int titleTop = t.reqHeight();
        assertEquals(Display.height - titleTop - 2 * LH - 3, f.viewPortHeight);
        // Setting a ticker on a shown form starts it, and replacing it stops the old one.
        assertTrue(t.started);
        f.setTicker(new Ticker("more news"));
        assertFalse(t.started);
        assertScreenUpToDate(d, titleTop);
        // the content's first line is below the ticker, the title and its line
        assertEquals(0, Screens.rgb(d.screen, 0, titleTop + 2 * LH));
        assertTrue(Screens.ink(d, 0, titleTop + 2 * LH + 3, Display.width, LH) > 0);

        // scrolled to the end, the view stays within the content when it grows
        d.keyPressed(Display.KEY_DOWN);
        d.keyPressed(Display.KEY_DOWN);
        assertEquals(f.childHeight - f.viewPortHeight, f.viewPortY);
        // With no ticker or title the viewport is the whole screen and holds all the text, so
        // viewPortY falls back to 0 instead of keeping the old end.
        f.setTicker(null);
        f.setTitle(null);
        assertEquals(Display.height, f.viewPortHeight);
        assertEquals(0, f.viewPortY);
        // The text now starts at the screen's top row.
        assertTrue(Screens.ink(d, 0, 0, Display.width, LH) > 0);
    }

    @Test
    public void insertDeleteAndSetKeepFocusCountAndHeights() {
        Display d = new Display();
        Form f = new Form(null);
        TextField a = new TextField("A", "", 10, TextField.ANY);
        f.append(a);
        f.append(new TextField("C", "", 10, TextField.ANY));
        d.setCurrent(f);
        // Inserting before the focused field shifts its index but keeps the focus on A, which
        // SELECT shows by opening an editor titled "A".
        f.insert(0, new TextField("B", "", 10, TextField.ANY));
        assertTrue(a.hasFocus());
        d.keyPressed(Display.KEY_SELECT);
        assertEquals("A", ((Screen) d.getCurrent()).getTitle());
        d.setCurrent(f);

        // a removed field can come back
        f.delete(1);
        f.append(a);
        assertEquals(3, f.size());
        assertScreenUpToDate(d, 0);

        // a string set over a field next to a block joins it
        f = new Form(null);
        f.append("abc");
        f.append(new TextField("T", "x", 10, TextField.ANY));
        d.setCurrent(f);
        // "x" set over the field right after "abc" joins that block and fits the same line, so the
        // content is one line.
        f.set(1, new StringItem(null, "x"));
        assertEquals(LH, f.childHeight);

        // a field set over, or put into, a block splits it
        f = new Form(null);
        f.append("AAA");
        f.append("BBB");
        f.append("CCC");
        d.setCurrent(f);
        TextField field = new TextField(null, "", 5, TextField.ANY);
        // The field set over "BBB" splits the block: an "AAA" line, the field, and a "CCC" line.
        f.set(1, field);
        assertEquals(itemsHeight(f), f.childHeight);
        assertEquals(2 * LH + field.getHeight(), f.childHeight);
        // Nothing is drawn right of "AAA" on its line, so "CCC" did not stay there.
        assertEquals(0, Screens.ink(d, 21, 0, 42, LH));
        f.delete(1);
        f.insert(1, field);
        // After the delete and insert the two strings keep separate Twag objects instead of
        // rejoining around the field.
        assertNotSame(f.get(0).twags[0], f.get(2).twags[0]);
        assertEquals(2 * LH + field.getHeight(), f.childHeight);
        assertScreenUpToDate(d, 0);

        // the focused item is the one drawn focused and selected
        f = new Form(null);
        f.append("Please sign in. ");
        f.append(a = new TextField("User", "ann", 10, TextField.ANY));
        d.setCurrent(f);
        // A text item does not take the initial focus, and setting a field over it does not
        // either, so SELECT still opens "User".
        assertFalse(f.get(0).hasFocus());
        f.set(0, field = new TextField("Site", "home", 10, TextField.ANY));
        assertFalse(field.hasFocus());
        d.keyPressed(Display.KEY_SELECT);
        assertEquals("User", ((Screen) d.getCurrent()).getTitle());
        f = new Form(null);
        d.setCurrent(f);
        // Appending to an empty shown form gives the focus to the first field, and the second does
        // not take it.
        f.append(a = new TextField("First", "", 10, TextField.ANY));
        f.append(new TextField("Second", "", 10, TextField.ANY));
        assertTrue(a.hasFocus());
        // text put before the focused text takes the focus and looks as if built that way
        f = new Form("Notes");
        f.append("First words of the note. ");
        d.setCurrent(f);
        // Both strings form one block, and the inserted one at index 0 takes the focus.
        f.insert(0, new StringItem(null, "Before them. "));
        assertTrue(f.get(0).hasFocus());
        assertFalse(f.get(1).hasFocus());
        int[] screen = Screens.pixels(d);
        f = new Form("Notes");
        f.append("Before them. ");
        f.append("First words of the note. ");
        d.setCurrent(f);
        assertArrayEquals(Screens.pixels(d), screen);

        // a short form stays at the top when the focus ends inside a block
        f = new Form("T");
        f.append("This paragraph is long enough to take about seven lines of the phone screen when it"
                 + " is wrapped, and then it goes on a little longer still. ");
        f.append(new Gauge("Level", true, 5, 2));
        d.setCurrent(f);
        // Replacing the gauge with text leaves the focus inside the block, and the view must not
        // scroll.
        f.set(1, new StringItem(null, "Done."));
        assertEquals(0, f.viewPortY);

        // an item that another form holds stays there
        final Form other = new Form(null);
        other.append("theirs");
        // held is the "Done." item, owned by f.
        final Item held = f.get(1);
        // set must throw and leave held with f.
        assertThrows(IllegalStateException.class, () -> other.set(0, held));
        assertSame(f, held.getOwner());
    }

    @Test
    public void contentChangedWhileScrolledRepaintsTheView() {
        Display d = new Display();
        Form f = new Form(null);
        // Twelve fields and a string make content taller than the screen; twelve presses scroll so
        // viewPortY > 0.
        for (int i = 0; i < 12; i++) {
            f.append(new TextField("F" + i, "", 5, TextField.ANY));
        }
        StringItem s = new StringItem(null, "x");
        f.append(s);
        d.setCurrent(f);
        for (int i = 0; i < 12; i++) {
            d.keyPressed(Display.KEY_DOWN);
        }
        assertTrue(f.viewPortY > 0);
        // The string grows while the view is scrolled; the repaint must use the scrolled offsets,
        // which the full-repaint comparison checks.
        s.setText("a text long enough to take more than one line on this screen");
        assertScreenUpToDate(d, 0);
    }
}
