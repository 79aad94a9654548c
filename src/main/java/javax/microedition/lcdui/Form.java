/*
 * Holds an ordered list of items on a screen, keeps a focused item with its y, scrolls the
 * viewport as keys move the focus, and passes other keys to the focused item. Neighbouring
 * StringItem and ImageItem entries share one Twag through twags[0], and items that
 * isDifferentTraversalItem reports as one group take the height of a single entry. The
 * constructor, append, insert and set all store items through setImpl, which joins, splits or
 * creates these blocks. Every change to the list reports a height difference through
 * contentChanged. curItemIndex, curItemY and viewPortY are changed together by layoutContent,
 * heightChanged, keyPressed and moveCurItem, and paintContent and repaintChild rebuild group
 * offsets from the same grouping.
 */
package javax.microedition.lcdui;

public class Form extends Screen {
    /**
     * Backing array; it may be longer than itemsNum, and slots from itemsNum up are spare or null.
     */
    private Item[] items;
    /**
     * Count of items in use, which is also the index append writes to.
     */
    private int itemsNum =0;
    /**
     * Index of the focused item, or -1 when none is focused.
     */
    private int curItemIndex = -1;
    /**
     * Content y of the top of the focused item's group, compared with viewPortY when scrolling.
     */
    private int curItemY =  0;
    /**
     * Told of select() results from the form and of key presses from an interactive Gauge.
     */
    ItemStateListener itemStateListener = null;

    public Form(String title) {
        this(title, null);
    }

    public Form(String title, Item[] items) {
        super(title);
        // The array is sized exactly to the given items, so the first later insert must grow it.
        this.items = new Item[items == null ? 0 : items.length];
        // Every item is checked before any is taken, so a null or owned one leaves the others free;
        // a null item throws NullPointerException here.
        for (int i = 0; i < this.items.length; i++) {
            if (items[i].getOwner() != null) {
                throw new IllegalStateException();
            }
        }
        // itemsNum is the loop counter, so during construction setImpl sees only the items already
        // stored and can join a new text item to its left neighbour's block but never to its
        // right.
        for (itemsNum = 0; itemsNum < this.items.length; itemsNum++) {
            if (items[itemsNum] == null) {
                throw new NullPointerException();
            } else if (items[itemsNum].getOwner() != null) {
                throw new IllegalStateException();
            }
            // Only an item given twice fails here, after earlier items were given this form as
            // owner.
            setImpl(itemsNum, items[itemsNum]);
        }
    }

    public int append(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
        // The new StringItem has no label and goes at the end; the returned value is its index.
        return insertImpl(itemsNum, new StringItem(null, str));
    }

    public int append(Image img) {
        if (img == null) {
            throw new NullPointerException();
        }
        return insertImpl(itemsNum, new ImageItem(null, img, 0, null));
    }

    public int append(Item item) {
        if (item == null) {
            throw new NullPointerException();
        } else if (item.getOwner() != null) {
            throw new IllegalStateException();
        }
        return insertImpl(itemsNum, item);
    }

    public void delete(int itemNum) {
        if ((itemNum < 0) || (itemNum >= itemsNum)) {
            throw new IndexOutOfBoundsException();
        }
        Item item = items[itemNum];
        // After layout the drop starts as the item's full height, and a block member replaces it
        // below with the block's change.
        int diffHeight = (initLayoutDone()) ? (-item.getHeight()) : 0;
        int nextItem = -1;
        if (itemsNum > 1) {
            if ((item instanceof ImageItem) || (item instanceof StringItem)) {
                // A text or image item is removed from its shared block first, and the height
                // change becomes the block's new height minus its old one.
                Twag twag = item.twags[0];
                int index = twag.get(item);
                if (index != -1) {
                    if (initLayoutDone()) {
                        int h = (-twag.getHeight());
                        twag.delete(index);
                        diffHeight = h + twag.getHeight();
                    } else {
                        twag.delete(index);
                    }
                    // When the focused item heads its block, focus passes to the next index, which
                    // after the shift below holds the item that now heads the block.
                    if ((curItemIndex == itemNum) && (index == 0) && ((curItemIndex + 1) < itemsNum)) {
                        nextItem = curItemIndex + 1;
                    }
                }
            }
            if ((nextItem == -1) && (curItemIndex == itemNum)) {
                // Otherwise focus goes to the previous item, or to index 1 when item 0 is removed;
                // the decrement below then fixes the index after the shift, e.g. deleting 2 while
                // 2 is focused moves to 3, which becomes 2.
                nextItem = curItemIndex == 0 ? 1 : curItemIndex - 1;
            }
            if (nextItem != -1) {
                moveCurItem(nextItem);
            }
        }
        // Keeps the index on the same item after the shift; with a single item focused at 0 it
        // drops to -1.
        if (curItemIndex >= itemNum) {
            curItemIndex--;
        }
        if (item != null) {
            item.setOwner(null);
            // Only a text or image item got its Twag from the form.
            if ((item instanceof ImageItem) || (item instanceof StringItem)) {
                item.twags = null;
            }
            items[itemNum] = null;
        }
        if (itemNum != (itemsNum - 1)) {
            // Closes the gap by moving the tail left one slot, leaving the old last slot still
            // holding a reference.
            System.arraycopy(items, itemNum + 1, items, itemNum, (itemsNum - itemNum) - 1);
        }
        itemsNum--;
        contentChanged(null, 0, 0, diffHeight);
    }

