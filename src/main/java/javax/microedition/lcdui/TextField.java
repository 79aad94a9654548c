package javax.microedition.lcdui;

public class TextField extends Item {

    public static final int ANY = 0;
    public static final int EMAILADDR = 1;
    public static final int NUMERIC = 2;
    public static final int PHONENUMBER = 3;
    public static final int URL = 4;
    public static final int PASSWORD = 65536;
    public static final int CONSTRAINT_MASK = 65535;
    
    int maxSize;
    int constraints;
    char[] text;
    /**
     * Count of valid characters in text; the array can be longer, as in setMaxSize, where only
     * this count is cut.
     */
    int textLength = 0;
    Command back;
    Command save; 
    TextBox textbox;
    int width;
    private boolean horLayout = false;
    // indicates whether string is formatted with respect to constraints
    private boolean formatted = false;
    // whether it is when setConstraints is first called
    private boolean initial = true;
    private char passwordChar = '*';
    
    // creates a new field with the given label, initial contents, maximum size in characters, and constraints.
    public TextField(String label, String initialText, int maxSize, int constraints) {

	super(label);

	if (initialText == null) {
	    initialText = "";
	}
	// A zero or negative size is rejected, as is initial text that does not fit.
	if (maxSize <= 0 || initialText.length() > maxSize) {
	    throw new IllegalArgumentException();
	}

	text = initialText.toCharArray();
	textLength = initialText.length();
	this.maxSize = maxSize;

	// Slot 1 holds the displayed contents, and its minimum height keeps an empty field one font
	// line tall.
	twags[1] = new Twag(new String[]{null});
	twags[1].setMinHeight(Font.getDefaultFont().getHeight());
	setConstraints(constraints, false);
    }

    // deletes characters from the TextField.
    public void delete(
	    int offset, // the beginning index, inclusive
	    int length)  // the length of the substring to delete
    {
	// Deleting nothing at offset == textLength is allowed.
	if (offset < 0 || length < 0 || offset + length > textLength) {
	    throw new StringIndexOutOfBoundsException();
	} else {
	    char [] chars = new char [textLength - length];

	    // With no open text box, the caret is taken to be at the end of the text.
	    int newCaretPos = 
		    deleteChars(textbox == null ? textLength : textbox.getCaretPosition(), offset, length, chars);
	    setChars(chars, 0, chars.length);

	    if (textbox != null) {
		textbox.imi.setCaretPosition(newCaretPos);
		textbox.setCursor(true);
	    }
	}
    }
    
    /**
     * Copies all but the deleted range into the given array and returns the caret moved to match:
     * before the range it stays, inside it goes to offset, after it shifts left by length.
     * Example: cp 7, offset 2, length 3 gives 4.
     */
    int deleteChars(int cp, int offset, int length, char[] text)
    {
	int newCaretPos = 0;

	System.arraycopy(this.text, 0, text, 0, offset);
	System.arraycopy(this.text, offset + length, text, offset, textLength - (offset + length));

	if (cp < offset) {
	    newCaretPos = cp;
	} else if (cp < offset + length) {
	    newCaretPos = offset;
	} else {
	    newCaretPos = cp - length;
	}

	return newCaretPos;
    }

    // returns the current position of the caret within this TextField. 
    public int getCaretPosition() {
	if (textbox != null) {
	    return textbox.getCaretPosition();
	}
	return textLength;
    }

    // copies the contents of this TextField into a character array starting at index zero.
    public int getChars(char[] data) {
	if (data == null) {
	    throw new NullPointerException();
	}
	if (textLength > data.length) {
	    throw new ArrayIndexOutOfBoundsException();
	}
        if (text == null || textLength <= 0) {
            return 0;
        }

	System.arraycopy(text, 0, data, 0, textLength);
	return textLength;
    }

    // returns the current input constraints of this TextField.
    public int getConstraints() {
	return constraints;
    }

    // returns the maximum size (number of characters) that can be stored in this TextField. 
    public int getMaxSize() {
	return maxSize;
    }

    // returns the contents of this TextField.
    public String getString() {
	return new String(text, 0, textLength);
    }

    // inserts a character into the TextField.
    public void insert(
	    String src, // the string to be inserted
	    int position)     // the position at which insertion is to occur
    {
	if (src != null) {
	    // The whole insertion is rejected if the result would exceed maxSize; nothing is
	    // truncated.
	    if (textLength + src.length() > maxSize) {
		throw new IllegalArgumentException();
	    }

	    char [] text = new char [textLength + src.length()];

	    int newCaretPos = insertString(textbox == null ? textLength :
		textbox.getCaretPosition(), src, position, text);
	    setChars(text, 0, text.length);

	    if (textbox != null) {
		textbox.imi.setCaretPosition(newCaretPos);
		textbox.setCursor(true);
	    }
	} else {
	    throw new NullPointerException();
	}
    }

