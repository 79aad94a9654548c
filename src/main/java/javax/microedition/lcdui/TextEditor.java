package javax.microedition.lcdui;

class TextEditor {

    /**
     * Number of text lines.
     */
    private int numOfLines = 0;
    /**
     * Number of characters in the textline.
     */
    int textLength = 0;

    // TextEditor owner - TextBox.
    private TextBox textBox;

    /**
     * The current font of the TextEditor.
    */
    private Font font;

    /**
     * The height of the line in pixels,
     * as given by the font size.
     */
    private int lineHeight;

    /**
     * The width available for the text of a line, in pixels.
     */
    private int lineSpace;

    /**
     * Width of the widest character ('M') in pixels.
     */
    int maxCharWidth;


    /**
     * Max number of chars in the text.
     */
    int maxNumOfChars;

    /**
     * Whether the caret is currently drawn.
     */
    boolean prevShown = false;

    /**
     * Minimum number of chars per line.
     */
    private int minCharsPerLine = 0;

    /**
     * Free space to the left of the textLine.
     */
    private int freeSpace = 2;

    /**
     * Preferred number of physical lines.
     */
    private int prefNumOfPhyLines = 0;

    /**
     * Number of physical lines visible in the editor.
     */
    int phyNumOfLines = 0;

    private int x = 0, y = 0;

    /**
     * Flags of the scroll arrows to be shown.
     */
    private int scrollVal = 0;

    private int startLine = 0;
    private int cursorLine = 0;



    /**
     * Whether the editor has focus.
     */
    protected boolean inFocus;

    /**
     * Whether the setBounds() method has been called on this editor
     */
    protected boolean setBoundsDone = false;

    /**
     * Whether the text has been changed and the editor needs be completely
     * repainted
     */
    boolean paintRequired = false;

    // Echo Character.
    private Character echoChar;

    // Array containing the echo characters. Used for masked text entry.
    private char[] echoCharLine;

    /**
     * The width of the editor in pixels. Not the text line !
     */
    private int width;

    /**
     * The height of the editor in pixels.
     */
    private int height;

    /**
     * Position of caret; cursor is always before the character at this position.
     */
    private int insertIndex;

    // Coordinate x and y of the caret.
    private int xPos=0, yPos=0;

    /**
     * Width in pixels and start index of every line,
     * stored as pairs.
     */
    private short[] lineInfo;


//****************************** Constructor ***********************************


    /**
     * Constructs TextEditor using the specified string.
     * Allocates "maxNumOfChars" space for the text.
     *
     * @param str - String that will be inserted into the text.
     * @param prefNumOfPhyLines - number of rows that TextEditor must display.
     * @param echoChar  -  character which must be displayed instead of all entered
     * characters.  If echoChar is null, all characters will be displayed.
     * @param maxNumOfCharacters	- maximum number of characters in the string
     */

  public TextEditor(String str, int prefNumOfPhyLines, Character echoChar, int maxNumOfCharacters, TextBox textBox) {
        this.textBox = textBox;
        textLength = str.length();
        maxNumOfChars = maxNumOfCharacters;
        // The buffer is sized by maxNumOfCharacters. A longer str would fail in getChars.
        text = new char[maxNumOfChars];
        str.getChars(0, textLength, text, 0);

        this.prefNumOfPhyLines = prefNumOfPhyLines;
        this.echoChar = echoChar;

        font = Font.getDefaultFont();
        lineHeight = font.getHeight();

        // Using Mono font
        maxCharWidth = font.charWidth('M');
        // The caret starts at the end of the initial text.
        insertIndex = textLength;
  }


    /**
     * Draws the border around TextEditor.
     *
     * @param inFocus - True, if TextEditor has focus.
     * @param g - in which Graphics borders of the TextEditor must be drawn.
     */

     void borderPaint(boolean inFocus, Graphics g) {

         if(inFocus) {
            g.setColor(0x0);
            g.drawRect(x, y, width, height);
         } else {
            g.setColor(0x0);
            g.drawRect(x, y, width, height);
         }
     }


