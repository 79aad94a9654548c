package javax.microedition.lcdui;

import com.sun.midp.lcdui.ConstraintFormatter;
import com.sun.midp.lcdui.InputMethodClient;
import com.sun.midp.lcdui.InputMethodHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The <code>TextBox</code> class is a <code>Screen</code> that allows
 * the user to enter and edit text.  A <code>TextBox</code> object
 * has the following characteristics:
 * <UL>
 * <LI>Content--the text that is currently being edited</LI>
 * <LI>Maximum size--a limit on the number of characters that can be
 * entered</LI>
 * <LI>Constraints--restrictions on the kind of
 * input that can be accepted (same as for <code>TextField</code>)</LI>
 * </UL>
 */
public class TextBox extends Screen {

    //=========================================================================
    // === DATA MEMBERS ===
    //=========================================================================

    /** <code>ET</code> object held by the <code>TextBox</code>. */
    private TextEditor eT;
    
    /** Utility variable.  Indicates whether this TextBox is constructed from
        TextField. */
    boolean isCalledFromTextField = false;
    
    /** Utility variable.  Holds the first pressed key. */
    int firstTypedChar = 0;

    /** Fields used for cursor control. */
    private boolean cursorChanged = true;
    /** Fields used for cursor control. */
    private boolean cursorValue = true;

    /** Whether arrow keys move the cursor; disabled for password input. */
    private boolean traverseAllowed = true;
    /** passwordChar holds the character used as an echo character for field to be
     * displayed in ET */
    Character passwordChar = new Character('*');

    /** maxNumOfChars holds the maximum value of characters that this TextBox can hold*/
    private int maxNumOfChars = 0;
    /** constraints hold value of the input constraints set on the TextBox*/
    private int constraints = 0;
    /** formatted indicates whether this TextBox contents are filtered through
        <code>cf</code> */
    private boolean formatted = false;
    /** formatBuf is used as output buffer for formatted set/get operations */
    private char[] formatBuf = null;

    /** Reference to the input method handler.  Getting created at
        initialization*/
    static InputMethodHandler imHandler = getInputMethodHandler ();
    /** cf is filter responsible for constraints support */
    static ConstraintFormatter cf = getConstraintFormatter();
    /** Input method client. Represents native input method's client.  */
    InputMethodImpl imi = new InputMethodImpl (this);

    /* Timer stuff. */
    /** Timer used to schedule certain TimerTasks; one thread serves every TextBox */
    private static Timer timerService = new Timer();
    /** TimerTask connected this TextBox with timer */
    private TimerTask timerClient = null;

    /** TextBox's width */
    private int width;
    /** TextBox's height */
    private int height;

    //=========================================================================
    // === METHODS ===
    //=========================================================================

    /**
     * Creates a new <code>TextBox</code> object with the given
     * <code>String</code> value, maximum size in characters, and
     * constraints.
     * A <code>null</code> value is treated the same as
     * an empty string. Input constraints are a combination of
     * values of the same name in <code>TextField</code> with the
     * defined bitmask.
     * @param title the <code>Screen</code> title
     * @param text the initial contents of the <code>TextBox</code>,
     *             or <code>null</code> if the <code>TextBox</code>
     *             is to start empty
     * @param maxSize the maximum capacity in characters
     * @param constraints see <code>TextField</code> for the list of
     *                    allowed values.  The initial contents are
     *                    restricted by this constraint (same as they would
     *                    be in a <code>TextField</code>).
     * @exception IllegalArgumentException if <code>maxSize</code> is zero or
     *                      less, or <code>text</code> is longer than
     *                      <code>maxSize</code>
     */
    public TextBox(String title, String text, int maxSize, int constraints) {
        super(title);
        if (text == null) {
            text = "";
        }
        // null text has already become "", so only maxSize and the raw length are checked here.
        if (maxSize <= 0 || text.length() > maxSize) {
            throw new IllegalArgumentException();
        }

        this.maxNumOfChars = maxSize;
        
        // Allocate the auxiliary buffer.
        formatBuf = new char[maxSize];

        // encodeDataConstraints also stores the constraints and registers imi with the handler.
        // When it returns 0 (no formatter applied, or empty text), the raw text is copied in
        // instead.
        int newLength = encodeDataConstraints(constraints, text.toCharArray(),
                                              text.length(), formatBuf);
        if (newLength == 0) {
            newLength = text.length();
            System.arraycopy(text.toCharArray(), 0, formatBuf, 0, newLength);
        }
        Character echoChar = null;
        // The password setting fixes the echo character and turns off cursor traversal at
        // construction. setConstraints keeps these two in step afterwards.
        if ((constraints & TextField.PASSWORD) != 0) {
            echoChar = passwordChar;
            traverseAllowed = false;
        } else {
            traverseAllowed = true;
        }
        
        eT = new TextEditor(new String(formatBuf, 0, newLength), 20, echoChar,
                    maxNumOfChars, this);
    }