    // inserts a subrange of an array of characters into the contents of this TextField.
    public void insert(
	    char[] data, // the source of the character data to be inserted
	    int offset,         // the beginning of the subrange to be inserted
	    int length,         // the length of the subrange to be inserted
	    int position)       // the position at which insertion is to occur
    {
	if (offset < 0 || length < 0 || (length + offset > data.length)) {
	    throw new ArrayIndexOutOfBoundsException();
	} else {
	    insert(new String(data, offset, length), position);
	}
    }
    
    /**
     * Out-of-range positions are clamped to 0 or textLength rather than rejected. A caret at or
     * after the position moves right by the inserted length, so inserting at the caret leaves it
     * after the new text.
     */
    int insertString(int cp, String s, int position, char[] text) {
        int newCaretPos = 0;

        if (position < 0) position = 0;
        else if (position > textLength) position = textLength;

        System.arraycopy(this.text, 0, text, 0, position);
        System.arraycopy(s.toCharArray(), 0, text, position, s.length());
        System.arraycopy(this.text, position, text, position + s.length(), textLength - position);
        if (cp < position) {
            newCaretPos = cp;
        } else if (cp >= position) {
            newCaretPos = cp + s.length();
        }

        return newCaretPos;
    }

    void keyPressed(int keyCode) {
	setupTextBox();
	// Passes the key that opened the editor so it can become the first typed character; select
	// passes 0 instead.
	textbox.firstTypedChar = keyCode;
	getOwner().currentDisplay.setCurrent(textbox);
    }

    void paint(Graphics g) {
	int x = 0, y = 0;
	if (horLayout) {
	    // In the horizontal layout the label is drawn 2 pixels lower, to line up with the text
	    // inside the box.
	    g.translate(0, 2);
	    twags[0].paint(g);   // label
	    x += twags[0].getWidth();
	    g.translate(x, -2);
	} else {
	    twags[0].paint(g);

	    y += twags[0].getHeight();
	    g.translate(0, y);
          }
          
          if(!hasFocus()) 
              g.setColor(0xafafaf);
          else
              g.setColor(0x000000);
          
	// The box is 4 pixels taller and 3 wider than the contents, which are then drawn 2 pixels in
	// from the top left corner.
	g.drawRect(0, 0, twags[1].getWidth()+3, twags[1].getHeight() + 4);
	g.translate(2, 2);
	x += 2;
	y += 2;

	twags[1].paint(g);
	// Undoes every translation so the caller's origin is restored.
	g.translate(-x, -y);
    }
    
    boolean select() {
	setupTextBox();
	textbox.firstTypedChar = 0;
	getOwner().currentDisplay.setCurrent(textbox);

	// Returning false tells the caller that selecting did not change this item in place.
	return false;
    }
    
    // sets the contents of this TextField to the specified sequence of characters. 
    public void setChars(
	    char[] data,        // the source of the new characters
	    int offset,         // the beginning of the subrange to be inserted
	    int length)         // the length of the subrange to be inserted
    {
        String s;
	if (data != null) {
	    if (offset < 0 || length < 0
		    || (offset + length > data.length)) {
		throw new ArrayIndexOutOfBoundsException();
	    }

	    // The limit is checked against the length that goes in.
	    if (length > maxSize) {
		throw new IllegalArgumentException();
	    }
	    s = new String(data, offset, length);
	} else {
	    // A null array clears the field.
	    s = "";
	}

	updateTwag(s.toCharArray(), s.length());    
                
	if (textbox != null) {
	    textbox.setString(s);
	}
    }

    // sets the input constraints of the TextField.
    public void setConstraints(int newConstraints) {
	setConstraints(newConstraints, true);
    }
    
    void setConstraints(int newConstraints, boolean isCallerDriven) {

	if (newConstraints != constraints || initial) {
            // Sized to maxSize, since decoding yields at most that many characters.
            char c[] = new char[maxSize];
            int l;
            initial = false;
          // first decode current input string
            if(formatted) {
                // Decoding uses the old constraints, so it must run before constraints is
                // replaced.
                l = TextBox.cf.decode(constraints, text, textLength, c);
                formatted = false;
            } else { // decode not needed 
                System.arraycopy(text,0,c,0, textLength);
                l = textLength;
            }
            
            TextBox.cf.isSupported(newConstraints);
            constraints = newConstraints;
            // on a caller's change, fall back to an empty text if the current one is rejected
            if(isCallerDriven) {
                try {
                    updateTwag(c,l);
                } catch (IllegalArgumentException e) {
                    // A rejection from a caller's change empties the field. A rejection during
                    // construction propagates to the caller.
                    updateTwag(c,0);    
                }
            } else 
                updateTwag(c,l);
	    if (textbox != null) {
		textbox.setConstraints(newConstraints);
	    }
	}
    }
    