    /**
     * Displaying visible lines of the text,
     * Notice that text can be "hidden".
     *
     * @param g  - in which Graphics characters must be drawn.
     */

  void charPaint(Graphics g, int x, int y) {


        int index=0;
        char[] text2;

        int indexAtt=cursorLine - startLine;
        if (echoChar == null ) {
            text2 = text;
        } else {
            if (echoCharLine == null) {
                // The echo line is built again after the echo character or the bounds change, sized
                // to fit one full line. Each line then draws a slice from it starting at 0, because
                // index stays 0 while echoing.
                int charsPerLine = lineSpace /
                        font.charWidth(echoChar);
                echoCharLine = new char[charsPerLine];

                for (int i = 0; i < charsPerLine; i++) {
                    echoCharLine[i] = echoChar.charValue();
                }
            }
            text2 = echoCharLine;
        }

        // Cleaning Text Editor
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        boolean isEnd=false;
        int lineIndex=0;
        for (int i=startLine;i<=Math.min(startLine+phyNumOfLines - 1, numOfLines - 1)&&isEnd==false;i++){
                if(sizeLine(i)!=0){
                    if (echoChar == null ) {
                        index=startInd(i);
                    }
                    g.setColor(0);
                    g.drawChars(text2, index, endInd(i) - startInd(i), x + freeSpace, y +getHeightOfLines(1)* lineIndex++ +2, Graphics.TOP | Graphics.LEFT);
                }else{
                isEnd=true;
                }
            }
     }

    /**
     * Calculates the caret coordinates from the caret position.
     */

    void cursorPosSet() {
        // A caret at the start of its line sits directly after the left margin.
        if (startInd(cursorLine) < insertIndex) {
            if (echoChar == null) {
                xPos = x + freeSpace + font.charsWidth(text, startInd(cursorLine), insertIndex - startInd(cursorLine));
            } else {
                xPos = x + freeSpace + font.charWidth(echoChar) * (insertIndex - startInd(cursorLine));
            }
        } else {
            xPos = x + freeSpace;
        }
        // The caret's y position is measured from the first visible line.
        yPos = y + getHeightOfLines(cursorLine - startLine);
    }

    /**
     * Draws or erases the caret.
     *
     * @param show - true to draw the caret, false to erase it.
     * @param g    - graphics in which it is painted
     */

    void displayCursor(boolean show, Graphics g) {
        if (show) {
            g.setColor(0x0);
            g.drawLine(xPos, yPos + 1, xPos, yPos + lineHeight);
            prevShown = true;
        } else if (prevShown) {
            g.setColor(0xffffff);
            g.drawLine(xPos, yPos + 1, xPos, yPos + lineHeight);
            // Erasing the caret line also paints over part of a glyph, so the character at the
            // caret is drawn again.
            specialCharRepaint(g, insertIndex, cursorLine);
            prevShown = false;
        }
    }

    /**
     * Shows the scroll arrows on the owner, or hides them when not in focus.
     *
     * @param inFocus - True, if TextEditor has focus.
     */

    private void displayScrollInd(boolean inFocus) {
        int lastVisibleLine = startLine + phyNumOfLines - 1;
        scrollVal = 0;
        // more lines below
        if (lastVisibleLine < numOfLines - 1 && numOfLines > phyNumOfLines) {
            // 0x20 flags a scroll down and 0x10 a scroll up. They are combined in one value for
            // the owner.
            scrollVal |= 0x20;
        }
        // more lines above
        if (startLine > 0) {
            scrollVal |= 0x10;
        }
        if (inFocus) {
            textBox.setScrollArrows(scrollVal);
        } else {
            textBox.setScrollArrows(0);
        }
    }

    /**
     * Returns the end index of the line (start index of the next line).
     *
     */

    private int endInd(int index){
        // The end of a line is read as the start index of the next line, so after the last text
        // line rebuild() always writes one extra entry pair.
        return lineInfo[(index +1)*2+1];
    }
 /**
  * Returns current caret position.
  *
  * @return caret position.
  */

