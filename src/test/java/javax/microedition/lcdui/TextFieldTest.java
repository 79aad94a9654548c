/*
 * Tests TextField's text rules: edits kept within the maximum size and the constraints, exceptions
 * for bad arguments that leave the text unchanged, the editing round trip through a TextBox opened
 * from a form, and the field's size on screen. screenOf shows a field alone on a new form and
 * display for pixel comparison.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextFieldTest {

    private static int[] screenOf(TextField f) {
        Display d = new Display();
        Form form = new Form(null);
        form.append(f);
        d.setCurrent(form);
        return Screens.pixels(d);
    }

    @Test
    public void fieldKeepsItsTextWithinItsSizeAndConstraints() {
        TextField f = new TextField("Name", "hello", 10, TextField.ANY);
        // "hello you" uses 9 of 10 characters; the 'a' inserted at 0 fills the tenth, and
        // delete(1, 6) removes "hello " to leave "ayou".
        f.insert(" you", 5);
        assertEquals("hello you", f.getString());
        f.insert("abcdef".toCharArray(), 0, 1, 0);
        f.delete(1, 6);
        assertEquals("ayou", f.getString());
        // setChars takes 3 characters from offset 1 and puts the caret after them.
        f.setChars("abcdef".toCharArray(), 1, 3);
        char[] out = new char[10];
        assertEquals(3, f.getChars(out));
        assertEquals("bcd", new String(out, 0, 3));
        assertEquals(3, f.getCaretPosition());
        // Lowering the maximum to 2 cuts "bcd" to "bc".
        assertEquals(2, f.setMaxSize(2));
        assertEquals("bc", f.getString());
        assertEquals(2, f.size());
        // text the new constraints reject is dropped
        f.setConstraints(TextField.NUMERIC);
        assertEquals("", f.getString());
        f.setString("12");
        // A rejected string throws and leaves the previous text.
        assertThrows(IllegalArgumentException.class, () -> f.setString("1a"));
        assertEquals("12", f.getString());

        // Same pixels: PASSWORD draws each character as '*'.
        assertArrayEquals(screenOf(new TextField("Pin", "***", 5, TextField.ANY)),
                          screenOf(new TextField("Pin", "abc", 5, TextField.PASSWORD)));
    }

    @Test
    public void editingInTheTextBoxSavesOrDropsTheText() {
        Display d = new Display();
        Form form = new Form("Form");
        final TextField f = new TextField("Name", "Bo", 10, TextField.ANY);
        final String[] seen = new String[2];
        form.append(f);
        form.setItemStateListener(new ItemStateListener() {
            public void itemStateChanged(Item item) {
                // The first change fills seen[0] and any later one seen[1], so seen[1] staying
                // null shows the listener ran once.
                seen[seen[0] == null ? 0 : 1] = f.getString();
            }
        });
        d.setCurrent(form);

        d.keyPressed(Display.KEY_SELECT);
        TextBox box = (TextBox) d.getCurrent();
        assertEquals("Bo", box.getString());
        // Two presses of 2 give 'b', appended after "Bo".
        d.keyPressed('2');
        d.keyPressed('2');
        // Soft-right saves the box's text into the field, returns to the form and notifies the
        // listener.
        d.keyPressed(Display.KEY_SOFT_RIGHT);
        assertSame(form, d.getCurrent());
        assertEquals("Bob", f.getString());
        assertEquals("Bob", seen[0]);

        // a typed key opens the editor and becomes its first character
        d.keyPressed('3');
        assertEquals("Bobd", box.getString());
        // Soft-left leaves the field at "Bob" and calls no listener.
        d.keyPressed(Display.KEY_SOFT_LEFT);
        assertSame(form, d.getCurrent());
        assertEquals("Bob", f.getString());
        assertEquals(null, seen[1]);
    }

    @Test
    public void fieldsAndBoxesRejectBadArguments() {
        final TextField f = new TextField(null, "abc", 5, TextField.ANY);
        // Initial text longer than the maximum, a maximum of 0 and constraint 99 are rejected.
        assertThrows(IllegalArgumentException.class, () -> new TextField(null, "abcd", 3, TextField.ANY));
        assertThrows(IllegalArgumentException.class, () -> new TextField(null, "", 0, TextField.ANY));
        assertThrows(IllegalArgumentException.class, () -> new TextField(null, "", 5, 99));
        // With "abc" and maximum 5, setting 6 characters or inserting 3 more overflows.
        assertThrows(IllegalArgumentException.class, () -> f.setString("abcdef"));
        assertThrows(IllegalArgumentException.class, () -> f.insert("abc", 0));
        assertThrows(NullPointerException.class, () -> f.insert(null, 0));
        // Ranges outside the source array throw the array index exception and ranges outside "abc"
        // the string one: delete(2, 2) would end at 4.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> f.insert("ab".toCharArray(), -1, 1, 0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> f.setChars("ab".toCharArray(), 1, 2));
        assertThrows(StringIndexOutOfBoundsException.class, () -> f.delete(-1, 1));
        assertThrows(StringIndexOutOfBoundsException.class, () -> f.delete(2, 2));
        assertThrows(NullPointerException.class, () -> f.getChars(null));
        // getChars needs room for all 3 characters.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> f.getChars(new char[2]));
        assertThrows(IllegalArgumentException.class, () -> f.setConstraints(TextField.URL + 1));
        assertThrows(IllegalArgumentException.class, () -> f.setMaxSize(0));
        assertEquals("abc", f.getString());

        final TextBox b = new TextBox(null, "abc", 5, TextField.ANY);
        assertThrows(IllegalArgumentException.class, () -> new TextBox(null, "abcd", 3, TextField.ANY));
        assertThrows(IllegalArgumentException.class, () -> new TextBox(null, "", 5, 99));
        assertThrows(IllegalArgumentException.class, () -> b.setString("abcdef"));
        assertThrows(IllegalArgumentException.class, () -> b.insert("abc", 0));
        assertThrows(NullPointerException.class, () -> b.insert(null, 0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> b.insert("ab".toCharArray(), 1, 2, 0));
        // Unlike the field case, a range inside the array but over the maximum throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> b.setChars("abcdef".toCharArray(), 0, 6));
        assertThrows(StringIndexOutOfBoundsException.class, () -> b.delete(2, 2));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> b.getChars(new char[2]));
        assertThrows(IllegalArgumentException.class, () -> b.setConstraints(-1));
        assertEquals("abc", b.getString());
    }

    @Test
    public void constraintsCheckNumbersAndPhoneNumbers() {
        // NUMERIC accepts a leading minus only: "-12" passes, "1-2" does not.
        final TextField n = new TextField(null, "-12", 10, TextField.NUMERIC);
        assertThrows(IllegalArgumentException.class, () -> n.setString("1-2"));
        assertThrows(IllegalArgumentException.class, () -> n.setString("12a"));
        assertThrows(IllegalArgumentException.class, () -> n.insert("x", 0));
        assertEquals("-12", n.getString());
        // PHONENUMBER accepts '+', '*' and '#' among digits, but no letters.
        final TextField p = new TextField(null, "+12*#", 10, TextField.PHONENUMBER);
        assertThrows(IllegalArgumentException.class, () -> p.setString("12a"));
        assertThrows(IllegalArgumentException.class, () -> new TextField(null, "a", 10, TextField.PHONENUMBER));
        assertEquals("+12*#", p.getString());
        // EMAILADDR combined with PASSWORD accepts any text.
        new TextField(null, "a-b", 10, TextField.EMAILADDR | TextField.PASSWORD).setString("any text");
    }

    @Test
    public void fieldTakesWholeTextAndFitsBesideItsLabel() {
        TextField f = new TextField(null, "", 5, TextField.ANY);
        // Four characters from offset 6 fit the maximum of 5 and are all taken.
        f.setChars("0123456789".toCharArray(), 6, 4);
        assertEquals("6789", f.getString());

        Display d = new Display();
        Form form = new Form(null);
        TextField age = new TextField("Age", "", 2, TextField.ANY);
        TextField wide = new TextField(null, "", 100, TextField.ANY);
        form.append(age);
        form.append(wide);
        d.setCurrent(form);
        // the box's right edge is the screen's last column
        assertTrue(Screens.ink(d, Display.width - 1, 0, 1, age.getHeight()) > 10);

        int h = wide.getHeight();
        wide.setString("a long text that wraps over more than one line of the box on the phone");
        assertTrue(wide.getHeight() > h);
        // Each field takes its own rows, so the content height is their sum.
        assertEquals(age.getHeight() + wide.getHeight(), form.childHeight);
    }
}
