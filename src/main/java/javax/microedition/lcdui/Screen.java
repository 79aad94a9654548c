/*
 * Lays out and paints a screen as an optional ticker strip, an optional title with a 3-pixel
 * separator gap, and a scrollable content area below them. Subclasses supply the content through
 * getMinimumContentsHeight, layoutContent, paintContent and traverse. The first showNotify runs
 * doLayout and sets layoutDoneOnce, and until then layoutChanged and contentChanged do nothing.
 * viewPortY scrolls the viewport over content of height childHeight, and globalViewPortY shifts
 * content repaints below the header.
 */
package javax.microedition.lcdui;

public abstract class Screen extends Displayable {

  private Ticker ticker = null;
  private Twag   screenTitle = null;

  boolean visible = false;
  private boolean layoutDoneOnce = false;

  /**
   * Unit for capping the title: it may take two lines, then one, and is dropped entirely if the
   * screen is still too short.
   */
  private int lineHeight = Font.getDefaultFont().getHeight();
  /**
   * Distance from the screen top to the content area; set by doLayout and added by repaintContent.
   */
  private int globalViewPortY = 0;

  /**
   * Scroll offset into the content; the clamps in doLayout and heightChanged keep it within 0 and
   * max(0, childHeight - viewPortHeight).
   */
  int viewPortY = 0;
  int viewPortWidth = 0;
  int viewPortHeight = 0;
  int childHeight = 0;
  
  Screen() { }
  
  Screen (String title) {
    if (title != null)
      screenTitle = new Twag (new String[] {title});
  }
  
  /**
   * diffH is the item's height change; with zero change only the item's rows from y down are
   * repainted, otherwise the whole viewport.
   */
  void contentChanged (Item item, int x, int y, int diffH) {
    if (!initLayoutDone())
      // changes coming too early
      // must be ignored
      return;

    heightChanged (diffH);
    if (isShown()) {
      setScrollArrows();
      if (diffH == 0 && item != null)
        repaintChild (item, x, y, viewPortWidth, item.getHeight() - y);
      else
        repaintContent (0, 0, viewPortWidth, viewPortHeight);
    }
  }

  /**
   * Shrinks the header until everything fits: the ticker goes first, then the title is cut to one
   * line, then removed. Example: screen 100, lineHeight 10, contents 80, title 20, ticker 12 gives
   * 115; dropping the ticker gives 103, and cutting the title gives 93, so globalViewPortY is 13
   * and viewPortHeight is 87.
   */
  void doLayout() {
    int totalHeight;
    int screenHeight = Display.height;
    int screenWidth = Display.width;
    int tickerHeight = (ticker == null) ? 0 : ticker.reqHeight();
    int titleHeight = 0;
    int titleSpace = 0;
    
    String title = getTitle();
    if (title != null && !title.equals("")) {
      titleHeight = screenTitle.setWidth (screenWidth);
      if (titleHeight > 2 * lineHeight) {
        titleHeight = 2 * lineHeight;
        screenTitle.setMaxHeight (titleHeight);
      }
      titleSpace = 3;
    }
    
    // Used here only to size the total; it is overwritten below with whatever height the header
    // leaves.
    viewPortHeight = getMinimumContentsHeight(screenWidth);
    totalHeight = viewPortHeight + titleHeight + titleSpace + tickerHeight;

    if (tickerHeight != 0) {
      if (totalHeight > screenHeight) {
        totalHeight -= tickerHeight;
        tickerHeight = 0;
      }
      // A dropped ticker is still sized, with zero height.
      ticker.setSize (screenWidth, tickerHeight);
    }
    
    if (titleHeight != 0) {
      if (totalHeight > screenHeight && titleHeight > lineHeight) {
        totalHeight -= (titleHeight - lineHeight);
        titleHeight = lineHeight;
        screenTitle.setMaxHeight (titleHeight);
      }
      if (totalHeight > screenHeight) {
        titleHeight = 0;
        titleSpace = 0;
        screenTitle.setMaxHeight (titleHeight);
      }
    }

    globalViewPortY = tickerHeight + titleHeight + titleSpace;
    viewPortWidth = screenWidth;
    viewPortHeight = screenHeight - globalViewPortY;

    layoutContent (viewPortWidth, viewPortHeight);
    // A taller viewport must not run past the end of the content either.
    if (viewPortY + viewPortHeight > childHeight)
      viewPortY = Math.max (0, childHeight - viewPortHeight);
  }

  abstract int getMinimumContentsHeight (int viewPortWidth);

  public Ticker getTicker() {
    return ticker;
  }

  public String getTitle() {
    if (screenTitle == null) return null;
    return (String) screenTitle.get(0);
  }

  /**
   * Example: childHeight 200, viewport 80, viewPortY 120 and diffH -50 give childHeight 150, so
   * viewPortY clamps to 70.
   */
  void heightChanged (int diffH) {
    if (diffH != 0) {
      childHeight += diffH;
      
      if (viewPortY + viewPortHeight > childHeight)
        viewPortY = Math.max (0, childHeight - viewPortHeight);
    }
  }

  void hideNotify() {
    if (visible) {
      if (ticker != null && ticker.height != 0)
        ticker.stop();
      visible = false;
    }
  }

  final boolean initLayoutDone() {
    return layoutDoneOnce;
  }