    int getCursor() {
        return insertIndex;
    }

 /**
  * Return character that must be displying insted all entered characters.
  *
  * @return  character that must be displying.
  */
    Character getEchoChar() {
        return echoChar;
    }

    int getHeight() {
        return getHeight(phyNumOfLines);
    }


    /**
     * Receive the total height of numOfLines
     * when displaying in Panel.
     *
     * @param numOfLines - number of displaying lines
     * @return           - total height in pixels
     */

    int getHeight(int numOfLines) {
        // freeSpace is added once for the top margin.
        return getHeightOfLines(numOfLines) + freeSpace;
    }


    /**
     * Receive the height of numOfLines
     * when displaying in Panel.
     *
     * @param numOfLines - number of displaying lines
     *
     * @return numOfLines in pixels
     */

    private int getHeightOfLines(int numOfLines) {
        return lineHeight * numOfLines;
    }


    /**
     * Receive the width of numOfChars
     * when displaying in Panel.
     *
     * @param numOfChars - number of displaying characters
     *
     * @return numOfChars in pixels
     */

    int getWidth(int numOfChars) {
        // The width of "n" is used as the average width of a character, and a margin is added on
        // both sides.
        return font.stringWidth("n") * numOfChars + 2 * freeSpace;
    }

 /**
 * Insert character on caret position.
 *
 * @param character - inserting character.
 */

  void insert(char character) {
    insertChar(character, insertIndex);
  }


 /**
 * Inserts character to specified position.
 *
 * @param character - inserting character.
 * @param position  - specified position.
 *                    Transafers cursor plus 1 position.
 */

  void insertChar(char character, int position) {
    // Rejected when the text is already full or the position is past its end. The character is
    // then dropped silently.
    if ((position > textLength) || (textLength >= maxNumOfChars)) {
      return;
    }

    insertIndex = position;
    int charWidth = font.charWidth(character);

        System.arraycopy(text, insertIndex, text, insertIndex+1, textLength - insertIndex);

        text[insertIndex] = character;
        insertIndex++;
        textLength++;

    insertData(charWidth, true);

    paintRequired = true;
  }


    /**
 * Inserts string to specified position.
 *
 * @param chars - array of chars to be inserted
 * @param start - start of inserted charcter array
 * @param length - number of characters to be inserted
 * @param position  - specified position.
 *                    Transafers cursor plus length position.
 */
    void insertChars(char[] chars, int start, int length, int position)
	{
        // Does nothing when the text would exceed maxNumOfChars or the position is past the end of
        // the text.
        if ((position > textLength) || (textLength+length > maxNumOfChars)) {
            return;
        }


        // The inserted chars and the tail of the text are staged in a temporary buffer so the
        // overlapping copy back into text stays correct.
        char[] removed = new char[textLength + length - position];
        System.arraycopy(chars, start, removed, 0, length);
        System.arraycopy(text, position, removed, length, textLength - position);
        System.arraycopy(removed, 0, text, position, length + textLength - position);
        // A caret at or after the insert point keeps pointing at the same character.
        if (insertIndex >= position) {
        insertIndex += length;
        }
        textLength += length;

        updateLines();
    }

    /**
     * Handles calculating data when symbol is inserted.
     * Used in insertChar(...)
     *
     * @param charWidth  - width of insert character.
     * @param shiftIndexes - flag of calling shiftStartIndexes()
     *                     (prevents looping in shiftStartIndexes()).
     */

    private void insertData(int charWidth, boolean shiftIndexes) {
       // A character that still fits only widens the caret line. The line starts after it then
       // shift by one, which avoids a full rebuild.
       int sizeLine=sizeLine(cursorLine) + charWidth;
        if (sizeLine <= lineSpace) {
          setSizeLine(cursorLine, sizeLine);
          if (numOfLines == 0) {
           numOfLines = 1 ;
          }

          if (shiftIndexes) {
              // Changes startLine and endLine for all lines after cursor Line
              shiftStartIndexes(cursorLine + 1, 1);
          }
        } else {
        int visibleRange=startLine + phyNumOfLines - 1;
            int oldCursor=cursorLine;
        rebuild(cursorLine);
        // if the caret moved to a line below the visible ones, scroll down one line
        if (cursorLine > oldCursor && visibleRange < cursorLine) {
          startLine++;
        }
        }
    }