    public Item get(int itemNum) {
        if ((itemNum >= 0) && (itemNum < itemsNum)) {
            return items[itemNum];
        }
        throw new IndexOutOfBoundsException();
    }

    int getMinimumContentsHeight(int maxWidth) {
        return 0;
    }

    void heightChanged(int backupModeIndex) {
        super.heightChanged(backupModeIndex);
        // Rebuilds curItemY by summing heights of the groups before the focused item's own,
        // counting items that share a traversal group only once.
        curItemY = 0;
        Item lastItem = null;
        // With no focused item the loop never runs and curItemY stays 0.
        for (int i = 0; i < curItemIndex && items[i].isDifferentTraversalItem(items[curItemIndex]); i++) {
            if (items[i].isDifferentTraversalItem(lastItem)) {
                curItemY += items[i].getHeight();
                lastItem = items[i];
            }
        }
        // Scrolls up so that the top of the focused group is visible.
        if (curItemY < viewPortY) {
            viewPortY = curItemY;
        }
        if (curItemIndex != -1) {
            int height = items[curItemIndex].getHeight();
            // An item that fits is scrolled down to show its bottom: curItemY 200, height 40,
            // viewPortY 100 and height 120 give 240 > 220, so viewPortY becomes 120.
            if ((height <= viewPortHeight) && ((curItemY + height) > (viewPortY + viewPortHeight))) {
                viewPortY += ((curItemY + height) - (viewPortY + viewPortHeight));
            }
        }
    }

    public void insert(int itemNum, Item item) {
        // Unlike set and delete, itemNum may equal itemsNum, which appends.
        if ((itemNum < 0) || (itemNum > itemsNum)) {
            throw new IndexOutOfBoundsException();
        } else if (item == null) {
            throw new NullPointerException();
        } else if (item.getOwner() != null) {
            throw new IllegalStateException();
        }
        insertImpl(itemNum, item);
    }

    private int insertImpl(int itemNum, Item item) {
        // When full, the array grows by 8 and the copy leaves a gap at itemNum; e.g. 8 items
        // inserted at 3 copy 0..2 and 3..7 into slots 0..2 and 4..8 of a 16-slot array.
        if (this.items.length == itemsNum) {
            Item[] tmp = new Item[itemsNum + 8];
            System.arraycopy(this.items, 0, tmp, 0, itemNum);
            System.arraycopy(this.items, itemNum, tmp, itemNum + 1, itemsNum - itemNum);
            this.items = tmp;
        } else {
            System.arraycopy(this.items, itemNum, this.items, itemNum + 1, itemsNum - itemNum);
        }
        itemsNum++;
        // Clearing the gap keeps setImpl from treating the shifted neighbour as an item being
        // replaced.
        this.items[itemNum] = null;
        // Before the first layout the focus index is left alone, because layoutContent picks it
        // then.
        if (initLayoutDone()) {
            if (curItemIndex == -1) {
                // With nothing focused, index 0 becomes focused whatever the insert position.
                curItemIndex = 0;
            }
            else if (curItemIndex >= itemNum) {
                curItemIndex++;
            }
        }
        setImpl(itemNum, item);
        return itemNum;
    }