  void keyPressed (int keyCode) {
    int gameCode = Display.getGameAction (keyCode);
    switch (gameCode) {
      case Canvas.UP:
      case Canvas.DOWN:
        // traverse returns how many pixels to scroll, and only a positive amount moves the
        // viewport.
        int amount = traverse (gameCode, viewPortY, viewPortY + viewPortHeight, false, false);
        if (amount > 0) {
          if (gameCode == Canvas.UP)
            viewPortY -= amount;
          else
            viewPortY += amount;

          repaintContent (0, 0, viewPortWidth, viewPortHeight);
        }
        setScrollArrows();
        break;
    }
  }
  
  /**
   * Before the first showNotify this is ignored, since showNotify lays out anyway.
   */
  void layoutChanged() {
    if (layoutDoneOnce) {
      doLayout();
      if (visible)
        repaint           (0, 0, Display.width, Display.height);
      setScrollArrows();
    }
  }
  
  abstract void layoutContent (int viewPortWidth, int viewPortHeight);

  /**
   * Draws the sections top-down, translating the origin down past each one, then undoes the
   * translation and restores the caller's clip.
   */
  final void paint (Graphics g) {
    int clipX = g.getClipX();
    int clipW = g.getClipWidth();
    int clipY = g.getClipY();
    int clipH = g.getClipHeight();

    // clipH now holds the clip's bottom edge rather than its height.
    clipH = clipY + clipH;

    int y = 0;
    int tickerHeight = (ticker == null) ? 0 : ticker.height;
    int labelHeight = 0;
    int labelSpace = 0;
    
    String title = getTitle();
    if (title != null && !title.equals("") && screenTitle != null) {
      labelHeight = screenTitle.getHeight();
      labelSpace = labelHeight + 3;
    }
    
    if (tickerHeight != 0) {
      if (clipH > 0 && clipY < tickerHeight) {
        // The ticker is started lazily, the first time its strip is inside the clip.
        if (!ticker.started) {
          ticker.parent = this;
          ticker.start();
        }
        ticker.paintContent (g);
      }
      
      y += tickerHeight;
      g.translate (0, tickerHeight);
    }

    if (labelSpace != 0) {
      if (clipH > y && clipY < y + labelSpace) {
        g.setGrayScale (255);
        g.fillRect (0, 0, Display.width, labelSpace);
        screenTitle.paint (g);
        g.setGrayScale (0);
        // Separator drawn at the title's bottom, inside the 3-pixel gap.
        g.drawLine (0, labelHeight, Display.width - 1, labelHeight);
      }

      y += labelSpace;
      g.translate (0, labelSpace);
    }

    if (clipH > y && clipY < Display.height) {
      // In translated coordinates the content may use only what remains below the header.
      g.clipRect (0, 0, Display.width, Display.height - y);
      paintContent (g);
    }

    g.translate (0, -y);
    // clipH - clipY turns the bottom edge back into the original height.
    g.setClip   (clipX, clipY, clipW, clipH - clipY);    
  }

  abstract void paintContent (Graphics g);

  void repaintChild (Item item, int x, int y, int w, int h) { }

  final void repaintContent (int x, int y, int w, int h) {
    // Converts viewport-relative coordinates to screen coordinates.
    repaint (x, y + globalViewPortY, w, h);
  }

  void setScrollArrows() {
    if (!isShown())
      return;

    // 0x10 = up arrow, 0x20 = down arrow
    int arrows = (childHeight <= viewPortHeight) ? 0 : 0x10 + 0x20;
    // Example: childHeight 200, viewport 80, viewPortY 120 is the bottom, so only the up arrow
    // remains.
    if (viewPortY == 0)
      arrows &= ~0x10;
    else if (viewPortY >= (childHeight - viewPortHeight))
      arrows &= ~0x20;
    super.setScrollArrows (arrows);
  }

  public void setTicker (Ticker ticker) {
    if (this.ticker == null && ticker == null)
      return;
    // A replaced or removed ticker that is running must be stopped before it is dropped.
    if (this.ticker != null && this.ticker != ticker && this.ticker.started)
      this.ticker.stop();
    this.ticker = ticker;
    layoutChanged();
  }
  
  public void setTitle (String title) {
    String oldTitle = getTitle();
    if (oldTitle == null && title == null ||
        oldTitle != null && title != null && oldTitle.equals (title))
      return;
    
    // When the title is removed, newHeight stays 0, so a title that had height triggers a
    // relayout.
    int oldHeight = (screenTitle == null) ? 0 : screenTitle.getHeight();
    int newHeight = 0;
    
    if (title == null) {
      if (screenTitle != null && screenTitle.getSize() > 0)
        screenTitle = null;
    } else {
      if (screenTitle == null) {
        screenTitle = new Twag (new String[] {title});
        if (layoutDoneOnce)
          newHeight = screenTitle.setWidth (Display.width);
      } else {
        if (screenTitle.getSize() == 0)
          screenTitle.append (title);
        else
          screenTitle.set (0, title);
        newHeight = screenTitle.getHeight();
      }
    }

    // An unchanged height needs no relayout; only the title strip just below the ticker is
    // repainted.
    if (oldHeight != newHeight || !layoutDoneOnce)
      layoutChanged();
    else if (visible) {
      int y = 0;
      if (ticker != null && ticker.height != 0)
        y = ticker.reqHeight();
      repaint (0, y, Display.width, newHeight);
    }
  }

  void showNotify() {
    if (!visible) {
      if (!layoutDoneOnce) {
        // layoutDoneOnce is set only after doLayout, so content changes reported during the layout
        // itself are ignored.
        doLayout();
        layoutDoneOnce = true;
      }
      visible = true;
      repaint (0, 0, Display.width, Display.height);
      setScrollArrows();
    }
  }

  abstract int traverse (int gameDir, int oldTop, int oldMax, boolean tillTop, boolean tillBottom);
}