    /**
     * Paints the text into the Graphics.
     *
     * @param g - where to paint.
     * @param x - the horizontal coordinate.
     * @param y - the vertical coordinate.
     */

    void paint(Graphics g, int x, int y) {

        if (textLength > 0) {
            //Drawing chars
            charPaint(g, x, y);
        } else {
            //Clean TextEditor
            g.setColor(0xffffff);
             g.fillRect(x, y, width, height);
        }

        //Drawing border
        borderPaint(this.inFocus, g);

        //Draw the scroll arrows if required
        displayScrollInd(this.inFocus);

        //Clear the paint request flag
        this.paintRequired = false;
    }


    /**
     * Splits the text into lines that fit into the line width, starting
     * from the given line, and finds the line holding the caret.
     * Each line is first tried with the minimum number of characters per line,
     * then extended one character at a time.
     *
     * @param fromLine - number of line where splitting must start from.
     */
    private void rebuild(int fromLine) {
        int start, end=0;
        int lengthLine = 0,charWidth=0;

        boolean justBreakingSoLenIsMin = true;

        int count = 0;
       // The caret line is searched again from scratch, so it drops to 0 if no line matches
       // insertIndex.
       this.cursorLine=0;
        // Before setBounds() allocates lineInfo, splitting always starts at line 0 and index 0.
        if(lineInfo!=null){
            start =startInd(fromLine);
            count=fromLine;
        }else{
             start =0;
        }
        while (end < textLength) {
            if (justBreakingSoLenIsMin == false) {
                end++;
                if (echoChar == null) {
                    charWidth=font.charWidth(text[end-1]);
                }else{
                charWidth=font.charWidth(echoChar);
                }
                lengthLine+=charWidth;
            } else {
                end = start + minCharsPerLine;

                if (end > textLength) {
                    end = textLength;
                }

                if (echoChar == null) {
                lengthLine=font.charsWidth(text, start, end - start);
                } else {
                    lengthLine = font.charWidth(echoChar) * (end - start);
                }
            }

            // The line is still shorter than the space and text remains, so it is extended by one
            // more character on the next pass.
            if (lengthLine < lineSpace && end != textLength) {
                justBreakingSoLenIsMin = false;
                continue;
            } else if (lengthLine > lineSpace) {
                // The last character added pushed the line past lineSpace, so it is dropped again
                // and the line ends one character earlier.
                end--;
             lengthLine -=charWidth;
            }

            setSizeLine(count, lengthLine);
            setStartInd(count, start);

            justBreakingSoLenIsMin = true;

            // A caret exactly at a line boundary belongs to the earlier line, except at the very
            // end of the text, where the last line takes it.
            if ((insertIndex >  start && insertIndex<=end)||(insertIndex == end&&end==textLength))  {
                cursorLine = count;
            }

            start = end;
            count++;

        }
        // This trailing entry has width 0, and charPaint() stops drawing when it reaches a
        // zero-width line. It also gives endInd() a value for the last real line.
        setStartInd(count, end);
        setSizeLine(count, 0);
        if(end==0&&count==0)
            setEndInd(count, end);
        numOfLines = count;
    }

    /**
     * Shifts the start indexes of all lines from startFrom on by value.
     *
     * @param startFrom - number of line where recalculation must start from.
     * @param value     - shift of the start indexes.
     */

    private void shiftStartIndexes(int startFrom, int value) {
        for (int i = startFrom; i <= numOfLines; i++) {
            setStartInd(i, startInd(i) + value);
        }
    }


