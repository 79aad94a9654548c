/*
 * Tests TextBox editing through its API and through the Display's key and text-input events,
 * checking the string, caret position, scroll-arrow flags and screen pixels. Lines hold 24
 * characters and 12 lines are shown, so tests build text in multiples of 24 to put the caret on a
 * known line. chars(n) gives n letters cycling from a to z, and screenOf shows a box alone on a
 * new Display for pixel comparison.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextBoxTest {

    private static String chars(int n) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < n; i++) {
            b.append((char) ('a' + i % 26));
        }
        return b.toString();
    }

    private static int[] screenOf(TextBox b) {
        Display d = new Display();
        d.setCurrent(b);
        return Screens.pixels(d);
    }

    @Test
    public void boxEditsItsTextAndMovesTheCaretOverLines() {
        Display d = new Display();
        TextBox b = new TextBox("Edit", "hello", 400, TextField.ANY);
        d.setCurrent(b);
        // "hello" plus " world" at 5, less its first character, gives "ello world"; then "yz" from
        // offset 1 goes in at 0, and setChars replaces everything with "bcde".
        b.insert(" world", 5);
        b.delete(0, 1);
        assertEquals("ello world", b.getString());
        b.insert("xyz".toCharArray(), 1, 2, 0);
        b.setChars("abcdef".toCharArray(), 1, 4);
        char[] out = new char[10];
        assertEquals(4, b.getChars(out));
        assertEquals("bcde", new String(out, 0, 4));
        assertEquals(350, b.setMaxSize(350));
        // "bcde" is not numeric, so switching to NUMERIC empties the box.
        b.setConstraints(TextField.NUMERIC);
        assertEquals(0, b.size());
        b.setConstraints(TextField.ANY);

        // 24 characters a line, 12 lines shown: the caret ends on line 14, the view scrolled
        b.setString(chars(14 * 24));
        assertEquals(14 * 24, b.getCaretPosition());
        assertEquals(0x10, b.getScrollArrows());
        d.keyPressed(Display.KEY_LEFT);
        d.keyPressed(Display.KEY_UP);
        assertEquals(12 * 24 + 23, b.getCaretPosition());
        for (int i = 0; i < 13; i++) {
            d.keyPressed(Display.KEY_UP);
        }
        assertEquals(23, b.getCaretPosition());
        assertEquals(0x20, b.getScrollArrows());
        // right to the line's end, right again onto the next line's start, down a line
        d.keyPressed(Display.KEY_RIGHT);
        d.keyPressed(Display.KEY_RIGHT);
        d.keyPressed(Display.KEY_DOWN);
        assertEquals(2 * 24, b.getCaretPosition());

        // A PASSWORD box draws its three characters as the ANY box draws "***".
        assertArrayEquals(screenOf(new TextBox("Pin", "***", 5, TextField.ANY)),
                          screenOf(new TextBox("Pin", "abc", 5, TextField.PASSWORD)));
    }

    @Test
    public void keypadTypesLettersDigitsAndKeyboardText() throws InterruptedException {
        Display d = new Display();
        TextBox b = new TextBox("t", "", 20, TextField.ANY);
        d.setCurrent(b);
        // Three presses of 2 cycle to 'c'; pressing 3 commits it and starts 'd', which shows at
        // once.
        Screens.press(d, "222");
        Screens.press(d, "3");
        assertEquals("cd", b.getString());
        // d e f 3, then d again
        Screens.press(d, "3333");
        assertEquals("cd", b.getString());
        // Waiting lets the pending letter commit, so the next 3 starts a new 'd' instead of
        // cycling; '#' adds nothing.
        Thread.sleep(1500);
        Screens.press(d, "3#");
        assertEquals("cdd", b.getString());
        // "X!" goes in, then a backspace removes the '!'.
        d.textInput("X!".toCharArray(), 2);
        d.textInput(new char[] {'\b'}, 1);
        assertEquals("cddX", b.getString());

        TextBox n = new TextBox("n", "", 20, TextField.NUMERIC);
        d.setCurrent(n);
        // NUMERIC keeps digits and drops '*'; PHONENUMBER keeps '*' and '#'.
        Screens.press(d, "12*2");
        assertEquals("122", n.getString());
        TextBox p = new TextBox("p", "", 20, TextField.PHONENUMBER);
        d.setCurrent(p);
        Screens.press(d, "1*#");
        assertEquals("1*#", p.getString());
        // a full box drops what is typed into it
        TextBox full = new TextBox("Code", "", 10, TextField.NUMERIC);
        full.setMaxSize(5);
        d.setCurrent(full);
        // Five digits fill the maximum of 5, and the next two are dropped.
        d.textInput("12345".toCharArray(), 5);
        d.textInput("67".toCharArray(), 2);
        assertEquals("12345", full.getString());
    }

    @Test
    public void constraintsCaretTypingPasswordLinesAndSize() {
        TextBox b = new TextBox("t", "123", 10, TextField.NUMERIC);
        // Digits pass ANY and PHONENUMBER, so switching keeps "123".
        b.setConstraints(TextField.ANY);
        assertEquals("123", b.getString());
        assertEquals(3, b.size());
        b = new TextBox("t", "123", 10, TextField.NUMERIC);
        b.setConstraints(TextField.PHONENUMBER);
        assertEquals("123", b.getString());

        Display d = new Display();
        b = new TextBox("t", "abcdefgh", 20, TextField.ANY);
        d.setCurrent(b);
        // Four lefts put the caret at 4, inside the range 2 to 6 that delete removes from
        // "abcdefgh"; the caret moves to the deletion's start, 2.
        for (int i = 0; i < 4; i++) {
            d.keyPressed(Display.KEY_LEFT);
        }
        b.delete(2, 5);
        assertEquals("abh", b.getString());
        assertEquals(2, b.getCaretPosition());

        b = new TextBox("t", "12", 10, TextField.NUMERIC);
        d.setCurrent(b);
        // Typed characters go in at the caret, which sits after "12".
        d.textInput(new char[] {'3', '4'}, 2);
        assertEquals("1234", b.getString());

        // lines measured under the echo character keep the caret inside the text
        b = new TextBox("t", "", 100, TextField.PASSWORD);
        d.setCurrent(b);
        // 35 characters make a 24-character line and an 11-character line, caret at 35; up goes to
        // 11, nine rights to 20, and down to column 20 of the short line, which clamps to its end,
        // 35.
        b.setString(chars(35));
        b.setConstraints(TextField.ANY);
        d.keyPressed(Display.KEY_UP);
        for (int i = 0; i < 9; i++) {
            d.keyPressed(Display.KEY_RIGHT);
        }
        d.keyPressed(Display.KEY_DOWN);
        assertEquals(35, b.getCaretPosition());

        // Raising and lowering the maximum around setCurrent, then raising it to 100, must leave
        // room for 90 more characters.
        b = new TextBox("t", "abc", 5, TextField.ANY);
        b.setMaxSize(100);
        b.setMaxSize(5);
        d.setCurrent(b);
        b.setMaxSize(100);
        b.insert(chars(90), 3);
        assertEquals(93, b.size());
        b = new TextBox("t", "", 5, TextField.NUMERIC);
        b.setMaxSize(10);
        b.setString("1234567890");
        assertEquals("1234567890", b.getString());
        // an emptied text keeps room for a maximum raised again
        b = new TextBox("t", "", 100, TextField.ANY);
        d.setCurrent(b);
        b.setMaxSize(5);
        b.setString("");
        b.setMaxSize(50);
        b.insert("0123456789", 0);
        d.textInput("abcdefgh".toCharArray(), 8);
        assertEquals("0123456789abcdefgh", b.getString());

        // a caret put back on a line above the view brings the view up to it
        b = new TextBox("t", "", 400, TextField.NUMERIC);
        d.setCurrent(b);
        b.setString(new String(new char[14 * 24]).replace('\0', '7'));
        for (int i = 0; i < 13; i++) {
            d.keyPressed(Display.KEY_UP);
        }
        b.delete(0, 1);
        assertEquals(0x20, b.getScrollArrows());
    }
}
