package javax.microedition.lcdui;

// lays out a sequence of strings, images and items as lines of text and paints them;
// each element takes two layout positions: its label and its content
class Twag
{
    // the number of elements in this container
    private int itemsNum = 0;

    // specifies whether lines after the first one should be indented
    private boolean isOffset = false;

    // dimensions of the rectangular region covered by this twag
    private int width = -1;
    private int height = -1;

    // the minimum and maximum allowed height
    private int minHeight = -1;
    private int maxHeight = -1;

    // the elements; each entry is a String, an Image or an Item (StringItem, ImageItem, TextField)
    private Object items[];

    // for each line two entries: the layout position (2 per element: label, content) where the
    // line starts, and the offset inside it (a character index for text, a pixel row for images)
    private short linesInfo[] = new short[2];

    // the number of display lines required to show all elements added so far
    private int nrOfLines = 0;

    Twag()
    {
        items = new Object[0];
    }

    Twag( String stringArray[] )
    {
        // The given strings become the elements, one each, with no layout until a width is set.
        items = new Object[ stringArray.length ];
        System.arraycopy( stringArray, 0, items, 0, stringArray.length );
        itemsNum = stringArray.length;
    }

    // appends a string to the twag
    int append( String stringPart )
    {
        return appendImpl( stringPart );
    }

    // appends an image to the twag
    int append( Image image )
    {
        return appendImpl( image );
    }

    // appends an Item to the twag
    int append( Item item )
    {
        return appendImpl( item );
    }

    int append( String stringArray[] )
    {
        int firstInserted = itemsNum;
        // setSize clears the new slots and grows the array as needed before the strings are copied
        // in.
        setSize( itemsNum + stringArray.length );
        System.arraycopy( stringArray, 0, items, firstInserted, stringArray.length );
        twagChanged( firstInserted );
        return firstInserted;
    }

    // all append*'s are just a simple wrap around this method
    private int appendImpl( Object item )
    {
        setSize( itemsNum + 1 );
        // The size grows first so that the index is valid for setImpl's bounds check.
        setImpl( itemsNum - 1, item );
        twagChanged( itemsNum - 1 );
        return itemsNum - 1;
    }

    // deletes the element at the given position
    void delete( int index ) throws IndexOutOfBoundsException
    {
        if( index < 0 || index >= itemsNum )
            throw new IndexOutOfBoundsException( );

        // Moves the later elements down one slot; deleting the last element needs no shift.
        if( itemsNum > 1 && index != itemsNum - 1)
            System.arraycopy( items, index + 1, items, index, itemsNum - index - 1 );

        // The freed slot is cleared so that it no longer holds a reference to the element.
        items[ itemsNum - 1 ] = null;
        itemsNum--;

        twagChanged( index );
    }

    // returns the String, Image, or Item object previously inserted
    Object get( int index ) throws IndexOutOfBoundsException
    {
        if( index < 0 || index >= itemsNum )
            throw new IndexOutOfBoundsException( );
        return items[ index ];
    }

    // returns the index of the given element
    int get( Object item )
    {
        for( int i = 0; i < itemsNum; i++ )
            if( items [ i ] == item )
                return i;

        return -1;  // not found
    }

    // returns the twag's height, based on its current contents
    int getHeight( )
    {
        return height;
    }

    int getImageLayout( int itemIndex ) throws IndexOutOfBoundsException, IllegalArgumentException
    {
        if( itemIndex < 0 || itemIndex >= itemsNum )
            throw new IndexOutOfBoundsException( );
        if( items[ itemIndex ] instanceof ImageItem )
            return ( ( ImageItem )items[ itemIndex ] ).getLayout( );
        else
            if( items[ itemIndex ] instanceof Image )
                return Item.LAYOUT_DEFAULT;
            else
                throw new IllegalArgumentException( );
    }

    // returns the height of a line of text
    int getLineHeight( )
    {
        return Font.getDefaultFont( ).getHeight( );
    }

    // returns the number of elements added to this twag so far
    int getSize( )
    {
        return itemsNum;
    }

    // returns the twag's width
    int getWidth( )
    {
        return width;
    }

    // inserts an empty entry at the given position, which can later be replaced using setImpl;
    // this might involve increasing the size of the items array
    void insert( int index ) throws IndexOutOfBoundsException
    {
        if( index < 0 || index > itemsNum )
            throw new IndexOutOfBoundsException( );

        if( itemsNum == items.length )
        {
            // A full array grows by 4 slots, and the elements are copied around the gap in the
            // same step.
            Object itemsTmp[] = new Object[ items.length + 4 ];
            System.arraycopy( items, 0, itemsTmp, 0, index );
            System.arraycopy( items, index, itemsTmp, index + 1, itemsNum - index );
            items = itemsTmp;
        }
        else
            System.arraycopy( items, index, items, index + 1, itemsNum - index );
        // The new slot is null, so it lays out as an empty position until it is set.
        items[ index ] = null;
        itemsNum++;

        twagChanged( index );
    }