 /**
  * Deletes symbol before caret.
  * <br> Transferrs symbols behind duleting to one position to left.
  */

    void deleteChar() {

       if (insertIndex > 0) {
             int charWidth = font.charWidth(text[insertIndex-1]);
                if (insertIndex != 0) {
                   System.arraycopy(text, insertIndex, text, insertIndex-1, text.length - insertIndex);

                   insertIndex--;
                   textLength--;
                }
        removeData(charWidth, true);
        paintRequired = true;
       }
    }

    void deleteChars(int position, int length) {
        if (position < 0) {
            return;
        }
        // A length reaching past the end of the text is cut down to the rest of the text.
        if(textLength-position-length<0){
            length=textLength-position;
        }
        System.arraycopy(text, position+length, text, position, text.length - position-length);
        textLength-=length;
        // A caret inside the deleted range moves back to the start of that range; one after it
        // moves back by the length.
        if(insertIndex>position){
        insertIndex=Math.max(position, insertIndex-length);
        }

        updateLines();

    }


    /**
     * Handles calculating data when symbol is removed.
     * Used in deleteChar(...).
     *
     * @param charWidth  - width of deleted character.
     * @param shiftIndexes - flag of calling shiftStartIndexes()
     *                     (prevents looping in shiftStartIndexes()).
     */

    private void removeData(int charWidth, boolean shiftIndexes) {
    int sizeLine=font.charsWidth(text, startInd(cursorLine), endInd(cursorLine)-startInd(cursorLine));
      // Rebuild when the caret sits at the start of a line or on a non-last line that now has
      // room, because text from later lines may need to move up. Otherwise only the widths and
      // indexes are adjusted.
      if ((insertIndex <= startInd(cursorLine) && insertIndex!=0) || (sizeLine <= lineSpace && (cursorLine != (numOfLines - 1) ))) {
          // A caret at a line start belongs to the previous line, so the rebuild starts one line
          // earlier.
          if(startInd(cursorLine)>=insertIndex&&cursorLine>0)
              cursorLine--;

         rebuild(cursorLine);

          // if the caret line went out of view above, move startLine to it
          if (cursorLine < startLine) {
            startLine = cursorLine;
          }
      } else {
          if(shiftIndexes)
        shiftStartIndexes(cursorLine+1, -1);
     setSizeLine(cursorLine, sizeLine(cursorLine) - charWidth);
      }

    }

    /**
     * Replaces the character at the specified position of the caret line.
     *
     * @param character - inserting character.
     * @param position  - position of the replaced character.
     */
    void replace(char character, int position) {
        int oldCharWidth,newCharWidth;

        oldCharWidth=font.charWidth(text[position]);
        newCharWidth=font.charWidth(character);
        if (position < startInd(cursorLine) ) {
            return;
        }

        if(position >= endInd(cursorLine) ){
            return;
        }
        text[position] = character;

        replaceData(oldCharWidth - newCharWidth);

        paintRequired = true;
      }


    /**
     * Handles calculating data when symbol is replaced.
     * Used in replace(...).
     *
     * @param widthDiff - difference between width of old caracter and new caracter.
     */

    private void replaceData(int widthDiff) {

      // newChar wider
      if (widthDiff < 0) {
        insertData(-widthDiff, false);
      }

      // oldChar wider
      else if (widthDiff > 0) {
        removeData(widthDiff, false);
      }
    }

    /**
     * Sets the bounds of the editor and recalculates the lines.
     */

