package javax.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

public class Ticker
{
	private int rightIndex = 0, leftIndex = 0, direction;
	private int x = 0, y = 0;
	private long delay = 300L;

	boolean started = false;
	private int startTextPos, endTextPos;
	private int refDir = Graphics.RIGHT, textLen, textHeight = Font.getDefaultFont().getHeight(), lineSpace;
	private Font f = Font.getDefaultFont();
	private int charW = f.charWidth(' '), borderHeight = 4, startPos = 0, space = 0, extraSpace = 0;
	private char text[];
	private int width = 0;
	int height;

	private Timer timerService;
	Displayable parent;

	/**
	 * Create a new Ticker object, with the given initial text.
	 */
	public Ticker(String str)
	{
		if (str == null)
		{
			throw new NullPointerException();
		}
		text = str.toCharArray();
		textLen = text.length;
	}

	/**
	 * Obtain the current contents of this Ticker.
	 */
	public String getString()
	{
		return new String(text);
	}

	void paintContent(Graphics g)
	{
		g.setColor(0xffffff);

		// Clears the inner area to white before the text and border are drawn again.
		g.fillRect(startTextPos - 1, 1, width - 2, textHeight + borderHeight - 2);

		g.setColor(0);
		g.drawRect(0, 0, width - 1, textHeight + borderHeight - 1);
		if (text.length > 0)
		{
			// Once the whole text has scrolled off, scrolling restarts and the gap is reset.
			if (leftIndex == textLen)
			{
				leftIndex = 0;
				rightIndex = 0;
				space = extraSpace;
			}

			// While text comes in, it is anchored to the right edge; this holds for the first frame
			// of a one-character text too.
			if (rightIndex < textLen)
			{
				rightIndex++;
				refDir = Graphics.RIGHT;
				startPos = endTextPos;
			}

			// When the last character is visible and there is no gap left, the start index
			// advances so the text keeps moving left.
			if (rightIndex == textLen && space < charW)
			{
				leftIndex++;
			}
			else
			{
				// Drops the leftmost character once the visible run is wider than the line.
				if (f.charsWidth(text, leftIndex, rightIndex - leftIndex) > lineSpace)
				{
					leftIndex++;
				}
			}

			if (rightIndex == textLen)
			{
				if (space < charW)
				{
					// The reference point switches to the left edge as the tail scrolls out.
					refDir = Graphics.LEFT;
					startPos = startTextPos;
				}
				else
				{
					startPos -= charW;
					space -= charW;
				}
			}

			if (leftIndex < textLen)
			{
				g.setColor(0);

				g.drawChars(text, leftIndex, rightIndex - leftIndex,
						startPos, 2, refDir | Graphics.TOP);
			}
		}
	}

	int reqHeight()
	{
		// 4 pixels for the box and the text height
		return textHeight + borderHeight;
	}

	void setSize(int w, int h)
	{
		this.width = w;
		this.height = h;
		startTextPos = 2;
		endTextPos = width - 1;

		lineSpace = endTextPos - startTextPos;

		if (text.length > 0)
		{
			// Free space left when the whole text is shown; this is negative for text wider than
			// the line.
			extraSpace = lineSpace - f.charsWidth(text, 0, text.length);
		}
		else
		{
			extraSpace = lineSpace;
		}
		space = extraSpace;
	}

	/**
	 * Sets the contents of the Ticker to the given string.
	 */
	public void setString(String str)
	{
		if (str == null)
		{
			throw new NullPointerException();
		}
		rightIndex = 0;
		leftIndex = 0;
		text = str.toCharArray();

		textLen = text.length;
		// Uses the lineSpace set by the last setSize; before setSize is called it is 0.
		extraSpace = lineSpace - f.stringWidth(str);
		space = extraSpace;
	}

	void start()
	{
		started = true;

		timerService = new Timer();
		TimerClient tc = new TimerClient();
		// Each call starts a new Timer; repeated start calls without stop leave the earlier timers
		// running.
		timerService.schedule(tc, 0, delay);
	}

	void stop()
	{
		// Calling stop before start will fail, because timerService is still null.
		timerService.cancel();
		started = false;
	}

	private class TimerClient extends TimerTask
	{
		public final void run()
		{
			// Repaints the ticker strip across the full display width every delay milliseconds;
			// parent must be set before start.
			parent.repaint(x, y, Display.width, reqHeight());
		}
	}
}
