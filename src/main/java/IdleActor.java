/*
 * Moves a sprite up and down 2 px per update through a 2 by 2 sheet, reversing when the tile just
 * below its frame is not type 14. Frames advance on the 80 ms timer only while an offset is set,
 * and the row chosen at each turn shows the direction. It reads the parent GameScreen's first
 * level layer for tile lookup and scroll position, and draws the current frame the same way as the
 * other actors.
 */
import font.Collision;
import font.Layer;
import app.render.LayerView;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class IdleActor extends AnimatedSprite
{
	// Private fields:
	private boolean finished
		= false;
	/**
	 * 0 means no direction yet, 1 moving up (offsetY -2), 2 moving down (offsetY 2).
	 */
	private int lastMode;

	public IdleActor()
	{
		rows   = 1;
		cols   = 1;
		row    = 0;
		col 	 = 0;
		frameHeight = 1;
		frameWidth  = 1;
		finished   	= false;
	}
	
	/**
	 * lastMode still holds its default 0, so resetState changes nothing and the actor starts with
	 * zero offsets until update picks a direction.
	 */
	public IdleActor(GameScreen game, Image image)
	{
		parent = game;
		
		setPosition(0, 0);
		setOffset(0, 0);
		setImage(image);
		
		resetFrame(0);
		resetElapsed(0);
		setFrameDuration(80);
		setRows(2);
		setCols(2);
		setRow(0);
		setCol(0);
		setVisible(true);
		
		this.finished   		= false;
		
		resetState();
		setLayer(5);
	}
	
	public final void reset(Image image)
	{
		setImage(image);
		setRows(2);
		setCols(2);
		setRow(0);
		setCol(0);
		
		this.elapsedTime 		= 0;
		setCol(0);
		this.offsetX = 0;
		this.offsetY = 2;
		this.finished   		= false;

		setVisible(true);
		// resetState runs after offsetY is set to 2, so when lastMode is nonzero that offset is
		// cleared and the actor starts still; only with lastMode 0 is the downward start kept.
		resetState();
	}
		
	public final void update(long elapsedTime)
	{			
		super.update(elapsedTime);
		
		this.elapsedTime += elapsedTime;
		
		if (this.elapsedTime > this.frameDuration)
		{
			this.elapsedTime = 0;
			
			if (this.offsetX != 0 || this.offsetY != 0)
			{
				this.col++;
				if (this.col >= this.cols)
					this.col = 0;
			}
		}

		int x = this.x + this.offsetX;
		int y = this.y + this.offsetY;
		LayerView view = this.parent.levelView.getLayers()[0];
		Layer layer = view.getLayer();
		// The tile is checked at the new x and just below the frame's bottom edge at the new y.
		Collision collision = 
			this.parent.tileAt(layer, x, y + this.getFrameHeight());
		int type = collision.getValue(2);
		// Reverse vertical direction unless the tile below is of type 14.
		if (type != 14)
		{
			// Mode 0 takes the else branch and starts moving up on row 0; moving down uses row 1.
			if (this.lastMode == 1 || this.lastMode == 2)
			{
				if (this.lastMode == 1 && this.lastMode != 2)
				{
					this.offsetY = 2;
					this.lastMode = 2;
					this.row = 1;
				}
				else if (this.lastMode == 2 && this.lastMode != 1)
				{
					this.offsetY = -2;
					this.lastMode = 1;
					this.row = 0;
				}
			}
			else
			{
				this.offsetY = -2;
				this.lastMode = 1;
				this.row = 0;
			}
		}
		// The step uses the offset from before any reversal, so the new direction takes effect
		// from the next update.
		this.x = x;
		this.y = y;
		
	}
	
	private void resetState()
	{
		if (this.lastMode == 0)
		{
			return;
		}
		
		this.offsetX = 0;
		this.offsetY = 0;
		this.lastMode = 0;
	}

	public final void draw(Graphics g)
	{
		if (!this.isVisible())
			return;
		
		LayerView view = this.parent.levelView.getLayers()[0];
		int cx = this.parent.offsetX + (this.x - view.getPixelX());
		int cy = this.parent.offsetY + (this.y - view.getPixelY());
		
		g.setClip(cx, cy, super.getFrameWidth(), super.getFrameHeight());
		
		g.drawImage(this.image, 
				cx - (super.getFrameWidth() * this.col), 
				cy - (super.getFrameHeight() * this.row), 
				Graphics.TOP | Graphics.LEFT);
		
		g.setClip(0, 0, this.parent.getWidth(), this.parent.getHeight());
	}
}