     void setBounds(int x, int y, int width, int height) {

       this.width = width;
           this.height = height;
        this.x = x;
        this.y = y;
        // The echo line is sized to the line width, so it is built again.
        echoCharLine = null;
        xPos=x+freeSpace;
        yPos=y;


       // One freeSpace margin is taken off before counting whole lines. For example, a height of
       // 50 with 12 px lines gives 4 lines.
       int proposedNumOfPhyLines = ((this.height - freeSpace) / this.lineHeight);

       // If the Editor is cannot occupy whole space requested by preffered
       // (because height and width of the requested bounds don't allow that) ...
       if (proposedNumOfPhyLines < prefNumOfPhyLines) {
           phyNumOfLines = proposedNumOfPhyLines;
       } else {
           phyNumOfLines = prefNumOfPhyLines;
       }

       lineSpace = this.width - (2 * freeSpace);
       // At least this many characters of any font width always fit on a line, so rebuild() starts
       // each line with this count before adding one character at a time. For example, 116 px of
       // line space and an 8 px 'M' give 14.
       minCharsPerLine = lineSpace/maxCharWidth;

            // Sized from the character budget divided by maxCharWidth, plus one spare pair for the
            // trailing entry. For example, with 100 chars and 'M' 7 px wide, that is (14+1)*2+2 =
            // 32 shorts. Widths and indexes are stored as short, so larger values would wrap.
            lineInfo=new short[(maxNumOfChars/maxCharWidth+1)*2+2];

         //Since the text can be set (and hence saved) before the bounds are set,
         //we have to be sure that this won't hamper editbarility
         this.setBoundsDone = true;
        updateLines();

     }

        /**
         * Moves the caret to the given position.
         *
         * @param position - the new caret position.
         *                   Takes values [0...textLength).
         *                   <br>Otherwise the method does nothing.
         */

   void setCursor(int position) {
        // The end-of-text position is rejected here, although insert() may leave the caret there.
        if (position < 0 || position >= textLength) {
            return;
        }

        insertIndex = position;

        int k = 0;
        // Finds the first line whose end is not before the caret, so a caret at a boundary goes to
        // the earlier line.
        while (insertIndex > endInd(k)) {
            k++;
        }
        cursorLine = k;
        // Scrolls so the caret line becomes the last visible one, or up to it when it is above.
        if(cursorLine >= phyNumOfLines){
            startLine=(cursorLine - phyNumOfLines) + 1;
        } else if (cursorLine < startLine) {
            startLine = cursorLine;
        }
        paintRequired = true;
    }


 /**
  * Set character that must be displying instead all entered characters.
  *
  * @param echo - character that must be displying.
  */
    void setEchoChar(Character echo) {
        // Compares references, so an equal but separate Character object still triggers a repaint.
        if (echoChar != echo) {
            echoChar = echo;
            echoCharLine = null;
            paintRequired = true;
        }
    }
    private void setEndInd(int index,int end){
        lineInfo[(index +1)*2+1]=(short)end;
    }
    /**
     * Sets whether the TextEditor is the Component in focus.
     *
     * @param inFocus - whether the TextEditor is inFocus or not
     */
    void setFocus(boolean inFocus) {
        this.inFocus = inFocus;
    }
    private void setSizeLine(int index,int length){
        lineInfo[index*2]=(short)length;
    }

    private void setStartInd(int index,int start){
        lineInfo[index*2+1]=(short)start;
    }

    /**
     * Returns width of line in pixels.
     *
     * @param index - number of line.
     *
     * @return width of line.
     */
    private int sizeLine(int index){
        // Entry index*2 of lineInfo holds the pixel width of line index; entry index*2+1 holds its
        // start index. For line 3 that is entries 6 and 7.
        return lineInfo[index*2];
     }


    /**
     * Redraws the character at the caret position.
     *
     * @param g graphics in which it is painted
     */

    private void specialCharRepaint(Graphics g, int insertIndex, int cursorLine) {

        // Skipped when the caret line is off screen or the caret is at the line end, where there
        // is no character to redraw.
        if(cursorLine<startLine||cursorLine>=startLine+phyNumOfLines||insertIndex==endInd(cursorLine))
            return;
        int y1 = y + getHeightOfLines(cursorLine - startLine) + freeSpace;

        g.setColor(0x0);
        if (echoChar == null) {
            int x1 = x + freeSpace + font.charsWidth(text, startInd(cursorLine), insertIndex-startInd(cursorLine));
            g.drawChars(text, insertIndex, 1, x1, y1, Graphics.LEFT | Graphics.TOP);
        } else {
            int x1 = x + freeSpace + font.charWidth(echoChar) * (insertIndex-startInd(cursorLine));
            g.drawChar(echoChar ,x1 , y1, Graphics.LEFT | Graphics.TOP);
        }
    }