    // paints the twag on the given graphics
    void paint( Graphics graphics )
    {
        paint( graphics, false, false );
    }

    // paints the twag on the given graphics
    // if inverted, the text is drawn in white; if fill, the background is cleared first
    void paint( Graphics graphics, boolean inverted, boolean fill )
    {
        // remember the clip on entry
        int entryClipX = graphics.getClipX( );
        int entryClipY = graphics.getClipY( );
        int entryClipW = graphics.getClipWidth( );
        int entryClipH = graphics.getClipHeight( );

        // set the clip to the size of the twag
        graphics.clipRect( 0, 0, width, height );

        // the area that can be written in: the intersection of the
        // entry clip and the twag's area
        int clipX = graphics.getClipX( );
        int clipY = graphics.getClipY( );

        int clipW = graphics.getClipWidth( );
        int clipH = graphics.getClipHeight( );

        int tmpClipY = clipY;

        // determine the height of a line of items to write
        int textLineHeight = getLineHeight( );

        // determine the range of lines we have to show
        int firstLine = Math.max( 0, entryClipY / textLineHeight );
        // Rounds up so that a partly visible last line is included; with clipY 0, clipH 25 and a
        // line height of 12 this gives (0 + 25 + 11) / 12 = 3.
        int lastLine = Math.min( nrOfLines, ( clipY + clipH + textLineHeight - 1 ) / textLineHeight );

        // Nothing is drawn when the clip starts below the last line; the entry clip must still be
        // restored before returning.
        if( firstLine >= nrOfLines || lastLine > nrOfLines )
        {
            // no drawing needed, restore the entry clip
            graphics.setClip( entryClipX, entryClipY, entryClipW, entryClipH );
            return;
        }

        if( fill )
        {
            graphics.setGrayScale( inverted ? 0 : 255 );
            // fill the region we're about to paint with the background color
            graphics.fillRect( clipX, clipY, clipW, clipH );
        }

        Font currFont = Font.getDefaultFont( );
        graphics.setFont( currFont );

        graphics.setGrayScale( inverted ? 255 : 0 );

        int spaceCharWidth = currFont.charWidth( ' ' );
        // the size of an offset should correspond to 3 spaces
        int offsetSize = 3 * spaceCharWidth;

        // the x-coordinate where the next element is drawn
        int drawX = ( firstLine > 0 && isOffset ) ? clipX + offsetSize : clipX;

        int lineNr = firstLine;

        // the y-coordinate of the current line; one line above, as the first step starts a line
        int lineY = ( clipY / textLineHeight ) * textLineHeight - textLineHeight;

        // the start of the next line
        int nextItemNr = linesInfo[ firstLine * 2 ];
        int nextItemLineOffset = linesInfo[ firstLine * 2 + 1 ];

        // the current position
        int currItemNr = nextItemNr;
        int currItemLineOffset = nextItemLineOffset;

        int lineItemsOffsetSum = 0;

        // Stops at the end of the layout positions or once the last visible line has been passed.
        while( currItemNr < 2 * itemsNum && lineNr <= lastLine )
        {
            currItemLineOffset += lineItemsOffsetSum;

            if( currItemNr < nextItemNr )
            {
                // go on with the next label or item
                currItemNr++;

                // The last position has been consumed, so reading items beyond itemsNum must not
                // happen.
                if( currItemNr >= 2 * itemsNum )
                    break;

                currItemLineOffset = 0;
            }

            // A line break is recognised only when both the position and the offset match the
            // stored line start exactly.
            if( currItemNr == nextItemNr && currItemLineOffset == nextItemLineOffset )
            {
                // a new line starts here
                drawX = ( lineNr > 0 && isOffset ) ? clipX + offsetSize : clipX;

                lineNr++;
                lineY += textLineHeight;

                if( lineNr > lastLine )
                    break;

                if( lineNr < nrOfLines )
                {
                    nextItemNr = linesInfo[ 2 * lineNr ];
                    nextItemLineOffset = linesInfo[ 2 * lineNr + 1 ];
                }
                else
                    if( lineNr == nrOfLines )
                    {
                        // After the final line, a start position one past the last layout position
                        // acts as a sentinel that no real position can match.
                        nextItemNr = 2 * itemsNum;
                        nextItemLineOffset = 0;
                    }
            }

            // Each element owns two layout positions, so the element index is the position divided
            // by 2.
            Object currItem = items[ currItemNr / 2 ];

            // Even layout positions are labels and odd ones are contents; position 5, for example,
            // is the content of element 2.
            boolean currItemIsLabel = currItemNr == 2 * ( currItemNr / 2 );

            // translate the position into the String or Image to show
            if( currItem instanceof Item )
            {
                if( currItemIsLabel )
                    currItem = ( ( Item )currItem ).getLabel( );
                else
                    if( currItem instanceof StringItem )
                        currItem = ( ( StringItem )currItem ).getText( );
                    else
                        if( currItem instanceof ImageItem )
                            currItem = ( ( ImageItem )currItem ).getImage( );
                        else
                            if( currItem instanceof TextField )
                                currItem = ( ( TextField )currItem ).getString( );
            }
            else
                if( !currItemIsLabel )
                    currItem = null;

            // Skips empty labels, empty contents, and positions that have no content, since plain
            // strings and images have only a label position.
            if( currItem == null )
                continue;

            if( currItem instanceof Image )
            {
                Image image = ( Image )currItem;
                int currItemWidth = image.getWidth( );
                int currItemHeight = image.getHeight( );

                // Plain images report LAYOUT_DEFAULT; any other type would throw here, but only
                // images reach this line.
                int layout = getImageLayout( currItemNr / 2 );

                boolean multiLine = ( ( layout == Item.LAYOUT_DEFAULT ) && ( currItemHeight > textLineHeight ) ) ||
                                    ( ( ( layout & Item.LAYOUT_NEWLINE_BEFORE ) != 0 ) && ( ( layout & Item.LAYOUT_NEWLINE_AFTER ) != 0 ) );

                int linesRequired = 1;

                if( multiLine )
                {
                    // Counts the lines still covered below the current offset, rounded up; a 30
                    // pixel image at offset 12 with 12 pixel lines needs (30 - 12 + 11) / 12 = 2.
                    linesRequired = ( currItemHeight - currItemLineOffset + textLineHeight - 1 ) / textLineHeight;

                    // do horizontal alignments; left and default images stay where the layout put them
                    if( ( layout & Item.LAYOUT_CENTER ) == Item.LAYOUT_RIGHT )
                        drawX = drawX + Math.max( 0, clipW - drawX - currItemWidth );
                    else
                        if( ( layout & Item.LAYOUT_CENTER ) == Item.LAYOUT_CENTER )
                            drawX = drawX + Math.max( 0, ( clipW - drawX - currItemWidth ) / 2 );
                }

                // center the image vertically within the lines it covers
                int heightTmp = ( ( currItemHeight + textLineHeight - 1 ) / textLineHeight * textLineHeight - currItemHeight ) / 2;

                // Limits drawing to the lines the image covers so that it does not paint over
                // neighbouring lines.
                graphics.clipRect( clipX, lineY, clipW, textLineHeight * linesRequired );
                // The image is drawn shifted up by the stored pixel row, so a line that starts
                // inside the image shows its lower part.
                graphics.drawImage( image, drawX, lineY - currItemLineOffset + heightTmp, Graphics.TOP | Graphics.LEFT );
                // reset the clip to the available area
                graphics.setClip( clipX, tmpClipY, clipW, clipH );

                // Images advance the pen so that following text is drawn to their right.
                drawX = drawX + image.getWidth( );

                if( multiLine )
                {
                    // skip the lines covered by the image
                    lineNr += linesRequired - 1;
                    lineY += ( linesRequired - 1 ) * textLineHeight;

                    if( lineNr < nrOfLines )
                    {
                        nextItemNr = linesInfo[ 2 * lineNr ];
                        nextItemLineOffset = linesInfo[ 2 * lineNr + 1 ];
                        continue;
                    }
                    if( lineNr == nrOfLines )
                    {
                        nextItemNr = 2 * itemsNum;
                        nextItemLineOffset = 0;
                    }
                    continue;
                }

                continue;
            }

            if( currItem instanceof String )
            {
                String currText = ( String )currItem;

                int currTextLineSize;
                // the text ends either where the next line starts or at the end of the string
                if( lineNr < nrOfLines && currItemNr == nextItemNr )
                    currTextLineSize = nextItemLineOffset - currItemLineOffset;
                else
                    currTextLineSize = currText.length( ) - currItemLineOffset;

                // A segment that begins with a newline draws nothing; the newline only separates
                // lines.
                if( currTextLineSize > 0 && currText.charAt( currItemLineOffset ) != '\n' )
                {
                    int drawnSize = currTextLineSize;

                    // don't draw trailing \n & \r symbols
                    for( int i = currItemLineOffset + currTextLineSize - 1;
                             i >= currItemLineOffset && ( currText.charAt( i ) == '\n' || currText.charAt( i ) == '\r' );
                             i-- )
                    {
                        drawnSize--;
                    }

                    if( drawnSize > 0 )
                    {
                        graphics.drawSubstring( currText, currItemLineOffset, drawnSize, drawX, lineY, Graphics.TOP | Graphics.LEFT );

                        drawX += currFont.substringWidth( currText, currItemLineOffset, drawnSize );
                    }
                }

                // go to the next portion of text
                currItemLineOffset += currTextLineSize;
            }
        }
        // reset the clip to the value on entry
        graphics.setClip( entryClipX, entryClipY, entryClipW, entryClipH );
    }