    /**
     * Key presses on an empty form are ignored.
     */
    void keyPressed(int key) {
        if (itemsNum == 0) {
            return;
        }
        int action = Display.getGameAction(key);
        switch (action) {
            // up / down: move focus or scroll through the items
            case Canvas.UP:
            case Canvas.DOWN:
                boolean loop;
                int i = curItemIndex;
                Item lastItem = items[curItemIndex];
                // Up walks toward index 0, down toward the end.
                int inc = action == Canvas.UP ? -1 : 1;
                // lastItemNum and itemY follow the last counted group, so itemY is its content y
                // as the walk moves.
                int lastItemNum = curItemIndex;
                int itemY = curItemY;
                while (i >= 0 && i < itemsNum) {
                    // The focused item is visited first with moved false, so it can scroll within
                    // itself before focus leaves it.
                    boolean moved = i != curItemIndex;
                    // Later members of a group already visited are skipped.
                    if (!moved || items[i].isDifferentTraversalItem(lastItem)) {
                        lastItem = items[i];
                        loop = false;
                        // loop allows the walk to go on past this item, and it stays false once
                        // the item is in the group of the last item (going down) or the first
                        // (going up).
                        if (inc > 0 && items[i].isDifferentTraversalItem(items[itemsNum - 1])) {
                            loop = i < itemsNum - 1;
                        } else if (inc < 0 && items[i].isDifferentTraversalItem(items[0])) {
                            loop = i > 0;
                        }
                        boolean stringOrImage = (items[i] instanceof StringItem) || (items[i] instanceof ImageItem);
                        boolean fitInViewport;
                        if (moved) {
                            int height = items[i].getHeight();
                            if (inc < 0) {
                                // Going up, y drops by the new group's height; going down, it
                                // rises by the height of the group just left.
                                itemY -= height;
                            } else {
                                itemY += items[lastItemNum].getHeight();
                            }
                            lastItemNum = i;
                            // An item counts as fitting only when it lies strictly inside the
                            // viewport, not touching either edge.
                            fitInViewport = !(itemY <= viewPortY || itemY + height >= viewPortY + viewPortHeight);
                            // A text or image item already fully shown is passed over, or ends the
                            // walk when it is the last.
                            if (fitInViewport && stringOrImage) {
                                if (loop) {
                                    i += inc;
                                    continue;
                                } else {
                                    return;
                                }
                            } else if (!stringOrImage) {
                                // Any other item takes the focus as soon as it is reached.
                                moveCurItem(i);
                                curItemY = itemY;
                            }
                        }
                        // top is the viewport's top relative to the item, and the item is given
                        // the visible range in its own coordinates.
                        int top = viewPortY - itemY;
                        int result = items[i].traverse(action, top, top + viewPortHeight, moved, loop);
                        if (result > 0) {
                            // A positive result is a scroll distance in the walk's direction; if
                            // that scrolls the focused item fully out of view, focus moves to the
                            // text or image item just scrolled to.
                            viewPortY += result * inc;
                            if (((curItemY >= viewPortY + viewPortHeight) || (curItemY + items[curItemIndex].getHeight() <= viewPortY)) && stringOrImage) {
                                moveCurItem(i);
                                curItemY = itemY;
                            }
                            setScrollArrows();
                            repaintContent(0, 0, viewPortWidth, viewPortHeight);
                            return;
                        } else if (!loop) {
                            return;
                        } else {
                            // A non-text, non-image item that returns 0 keeps the focus and ends
                            // the walk; text and image items let it go on.
                            if (result == 0 && !(items[i] instanceof StringItem) && !(items[i] instanceof ImageItem)) {
                                return;
                            }
                        }
                    }
                    i += inc;
                }
                return;
            // Action 8 selects the focused item, and a true result from select() is reported to
            // the listener.
            case 8:
                if (curItemIndex != -1) {
                    if (items[curItemIndex].select() && itemStateListener != null) {
                        itemStateListener.itemStateChanged(items[curItemIndex]);
                    }
                    return;
                }
                return;
            default:
                if (curItemIndex != -1) {
                    // Other keys go to the focused item as raw key codes.
                    items[curItemIndex].keyPressed(key);
                }
        }
    }

    void layoutContent(int width, int height) {
        int i;
        // childHeight is rebuilt from scratch as the sum of each group's height at the given
        // width.
        childHeight = 0;
        if (curItemIndex == -1 && itemsNum > 0) {
            curItemIndex = 0;
            items[curItemIndex].setFocus(true);
        }
        Item lastItem = null;
        for (i = 0; i < itemsNum; i++) {
            // A later member of a block takes the y of the block, whose height is already added.
            if (curItemIndex == i) {
                curItemY = items[i].isDifferentTraversalItem(lastItem) ? childHeight : childHeight - lastItem.getHeight();
            }
            int itemHeight = items[i].setWidth(width);
            if (items[i].isDifferentTraversalItem(lastItem)) {
                childHeight += itemHeight;
                lastItem = items[i];
            }
        }
        // A focused text or image item shorter than the viewport passes the focus to the nearest
        // item in another group, looking forward first (inc 1) and then back (inc -1); inc
        // reaching -3 ends the search.
        if (curItemIndex != -1 && ((items[curItemIndex] instanceof StringItem) || (items[curItemIndex] instanceof ImageItem))) {
            if (items[curItemIndex].getHeight() < viewPortHeight) {
                boolean found = false;
                int inc = 1;
                while (inc >= -1 && !found) {
                    Item lastItem2 = items[curItemIndex];
                    i = curItemIndex + inc;
                    while (i >= 0 && i < itemsNum && !found) {
                        if (items[i].isDifferentTraversalItem(lastItem2)) {
                            if (inc < 0) {
                                // curItemY follows the move: back by the height of the item
                                // reached, or forward by the height of the one left.
                                curItemY -= items[i].getHeight();
                            } else {
                                curItemY += items[curItemIndex].getHeight();
                            }
                            items[curItemIndex].setFocus(false);
                            curItemIndex = i;
                            items[curItemIndex].setFocus(true);
                            found = true;
                        }
                        i += inc;
                    }
                    inc -= 2;
                }
            }
        }
    }

