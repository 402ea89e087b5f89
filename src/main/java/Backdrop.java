/*
 * A one-row, six-column background animation that moves to the next column once more than a second
 * has built up, wrapping to the first. draw converts its level position to screen space by
 * subtracting the first layer view's pixel scroll and adding the parent screen's offset, then
 * clips to one frame like AnimatedSprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.render.LayerView;

final class Backdrop extends AnimatedSprite {

    public Backdrop() {
        rows = 1;
        cols = 1;
        row = 0;
        col = 0;
        frameHeight = 1;
        frameWidth = 1;
    }

    /**
     * @param map the game map.
     * @param imgBackdrop the image.
     */
    public Backdrop(GameScreen map, Image imgBackdrop) {
        // parent is set first because draw reads the layer views and offsets through it; setImage
        // precedes setRows and setCols because they divide the image size.
        this.parent = map;
        setPosition(0, 0);
        setOffset(0, 0);
        setImage(imgBackdrop);
        resetFrame(0);
        resetElapsed(0L);
        setFrameDuration(1000L);
        setRows(1);
        setCols(6);
        setRow(0);
        setCol(0);
        setVisible(true);
        setLayer(1);
    }

    /**
     * Update the animation.
     * @param elapsedTime the elapsed time.
     */
    public final void update(long elapsedTime) {
        super.update(elapsedTime);
        // The timer is reset to zero, not reduced by frameDuration, so time past the threshold is
        // dropped and a frame lasts at least a little over a second.
        this.elapsedTime += elapsedTime;
        if (this.elapsedTime > frameDuration) {
            this.elapsedTime = 0L;
            col++;
            if (col >= cols) col = 0;
        }
    }

    /**
     * Render the image.
     * @param g the graphics object.
     */
    public final void draw(Graphics g) {
        if (!isVisible()) return;

        LayerView layer = parent.levelView.getLayers()[0];
        // Example: x 300, the layer scrolled to pixel 280 and a parent offset of 8 give dx = 300 -
        // 280 + 8 = 28.
        int dx = x - layer.getPixelX();
        int dy = y - layer.getPixelY();

        dx += parent.offsetX;
        dy += parent.offsetY;

        g.setClip(dx, dy, getFrameWidth(), getFrameHeight());
        g.drawImage(image, dx - (getFrameWidth() * col),
                           dy - (getFrameHeight() * row),
        Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, parent.getWidth(), parent.getHeight());
    }

}
