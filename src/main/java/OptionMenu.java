/*
 * Shows a vertical text menu centred inside a Box and moves a selection with up, down and fire key
 * releases taken from the game. When showFirst is false, option 0 is neither drawn nor selectable,
 * and the selection wraps between 1 and optionCount - 1. handleInput consumes the key flags it
 * reads and reports the menu's callbackId with the selected index to game.onMenuAction. startY
 * depends on showFirst, so resetSelection, which recomputes it, must follow any change to that
 * flag.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionMenu
{
	private Box layout;
	private String options[];
	private int optionCount;
	private Font font;
	private int startY;
	private int selected = 0;
	private int callbackId = 0;
	/**
	 * After changing this, call resetSelection so startY and the selected index match.
	 */
	public boolean showFirst = false;

	public OptionMenu(int callbackId,
									String options[], int optionCount, Box layout, Font font)
	{
		this.callbackId = callbackId;
		this.options = options;
		this.optionCount = optionCount;
		this.layout = layout;
		this.font = font;
		this.showFirst = false;
		computeLayout();
		resetSelection();
	}
	
	public final void resetSelection()
	{
		// Picks the first selectable index: 0 when option 0 is shown, 1 otherwise.
		if (this.showFirst)
			this.selected = 0;
		else
			this.selected = 1;
		computeLayout();
	}
	
	private void computeLayout()
	{
		if (this.showFirst)
			this.startY = (layout.getHeight() - (this.font.getHeight() * optionCount + 2 * (optionCount - 1))) / 2;
		else
			this.startY = (layout.getHeight() - (this.font.getHeight() * (optionCount - 1) + 2 * (optionCount - 2))) / 2;
		this.startY += layout.top;
	}
	
	public final void handleInput(GameScreen game)
	{
		// Key slots: 4 = up, 5 = down, 6 = fire.
		if (this.showFirst)
		{
			if (game.keyJustReleased[4])
			{
				// Clearing the flag means one key release moves the selection only once.
				game.keyJustReleased[4] = false;
				this.selected--;
				if (this.selected < 0)
					this.selected = this.optionCount - 1;
			}
			if (game.keyJustReleased[5])
			{
				game.keyJustReleased[5] = false;
				this.selected++;
				if (this.selected >= this.optionCount)
					this.selected = 0;
			}
			if (game.keyJustReleased[6])
			{
				game.keyJustReleased[6] = false;
				// The index counts from option 0 even when it is hidden.
				game.onMenuAction(this.callbackId, this.selected);
			}
		}
		else
		{
			if (game.keyJustReleased[4])
			{
				game.keyJustReleased[4] = false;
				this.selected--;
				// Wraps within 1 to optionCount - 1; e.g. with 4 options, up from 1 goes to 3.
				if (this.selected < 1)
					this.selected = this.optionCount - 1;
			}
			if (game.keyJustReleased[5])
			{
				game.keyJustReleased[5] = false;
				this.selected++;
				if (this.selected >= this.optionCount)
					this.selected = 1;
			}
			if (game.keyJustReleased[6])
			{
				game.keyJustReleased[6] = false;
				game.onMenuAction(this.callbackId, this.selected);
			}
		}
	}
	
	public final void draw(Graphics g)
	{
		int y = this.startY;
		
		int firstOpt = this.showFirst ? 0 : 1;
		for (int i = firstOpt; i < this.optionCount; ++i)
		{
			// Centres each option horizontally within the layout box.
			int x = layout.left + (layout.getWidth() - font.stringWidth(options[i])) / 2;
			
			g.setFont(this.font);
			if (i == this.selected)
			{
				g.setColor(64, 64, 64);
				g.drawString(options[i], x, y, Graphics.LEFT | Graphics.TOP);
				g.setColor(255, 255, 255);
				g.drawString(options[i], x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				g.setColor(64, 64, 64);
				g.drawString(options[i], x, y, Graphics.LEFT | Graphics.TOP);
				g.setColor(128, 128, 128);
				g.drawString(options[i], x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
			}
			// Same 2 px line gap that computeLayout assumes.
			y += this.font.getHeight() + 2;
		}
	}
}