    private void moveCurItem(int newCurItemIndex) {
        // Before layout the focus is not touched, because layoutContent sets it.
        if (initLayoutDone()) {
            if (curItemIndex != -1 && items[curItemIndex].hasFocus()) {
                items[curItemIndex].setFocus(false);
            }
            curItemIndex = newCurItemIndex;
            if (curItemIndex != -1) {
                items[curItemIndex].setFocus(true);
            }
            // Drops arrows the old item showed; the new one adds its own when it paints.
            setScrollArrows();
        }
    }

    void paintContent(Graphics g) {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        // Translating by -viewPortY and clipping to the viewport lets items paint in content
        // coordinates.
        g.translate(0, -viewPortY);
        g.clipRect(0, viewPortY, viewPortWidth, viewPortHeight);
        int clipMinY = g.getClipY();
        int clipMaxY = clipMinY + g.getClipHeight();
        g.setGrayScale(255);
        // Gray level 255 clears the viewport to white before the items draw over it.
        g.fillRect(0, viewPortY, viewPortWidth, viewPortHeight);
        int itemY = 0;
        Item lastItem = null;
        int i = 0;
        // Each group paints once at its running y; groups ending above the clip are skipped, and
        // the loop stops once y passes the clip's bottom.
        while (i < itemsNum && itemY < clipMaxY) {
            if (items[i].isDifferentTraversalItem(lastItem)) {
                int height = items[i].getHeight();
                if (itemY + height >= clipMinY) {
                    items[i].paint(g);
                }
                itemY += height;
                g.translate(0, height);
                lastItem = items[i];
            }
            i++;
        }
        // Undoes the net translation of itemY - viewPortY so the caller's origin and clip are
        // restored.
        g.translate(0, viewPortY - itemY);
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }

    void repaintChild(Item child, int relX, int relY, int w, int h) {
        int i = 0;
        Item lastItem = null;
        int tmpY = 0;
        while (i < itemsNum) {
            // tmpY reaches the y of the child's group by adding each earlier group's height when
            // the next group starts.
            if (items[i].isDifferentTraversalItem(lastItem)) {
                if (lastItem != null) {
                    tmpY += lastItem.getHeight();
                }
                lastItem = items[i];
            }
            if (items[i] == child) {
                // relY is moved from item coordinates to viewport coordinates before the repaint.
                repaintContent(relX, (relY - viewPortY) + tmpY, w, h);
                return;
            }
            i++;
        }
    }

    public void set(int itemNum, Item item) {
        if ((itemNum < 0) || (itemNum >= itemsNum)) {
            throw new IndexOutOfBoundsException();
        } else if (item == null) {
            throw new NullPointerException();
        } else if (item.getOwner() != null) {
            throw new IllegalStateException();
        }
        // An item already in the form is rejected by identity, besides the owner check.
        for (int i = 0; i < itemsNum; i++) {
            if (items[i] == item) {
                throw new IllegalStateException();
            }
        }
        setImpl(itemNum, item);
    }

