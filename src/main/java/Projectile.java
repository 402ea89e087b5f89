/*
 * A one-frame sprite that moves by offsetX and offsetY on every update and switches itself off,
 * invisible and inactive, once its next position would leave the visible window of the first layer
 * view. draw maps level coordinates to the screen the same way as Hero and Backdrop. damage starts
 * at 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.render.LayerView;

final class Projectile extends AnimatedSprite
{
    public  int damage;
    private int speed;

    public Projectile() {
        rows = 1;
        cols = 1;
        row = 0;
        col = 0;
        frameHeight = 1;
        frameWidth = 1;
        damage = 1;
    }

    public Projectile(GameScreen map, Image img) {
        this.parent = map;
        setPosition(0, 0);
        setOffset(0, 0);
        setImage(img);
        resetFrame(0);
        resetElapsed(0L);
        setFrameDuration(80L);
        setRows(1);
        setCols(1);
        setRow(0);
        setCol(0);
        setVisible(true);
        damage = 1;
        setLayer(3);
    }

    final void setSpeed(int speed) {
        this.speed = speed;
    }

    final int getSpeed() {
        return speed;
    }

    final public void update(long elapsedTime) {
        super.update(elapsedTime);
        this.elapsedTime += elapsedTime;
        if (this.elapsedTime > frameDuration) this.elapsedTime = 0L;

        int dx = x + offsetX;
        int dy = y + offsetY;

        LayerView view = parent.levelView.getLayers()[0];
        // The window is the view's pixel origin plus the screen size, widened by one frame on the
        // left and top so a partly visible projectile stays alive; with view x 100, screen width
        // 176 and an 8-pixel frame it survives while 92 < dx < 276.
        if (dx <= view.getPixelX() - getFrameWidth() ||
            dx >= view.getPixelX() + GameScreen.screenWidth ||
            dy <= view.getPixelY() - getFrameHeight() ||
            dy >= view.getPixelY() + GameScreen.screenHeight) {

            // The move that would leave the window is not applied, and clearing visible stops draw
            // at once.
            offsetY = 0;
            visible = false;
            active = false;
        } else {
            x = dx;
            y = dy;
        }
    }

    final public void draw(Graphics g) {
        if (!isVisible()) return;

        LayerView layer = parent.levelView.getLayers()[0];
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
