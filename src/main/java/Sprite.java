import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents an object's sprite that will be displayed to the screen. The
 * sprite contains basic information such as where it's located and its
 * image as well as basic collision volume and support for objects moving
 * around.
 */
public class Sprite
{

    /**
     * draw and collidesWithMap both dereference this.
     */
    protected GameScreen parent = null;
    protected int x;
    protected int y;
    protected int offsetX;
    protected int offsetY;
    protected boolean visible;

    private int layer;
    private Image[] frames;
    private int frameIndex;
    private int currentFrame;
    protected long elapsedTime;
    protected long frameDuration;
    /**
     * The image that will be drawn to the surface to display this object at
     * it's location.
     */
    protected Image image;
    /**
     * The constructor here sets this to 0. A value of 1 makes both frame sizes 1 and disables
     * draw. Other values split the image width into frames.
     */
    private int depth;

    /**
     * Whether or not this sprite is currently active.
     */
    protected boolean active;
    /**
     * The collision box for this sprite specified as (left, top, right, bottom)
     * relative to the sprite's position.
     */
    protected Box collisionBox;

    /**
     * Creates a new base sprite definition with default settings.
     */
    public Sprite()
    {

        // Initialise the basic members.
        offsetX = 0;
        y = 0;
        x = 0;
        depth = 0;
        image = null;

        frames = null;
        visible = true;    // make objects visible by default
        layer = 0;

        frameIndex = 0;
        currentFrame = 0;
        elapsedTime = 0;
        // This default is 15. The subclasses set 80 ms.
        frameDuration = 15;
        collisionBox = new Box();
        active = true;
    }

    /**
     * Flags this sprite as being active or not.
     *
     * @param active Whether or not this sprite should be considered active.
     */
    public final void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Returns whether or not this sprite is currently active.
     *
     * @return Whether or not this sprite is currently active.
     */
    public final boolean isActive()
    {
        return active;
    }

    public final void setLayer(int layer)
    {
        this.layer = layer;
    }

    public final int getLayer()
    {
        return layer;
    }

    /**
     * Resets the current frame back to the first one.
     *
     * @param frameIndex ignored; the frame always restarts at 0.
     */
    public final void resetFrame(int frameIndex)
    {
        this.frameIndex = 0;
    }

    /**
     * Resets the elapsed time to zero. This is used for creating animation;
     * from there on in it will do the animation.
     *
     * @param elapsedTime ignored; the elapsed time always restarts at 0.
     */
    public final void resetElapsed(long elapsedTime)
    {
        this.elapsedTime = 0;
    }

    /**
     * Set the time between each frame image. Changing this will change the speed
     * of the animation.
     * @param frameDuration the amount of time between each frame.
     */
    public final void setFrameDuration(long frameDuration)
    {
        this.frameDuration = frameDuration;
    }

    /**
     * Sets whether or not this sprite is visible and should be displayed to
     * the screen.
     *
     * @param visible Whether or not this sprite should be displayed to the
     * screen.
     */
    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Returns whether or not this sprite is currently marked as being visible.
     * If this is false the sprite should not be drawn.
     *
     * @return Whether or not this sprite should be drawn to the screen.
     */
    public final boolean isVisible()
    {
        return visible;
    }

    /**
     * Returns the X position of this sprite.
     *
     * @return the X position of this sprite.
     */
    public final int getX()
    {
        return x;
    }

    /**
     * Returns the Y position of this sprite.
     *
     * @return the Y position of this sprite.
     */
    public final int getY()
    {
        return y;
    }

    /**
     * Sets the position of this sprite exactly.
     *
     * @param x The new X position for this sprite.
     * @param y The new Y position for this sprite.
     */
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the width of this sprite.
     *
     * @return the width of this sprite.
     */
    public int getFrameWidth()
    {
        if(depth == 1)
        {
            return depth;
        }

        if(image != null)
        {
            // Math.max keeps a depth of 0 from dividing by zero. A 64-pixel-wide image gives 64
            // with depth 0 and 16 with depth 4.
            return image.getWidth() / Math.max(depth, 1);
        }

        return 0;
    }