    /**
     * Deletes characters from the <code>TextBox</code>.
     * @param offset the beginning of the region to be deleted
     * @param length the number of characters to be deleted
     * @exception StringIndexOutOfBoundsException if 
     *  <code>offset</code> and <code>length</code> specify
     *  an invalid range
     */
    public void delete(int offset, int length) {
        if (offset < 0 || length < 0 || offset+length > eT.textLength) {
            throw new StringIndexOutOfBoundsException();
        }
        // Check if it is necessary to apply constraints
        // for the input.
        if (formatted) {
            int oldLength = cf.decode(constraints, eT.text, eT.textLength, formatBuf);
            int cursor = eT.getCursor();
            int oldTextLen = eT.textLength;
            
            System.arraycopy(formatBuf, 0, eT.text, 0, oldLength);

            eT.textLength = oldLength;
            eT.deleteChars(offset, length);

            // The deletion runs on decoded text: the stored text is decoded into formatBuf and
            // copied back into eT.text so that offset and length count raw characters, then the
            // result is encoded again. The bounds check above is made against eT.textLength, the
            // stored length.
            int newLength = cf.encode(constraints, null, 0, eT.text, 0, eT.textLength, 0, formatBuf);
            eT.updatedText(formatBuf, newLength);

            // The cursor moves by the whole change in stored length, which can include formatting
            // characters as well as deleted ones. For example, cursor 10, offset 2, length 3, old
            // length 12 and new length 8 gives cursor 6. A cursor inside the deleted range goes to
            // offset, and one before it stays where it is.
            if (cursor >= offset) {
                if (cursor > offset + length) {
                    eT.setCursor(cursor - (oldTextLen - newLength));
                } else {
                    eT.setCursor(offset);
                }
            } else {
                eT.setCursor(cursor);
            }
        } else {
            eT.deleteChars(offset, length);
        }
        setCursor(true);
    }

    /**
     * Encodes a text field data according the text field constraints.
     * Returns 0 if no decoding or encoding was done.
     * @param newConstraints new constraints of the text field
     * @param data input data, original text field contents
     * @param length length of data
     * @param buf output buffer
     * @return the length of <code>out</code> data
     * @exception IllegalArgumentException if data contain characters that
     *   do not comply with the new constraints
     */
    private int encodeDataConstraints(int newConstraints, char data[], int length,
                                      char[] buf) {
        int newLength = length;
        boolean doChange = false;
        // If the text is already formatted, it is first decoded with the old constraints into buf.
        // From then on buf is both the input and the output of the encode below, and formatted and
        // constraints are reset so that a failing encode does not leave the old state behind.
        if (formatted) {
            newLength = cf.decode(this.constraints, data, length, buf);
            formatted = false;
            this.constraints = 0;
            doChange = true;
            data = buf;
        }
        // The new constraints are stored and the client is registered even when the formatter does
        // not support them.
        this.constraints = newConstraints;
        imHandler.setInputMethodClient(imi);
        if (visible) {
            imHandler.setFocus(true);
        }
        if (cf.isSupported(constraints)) {
            newLength = cf.encode(constraints, null, 0, data, 0, newLength, 0, buf);
            doChange = true;
            formatted = true;
        }
        // A return of 0 means nothing was decoded or encoded. Callers read it as "keep the current
        // contents", so a real encoding to zero characters is not told apart from no change.
        if (!doChange) {
            newLength = 0;
        }
        return newLength;
    }

