/*
 * The player sprite. update advances a timed animation for the current action (0 stand, 1 walk
 * left, 2 walk right, 3 jump, 4 melee) or for the explosion, then on every call moves by offsetX
 * and offsetY, clamps the position to the first layer's pixel size and cancels a horizontal or
 * vertical move that hits solid, platform, floor or ceiling tiles. moveLeft, moveRight, stand and
 * jump only set action and offsets, which update then applies. Tile codes under the frame centre
 * end the level or start the explosion. shoot adds a sword or bullet Projectile to the parent's
 * sprite list.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import font.Collision;
import font.Layer;
import app.render.LayerView;

final class Hero extends AnimatedSprite {
    private boolean     exploding;
    private int         action;
    private boolean     canJump;
    private int         jumpHeight;
    private int         jumpStartY;
    private boolean     falling;
    /**
     * step is the downward offset per update used while standing and added again on each frame
     * tick while falling.
     */
    private int         step = 8;
    public  int         weapon = 0;
    /**
     * Cursor sprite placed beside the hero when the bullet weapon fires; while it is visible the
     * walking frames stop advancing.
     */
    private CursorSprite overlay;

    public Hero() {
        rows = 1;
        cols = 1;
        row = 0;
        col = 0;
        frameHeight = 1;
        frameWidth = 1;

        exploding = false;
        weapon = 0;
    }

    /**
     * Crates a hero sprite.
     * @param map the game map.
     * @param imgHero the image.
     */
    public Hero(GameScreen map, Image imgHero, Image imgCursor) {
        this.parent = map;
        setPosition(0, 0);
        setOffset(0, 0);
        setImage(imgHero);
        resetFrame(0);
        resetElapsed(0L);
        setFrameDuration(80L);
        // Two rows by six columns: row 0 faces left and row 1 faces right, as moveLeft, moveRight
        // and isFacingLeft use them.
        setRows(2);
        setCols(6);
        setRow(0);
        setCol(0);
        setVisible(true);
        exploding = false;
        weapon = 0;
        // action still holds its default 0 here, so stand returns at once and the offsets stay at
        // 0.
        stand();

        overlay = new CursorSprite(map, imgCursor);
        overlay.setVisible(false);

        setLayer(0);
    }

    public final boolean isExploding() {
       return exploding;
    }

    /**
     * Resets the hero.
     */
    public final void reset(Image img) {
        setImage(img);
        setRows(2);
        setCols(6);
        setRow(1);
        setCol(0);
        elapsedTime = 0L;
        setCol(0);
        offsetX = 0;
        // offsetY is set directly because stand below does nothing when the action is already 0.
        offsetY = step;
        exploding = false;
        setVisible(true);
        canJump = true;
        weapon = 0;
        stand();
    }

    public final int getAction() {
        return action;
    }

    /**
     * Starts the explosion.
     * @param explosionImage the explosion image.
     */
    public final void explode(Image explosionImage) {
        // The guard keeps a second hit from restarting the explosion.
        if (exploding) return;
        setImage(explosionImage);
        // The explosion sheet is read as 3 rows by 5 columns and played row by row.
        setRows(3);
        setCols(5);
        setRow(0);
        setCol(0);
        exploding = true;
        elapsedTime = 0;
    }

    /**
     * Update the animation and position.
     * @param elapsedTime the elapsed time.
     */
    public final void update(long elapsedTime) {
        super.update(elapsedTime);
        this.elapsedTime += elapsedTime;
        if (this.elapsedTime > frameDuration) {
            this.elapsedTime = 0L;
            int c, r;

            // exploding
            if (exploding) {
                // Example with 3 by 5: column 4 wraps to 0 and moves to the next row; on row 2 the
                // wrap hides the sprite and lowers the hud value by one instead of moving to
                // another row.
                if ((c = getCol() + 1) == getCols()) {
                    c = 0;
                    if ((r = row + 1) == getRows()) {
                        setVisible(false);
                        parent.hud.setValue(parent.hud.getValue() - 1);
                    }
                    else {
                        row = r;
                    }
                }
                col = c;
            }

            // walking, running
            else if (action == 1 || action == 2) {
                // Walking cycles columns 0 to 3 only; columns 4 and 5 hold the attack frames.
                if (!overlay.isVisible()) {
                    col++;
                    if (col >= 4) col = 0;
                }
            }

            // jump
            else if (action == 3) {
                 // falling back after the jump
                 if (falling) {
                     // Each frame tick adds step again, so the fall speeds up: offsetY goes 0, 8,
                     // 16 per update.
                     offsetY += step;
                 }

                 // rising until the jump height is covered
                 else {
                     // y decreases while rising, so start minus current y is the height climbed;
                     // reaching jumpHeight zeroes offsetY and starts the fall.
                     int distance = jumpStartY - getY();
                     if (distance >= jumpHeight) {
                         offsetY = 0;
                         falling = true;
                     }
                 }
            }

            // melee attack animation
            else if (action == 4) {
                // After shoot sets column 4, one tick shows column 5 and the next wraps to column
                // 0 and calls stand.
                col++;
                if (col >= 6) {
                    col = 0;
                    stand();
                }
            }
        }

        // Movement and collision run on every update call, not only on frame ticks, so offsets are
        // pixels per call.
        if (!exploding) {
            Box bBounds = new Box();
            int heroX = x + offsetX;
            int heroY = y + offsetY;

            LayerView mainLayer = parent.levelView.getLayers()[0];
            Layer layer = mainLayer.getLayer();

            fillBounds(bBounds);

            //
            // TILE AT THE HERO POSITION.
            // check for explosion and win condition.
            //
            Collision center = parent.tileAt(layer,
                                        bBounds.left + getFrameWidth() / 2,
                                        bBounds.top + getFrameHeight() / 2);

            if (center.getTile(1) == 12) {
                // end tile reached
                setVisible(false);
                parent.onPlayerWon();
            }
            else if (center.getTile(1) == 11) {
                explode(parent.explosionImage);
            }

            // Make a box the size of the Hero,
            // Make offsets
            int offx = 0, offy = 0,
                boundWidth = getFrameWidth(),
                boundHeight = getFrameHeight();

            // A non-empty collision box moves the top and left limits to minus its left and top
            // edges and makes its bottom the height used for the lower limit; the width limit
            // still uses the frame width.
            if (collisionBox.getWidth() != 0 ||
                collisionBox.getHeight() != 0) {
                offx = -collisionBox.left;
                offy = -collisionBox.top;
                boundHeight = collisionBox.bottom;
            }

            //
            // LIMIT THE SPRITE TO THE LAYER WIDTH/HEIGHT
            //
            int limitWidth = layer.getPixelWidth() - boundWidth;
            // Example: a 640-pixel-wide layer and a 32-pixel frame give limitWidth 608, so x stays
            // within 0..608 when no collision box is set.
            int limitHeight = layer.getPixelHeight() - boundHeight;

            // Reaching a side limit also clears offsetX so walking stops; the vertical limits
            // leave offsetY as it is.
            if (heroX <= offx) {
                heroX = offx;
                offsetX = 0;
            }
            else if (heroX >= limitWidth) {
                heroX = limitWidth;
                offsetX = 0;
            }

            if (heroY <= offy) {
                heroY = offy;
            }
            else if (heroY >= limitHeight) {
                heroY = limitHeight;
            }


            //
            // Check left/right Collision Box
            //

            // Store the original coordinates
            Box moveBounds = new Box();
            // getCollisionRect reads the current x, so x is moved to the candidate only for the
            // probe and restored, letting a blocked move fall back to the old x.
            int oldx = x;
            x = heroX;

            // Get the Collider Area
            getCollisionRect(moveBounds);

            // Restore the original coordinates
            x = oldx;

            // Check for Collisions
            if (layer.collidesWithSolid(moveBounds.left, moveBounds.top,
                                        moveBounds.getWidth(), moveBounds.getHeight()
                                        ) != -1 ||
                layer.collidesWithPlatform(moveBounds.left, moveBounds.top,
                                           moveBounds.getWidth(), moveBounds.getHeight()
                                           ) != -1) {
                // A blocked horizontal move keeps the old x and stops the walk.
                heroX = x;
                offsetX = 0;

                // a side tile may trigger an explosion
                Collision side = parent.tileAt(layer,
                                          bBounds.left + getFrameWidth() / 2,
                                          bBounds.top + getFrameHeight() / 2);

                if (side.getTile(1) == 4) {
                    explode(parent.explosionImage);
                }
            }

            //
            // Check top/bottom Collision Box
            //
            int oldy = y;
            y = heroY;
            getCollisionRect(moveBounds);
            y = oldy;
            if (layer.collidesFloor(moveBounds.left, moveBounds.top,
                                    moveBounds.getWidth(), moveBounds.getHeight()) != -1) {
                heroY = y;
                // Landing keeps the old y, allows another jump, and ends a jump through stand,
                // which restores the downward offset.
                canJump = true;
                if (action == 3) stand();
            }
            else if (layer.collidesCeiling(moveBounds.left, moveBounds.top,
                                           moveBounds.getWidth(), moveBounds.getHeight()) != -1) {
                heroY = y;
                canJump = false;
            }
            else {
                // We are in the air
                canJump = false;
            }

            // We may have changed the values during the collision,
            // so we set them to the position again
            x = heroX;
            y = heroY;
        }

        // update the overlay
        overlay.update(elapsedTime);
    }

    /**
     * Moves left.
     */
    public final void moveLeft() {
        // Repeated calls while already walking left keep the current frame instead of restarting
        // at column 0.
        if (action == 1) return;
        row = 0;
        col = 0;
        offsetX = -2;
        // During a jump the action stays 3, so the jump logic keeps running while offsetX steers.
        if (action != 3) action = 1;
    }

    /**
     * Moves right.
     */
    public final void moveRight() {
        if (action == 2) return;
        row = 1;
        col = 0;
        offsetX = 2;
        if (action != 3) action = 2;
    }

    public final boolean isFacingLeft()
    {
        if (row == 0) return true;
        return false;
    }

    /**
     * Stand.
     */
    public final void stand() {
        // Calling stand while already standing leaves the offsets untouched.
        if (action == 0) return;
        offsetX = 0;
        offsetY = step;
        action = 0;
    }

    /**
     * Jumps.
     */
    public final void jump(int height) {
        // canJump is set true only by a floor contact or reset and false in the air or under a
        // ceiling, so no jump starts mid-air.
        if (canJump) {
            if (action == 3) return;
            jumpHeight = height;
            // Example: jump(40) from y 200 rises 4 pixels per update until a frame tick finds y at
            // 160 or less.
            jumpStartY = getY();
            falling = false;
            offsetY = -4;
            action = 3;
        }
    }

    /**
     * Render the image.
     * @param g the graphics object.
     */
    public final void draw(Graphics g) {
        if (!isVisible()) return;

        LayerView layer = parent.levelView.getLayers()[0];
        // Same level-to-screen mapping as Backdrop: subtract the layer scroll, then add the parent
        // offset.
        int dx = x - layer.getPixelX();
        int dy = y - layer.getPixelY();

        dx += parent.offsetX;
        dy += parent.offsetY;

        g.setClip(dx, dy, getFrameWidth(), getFrameHeight());
        g.drawImage(image, dx - (getFrameWidth() * col),
                           dy - (getFrameHeight() * row),
        Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, parent.getWidth(), parent.getHeight());

        // Draw overlay
        overlay.draw(g);
    }

    /**
     * Fires a sword or a bullet.
     */
    public final void shoot() {
        Projectile projectile;
        if (weapon == 0) {
            // The sword is a two-column projectile with speed 0 that still moves 6 pixels per
            // update through offsetX; column 0 is drawn when facing left and column 1 when facing
            // right.
            projectile = new Projectile(parent, parent.swordImage);
            projectile.setCols(2);
            projectile.setSpeed(0);

            int dx = 0, dy = 0;
            Box bBounds = new Box();

            getCollisionRect(bBounds);
            if (isFacingLeft()) {
                projectile.setOffsetX(-6);
                // Facing left it starts at the hero's x, facing right at the collision rect's
                // right edge, both 15 pixels below the hero's top.
                dx = x;
                dy = y + 15;
                projectile.setCol(0);
            }
            else {
                projectile.setOffsetX(6);
                dx = bBounds.right;
                dy = y + 15;
                projectile.setCol(1);
            }

            projectile.setPosition(dx, dy);
            parent.sprites.insertElementAt(projectile, 0);
            // Resetting the timer gives the attack frame a full duration before the next tick.
            elapsedTime = 0L;

            // show the attack frame
            col = 4;
            action = 4;

        }
        else {
            // The bullet shows column 5 but leaves the action unchanged.
            col = 5;
            projectile = new Projectile(parent, parent.bulletImage);
            projectile.setSpeed(0);

            int dx = 0, dy = 0;
            Box bBounds = new Box();

            getCollisionRect(bBounds);
            if (isFacingLeft() ) {
                projectile.setOffsetX(-6);

                // The overlay sits 22 pixels left of the hero or 30 pixels right of it, and the
                // bullet starts one overlay width further out on that side.
                overlay.setPosition(x - 22, y + 2);
                overlay.selectFirst();
                dx = x - overlay.getFrameWidth();
                dy = y;
                dy += 15;
            }
            else {
                projectile.setOffsetX(6);

                overlay.setPosition(x + 30, y + 2);
                overlay.selectSecond();
                dx = bBounds.right + overlay.getFrameWidth();
                dy = y;
                dy += 15;
            }

            projectile.setPosition(dx, dy);
            parent.sprites.insertElementAt(projectile, 0);
        }
    }
}
