import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.render.LayerView;
import font.Layer;
import font.Collision;

/*
 * Roamer enemy yang auto patroli
 */
final class RoamerSprite extends AnimatedSprite
{
    /**
     * 0 means no turn taken yet, 1 means walking left on row 0, and 2 means walking right on row
     * 1.
     */
    private int     state;
    private boolean exploding;
    public  int     health = 6;

    public RoamerSprite()
    {
        super.rows = 1;
        super.cols = 1;
        super.row = 0;
        super.col = 0;
        super.frameHeight = 1;
        super.frameWidth = 1;

        exploding = false;
    }

    /**
     * state starts at 0, so resetState returns at once and the offsets stay 0 from setOffset. The
     * roamer stands still until its first turn sets offsetX.
     */
    public RoamerSprite(GameScreen parent, Image gambar)
    {

        super.parent = parent;

        super.setPosition(0, 0);
        super.setOffset(0, 0);
        super.setImage(gambar); /*load gambar dari param*/
        super.resetFrame(0); /*kita explode dari 0*/
        super.resetElapsed(0);
        super.setFrameDuration(80L); /* milidetik per frame */

        super.setRows(2);
        super.setCols(4);
        super.setRow(0);
        super.setCol(0);
        super.setVisible(true);
        exploding = false;
        resetState();
        super.setLayer(7);
    }

    public final boolean isExploding()
    {
        return exploding;
    }

    public final void reset(Image gambar)
    /*nyuruh sprite jalan ke kanan*/
    {
        super.setImage(gambar);
        super.setRows(2);/*berdasarkan jumlah row pada image*/
        super.setCols(4); /*berdasarkan jumlah Cols pada image*/
        super.setRow(1);
        super.setCol(0);
        super.elapsedTime = 0;
        super.setCol(0);
        super.setOffsetX(1);
        super.offsetY = 0;
        exploding = false;
        super.setVisible(true);

        // state must be set to 0 before resetState is called, so that it returns early and keeps
        // offsetX 1. With a nonzero state, the call would clear both offsets.
        state = 0;
        resetState();
    }

    /**
     * Does nothing if already exploding. The 3-row by 5-column sheet plays 15 frames, a little
     * over 1.2 s at 80 ms each, and then the sprite hides.
     */
    public final void explode(Image gambar)
    /*mainkan animasi sekali lalu hilang*/
    {
        if(exploding)
        {
            return;
        }
        super.setImage(gambar);
        super.setRows(3);
        super.setCols(5);
        super.setRow(0);
        super.setCol(0);
        exploding = true;
        super.elapsedTime = 0;

    }

    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);
        super.elapsedTime += elapsedTime;
        if(super.elapsedTime > super.frameDuration)
        {
            super.elapsedTime = 0;

            if(exploding)
            {
                if(++super.col == super.getCols()) // next col jangkauan widthnya
                {
                    super.col = 0;
                /*maju ke row selanjutnya*/
                    if(super.row + 1 == super.getRows()) // kalau udah row terakhir
                    {
                        super.setVisible(false);
                    }
                    else
                    {
                        super.row++; /*ganti ke row selanjutnya*/
                    }
                }
            }
            else
            {
                // Walk frames advance only while an offset is nonzero, so a standing roamer keeps
                // its frame.
                if((super.offsetX != 0) || (super.offsetY != 0)) /*klo masih jalan*/
                {
                    if(++super.col >= super.cols)
                    {
                        super.col = 0; /*balik ke kolom pertama*/
                    }
                }
            }
        }

        if(!exploding)
        {
            // Moves by the offset, one pixel, on every update call. This is independent of the
            // frame timer and continues until explode is called.
            int nextX    = super.x + super.offsetX;
            int nextY    = super.y + super.offsetY;

            Layer mapLayer = parent.levelView.getLayers()[0].getLayer();

            Collision dCollision = parent
                                   .tileAt(mapLayer, leadingX(nextX), (nextY + getFrameHeight()));
            int dType = dCollision.getValue(2);

            // Any value other than 13 at the probe point reverses direction. State 1 turns right,
            // and states 0 and 2 turn left.
            if(dType != 13) /*klo bukan pijakan, roamer dipaksa ngebelok*/
            {
                if(state==1)
                {
                    if(!(state==2))
                    {
                        super.row = 1; /*nyuruh animasinya nge-flip*/
                        super.col = 0;
                        super.offsetX = 1;
                        state         = 2;
                    }

                }
                else
                {
                    if(!(state==1))
                    {
                        super.row     = 0; /*kebalikan dari if diatas*/
                        super.col     = 0;
                        super.offsetX = -1;

                        state = 1;
                    }
                }
            }
            // The move uses the offset from before the turn. The new direction applies from the
            // next update.
            super.x = nextX;
            super.y = nextY;
        }

    }

    /*reset arah jalan roamer*/
    private void resetState()
    {
        // Offsets are cleared only when state is nonzero.
        if(state == 0)
        {
            return;
        }
        super.offsetX = 0;
        super.offsetY = 0;
        state         = 0;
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