    /**
     * Gets the current input position.
     * @return the caret (input insertion point) position, which may range from
     * zero to <code>size()</code>
     */
    public int getCaretPosition() {
        return eT.getCursor();
    }

    /**
     * Copies the current contents of the <code>TextBox</code> into
     * the provided character array, starting at index zero. Returns
     * the number of characters in the data.  If the size of the
     * array is less than the size of the data, an
     * ArrayIndexOutOfBoundsException will be thrown.
     * @param data the character array to receive the contents
     * @return the number of characters in the data
     * @exception ArrayIndexOutOfBoundsException if the array is shorter than
     * the size of the data
     * @exception NullPointerException if <code>data</code> is null
     */
    public int getChars(char data[]) {
        if (null == data) throw new NullPointerException();
        // Because of this check, tLen below always equals eT.textLength. In formatted mode the
        // decoded length copied out can be shorter than that.
        if (data.length < eT.textLength)
            throw new ArrayIndexOutOfBoundsException();
        
        int tLen = Math.min(data.length, eT.textLength);
        if (formatted) {
            tLen = cf.decode(constraints, eT.text, tLen, formatBuf);
            System.arraycopy(formatBuf, 0, data, 0, tLen);
        } else {
            System.arraycopy(eT.text, 0, data, 0, tLen);
        }
        return tLen;
    }

    /**
     * Obtains the constraint formatter instance in charge of
     * constraints support for strings in this TextBox.
     * Uses "com.sun.lcdui.constraintFormatter" as a system property
     * name that should provide the full name of custom formatter
     * to be used, and provides with
     * <code>com.sun.midp.lcdui.DefaultConstraintFormatter</code>
     * as a default formatter implementation.
     * @return an instance of the new formatter
     */
    private static ConstraintFormatter getConstraintFormatter() {
        // Runs once in the static initializer. Any failure is turned into an Error, so the class
        // cannot be initialized and no TextBox can be created.
        try {
            String constraintFormatterClassName =
                System.getProperty("com.sun.lcdui.constraintFormatter");
            if (constraintFormatterClassName == null) {
                constraintFormatterClassName =
                    "com.sun.midp.lcdui.DefaultConstraintFormatter";
            }
            // The class named by the property must have a public no-argument constructor and
            // implement ConstraintFormatter, or the cast or newInstance fails.
            return (ConstraintFormatter)
                Class.forName(constraintFormatterClassName).newInstance();
        } catch (Throwable t) {
            System.out.println("Unable to instantiate Constraint formatter");
            System.out.println(t);
            throw new Error("Textbox constraint formatter was not initialized.");
        }
    }

    /**
     * Gets the current input constraints of the text box.
     * @return the current constraints value, which is a 
     *  bitwise OR of the various constraint and modifier values
     */
    public int getConstraints() {
        return constraints;
    }

    /**
     * Obtains the input method handler instance in charge of
     * input support for the text box.
     * Uses "com.sun.lcdui.inputMethodHandler" as a system property
     * name that should provide the full name of custom handler
     * to be used, and provides with
     * <code>com.sun.midp.lcdui.DefaultInputMethodHandler</code>
     * as a default handler implementation.
     * @return an instance of the new handler
     */
    private static InputMethodHandler getInputMethodHandler () {
        // Initialized in the static initializer before cf. A failure here also stops the class
        // from initializing.
        try {
            String inputMethodHandlerClassName =
                System.getProperty("com.sun.lcdui.inputMethodHandler");
            if (inputMethodHandlerClassName == null) {
                inputMethodHandlerClassName =
                    "com.sun.midp.lcdui.DefaultInputMethodHandler";
            }
            return (InputMethodHandler) Class.forName 
                (inputMethodHandlerClassName).newInstance();
        } catch (Throwable t) {
            System.out.println(t);
            throw new Error("Textbox input method was not initialized.");
        }
    }

