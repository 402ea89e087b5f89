import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.render.LayerView;

/*
 * sprite yang digambar di peta pada frame pertamanya
 */
final class LoopingSprite extends AnimatedSprite
{
    public LoopingSprite()
    {
        super.rows = 1;
        super.cols = 1;
        super.row = 0;
        super.col = 0;
        super.frameHeight = 1;
        super.frameWidth = 1;
    }

    /**
     * Uses a four-column strip, visible from the start, on layer 4.
     */
    public LoopingSprite(GameScreen parent, Image gambar)
    {

        super.parent = parent;

        super.setPosition(0, 0);
        super.setOffset(0, 0);
        super.setImage(gambar); /*load gambar dari param*/
        super.resetFrame(0); /*kita start dari 0*/
        super.resetElapsed(0);
        super.setFrameDuration(80L); /* milidetik per frame */

        super.setRows(1);
        super.setCols(4);
        super.setRow(0);
        super.setCol(0);
        super.setVisible(true);
        super.setLayer(4);
    }

    /**
     * Only keeps the frame timer. This method never changes col, so draw shows the column set at
     * construction, which is 0.
     */
    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);
        super.elapsedTime += elapsedTime;
        // The test is strictly greater than the frame duration. Excess time is dropped when the
        // timer resets.
        if(super.elapsedTime > super.frameDuration)
        {
            super.elapsedTime = 0;
        }
    }

    public final void draw(Graphics g)
    {
        if( ! isVisible())
        {
            return;
        }

        // Figure out where the sprite is on the screen.
        LayerView   layers[]    = parent.levelView.getLayers();
        LayerView   levelView   = layers[0];
        int         levelGraphicsX = parent.offsetX;
        int         levelGraphicsY = parent.offsetY;
        int         mapOriginX  = levelView.getPixelX();
        int         mapOriginY  = levelView.getPixelY();
        // The clip is one frame wide at this point. The image is then shifted left by frameWidth *
        // col, which is 0 here.
        int         screenX     = levelGraphicsX + (super.x - mapOriginX);
        int         screenY     = levelGraphicsY + (super.y - mapOriginY);

        // Make sure that we don't draw outside the destination rect for this
        // tile.
        g.setClip(screenX, screenY, getFrameWidth(), getFrameHeight());

        // for coord x
        screenX -= (getFrameWidth() * col);  /*lebar frame dikali kolom*/

        // for coord y
        screenY -= (getFrameHeight() * row);

        // Draw the tile.
        g.drawImage(super.image, screenX, screenY, Graphics.LEFT | Graphics.TOP);
        // Restore the clip right back to the full screen.
        g.setClip(0, 0, parent.getWidth(), parent.getHeight());
    }

}