    // updates the maximum size (number of characters) that can be contained in this TextField.
    public int setMaxSize(int maxSize) {
	if (maxSize <= 0) {
	    throw new IllegalArgumentException();
	}

	this.maxSize = maxSize;

	if (textbox != null) {
	    textbox.setMaxSize(maxSize);
	}
	
	// update if new maxSize is smaller
        if(text != null && maxSize < textLength) {
            // Only the count is cut; characters past maxSize stay in the array but are ignored.
            updateTwag(text, maxSize);
        }

	return maxSize;
    }

    // sets the contents of the TextField to the specified string.
    public void setString(String newText) {
	if (newText == null) {
	    newText = "";
	}

	if (newText.length() > maxSize) {
	    throw new IllegalArgumentException();
	}

	updateTwag(newText.toCharArray(), newText.length());

	if (textbox != null) {
	    textbox.setString(newText);
	}
    }

    void labelChanged(String label, int oldHeight) {
	// The label decides where the box goes, so the field is laid out again from scratch, its
	// label in a Twag that starts as the constructor's does (a Twag keeps its width at width 0).
	width = 0;
	twags[0] = new Twag(new String[] { label });
	super.labelChanged(label, oldHeight);
	if (textbox != null) {
	    textbox.setTitle(label);
	}
    }

    int setWidth(int width) {
	if (this.width != width) {
	    String l = getLabel();
	    Font f = Font.getDefaultFont();
	    int extent = l == null ? 0 : f.stringWidth(l);
	    // The width needed to show the label plus maxSize wide characters and the 4 pixel border.
	    int enoughWidth = extent + f.charWidth('W') * getMaxSize() + 4;

	    // The label goes beside the box only when the label width plus the box width still fits in
	    // the available width; otherwise it goes above.
	    horLayout = extent + Math.min(enoughWidth, width) < width;

	    this.width = width;
	    width -= 4;
	    
	    if (horLayout) {
		height = twags[0].setWidth(extent);
                // the box takes the width left beside the label
                width -= extent;
	    } else {
		height = twags[0].setWidth(width+4);
	    }
	    
	    int h2 = twags[1].setWidth(width);
	    // The 5 extra pixels cover the box border and the inner padding drawn in paint.
	    height += h2 + 5;
	}

	return height;
    }
    
    // populates the TextField textbox with its settings
    private void setupTextBox() {
	if (textbox == null) {
	    textbox = new TextBox(getLabel(), new String(text, 0, textLength),
		    maxSize, constraints);
	    textbox.isCalledFromTextField = true;
	    back = new Command("Back", 3, 1);
	    save = new Command("Save", 4, 1);
	    textbox.addCommand(back);
	    textbox.addCommand(save);
	    textbox.setCommandListener(new CommandListener() {

		public void commandAction(Command c, Displayable s) {
		    if (c == save) {
                        String str = textbox.getString();
                        updateTwag(str.toCharArray(), str.length());
			if (((Form) getOwner()).itemStateListener != null) {
			    ((Form) getOwner()).itemStateListener.itemStateChanged(TextField.this);
			}
		    } else if (c == back) {
			// Back discards edits by reloading the text box from the field's stored text.
			textbox.setChars(text, 0, textLength);
		    }
		    // Both commands return the display to the owning screen.
		    s.currentDisplay.setCurrent(getOwner());
		}
	    });
	}
    }
    
    public int size() {
	// This operation will return zero if the contents
	// of this TextField have not been initialized

        if(text == null)
            return 0;

	return textLength;
    }
    
    private void updateTwag(char[] t,int l) {
        int h = twags[1].getHeight();
        // The formatted or masked output must fit in maxSize characters.
        char[] c = new char[maxSize];
        int length = l;
        
        // if chars is supported format it or else use string as-is; a text the formatter
        // rejects is not stored
        if(TextBox.cf.isSupported(constraints)) {
            l = TextBox.cf.encode(constraints, null, 0, t, 0, length, 0, c);
            formatted = true;
        } else {
            System.arraycopy(t, 0, c, 0, length);
        }
        text = t;
        textLength = length;
        // mask if password
        if((textLength > 0) && ((constraints & PASSWORD) != 0)) {
            for(int i = 0; i < l; i++) {
                c[i] = passwordChar;
            }
        }
        twags[1].set(0,new String(c,0,l));
        
        // The field grows with its contents and reports the change so the owner can lay out again.
        height += twags[1].getHeight()-h;
        contentChanged(0, 0, twags[1].getHeight()-h);
    }
}