    // sets a String at the given position
    void set( int index, String stringPart ) throws IndexOutOfBoundsException
    {
        setImpl( index, stringPart );
    }

    // sets an Image at the given position
    void set( int index, Image image ) throws IndexOutOfBoundsException
    {
        setImpl( index, image );
    }

    // sets an Item at the given position
    void set( int index, Item item ) throws IndexOutOfBoundsException
    {
        setImpl( index, item );
    }

    // performs the actual set operation
    private void setImpl( int index, Object item ) throws IndexOutOfBoundsException
    {
        if( index < 0 || index >= itemsNum )
            throw new IndexOutOfBoundsException( );

        items[ index ] = item;

        twagChanged( index );
    }

    void setMaxHeight( int maxHeightTmp )
    {
        // Negative limits are clamped to 0, and the current height is cut to fit at once.
        maxHeight = ( maxHeightTmp < 0 ) ? 0 : maxHeightTmp;

        if( height > maxHeight )
            height = maxHeight;
    }

    void setMinHeight( int minHeightTmp )
    {
        // Negative minimums are clamped to 0; the height grows to the minimum immediately.
        minHeight = ( minHeightTmp < 0 ) ? 0 : minHeightTmp;

        if( height < minHeight )
            height = minHeight;
    }

    // specifies whether lines after the first one are indented
    void setOffset( boolean hasOffset )
    {
        isOffset = hasOffset;
    }

