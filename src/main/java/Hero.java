import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import font.Collision;
import font.Layer;
import app.render.LayerView;

final class Hero extends AnimatedSprite {
    private boolean     attacking;
    private int         state;
    private boolean     dashReady;
    private int         dashDistance;
    private int         dashStartX;
    private boolean     returning;
    private int         step = 8;
    public  int         mode = 0;
    private CursorSprite overlay;

    public Hero() {
        rows = 1;
        cols = 1;
        row = 0;
        col = 0;
        frameHeight = 1;
        frameWidth = 1;

        attacking = false;
        mode = 0;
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
        setRows(2);
        setCols(6);
        setRow(0);
        setCol(0);
        setVisible(true);
        attacking = false;
        mode = 0;
        stand();

        overlay = new CursorSprite(map, imgCursor);
        overlay.setVisible(false);

        setLayer(0);
    }

    public final boolean isAttacking() {
       return attacking;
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
        offsetY = step;
        attacking = false;
        setVisible(true);
        dashReady = true;
        mode = 0;
        stand();
    }

    public final int getState() {
        return state;
    }

    /**
     * Start the attack.
     * @param attackImage the attack image.
     */
    public final void startAttack(Image attackImage) {
        if (attacking) return;
        setImage(attackImage);
        setRows(3);
        setCols(5);
        setRow(0);
        setCol(0);
        attacking = true;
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

            // attacking
            if (attacking) {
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
            else if (state == 1 || state == 2) {
                if (!overlay.isVisible()) {
                    col++;
                    if (col >= 4) col = 0;
                }
            }

            // dash
            else if (state == 3) {
                 // falling back after the dash
                 if (returning) {
                     offsetY += step;
                 }

                 // rising until the dash distance is covered
                 else {
                     int distance = dashStartX - getY();
                     if (distance >= dashDistance) {
                         offsetY = 0;
                         returning = true;
                     }
                 }
            }

            // melee attack animation
            else if (state == 4) {
                col++;
                if (col >= 6) {
                    col = 0;
                    stand();
                }
            }
        }

        if (!attacking) {
            Box bBounds = new Box();
            int heroX = x + offsetX;
            int heroY = y + offsetY;

            GameScreen m = parent;
            LayerView mainLayer = m.levelView.getLayers()[0];
            Layer layer = mainLayer.getLayer();

            fillBounds(bBounds);

            //
            // TILE AT THE HERO POSITION.
            // check for explosion and win condition.
            //
            Collision center = m.tileAt(layer,
                                        bBounds.left + getFrameWidth() / 2,
                                        bBounds.top + getFrameHeight() / 2);

            if (center.getTile(1) == 12) {
                // end tile reached
                setVisible(false);
                m.onPlayerWon();
            }
            else if (center.getTile(1) == 11) {
                startAttack(m.explosionImage);
            }

            // Make a box the size of the Hero,
            // Make offsets
            int offx = 0, offy = 0,
                boundWidth = getFrameWidth(),
                boundHeight = getFrameHeight();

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
            int limitHeight = layer.getPixelHeight() - boundHeight;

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
                heroX = x;
                offsetX = 0;

                // a side tile may trigger an explosion
                Collision side = m.tileAt(layer,
                                          bBounds.left + getFrameWidth() / 2,
                                          bBounds.top + getFrameHeight() / 2);

                if (side.getTile(1) == 4) {
                    startAttack(m.explosionImage);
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
                dashReady = true;
                if (state == 3) stand();
            }
            else if (layer.collidesCeiling(moveBounds.left, moveBounds.top,
                                           moveBounds.getWidth(), moveBounds.getHeight()) != -1) {
                heroY = y;
                dashReady = false;
            }
            else {
                // We are in the air
                dashReady = false;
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
     * Walks.
     */
    public final void walk() {
        if (state == 1) return;
        row = 0;
        col = 0;
        offsetX = -2;
        if (state != 3) state = 1;
    }

    /**
     * Run.
     */
    public final void run() {
        if (state == 2) return;
        row = 1;
        col = 0;
        offsetX = 2;
        if (state != 3) state = 2;
    }

    public final boolean isRowZero()
    {
        if (row == 0) return true;
        return false;
    }

    /**
     * Stand.
     */
    public final void stand() {
        if (state == 0) return;
        offsetX = 0;
        offsetY = step;
        state = 0;
    }

    /**
     * Dash.
     */
    public final void dash(int distance) {
        if (dashReady) {
            if (state == 3) return;
            dashDistance = distance;
            dashStartX = getY();
            returning = false;
            offsetY = -4;
            state = 3;
        }
    }

    /**
     * Render the image.
     * @param g the graphics object.
     */
    public final void draw(Graphics g) {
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

        // Draw overlay
        overlay.draw(g);
    }

    /**
     * Fires a sword or a bullet.
     */
    public final void spawnSprite() {
        Projectile sword;
        if (mode == 0) {
            Hero self = this;
            sword = new Projectile(self.parent, self.parent.swordImage);
            sword.setCols(2);
            sword.setSpeed(0);

            int dx = 0, dy = 0;
            Box bBounds = new Box();

            self.getCollisionRect(bBounds);
            if (self.isRowZero()) {
                sword.setOffsetX(-6);
                dx = self.x;
                dy = self.y + 15;
                sword.setCol(0);
            }
            else {
                sword.setOffsetX(6);
                dx = bBounds.right;
                dy = self.y + 15;
                sword.setCol(1);
            }

            sword.setPosition(dx, dy);
            parent.sprites.insertElementAt(sword, 0);
            elapsedTime = 0L;

            // show the attack frame
            col = 4;
            self.state = 4;

        }
        else {
            Hero self = this;
            self.col = 5;
            sword = new Projectile(self.parent, self.parent.bulletImage);
            sword.setSpeed(0);

            int dx = 0, dy = 0;
            Box bBounds = new Box();

            self.getCollisionRect(bBounds);
            if (self.isRowZero() ) {
                sword.setOffsetX(-6);

                self.overlay.setPosition(self.x - 22, self.y + 2);
                self.overlay.selectFirst();
                dx = self.x - self.overlay.getFrameWidth();
                dy = self.y;
                dy += 15;
            }
            else {
                sword.setOffsetX(6);

                self.overlay.setPosition(self.x + 30, self.y + 2);
                self.overlay.selectSecond();
                dx = bBounds.right + self.overlay.getFrameWidth();
                dy = self.y;
                dy += 15;
            }

            sword.setPosition(dx, dy);
            parent.sprites.insertElementAt(sword, 0);
        }
    }
}