    /**
     * Gets the allowed maximum size, in characters, of the <code>TextBox</code>.
     * @return the maximum capacity in characters
     */
    public int getMaxSize() {
        return maxNumOfChars;
    }

    /**
     * Returns the minimum height of <code>Screen</code> contents for
     * the <code>TextBox</code>
     * @param width width of the screen
     * @return minimum height of the screen's contents
     */
    int getMinimumContentsHeight(int width) {
        return 0;
    }

    /**
     *Gets the contents of the <code>TextBox</code> as a <code>String</code> value.
     * @return a string containing the current contents
     */
    public String getString() {
        if (formatted) {
            // A decoded length of 0 yields an empty string.
            int decodedTextLength = cf.decode(constraints, eT.text, eT.textLength, formatBuf);
            if (decodedTextLength > 0) {
                return new String(formatBuf, 0, decodedTextLength);
            } else {
                return "";
            }
        } else {
            return new String(eT.text, 0, eT.textLength);
        }
    }

    /**
     * Called by system when this <code>TextBox</code> is removed from the physical
     * display and no longer visible.
     */
    void hideNotify() {
        super.hideNotify();
        // The composition is ended while imi is still the registered client. Only after that is
        // the client removed.
        imHandler.endComposition();
        imHandler.clearInputMethodClient(imi);
    }

