/*
 * Drives a sprite that patrols a tile layer sideways, fires projectiles on a timer and can switch
 * to a one-shot explosion animation. Each update first advances the frame timer, then, unless
 * exploding, looks at the tile just below the frame's leading edge, turns when that tile is not
 * type 13, moves, and counts toward the next shot. Shots are new Projectile objects put at the
 * front of the parent's sprite list. It shares the parent GameScreen's first level layer, tile
 * lookup and bullet image, and draw uses that layer's scroll position to place the current frame
 * on screen.
 */
import font.Collision;
import font.Layer;
import app.render.LayerView;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AnimatedActor extends AnimatedSprite
{
	// Private fields:
	private boolean exploding
		= false;
	/**
	 * Counts milliseconds toward the next shot; this is separate from elapsedTime, which only
	 * times frame changes.
	 */
	private long elapsedMillis
		= 0;
	/**
	 * Milliseconds between shots; every constructor and reset set it to 3000.
	 */
	private long spawnInterval;
	
	// Public fields:
	public int health
		= 9;
	
	private int mode;	// 0=idle ; 1=left ; 2=right

	/**
	 * Placeholder with a single 1x1 frame and no parent or image.
	 */
	public AnimatedActor()
	{
		rows   = 1;
		cols   = 1;
		row    = 0;
		col 	 = 0;
		frameHeight = 1;
		frameWidth  = 1;
		exploding   	= false;
		elapsedMillis = 0;
		spawnInterval = 3000;
	}
	
	public final boolean isExploding()
	{
		return exploding;
	}
	
	/**
	 * The sheet is 2 rows by 10 columns at 80 ms per frame; update uses row 0 for walking left and
	 * row 1 for walking right.
	 */
	public AnimatedActor(GameScreen game, Image image)
	{
		parent = game;
		
		setPosition(0, 0);
		setOffset(0, 0);
		setImage(image);
		
		resetFrame(0);
		resetElapsed(0);
		setFrameDuration(80);
		setRows(2);
		setCols(10);
		setRow(0);
		setCol(0);
		setVisible(true);
		
		this.exploding   		= false;
		this.elapsedMillis 	= 0;
		this.spawnInterval 	= 3000;
		
		// mode still holds its default 0 here, so resetState returns at once and the zero offsets
		// set above stay.
		resetState();
		setLayer(8);
	}
	
	public final void reset(Image image)
	{
		setImage(image);
		setRows(2);
		setCols(10);
		setRow(1);
		setCol(0);
		
		this.elapsedTime 		= 0;
		setCol(0);
		this.offsetX = 1;
		this.offsetY = 0;
		this.exploding   		= false;
		this.elapsedMillis 	= 0;
		this.spawnInterval 	= 3000;

		setVisible(true);
		
		// With mode set to 0 first, resetState returns at once and the offsetX of 1 set above is
		// kept, so the actor starts moving right.
		this.mode = 0;
		resetState();
	}
		
	/**
	 * A second call while exploding is ignored; otherwise the sheet becomes 3 by 5 from row 0 and
	 * the frame timer restarts, and update stops moving and firing.
	 */
	public final void explode(Image image)
	{
		if (this.exploding)
			return;

		setImage(image);
		setRows(3);
		setCols(5);
		setRow(0);
		setCol(0);
		
		this.exploding 				= true;
		this.elapsedTime 				= 0;
	}
	
	public final void update(long elapsedTime)
	{			
		super.update(elapsedTime);
		
		this.elapsedTime += elapsedTime;
		
		// The timer is reset to 0 rather than reduced by frameDuration, so any time beyond the
		// threshold is dropped.
		if (this.elapsedTime > this.frameDuration)
		{
			this.elapsedTime = 0;
			
			if (this.exploding)
			{
				// The explosion plays each row left to right; with 3 rows of 5 that is 15 frames,
				// and after the last one the actor is hidden while row stays 2.
				if (++this.col == this.getCols()) {
					this.col = 0;
					// Hide the actor once the last row has been played.
					if (this.row + 1 == this.getRows())
						this.setVisible(false);
					else
						this.row++;
				}
			}
			else if (this.offsetX != 0 || this.offsetY != 0)
			{
				// Walking frames cycle only while an offset is set, so a standing actor keeps its
				// frame.
				this.col++;
				if (this.col >= this.cols)
					this.col = 0;
			}
		}

		if (!this.exploding)
		{
			// The next position is computed before the tile test; the tile looked up sits just
			// below the frame's bottom edge at that new position.
			int x = this.x + this.offsetX;
			int y = this.y + this.offsetY;
			LayerView view = this.parent.levelView.getLayers()[0];
			Layer layer = view.getLayer();
			Collision collision = 
				this.parent.tileAt(layer, this.leadingX(x), y + this.getFrameHeight());
			int type = collision.getValue(2);
			// Turn around unless the tile below is of type 13.
			if (type != 13)
			{
				if (this.mode == 1 || this.mode == 2)
				{
					// Mode 1 flips to walking right and mode 2 to walking left, while mode 0 takes
					// the else branch and starts walking left.
					if (this.mode == 1 && this.mode != 2)
					{
						// Now walking right.
						this.row = 1;
						this.col = 0;
						this.offsetX = 1;
						this.mode = 2;
					}
					else if (this.mode == 2 && this.mode != 1)
					{
						// Now walking left.
						this.row = 0;
						this.col = 0;
						this.offsetX = -1;
						this.mode = 1;
					}
				}
				else
				{
					// Now walking left.
					this.row = 0;
					this.col = 0;
					this.offsetX = -1;
					this.mode = 1;
				}
			}
			// Update actor's position.
			this.x = x;
			this.y = y;
			
			// Increase time passed for bullet creation.
			this.elapsedMillis += elapsedTime;
			
			// Determine if it's time to spawn a new bullet.
			if (this.elapsedMillis > this.spawnInterval)
			{
				// Reset time counter.
				this.elapsedMillis = 0;
				
				// Spawn a new bullet.
				Projectile bullet = new Projectile(this.parent, this.parent.bulletImage);
				// Speed 8 and a horizontal offset of 6 in the facing direction.
				bullet.setSpeed(8);
				int bulletX = 0, bulletY = 0;
				Box rect = new Box();
				super.getCollisionRect(rect);
				// Row 0 is the left-facing row, so the shot starts at the actor's left x;
				// otherwise it starts at the collision box's right edge, and both start 40 px
				// below the top.
				if (this.row == 0)
				{
					// Bullet facing left ...
					bullet.setOffsetX(-6);
					bulletX = this.x;
					bulletY = this.y + 40;
					bullet.setCol(0);
				}
				else
				{
					// Bullet facing right ...
					bullet.setOffsetX(6);
					bulletX = rect.right;
					bulletY = this.y + 40;
					bullet.setCol(1);
				}
				bullet.setPosition(bulletX, bulletY);
				this.parent.sprites.insertElementAt(bullet, 0);
			}
		}
	}
	
	/**
	 * Clears the offsets only when a mode was set; with mode 0 the offsets are left as they are.
	 */
	private void resetState()
	{
		if (this.mode == 0)
		{
			return;
		}
		
		this.offsetX = 0;
		this.offsetY = 0;
		this.mode = 0;
	}

	public final void draw(Graphics g)
	{
		if (!this.isVisible())
			return;
		
		LayerView view = this.parent.levelView.getLayers()[0];
		// Screen position is the parent offset plus world position minus the layer scroll; e.g. x
		// 300, scroll 250 and offset 10 give cx 60.
		int cx = this.parent.offsetX + (this.x - view.getPixelX());
		int cy = this.parent.offsetY + (this.y - view.getPixelY());
		
		// Only one frame's area is drawn: the whole sheet is shifted so frame (col, row) lands at
		// cx, cy, then the clip goes back to the full screen.
		g.setClip(cx, cy, super.getFrameWidth(), super.getFrameHeight());
		
		g.drawImage(this.image, 
				cx - (super.getFrameWidth() * this.col), 
				cy - (super.getFrameHeight() * this.row), 
				Graphics.TOP | Graphics.LEFT);
		
		g.setClip(0, 0, this.parent.getWidth(), this.parent.getHeight());
	}
}