    // sets the number of elements to the given value, growing the items array if needed;
    // dropped or newly added slots are cleared
    void setSize( int size )
    {
        if( size < 0 )
            return;

        if( itemsNum == size )
            return;

        if( itemsNum < size )
        {
            if( items.length < size )
            {
                // The array grows to exactly the requested size, with no spare capacity.
                Object itemsTemp[] = new Object[ size ];
                System.arraycopy( items, 0, itemsTemp, 0, itemsNum );
                items = itemsTemp;
            }

            // All slots past the old count are cleared, so stale references cannot reappear.
            for( int i = itemsNum; i < items.length; i++ )
                items[ i ] = null;
        }
        else
            for( int i = size; i < itemsNum; i++ )
                items[ i ] = null;

        itemsNum = size;
    }

    // updates the width of this twag to the given value
    // (and implicitly forces to generate internal representation)
    int setWidth( int widthTmp )
    {
        // Layout is recomputed only when the width really changes and is positive; the height is
        // still refreshed from the current line count.
        if( width != widthTmp && widthTmp > 0 )
        {
            width = widthTmp;

            updateLinesInfo( 0, width );
        }

        height = nrOfLines * getLineHeight( );

        // The minimum is applied before the maximum, so the maximum wins when the two conflict.
        height = minHeight != -1 && height < minHeight ? minHeight : height;
        height = maxHeight != -1 && height > maxHeight ? maxHeight : height;

        return height;
    }

    // returns how far to scroll in the given direction, or 0/-1 if the end was reached
    int traverse( int direction, int currentScrollY, int screenHeight, boolean formUpTraverse, boolean formDownTraverse )
    {
        if( ( direction == Canvas.DOWN && screenHeight >= height ) ||
            ( direction == Canvas.UP   && currentScrollY <= 0 ) )
            return formUpTraverse ? 0 : formDownTraverse ? -1 : 0;

        int textLineHeight = getLineHeight( );

        // a visible height minus one line, rounded to whole lines, at least one line
        int scrollStep = Math.max( textLineHeight, ( ( ( screenHeight - currentScrollY + textLineHeight / 2 ) / textLineHeight ) - 1 ) * textLineHeight );

        // The step never goes past the end of the content when moving down, or past the top when
        // moving up.
        return direction == Canvas.DOWN ? Math.min( scrollStep, height - screenHeight )
                                        : Math.min( scrollStep, currentScrollY );
    }