    /**
     * Inserts a string into the <code>TextBox</code>.
     * @param text the string to be inserted
     * @param position the position in the <code>TextBox</code> where the
     * insertion is to occur
     * @exception IllegalArgumentException if the capacity of the <code>TextBox</code>
     * would be exceeded
     * @exception NullPointerException if <code>text</code> is null
     */
    public void insert(String text, int position) {
        // Out-of-range positions are clamped to the ends of the text rather than rejected.
        if (position < 0) {
            position = 0;
        } else if (position > eT.textLength) {
            position = eT.textLength;
        }
        // Capacity is checked as raw insert length plus current stored length. A null text throws
        // NullPointerException from text.length() here.
        if (text.length() + eT.textLength > maxNumOfChars) {
            throw new IllegalArgumentException();
        } else if (null != text) {
            if (formatted) {
                // The existing text is decoded into formatBuf, and the encoder writes the merged
                // result straight into eT.text with text placed at the decoded position.
                int oldTextLen = eT.textLength;
                int decodedLength = cf.decode(constraints, eT.text, eT.textLength, formatBuf);
                int cursor = eT.getCursor();
                
                int newTextLen = cf.encode(constraints, formatBuf, decodedLength,
                                           text.toCharArray(), 0, text.length(),
                                           position, eT.text);

                eT.updatedText(eT.text, newTextLen);

                // A cursor at or after the insertion point moves by the full change in length. For
                // example, cursor 5, position 3, old length 10 and new length 14 gives cursor 9.
                if (cursor >= position) {
                    eT.setCursor(cursor + (newTextLen - oldTextLen));
                } else {
                    eT.setCursor(cursor);
                }
            } else {
                eT.insertChars(text.toCharArray(), 0, text.length(), position);
            }
            setCursor(true);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Inserts characters into the <code>TextBox</code>.
     * @param data the array of character to be inserted.
     * @param offset the  start of the character data in <code>data</code>
     * @param length the number of characters to inserted
     * @param position the position in the <code>TextBox</code> where the
     * insertion is to occur
     * @exception ArrayIndexOutOfBoundsException if <code>offset</code> and
     * <code>length</code>
     *  indicate an invalid range
     * @exception IllegalArgumentException if the capacity of the <code>TextBox</code>
     * would be exceeded
     * @exception NullPointerException if <code>data</code> is null
     */
    public void insert(char[] data, int offset, int length, int position) {
        // A null data throws NullPointerException from data.length.
        if ((offset < 0) || (length < 0) || ((offset + length) > data.length))
	    throw new ArrayIndexOutOfBoundsException();

        // insert takes a string
        insert(new String(data, offset, length), position);
    }

    /**
     * Called by system in response to a keystroke on the 
     * physical keyboard.
     * @param keyCode - the key code
     */
    void keyPressed(int keyCode) {
        // Check if key is processed by input method handler.
        if (imHandler.keyPressed(keyCode)) {
            return;
        }
        // In password mode, arrow keys are not used to move the cursor.
        if (!traverseAllowed) {
            return;
        }
        // Map the game action to an ET traversal direction.
        int direction = 0;
        switch(Display.getGameAction(keyCode)) {
        case Canvas.UP:
            direction = 16;
            break;
        case Canvas.DOWN:
            direction = 32;
            break;
        case Canvas.LEFT:
            direction = 4;
            break;
        case Canvas.RIGHT:
            direction = 8;
            break;
        }
        // Game actions other than the four arrows leave direction 0 and are ignored. After the
        // cursor moves, the composition is ended and the cursor is redrawn.
        if (direction != 0) {
            eT.traversal(direction);
            imHandler.endComposition();
            setCursor(true);
        }
    }

    /**
     * Called by system in response to a released keystroke.
     * @param keyCode - the key code
     */
    void keyReleased(int keyCode) {
        // Check if key is processed by input method handler.
        if (imHandler.keyReleased(keyCode)) {
            return;
        }
    }

    /**
     * Called by system in response to a repeated keystroke.
     * @param keyCode - the key code
     */
    void keyRepeated(int keyCode) {
        // Check if key is processed by input method handler.
        if (imHandler.keyRepeated(keyCode)) {
            return;
        }
    }

    /**
     * Performs layout for the area allocated to content of this 
     * <code>Screen</code>. May be overloaded by 
     * subclasses to get information about layout events
     * @param width width of the new content
     * @param height height of the new content
     */
    void layoutContent(int width, int height) {
	this.width  = width;
	this.height = height;
	eT.setBounds(0, 0, width - 1, height - 1);
    }

    /**
     * Repaints this element.
     * @param g Graphics context for <code>Screen</code> content area
     */
    void paintContent(Graphics g) {
        // Focus is set before painting so ET draws in its focused state.
        eT.setFocus(true);
        eT.paint(g, 0, 0);
        if (cursorChanged) {
            eT.cursorPosSet();
            eT.displayCursor(cursorValue, g);
        }
    }

    /**
     * Replaces the <code>TextBox</code> contents with a new array
     * of characters.
     * A null data input will set length to zero.
     * @param data the new characters to be copied into the <code>TextBox</code>
     * @param offset the beginning of the region to be used
     * @param length the number of characters to be copied
     * @exception ArrayIndexOutOfBoundsException if <code>offset</code> and
     * <code>length</code> indicate an invalid range
     * @exception IllegalArgumentException if the capacity of the 
     *                    <code>TextBox</code> would be exceeded
     */
    public void setChars(char[] data, int offset, int length) {
        char[] newData = null;
        if (null != data) {
            if (offset < 0 || length < 0 || offset + length > data.length)
                throw new ArrayIndexOutOfBoundsException();
            // The length is checked against capacity before formatting is applied.
            if (length > maxNumOfChars)
                throw new IllegalArgumentException();
            // The formatted result lands in the shared formatBuf. The unformatted path copies into
            // a new array, so later changes to data do not reach the box. A null data empties the
            // text.
            if (formatted) {
                length = cf.encode(constraints, null, 0, data, offset, length, 0, formatBuf);
                newData = formatBuf;
            } else {
                newData = new char[length];
                System.arraycopy(data, offset, newData, 0, length);
            }        
        } else {
            length = 0;
        }
        eT.updatedText(newData, length);
        setCursor(true);
    }

    /**
     * Sets the input constraints of the <code>TextBox</code>.
     * @param constraints the constraints to be set
     */
    public void setConstraints(int constraints) {
        if (this.constraints == constraints) {
            return;
        }
        cf.isSupported(constraints);

        boolean doUpdate = false;
        int newLength = 0;
        try {
            // If the current contents do not fit the new constraints, encoding throws. The
            // constraints are still applied, and because newLength stays 0, updatedText below
            // empties the text.
            newLength = encodeDataConstraints(constraints, eT.text, eT.textLength, formatBuf);
        } catch (IllegalArgumentException iae) {
            this.constraints = constraints;
            imHandler.setInputMethodClient(imi);
            if (visible) {
                imHandler.setFocus(true);
            }
            doUpdate = true;
        }
        
        // The echo character and arrow-key traversal change only when the PASSWORD bit actually
        // switches on or off, and they always change together.
        if ((constraints & TextField.PASSWORD) != 0 && eT.getEchoChar() == null) {
            eT.setEchoChar(passwordChar);
            traverseAllowed = false;
        } else{
            if (eT.getEchoChar() != null 
                && (constraints & TextField.PASSWORD) == 0) {
                traverseAllowed = true;
                eT.setEchoChar(null);
            }
        }

        // With no error and newLength 0, no encoding took place, so the stored text is kept as it
        // is.
        if (doUpdate || newLength > 0) {
            eT.updatedText(formatBuf, newLength);
        }
        updateET();
    }

    /**
     * Sets the show cursor flag and repaints the content if visible.
     * @param b - new value of show cursor flag
     */
    void setCursor(boolean b) {
        // cursorChanged is not cleared by paintContent, so once set, the cursor is drawn on every
        // later paint.
        cursorChanged = true;
        cursorValue = b;
        if (visible) {
            repaintContent(0, 0, width, height);
        }
    }

    /**
     * Sets the maximum size (number of characters) that can be stored
     * in this <code>TextBox</code>.  If the <code>TextBox</code>'s
     * current
     * content is longer than <code>maxSize</code> characters, the content is
     * truncated at the end to fit the new size.
     * @param maxSize the new maximum capacity in characters
     * @return the actual maximum capacity that was set
     * @exception IllegalArgumentException if <code>maxSize</code> is zero or less
     */
    public int setMaxSize(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException();
        }
        maxNumOfChars = maxSize;
        // Stored text at or above the new size is cut to maxSize characters. When the length
        // equals it exactly, only the repaint takes effect.
        if (eT.textLength >= maxNumOfChars) {
            eT.updatedText(eT.text, maxNumOfChars);
            setCursor(true);
        }
        boolean larger = maxSize > eT.maxNumOfChars;
        // The ET keeps its own copy of the limit, which must be kept in step with maxNumOfChars.
        eT.maxNumOfChars = maxSize;
        // A larger maximum needs larger buffers, and the ET sizes its line table again.
        if (maxSize > formatBuf.length) {
            formatBuf = new char[maxSize];
        }
        if (maxSize > eT.text.length) {
            char[] text = new char[maxSize];
            System.arraycopy(eT.text, 0, text, 0, eT.textLength);
            eT.text = text;
        }
        if (larger && eT.setBoundsDone) {
            layoutContent(width, height);
        }
        return maxNumOfChars;
    }

    /**
     * Sets the contents of the <code>TextBox</code>  to
     * the given <code>String</code> value.
     * A null text value is treated the
     * same as an empty string.
     * @param text the new contents of this <code>TextBox</code>
     * @exception IllegalArgumentException if <code>text</code> is longer
     * than the <code>TextBox</code>'s maximum capacity
     */
    public void setString(String text) {
        if (text == null) {
            text = "";
        }
        if (text.length() > maxNumOfChars) {
            throw new IllegalArgumentException();
        }
        if (formatted) {
            int textLength = cf.encode(constraints, null, 0, text.toCharArray(), 
                                       0, text.length(), 0, formatBuf);
            eT.updatedText(formatBuf, textLength);
        } else {
            eT.updatedText(text);
        }
        setCursor(true);
    }

    /**
     * Called by system before this <code>TextBox</code> is used for first time
     * or becomes visible for user.
     */
    void showNotify() {
        super.showNotify();
        imHandler.setInputMethodClient(imi);
        setCursor(true);
        
        // A key typed in the TextField that opened this box is replayed once, then cleared so a
        // later showNotify does not repeat it.
        if (isCalledFromTextField && firstTypedChar != 0) {
            keyPressed(firstTypedChar);
            firstTypedChar = 0;
        }
    }
    
    /**
     * Returns the number of characters that are currently in the
     * <code>TextBox</code>.
     * @return number of characters in the value
     */
    public int size() {
        return (eT.textLength);
    }

    /** Uses <code>inputMethodHandler</code> to process user input.
     * @param charData - array contains input symbols
     * @param length - length of <code>charData</code> array
     */
    void textInput(char[] charData, int length) {
        for (int i = 0; i < length; i++) {
            // Method needs array of char to be processed. Using it.
            if ((charData[i] == '\b') || (charData[i] == '\177')) {
                 imi.replace(null, 0, 1, getCaretPosition(), getCaretPosition() + 1);
            } else{
                imi.insert(charData,  i,  1, getCaretPosition());
            }
        }
        updateET();
    }

    /**
     * Method implementing <code>Screen</code> abstract functionality.
     * A <code>TextBox</code> does not traverse and always returns 0.
     * @param gameAction one of the directions constants in Canvas class
     * @param oldTop top of the viewport
     * @param oldMax bottom of the viewport
     * @param tillTop unused
     * @param tillBottom unused
     * @return always 0
     */
    int traverse(int gameAction, int oldTop, int oldMax, 
                 boolean tillTop, boolean tillBottom) {
        // TextBox has no internal traversal. Arrow keys are handled in keyPressed instead.
        return 0;
    }
    
    /** Repaints ET part of the TextBox.*/
    private void updateET() {
        // Repaints only when ET reports a pending change and the box is visible.
        if (eT.paintRequired && visible) {
            repaintContent(0, 0, width, height);
        }
    }

    /** Implementation of a <code>InputMethodClient</code>. */
    class InputMethodImpl implements InputMethodClient {

        //=====================================================================
        // === DATA MEMBERS ===
        //=====================================================================

        /** TextBox whose text this client edits. */
        TextBox tb;

        //=====================================================================
        // === METHODS ===
        //=====================================================================

        /**
         * Creates a new <code>InputMethodImpl</code> object.
         * @param tb TextBox this client is created for
         */
        InputMethodImpl (TextBox tb) {
            this.tb = tb;
        }

        /** Stops outstanding timers. */
        public void cancelTimer() {
            if (timerClient != null) {
                timerClient.cancel();
                timerClient = null;
            }
        }

        /**
         * Obtains the position of caret (insertion / deletion point).
         * @return Position of the caret [0..getSize()].
         */
        public int getCaretPosition() {
            return tb.getCaretPosition();
        }

        /**
         * Copies the content of the text window into <code>text</code>,
         * starting at index 0.
         * @param text Output array; must not be null and must be at least
         * as long as the content.
         * @return the number of characters copied
         */
        public int getChars(char[] text) {
           return  tb.getChars(text);
        }

        /**
         * Obtains current value of constraint settings of a TextField. 
         * Allowed values are those defined for constraints.
         * @return Current constraints setting.
         */
        public int getConstraints() {
            return tb.getConstraints();
        }

        /**
         * Obtains current display object for registered client.
         * @return Current display object.
         */
        public Display getDisplay() {
            return tb.currentDisplay;
        }

        /**
         * Obtains the maximum size (number of characters) that can be stored in 
         * this object.
         * @return Its value.
         */
        public int getMaxSize() {
            return tb.getMaxSize();
        }

        /**
         * Obtains the number of characters that are currently in the
         * object.
         * @return Its value.
         */
        public int getSize() {
            return  tb.size();
        }

        /**
         * Inserts cData in the text being edited for the purpose of managing 
         * its text window.
         * @param cData Input.
         * @param offset Offset in <code>cData</code> (array) from which on 
         *               to copy the data
         * @param len Length of data from <code>offset</code>, to be copied
         * @param pos Position in the text where the insertion have to take 
         *                    effect.
         */
        public void insert (char[] cData, int offset, int len, int pos) {
            // In formatted mode, the stored text is decoded and encoded together with the inserted
            // run, and the caret moves by the change in length so it stays after the inserted
            // characters.
            // Without formatting, only the single character at offset is inserted. A full box
            // takes no more characters in either mode.
            if (formatted) {
                if (getSize() + len > getMaxSize()) {
                    return;
                }
                int oldCaret = getCaretPosition();
                int oldTextLen = eT.textLength;
                char[] plain = new char[getMaxSize()];
                int plainLength = getChars(plain);
                int newTextLen = TextBox.cf.encode(
                    constraints, plain, plainLength,
                    cData, offset, len, pos, formatBuf
                );

                tb.eT.updatedText(formatBuf, newTextLen);
                setCaretPosition(oldCaret + (newTextLen - oldTextLen));
            } else {
                tb.eT.insertChar (cData[offset], pos);
            }
        }

        /** Services pending repaints and updates the command set if shown. */
        public void repaint() {
            tb.serviceRepaints();
            // The command set is updated only while this box is the shown displayable, because
            // currentDisplay is used for that update.
            if (TextBox.this.isShown()) {
                TextBox.this.currentDisplay.updateCommandSet();
            }
        }

        /** Repaints content. */
        public void repaintContent() {
            tb.updateET();
        }

        /**
         * Replaces the character at <code>pos</code> with
         * <code>cData[insOffs]</code>, or deletes a character when
         * <code>cData</code> is null, then re-applies the formatting
         * from the cursor on.
         * @param cData characters to be inserted, or null to delete
         * @param insOffs an offset in <code>cData</code> of the character
         *                to be inserted
         * @param insLen length of data to be copied from <code>insOffs</code>
         * @param pos position in text where the operation takes place
         * @param endPos end of the replaced region
         */
        public void replace(char[] cData, int insOffs, int insLen,
                            int pos, int endPos) {
            if (cData == null) {
                tb.eT.deleteChar ();
            } else {
                tb.eT.replace (cData[insOffs], pos);
            }

            // After a single-character edit, the whole text is decoded and encoded again, but only
            // positions from the cursor onward that differ are rewritten. Nothing is done when the
            // cursor is at the end.
            if (formatted) {
                if (tb.eT.getCursor() >= tb.eT.textLength) {
                    return;
                }
                char[] plain = new char[getMaxSize()];
                int plainLength = getChars(plain);
                int textLength = TextBox.cf.encode(constraints, 
                                                   null, 0, plain, 0, 
                                                   plainLength, 0, 
                                                   formatBuf);
                for (int i = tb.eT.getCursor(); i < textLength; i++) {
                    if (formatBuf[i] != tb.eT.text[i]) {
                        tb.eT.replace(formatBuf[i], i);
                    }
                }
            }
        }

        /**
         * Sets the position of caret (insertion / deletion offset) in
         * the text window.
         * @param position Its new value.
         */
        public void setCaretPosition (int position) {
            tb.eT.setCursor (position);
        }

        /**
         * Sets Caret visible or not visible.
         * @param visible Its new value.
         */
        public void setCaretVisible (boolean visible) {
            tb.setCursor (visible);
        }

        /**
         * Replaces the content of text window: cData.
         * For that all content param is set to new value.
         * @param cData Content
         * @param offset Offset in <code>cData</code> (array) from which on 
         *               to copy the data
         * @param len Length of data from <code>offset</code>, to be copied
         */
        public void setChars (char[] cData, int offset, int len) {
            tb.setChars (cData, offset, len);
        }

        /**
         * This method starts a new timer, which after
         * <code>milliSeconds</code> ms invokes timerWentOff() on the
         * currently registered InputMethodHandler.
         * @param milliSeconds time to wait before timeout.
         */
        public void setTimer(long milliSeconds) {
            // Any pending task is cancelled first, so at most one timeout is outstanding per
            // TextBox. A fresh TimerTask is made each time because a TimerTask cannot be scheduled
            // twice.
            cancelTimer();
            try {
                timerClient = new TimerClient();
                timerService.schedule(timerClient, 
					  milliSeconds);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                cancelTimer();
            }
        }
    }

    /**
     * This TimerTask represents TextBox within Timer mechanism.
     */
    class TimerClient extends TimerTask {

        /** Timer task run.  */
        public final void run() {
            // This runs on the Timer's own background thread, not on the event thread.
            TextBox.imHandler.timerWentOff();
        }
    }
}
