/*
 * Extends Sprite with a sprite-sheet grid. The image is split into rows by cols equal frames, and
 * draw clips to one frame and shifts the whole sheet so the cell at (row, col) lands on the sprite
 * position. setImage must come before setRows and setCols, because those divide the current image
 * size and reset the index on that axis to zero. Subclasses advance row and col in update and read
 * the frame size for bounds and clipping.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class AnimatedSprite extends Sprite {

    protected int rows = 1,
                  cols = 1,
                  row = 0,
                  col = 0,
                  frameHeight = 1,
                  frameWidth = 1;

    public AnimatedSprite() {
        setActive(true);
    }

    public final void setImage(Image img) {
        this.image = img;
        frameHeight = image.getHeight();
        frameWidth = image.getWidth();
    }

    public final int getRows() {
        return rows;
    }

    public final int getCols() {
        return cols;
    }

    public final int getCol() {
        return col;
    }

    public final int getFrameHeight() {
        return frameHeight;
    }

    public final int getFrameWidth() {
        return frameWidth;
    }

    public final boolean setRows(int rows) {
        if (rows < 1)
            return false;

        // Integer division drops leftover pixels: a 100-pixel-high image with 3 rows gives
        // 33-pixel frames, and an image shorter than the row count fails the h < 1 check.
        int h = image.getHeight() / rows;

        if (h < 1)
            return false;

        this.rows = rows;
        row = 0;
        frameHeight = h;

        return true;
    }

    public final boolean setCols(int cols) {
        if (cols < 1)
            return false;

        int w = image.getWidth() / cols;

        if (w < 1)
            return false;

        this.cols = cols;
        col = 0;
        frameWidth = w;

        return true;
    }

    public final boolean setRow(int row) {
        if (row >= rows || row < 0)
            return false;

        // False is returned both for an out-of-range row and for the row already set, so false
        // alone does not mean the value was invalid.
        if (row == this.row)
            return false;

        this.row = row;

        return true;
    }

    public final boolean setCol(int col) {
        if (col >= cols || col < 0)
            return false;

        if (col == this.col)
            return false;

        this.col = col;

        return true;
    }

    /**
     * The x of the edge that leads the walk when the left edge is at x.
     */
    protected final int leadingX(int x) {
        // A positive offsetX means moving right, so the right edge leads: x 10 with frame width 16
        // gives 25, while a zero or negative offset keeps 10.
        return offsetX > 0 ? x + frameWidth - 1 : x;
    }

    public void update(long elapsedTime) {
        super.update(elapsedTime);
    }

    public void draw(Graphics g) {
        if (!isVisible()) return;

        // The clip limits drawing to one frame cell, and the sheet is shifted left and up by whole
        // frames, so column 2 of 16-pixel frames draws the sheet at x - 32; the clip is then
        // widened to the parent's full size for later drawing.
        g.setClip(x, y, frameWidth, frameHeight);
        g.drawImage(image, x - (frameWidth * col),
                           y - (frameHeight * row),
         Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, parent.getWidth(), parent.getHeight());
    }
}