    private void setImpl(int itemNum, Item item) {
        int diffHeight = 0;
        Item oldItem = items[itemNum];
        // A neighbour whose focus moves to the new item; its flag is cleared once the new item is
        // stored, as clearing it repaints through every item.
        Item unfocused = null;
        if (oldItem != null) {
            if (initLayoutDone()) {
                // After layout the old item's height starts the change; joining a block below
                // replaces it with the block's own change.
                diffHeight = -oldItem.getHeight();
            }
        }
        if (item != null) {
            Twag twag = null;
            if ((item instanceof ImageItem) || (item instanceof StringItem)) {
                int index;
                // A replaced text or image item gives its slot in its block to the new item.
                if (oldItem != null && ((oldItem instanceof ImageItem) || (oldItem instanceof StringItem))) {
                    twag = oldItem.twags[0];
                    index = twag.get(oldItem);
                    if (initLayoutDone()) {
                        diffHeight = -twag.getHeight();
                    }
                    twag.set(index, item);
                }
                // Otherwise the new item joins the next item's block in front of it; when that
                // next item was focused and headed the block, the focus moves to the new item.
                if (twag == null && itemNum + 1 < itemsNum) {
                    Item tmpItem = items[itemNum + 1];
                    if ((tmpItem instanceof ImageItem) || (tmpItem instanceof StringItem)) {
                        twag = tmpItem.twags[0];
                        index = twag.get(tmpItem);
                        if (initLayoutDone()) {
                            diffHeight -= twag.getHeight();
                        }
                        twag.insert(index);
                        twag.set(index, item);
                        if (curItemIndex == itemNum + 1 && index == 0) {
                            unfocused = tmpItem;
                            curItemIndex = itemNum;
                        }
                    }
                }
                // Failing that, it joins the previous item's block right after it, and takes the
                // focus from a focused previous item once the block has more than two entries.
                if (twag == null && itemNum > 0) {
                    Item tmpItem = items[itemNum - 1];
                    if ((tmpItem instanceof ImageItem) || (tmpItem instanceof StringItem)) {
                        twag = tmpItem.twags[0];
                        index = twag.get(tmpItem);
                        if (initLayoutDone()) {
                            diffHeight -= twag.getHeight();
                        }
                        twag.insert(index + 1);
                        twag.set(index + 1, item);
                        if (curItemIndex == itemNum - 1) {
                            if (twag.getSize() > 2) {
                                unfocused = tmpItem;
                                curItemIndex = itemNum;
                            }
                        }
                    }
                }
                // With no text or image neighbour it starts its own block.
                if (twag == null) {
                    twag = new Twag();
                    twag.append(item);
                }
                if (item.twags == null) {
                    item.twags = new Twag[1];
                }
                item.twags[0] = twag;
            } else {
                // A replaced text or image item leaves its block, and a block that now has this
                // item between two of its members is split in two.
                Twag block = null;
                if (oldItem != null && ((oldItem instanceof ImageItem) || (oldItem instanceof StringItem))) {
                    block = oldItem.twags[0];
                    block.delete(block.get(oldItem));
                } else if (itemNum > 0 && ((items[itemNum - 1] instanceof ImageItem) || (items[itemNum - 1] instanceof StringItem))) {
                    // A non-text item placed after a text block may split that block, so the
                    // block's height is taken off here and its new height is added back below.
                    block = items[itemNum - 1].twags[0];
                    if (initLayoutDone()) {
                        diffHeight -= block.getHeight();
                    }
                }
                if (block != null) {
                    Twag rest = new Twag();
                    // Members after this slot that share the block move to a new block, one at a
                    // time, until a different block is found.
                    for (int i = itemNum + 1; i < itemsNum && items[i].twags[0] == block; i++) {
                        block.delete(block.get(items[i]));
                        rest.append(items[i]);
                        items[i].twags[0] = rest;
                    }
                    if (initLayoutDone()) {
                        // The new height is what remains of the block plus the split-off part laid
                        // out at the display width.
                        diffHeight += block.getHeight() + rest.setWidth(Display.width);
                    }
                }
            }
            if (initLayoutDone()) {
                // After layout the new item is given the display width so that its height is known
                // before it is counted.
                item.setWidth(Display.width);
            }
            item.setOwner(this);
            items[itemNum] = item;
            // The new item has the focus when it stands where the focus is.
            item.setFocus(itemNum == curItemIndex);
            if (unfocused != null) {
                unfocused.setFocus(false);
            }
            // The replaced item is unfocused, released from the form, and loses its block link.
            if (oldItem != null) {
                oldItem.setFocus(false);
                oldItem.setOwner(null);
                if ((oldItem instanceof ImageItem) || (oldItem instanceof StringItem)) {
                    oldItem.twags = null;
                }
            }
            if (initLayoutDone()) {
                diffHeight += items[itemNum].getHeight();
            }
        }
        // Reports the stored item with the net height change, which is 0 before the first layout.
        contentChanged(items[itemNum], 0, 0, diffHeight);
    }

    public void setItemStateListener(ItemStateListener l) {
        this.itemStateListener = l;
    }

    public int size() {
        // Counts items in use, not the array's length.
        return itemsNum;
    }

    int traverse(int gameDir, int oldTop, int oldMax, boolean tillTop, boolean tillBottom) {
        return 0;
    }
}