    // recalculates the lines after a change of the elements
    private void twagChanged( int startingIndex )
    {
        // only if size valid and layout done already once, update layout because of change
        if( height == -1 || width <= 0 )
            return ;

        // The whole layout is rebuilt from line 0, whatever index has changed.
        updateLinesInfo( 0, width );
    }

    // computes the lines starting with the given line, for the given available width
    private void updateLinesInfo( int startingLineToReplace, int freeLineSpace )
    {
        if( itemsNum == 0 )
        {
            // An empty twag has no lines, and takes its maximum height when one is set, otherwise 0.
            nrOfLines = 0;
            height = maxHeight > 0 ? maxHeight : 0;
            return;
        }

        // A restart beyond the existing lines has nothing to recompute.
        if( startingLineToReplace != 0 && startingLineToReplace >= nrOfLines )
            return;

        if( startingLineToReplace == 0 )
        {
            // it always starts with item 0, offset 0 in that item
            linesInfo[ 1 ] = 0;
            linesInfo[ 0 ] = 0;
        }

        Font currFont = Font.getDefaultFont( );
        int spaceCharWidth = currFont.charWidth( ' ' );
        // the size of an offset should correspond to 3 spaces
        int offsetSize = 3 * spaceCharWidth;

        // the width used so far on the current line
        int lineSize = 0;

        boolean sentenceStart = true;
        // set when the current line was just opened after an image
        boolean lineJustOpened = false;

        // the position where the word currently being laid out starts, and its width so far
        int breakItemIndex = 0;
        int breakItemLineOffset = 0;
        int breakWidth = 0;

        // The starting line itself is kept, and new line entries are appended after it.
        nrOfLines = startingLineToReplace + 1;

        int linesInfoIndex = nrOfLines * 2;

        // Iterates over layout positions, two per element, starting at the first position of the
        // starting line.
        for( int itemNr = linesInfo[ startingLineToReplace * 2 ]; itemNr < 2 * itemsNum; itemNr++ )
        {
            Object currentElement = items[ itemNr / 2 ];
            boolean isItem = currentElement instanceof Item;

            boolean isLabel = itemNr == ( itemNr / 2 ) * 2;

            if( isItem )
            {
                if( isLabel )
                {
                    currentElement = ( ( Item )currentElement ).getLabel( );

                    // a label always starts a new line
                    if( currentElement != null && lineSize != 0 )
                    {
                        if( linesInfoIndex + 1 >= linesInfo.length )
                        {
                            short linesInfoTmp[] = new short[ linesInfo.length + 8 ];

                            System.arraycopy( linesInfo, 0, linesInfoTmp, 0, linesInfo.length );
                            linesInfo = linesInfoTmp;
                        }

                        // Positions and offsets are stored as shorts, so layout positions and
                        // string offsets must stay within the short range.
                        linesInfo[ linesInfoIndex++ ] = ( short )( itemNr );
                        linesInfo[ linesInfoIndex++ ] = 0;

                        // The indent is subtracted once, when the second line opens, because only
                        // lines after the first are indented.
                        if( nrOfLines == 1 && isOffset )
                            freeLineSpace -= offsetSize;

                        nrOfLines++;

                        lineSize = 0;

                        // reset the break values
                        breakItemLineOffset = -1;
                        breakItemIndex = -1;
                        breakWidth = 0;

                        lineJustOpened = false;
                        sentenceStart = true;
                    }
                }
                else
                    if( currentElement instanceof StringItem )
                        currentElement = ( ( StringItem )currentElement ).getText( );
                    else
                        if( currentElement instanceof ImageItem )
                            currentElement = ( ( ImageItem )currentElement ).getImage( );
                        else
                            if( currentElement instanceof TextField )
                                currentElement = ( ( TextField )currentElement ).getString( );
            }
            else
                if( !isLabel )
                    currentElement = null;

            if( currentElement == null )
            {
                // a line can't start at an empty position
                if( linesInfo[ linesInfoIndex - 2 ] == itemNr )
                    linesInfo[ linesInfoIndex - 2 ] = ( short )( itemNr + 1 );
            }
            else
                if( currentElement instanceof Image )
                {
                    Image image = ( Image )currentElement;
                    int imageWidth = image.getWidth( );
                    int imageHeight = image.getHeight( );
                    int textLineHeight = getLineHeight( );

                    int layout = getImageLayout( itemNr / 2 );

                    // images taller than a line, or with forced new lines before and after,
                    // take whole lines of their own
                    boolean lineOfImages = ( ( layout & Item.LAYOUT_NEWLINE_BEFORE ) != 0 && ( layout & Item.LAYOUT_NEWLINE_AFTER ) != 0 ) ||
                                           ( layout == Item.LAYOUT_DEFAULT && imageHeight > textLineHeight );

                    if( lineOfImages || lineSize + imageWidth > freeLineSpace ||
                        ( layout & Item.LAYOUT_NEWLINE_BEFORE ) != 0 ||
                        ( layout & Item.LAYOUT_NEWLINE_AFTER ) != 0 )
                    {
                        // A line-filling image spans as many lines as needed to cover its height;
                        // a 30 pixel image with 12 pixel lines spans (30 + 11) / 12 = 3.
                        int lineSpan = lineOfImages ? ( imageHeight + textLineHeight - 1 ) / textLineHeight
                                                    : 1;

                        // whether the image can use the current, still empty line
                        boolean startsOnFreshLine = sentenceStart;

                        // No line is opened after the very last element, even when it requests a
                        // new line after itself.
                        boolean nAfter = ( itemNr / 2 ) != itemsNum - 1 && ( layout & Item.LAYOUT_NEWLINE_AFTER ) != 0;
                        int linesRequired = lineSpan - ( startsOnFreshLine ? 1 : 0 ) + ( nAfter ? 1 : 0 );

                        // make sure that there is enough space in the linesInfo array
                        if( ( nrOfLines + linesRequired ) * 2 + 1 >= linesInfo.length )
                        {
                            // Grows the array to a multiple of 8; with 5 lines and 3 more required
                            // this is (16 + 8) / 8 * 8 = 24 entries.
                            short linesInfoTmp[] = new short[ ( ( nrOfLines + linesRequired ) * 2 + 8 ) / 8 * 8 ];
                            System.arraycopy( linesInfo, 0, linesInfoTmp, 0, linesInfo.length );
                            linesInfo = linesInfoTmp;
                        }

                        // When the image starts on the current line, that line already covers
                        // pixel row 0, so the new lines begin one line height lower.
                        int indexTmp = startsOnFreshLine ? 1 : 0;
                        int heightTmp = indexTmp * textLineHeight;

                        // one line per text line height covered by the image
                        while( indexTmp < lineSpan )
                        {
                            if( nrOfLines == 1 && isOffset )
                                freeLineSpace -= offsetSize;

                            linesInfo[ linesInfoIndex++ ] = ( short )itemNr;
                            // For an image, the offset stored is the pixel row at which the line
                            // enters the image.
                            linesInfo[ linesInfoIndex++ ] = ( short )heightTmp;

                            nrOfLines++;
                            indexTmp++;
                            heightTmp += textLineHeight;
                        }

                        if( nAfter )
                        {
                            if( nrOfLines == 1 && isOffset )
                                freeLineSpace -= offsetSize;

                            linesInfo[ linesInfoIndex++ ] = ( short )( itemNr + 1 );
                            linesInfo[ linesInfoIndex++ ] = 0;

                            nrOfLines++;
                            lineSize = 0;
                        }
                        else
                            // the next element may continue on the image's last line
                            lineSize = imageWidth;

                        lineJustOpened = nAfter;
                        sentenceStart = nAfter;
                    }
                    else
                    {
                        lineSize = lineSize + imageWidth;
                        lineJustOpened = false;
                        sentenceStart = false;
                    }

                    // reset the break values
                    breakItemLineOffset = -1;
                    breakItemIndex = -1;
                    breakWidth = 0;
                }
                else
                    if( currentElement instanceof String )
                    {
                        String portion = ( String )currentElement;
                        int portionSize = portion.length( );

                        if( portionSize != 0 )
                        {
                            // while still on the starting line, continue from its stored offset
                            int startIdx = startingLineToReplace == nrOfLines - 1 ? linesInfo[ linesInfoIndex - 1 ] : 0;

                            while( startIdx < portionSize )
                            {
                                int newLineIndex = portion.indexOf( '\n', startIdx );

                                // the length of the text up to the next newline
                                int textLineLength = newLineIndex != -1 ? newLineIndex - startIdx : portionSize - startIdx;
                                // A segment that starts at a newline has no width, so no
                                // measurement is made.
                                int textLineWidth = startIdx == newLineIndex ? 0 : currFont.substringWidth( portion, startIdx, textLineLength );

                                // a space ends the current word
                                if( breakWidth > 0 && portion.charAt( startIdx ) == ' ' )
                                {
                                    breakItemLineOffset = -1;
                                    breakItemIndex = -1;
                                    breakWidth = 0;
                                }

                                if( textLineLength > 0 )
                                {
                                    // Text that does not fit is split into words; text that fits
                                    // is added in one step.
                                    if( lineSize + textLineWidth > freeLineSpace )
                                    {
                                        // the text doesn't fit, so it's laid out word by word
                                        int indexOfBlankSpace = portion.indexOf( ' ', startIdx );
                                        int tempIndex = startIdx;

                                        while( tempIndex < startIdx + textLineLength )
                                        {
                                            // a space at or past the segment end (after the newline) counts as none
                                            if( indexOfBlankSpace >= startIdx + textLineLength )
                                                indexOfBlankSpace = -1;

                                            // determine the length of the current word
                                            int wordLength;
                                            // The last word runs up to the newline, or to the end
                                            // of the string when there is no newline.
                                            if( indexOfBlankSpace == -1 )
                                                wordLength = newLineIndex != -1 ? newLineIndex - tempIndex : portionSize - tempIndex;
                                            else
                                                wordLength = indexOfBlankSpace - tempIndex;

                                            int partialStringWidth = currFont.substringWidth( portion, tempIndex, wordLength );
                                            int widthTmp;

                                            if( lineSize + partialStringWidth > freeLineSpace )
                                            {
                                                // the word goes to a new line, broken char by char if it's wider than a line
                                                widthTmp = partialStringWidth + breakWidth;

                                                // Each pass opens a line at the break point, then
                                                // either stops because the rest fits or takes as
                                                // many characters as fit and loops again.
                                                wrapWord:
                                                while( true )
                                                {
                                                    if( breakWidth == 0 )
                                                    {
                                                        breakItemIndex = itemNr;
                                                        breakItemLineOffset = tempIndex;
                                                    }

                                                    // Avoids recording the same line start twice when
                                                    // the word already begins the current line.
                                                    if( linesInfo[ linesInfoIndex - 2 ] != breakItemIndex || linesInfo[ linesInfoIndex - 1 ] != breakItemLineOffset )
                                                    {
                                                        if( linesInfoIndex + 1 >= linesInfo.length )
                                                        {
                                                            short linesInfoTmp[] = new short[ linesInfo.length + 8 ];
                                                            System.arraycopy( linesInfo, 0, linesInfoTmp, 0, linesInfo.length );
                                                            linesInfo = linesInfoTmp;
                                                        }
                                                        linesInfo[ linesInfoIndex++ ] = ( short )( breakItemIndex );
                                                        linesInfo[ linesInfoIndex++ ] = ( short )( breakItemLineOffset );

                                                        if( nrOfLines == 1 && isOffset )
                                                            freeLineSpace -= offsetSize;
                                                        nrOfLines++;
                                                    }

                                                    if( widthTmp <= freeLineSpace )
                                                        break;

                                                    // take as many chars as fit on one line
                                                    int charsWidth = breakWidth;
                                                    // a part carried from the previous element stays on this line
                                                    if( breakItemIndex != itemNr )
                                                        widthTmp -= breakWidth;
                                                    int currCharWidth;
                                                    while( true )
                                                    {
                                                        if( tempIndex >= startIdx + textLineLength )
                                                            continue wrapWord;

                                                        currCharWidth = currFont.charWidth( portion.charAt( tempIndex ) );

                                                        if( charsWidth + currCharWidth > freeLineSpace )
                                                            break;

                                                        charsWidth += currCharWidth;
                                                        breakWidth += currCharWidth;
                                                        widthTmp -= currCharWidth;
                                                        wordLength--;
                                                        tempIndex++;
                                                    }

                                                    breakWidth = 0;
                                                    breakItemIndex = itemNr;
                                                    breakItemLineOffset = tempIndex;

                                                    // When the rest would not fit a line even without
                                                    // it, the character that did not fit is taken onto
                                                    // the next line now and counted in breakWidth.
                                                    if( widthTmp - currCharWidth > freeLineSpace )
                                                    {
                                                        tempIndex++;
                                                        wordLength--;
                                                        widthTmp -= currCharWidth;
                                                        breakWidth = currCharWidth;
                                                    }
                                                }

                                                lineSize = widthTmp;
                                                breakWidth = widthTmp;
                                            }
                                            else
                                            {
                                                // word can be added in the current line
                                                lineSize += partialStringWidth;
                                                widthTmp = partialStringWidth + breakWidth;
                                            }

                                            if( indexOfBlankSpace != -1 )
                                            {
                                                // reset the break values
                                                breakItemLineOffset = -1;
                                                breakItemIndex = -1;
                                                breakWidth = 0;
                                            }
                                            else
                                            {
                                                // the word may continue in the next element
                                                if( breakWidth == 0 )
                                                {
                                                    breakItemIndex = itemNr;
                                                    breakItemLineOffset = tempIndex;
                                                }
                                                breakWidth = widthTmp;
                                            }

                                            tempIndex += wordLength;

                                            // add the spaces following the word to the line
                                            for( ; tempIndex < portionSize && portion.charAt( tempIndex ) == ' '; tempIndex++ )
                                                lineSize += spaceCharWidth;

                                            indexOfBlankSpace = portion.indexOf( ' ', tempIndex );
                                        }
                                        startIdx += textLineLength;
                                    }
                                    else
                                    {
                                        if( newLineIndex == -1 )
                                        {
                                            // remember the last word, as it may continue in the next element
                                            int lastCharIdx = startIdx + textLineLength - 1;

                                            // A trailing space means no word is carried into the
                                            // next element.
                                            if( portion.charAt( lastCharIdx ) == ' ' )
                                            {
                                                breakItemLineOffset = -1;
                                                breakItemIndex = -1;
                                                breakWidth = 0;
                                            }
                                            else
                                            {
                                                int lastBlankSpace = portion.lastIndexOf( ' ', lastCharIdx );
                                                // The last word starts after the final space, or at
                                                // the segment start when the segment has no space.
                                                int wordStart = lastBlankSpace < startIdx ? startIdx : lastBlankSpace + 1;
                                                int wordWidth = currFont.substringWidth( portion, wordStart, lastCharIdx - wordStart + 1 );

                                                // a space in the segment ends the word carried from the previous element
                                                if( breakWidth == 0 || wordStart != startIdx )
                                                {
                                                    breakWidth = wordWidth;
                                                    breakItemIndex = itemNr;
                                                    breakItemLineOffset = wordStart;
                                                }
                                                else
                                                    breakWidth += wordWidth;
                                            }
                                        }
                                        lineSize += textLineWidth;
                                        startIdx += textLineLength;
                                    }
                                    lineJustOpened = false;
                                    sentenceStart = false;
                                }

                                if( newLineIndex != -1 )
                                {
                                    // A newline right after an image line that has just been
                                    // opened reuses that line instead of opening another.
                                    if( !lineJustOpened )
                                    {
                                        if( linesInfoIndex + 1 >= linesInfo.length )
                                        {
                                            short linesInfoTmp[] = new short[ linesInfo.length + 8 ];
                                            System.arraycopy( linesInfo, 0, linesInfoTmp, 0, linesInfo.length );
                                            linesInfo = linesInfoTmp;
                                        }
                                        if( nrOfLines == 1 && isOffset )
                                            freeLineSpace -= offsetSize;

                                        nrOfLines++;
                                        // The slot is reserved here and filled just below, with a
                                        // start that depends on whether the newline ends the
                                        // string.
                                        linesInfoIndex += 2;
                                        lineSize = 0;
                                        sentenceStart = true;
                                    }

                                    // When the newline is the last character, the next line begins
                                    // at the following position, with offset 0.
                                    if( startIdx == portionSize - 1 )
                                    {
                                        // the newline ends the element, the line starts with the next one
                                        linesInfo[ linesInfoIndex - 2 ] = ( short )( itemNr + 1 );
                                        linesInfo[ linesInfoIndex - 1 ] = 0;
                                    }
                                    else
                                    {
                                        linesInfo[ linesInfoIndex - 2 ] = ( short )( itemNr );
                                        linesInfo[ linesInfoIndex - 1 ] = ( short )( startIdx + 1 );
                                    }
                                    startIdx++;

                                    // reset the break values
                                    breakItemLineOffset = -1;
                                    breakItemIndex = -1;
                                    breakWidth = 0;
                                }
                                lineJustOpened = false;
                            }
                        }
                    }
        }

        // A single line with nothing on it counts as no lines, which gives a height of 0 before
        // the limits are applied.
        if( nrOfLines == 1 && lineSize == 0 )
            nrOfLines = 0;

        height = nrOfLines * getLineHeight( );

        height = minHeight != -1 && height < minHeight ? minHeight : height;

        height = maxHeight != -1 && height > maxHeight ? maxHeight : height;
    }
}