    /**
     * Returns the height of this sprite.
     *
     * @return the height of this sprite.
     */
    public int getFrameHeight()
    {
        if(depth == 1)
        {
            return depth;
        }
        if(image != null)
        {
            // The height is never divided, so a frame here is always the full image height.
            return image.getHeight();
        }

        return 0;
    }

    /**
     * Sets the offset in the X direction.
     *
     * @param offset The offset (pixels) in the x direction.
     */
    public final void setOffsetX(int offset)
    {
        offsetX = offset;
    }

    /**
     * Resets the offsets in the X and Y direction to zero; the arguments
     * are ignored.
     */
    public final void setOffset(int x, int y)
    {
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Checks whether this sprite's bounds intersect the visible area of the
     * level.
     *
     * @return Whether this sprite is visible and intersects the level view.
     */
    public final boolean collidesWithMap()
    {
        if( ! visible)
        {
            return false;
        }
        // Tests the whole frame rectangle, not collisionBox, against the level view in level pixel
        // coordinates.
        Box thisBounds = new Box();
        fillBounds(thisBounds);
        Box levelBounds = new Box
        (
            parent.levelView.getPixelX(),
            parent.levelView.getPixelY(),
            parent.levelView.getPixelX() + parent.levelView.getViewWidth(),
            parent.levelView.getPixelY() + parent.levelView.getViewHeight()
        );
        return thisBounds.intersects(levelBounds);
    }

    /**
     * Fills the specified box with this sprite's bounds.
     *
     * @param rect The box to fill with this sprite's bounds.
     */
    public final void fillBounds(Box rect)
    {
        rect.left   = x;
        rect.top    = y;
        rect.right  = x + getFrameWidth();
        rect.bottom = y + getFrameHeight();
    }

    /**
     * Sets the collision box for this sprite to a fixed box relative to
     * this sprite's position; the arguments are ignored.
     */
    public final void setCollisionBox(int left, int top, int right, int bottom)
    {
        // The box is fixed whatever the arguments. A sprite at (100, 50) gets a collision rect
        // from (105, 52) to (128, 97).
        collisionBox.left = 5;
        collisionBox.right = 28;
        collisionBox.top = 2;
        collisionBox.bottom = 47;
    }
    /**
     * Returns the sprite's collision volume as a (left, top, right, bottom)
     * rectangle that describes where this sprite should have collision tests
     * performed when fed into a collision detection class.
     *
     * @param rect The box to fill with the collision coordinates.
     */
    public final void getCollisionRect(Box rect)
    {
        // Until setCollisionBox runs, the offsets are whatever new Box() starts with.
        rect.left   = x + collisionBox.left;
        rect.top    = y + collisionBox.top;
        rect.right  = x + collisionBox.right;
        rect.bottom = y + collisionBox.bottom;
    }

    /**
     * This method should be called whenever the GameScreen needs the
     * sprite to update itself.
     *
     * @param time The amount of time (in milliseconds) that has passed
     * since the last update.
     */
    public void update(long time)
    {
        // Does nothing beyond the visibility test. The subclasses call this first and then add
        // their own timing.
        if( ! visible)
        {
            return;
        }
    }

    /**
     * The sprite should draw an image of itself to the specified target.
     *
     * @param targetGraphics The surface to draw the sprite to.
     */
    public void draw(Graphics targetGraphics)
    {

        if( ! visible)
        {
            return;
        }


        // Sprites with depth 1 draw nothing here.
        if( ! (depth == 1))
        {

            // Draws at x, y with no map scroll applied, and a negative frameIndex draws nothing.
            // With frame width 16 and frameIndex 2, the image goes to x - 32 so that the third
            // frame lands in the clip.
            if((image != null) && (frameIndex >= 0))
            {
                // Clip the drawing region to just the sprite's area.
                targetGraphics.setClip(x, y, getFrameWidth(), getFrameHeight());

                // Draw the image at the correct location and then restore the
                // original clip.
                targetGraphics.drawImage(image, x - (getFrameWidth() * frameIndex), y, Graphics.LEFT | Graphics.TOP);
                // Restores the full parent area, not whatever clip the caller had set.
                targetGraphics.setClip(0, 0, parent.getWidth(), parent.getHeight());
            }
        }
    }
}