 private int startInd(int index) {
        return lineInfo[index*2+1];
  }

    /**
     * This method is called when one of the use input keys is pressed
     * and moves the caret accordingly.
     *
    */
    void traversal(int gameKey) {


       boolean changed=false;
       if(textLength>0){

        if (gameKey == 4&& insertIndex>0) {// left
          // At the start of a line, moving left first moves the caret onto the previous line at
          // the same index, which is that line's end.
          if (startInd(cursorLine) >= insertIndex&&insertIndex!=0) {
            cursorLine--;
          } else {
              insertIndex--;
          }
          
        } else if
        (gameKey == 8&& insertIndex!=textLength) {// right
         // At a line end, moving right first moves the caret onto the next line without changing
         // the index.
         if (endInd(cursorLine) <= insertIndex) {
          cursorLine++ ;
        } else {
                    insertIndex++;
           }
        } else if (gameKey == 16 ||gameKey == 32 ) {// up or down
            int sizeLine = font.charsWidth(text, startInd(cursorLine), insertIndex-startInd(cursorLine));
            int length=0;
            int countIndex=0;
            boolean isMove=false;
		if (gameKey == 16) {
                if(cursorLine > 0) {
                    cursorLine--;
                    isMove=true;
                }
		}else if (gameKey == 32) {
                    if(cursorLine < numOfLines - 1) {
                        cursorLine++;
                        // If the line below is no wider than the caret offset, the caret goes to
                        // the end of that line.
                        if(sizeLine(cursorLine)<=sizeLine) {
                            insertIndex=endInd(cursorLine);
                        }else{
                            isMove=true;
                        }
                    }
		}
                if(isMove){
                    // Counts characters until their width passes the caret's pixel offset. The
                    // caret then goes before the last counted character.
                    while(length<=sizeLine){
                    length=font.charsWidth(text, startInd(cursorLine),++countIndex);
                    }
                    insertIndex=startInd(cursorLine)+countIndex-1;
                  }
            }
        if(cursorLine < startLine){
                startLine--;
                changed=true;
            }else if(cursorLine > (startLine + phyNumOfLines - 1)){
                startLine++;
                changed=true;
            }
        if(changed){
        paintRequired = true;
        }
       }
    }



    /**
     * Calculates characteristics of character data to be displayed
     * (number of lines etc).
     */

    private void updateLines() {
        scrollVal = 0;
        startLine = 0;
        // Without bounds there is no lineInfo yet, so only the repaint flag is set. setBounds()
        // runs updateLines() again later.
        if (setBoundsDone) {
            rebuild(0);
            // After a full rebuild the view restarts at the top and scrolls only as far as needed
            // to keep the caret line visible.
            if (cursorLine >= phyNumOfLines) {
                startLine = (cursorLine - phyNumOfLines) + 1;
            }
        }
        
        paintRequired = true;
    }
    /**
     * Replaces the text.
     *
     * @param s     new data of the text
     */
    void updatedText(String s) {
       updatedText(s.toCharArray(), s.length());
    }


    /**
     * Replaces the text.
     *
     * @param characters     new data of the text
     * @param size  new size of the text
     */
    void updatedText(char[] characters, int size) {
       if (size == 0){

           // An empty text gets a fresh buffer of full capacity.
           text = new char[this.maxNumOfChars];

       }else{
           if(size<=text.length){
       System.arraycopy(characters, 0, text, 0, size);
           }else{
               char[] newText=new char[size];
               System.arraycopy(characters, 0, newText, 0, size);
               text=newText;
           }
       }

     textLength=size;
     insertIndex=textLength;
     updateLines();
    }


    /**
     * Stores the characters of the text.<br>
     * The array may be larger than textLength.
     */
    protected char[] text;

}
