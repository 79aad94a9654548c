/*
 * Shows a label above a bar of blocks for a value kept within 0..maxValue, and when interactive
 * lets left and right keys change it. The label is held in twags[0], which labelChanged creates or
 * updates, and setWidth adds 35 pixels for the bar below it. paint splits maxValue over the blocks
 * that fit the display width, colours the blocks past the value differently and, when focused and
 * interactive, adds scroll arrow bits on the owner. Each value change reports the bar area through
 * contentChanged.
 */
package javax.microedition.lcdui;

public class Gauge extends Item {
	private int maxValue;
	private int value;
	private boolean interactive;
	private int blockCount;
	/**
	 * Horizontal step between blocks in pixels; each block is drawn 3 pixels narrower.
	 */
	private int blockSpace = 8;
	private int gaugeHeight = 30;
	private int valueOfEachBlock;

	public Gauge(String label, boolean interactive, int maxValue, int value) {
		super(label);
		// value is clamped before maxValue is checked, so a maxValue of 0 or less still throws.
		if (value < 0) {
			value = 0;
		}
		if (value > maxValue) {
			value = maxValue;
		}
		if (maxValue <= 0) {
			throw new IllegalArgumentException();
		}
		this.maxValue = maxValue;
		this.value = value;
		this.interactive = interactive;
	}

	public int getMaxValue() {
		return this.maxValue;
	}

	public int getValue() {
		return this.value;
	}

	public boolean isInteractive() {
		return this.interactive;
	}

	void keyPressed(int keyCode) {
		if (this.interactive) {
			// Left lowers the value and right raises it, each clamped to the range.
			if (Display.getGameAction(keyCode) == Canvas.LEFT) {
				this.value--;
				if (this.value < 0) {
					this.value = 0;
				}
				// The first offset passed, the height minus the bar area, equals the label's
				// height, with a zero change in height.
				contentChanged(0, getHeight() - (this.gaugeHeight + 5), 0);
			} else if (Display.getGameAction(keyCode) == Canvas.RIGHT) {
				this.value++;
				if (this.value > maxValue) {
					this.value = maxValue;
				}
				contentChanged(0, getHeight() - (this.gaugeHeight + 5), 0);
			}
			// The owner must be a Form, as its listener field is read directly.
			if (((Form) getOwner()).itemStateListener != null) {
				((Form) getOwner()).itemStateListener.itemStateChanged(this);
			}
		}
	}

	void labelChanged(String label, int oldHeight) {
		if (this.twags == null) {
			this.twags = new Twag[1];
		}
		if (this.twags[0] == null) {
			// The label is the first entry of the gauge's own Twag.
			this.twags[0] = new Twag(new String[] { label });
		} else {
			this.twags[0].set(0, label);
		}
		// A laid out gauge takes the new label's height.
		if (this.height != -1) {
			setWidth(Display.width);
		}
		super.contentChanged(0, 0, getHeight() - oldHeight);
	}

	void paint(Graphics g) {
		int i = 0;
		if (this.twags[0] != null) {
			this.twags[0].paint(g);
			i = this.twags[0].getHeight();
			g.translate(0, i);
		}
		boolean blackShow = true;
		// Blocks fit the display width less 8 pixels; a width of 176 gives 168 / 8 = 21 blocks.
		this.blockCount = (Display.width - 8) / this.blockSpace;
		if (this.maxValue > this.blockCount) {
			// Each block covers maxValue divided by the block count, rounded up: 100 over 21
			// blocks gives 4 with remainder 16, so 5 per block.
			this.valueOfEachBlock = this.maxValue / this.blockCount;
			if (this.maxValue % this.blockCount != 0) {
				this.valueOfEachBlock++;
			}
		} else {
			// When maxValue fits, there is one block per unit, so blockCount becomes maxValue.
			this.valueOfEachBlock = 1;
			this.blockCount = this.maxValue;
		}
		int index = 1;
		if (!hasFocus()) {
			g.setColor(6316128);
		} else {
			g.setColor(3092271);
		}
		int h = this.gaugeHeight;
		for (; index <= this.blockCount; index++) {
			if (this.interactive) {
				// An interactive gauge draws rising blocks, the last at full bar height; a
				// non-interactive one draws all blocks at full height.
				h = (this.gaugeHeight * index) / this.blockCount;
			}
			// blocks past the current value are drawn in a lighter colour
			if ((this.valueOfEachBlock * index > this.value) && blackShow
					&& (this.value != this.maxValue)) {
				// Only the first block past the value changes the colour, by setting the top bit
				// of each channel, and later blocks keep it; with value at maxValue no block
				// changes. E.g. value 12 with 5 per block changes from block 3, since 15 > 12.
				g.setColor(g.getColor() | 0x808080);
				blackShow = false;
			}
			g.fillRect((index - 1) * this.blockSpace + 4, this.gaugeHeight - h,
					this.blockSpace - 3, h);
		}
		if (hasFocus() && interactive) {
            int scrollArrows = getOwner().getScrollArrows();
            // Bit 4 is added once the value fills at least one block, and bit 8 while it is below
            // maxValue.
            if (value >= valueOfEachBlock) {
                scrollArrows |= 4;
            }
            if (value < maxValue) {
                scrollArrows |= 8;
            }
            getOwner().setScrollArrows(scrollArrows);
        }
		// Undoes the shift made for the label.
		g.translate(0, -i);
	}

	public void setMaxValue(int maxValue) {
		if (maxValue <= 0) {
			throw new IllegalArgumentException();
		}
		this.maxValue = maxValue;
		if (this.value > maxValue) {
			this.value = maxValue;
		}
		contentChanged(0, getHeight() - (this.gaugeHeight + 5), 0);
	}

	public void setValue(int value) {
		// Out-of-range values are clamped instead of rejected.
		this.value = value;
		if (value < 0) {
			this.value = 0;
		} else if (value > this.maxValue) {
			this.value = this.maxValue;
		}
        contentChanged(0, getHeight() - (this.gaugeHeight + 5), 0);
	}

	int setWidth(int maxWidth) {
		// The height is the label's height plus the 30-pixel bar and 5 pixels below it.
		this.height = super.setWidth(maxWidth) + this.gaugeHeight + 5;
		return this.height;
	}

	int traverse(int dir, int viewportWidth, int viewportHeight,
			boolean visible) {
		return -1;
	}
}
