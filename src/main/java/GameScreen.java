/*
 * Runs a full-screen platform game on a MIDP GameCanvas. A worker thread started by initResources
 * polls key flags each frame, dispatches on the integer state (splash, title, menus, level intro,
 * play, game over, level cleared, controls, credits, scores), then repaints synchronously. paint
 * both draws and advances timed state changes by adding up frameDelta. keyPressed and keyReleased
 * fill the keyHeld and keyJustReleased arrays that run reads. During play, loadLevel builds the
 * map view and spawns sprites from marker values in the collision layer, and updateAndDrawGame
 * moves the camera, resolves collisions by sprite layer, scores hits and draws the HUD;
 * onMenuAction and onPlayerWon carry menu choices and level completion.
 */
import font.Collision;
import font.EntrySink;
import font.Layer;
import app.util.Logger;
import font.table.MapLoader;
import app.render.LayerView;
import app.render.MapView;
import app.render.tile.TileSheetRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen
extends GameCanvas
implements Runnable, CommandListener {
    /**
     * Screen state: 0 until run starts, 1 logo, 2 splash text, 3 title, 4 main menu, 5 menu with
     * id 1, 6 level intro, 7 play, 8 game over, 9 level cleared, 10 controls, 11 credits, 12 score
     * table. Both run and paint branch on it, and paint changes it when a timed screen ends.
     */
    private int state = 0;
    /**
     * State that main-menu option 0 returns to; captured when star is held in any state without
     * its own branch in run, such as 7 during play.
     */
    private int savedState = 0;
    /**
     * Held flags indexed 0 star, 1 pound, 2 left, 3 right, 4 up, 5 down, 6 fire; set by
     * keyPressed, cleared by keyReleased and read every frame by run.
     */
    private boolean[] keyHeld = new boolean[7];
    /**
     * Release-edge flags with the same indexing, set by keyReleased and cleared by keyPressed;
     * each consumer clears its entry after acting on it, so one release triggers one action.
     */
    public boolean[] keyJustReleased = new boolean[7];
    private final FearOfTheDarkMIDlet midlet;
    private final Display display;
    /**
     * Start time of the previous pass; run updates it and the switches to states 8 and 9 reset it,
     * so the next frameDelta is measured from that moment.
     */
    private long lastFrameTime;
    /**
     * Thread whose identity keeps run's loop alive; volatile so a null written by stopThread from
     * another thread is seen by the loop.
     */
    private volatile Thread gameThread = null;
    /**
     * Milliseconds since the previous pass; every screen timer and sprite update in paint advances
     * by this amount.
     */
    private long frameDelta;
    private boolean paused = false;
    /**
     * Edge latch for the pound key so one press toggles pause once even when it is held across
     * frames.
     */
    private boolean pauseKeyDown = false;
    private Image logoImage;
    private Image titleImage;
    private Image menuBackground;
    private Image playerImage;
    public Image explosionImage;
    public Image bulletImage;
    public Image swordImage;
    private Image goodiesImage;
    private Image trapImage;
    private Image fireImage;
    private Image princessImage;
    private Image[] enemyImages;
    /**
     * Canvas-sized image filled black in initResources and blitted by drawBackground to clear the
     * screen.
     */
    private Image offscreenBuffer = null;
    private Font normalFont;
    private Font titleFont;
    private Font hudFont;
    private Random random;
    /**
     * Four animated sprites placed 6 px in from each corner of the play area and advanced by
     * drawTiledBackground.
     */
    private LoopSprite[] decorations;
    /**
     * Each timer below sums frameDelta while its screen is painted, is compared against its limit
     * in paint and is zeroed on the transition.
     */
    private long splashTimer = 0L;
    private long messageTimer = 0L;
    private long completedTimer = 0L;
    private long gameOverTimer = 0L;
    private long presentsTimer = 0L;
    /**
     * Shared by the title prompt and the paused text: every 500 ms blinkVisible flips.
     */
    private long blinkTimer = 0L;
    private boolean blinkVisible = true;
    /**
     * Labels for main-menu options 0 to 7 in the order onMenuAction handles them; entry 2 is
     * swapped between strings 29 and 30 to follow the music setting.
     */
    private String[] mainMenuItems = new String[]{Strings.get(0), Strings.get(33), Strings.get(29), Strings.get(2), Strings.get(3), Strings.get(4), Strings.get(5), Strings.get(6)};
    private OptionMenu mainMenu;
    /**
     * Labels for the three options that onMenuAction's second switch handles: back to the main
     * menu, start at level 1, continue from the saved level.
     */
    private String[] pauseMenuItems = new String[]{Strings.get(32), Strings.get(1), Strings.get(34)};
    private OptionMenu pauseMenu;
    /**
     * Plays the MIDI tracks: menu music on menu screens and the level track set by startLevel,
     * started only while the saved music setting is on.
     */
    private LevelLayer music;
    /**
     * Top of the first credits line; drawCredits lowers it by one pixel per paint.
     */
    private int creditsY;
    private HighScoreTable scoreScreen;
    private PlayerSource selectScreen;
    /**
     * True once the current level was cleared; leaving the credits then goes to the score table
     * when it holds an entry.
     */
    private boolean levelCleared = false;
    /**
     * Play-area size in pixels; the 176 x 208 defaults are replaced by the canvas size in
     * initResources and sizeChanged.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public HealthBar hud;
    private int score;
    private int level;
    /**
     * Press-edge latches for in-game actions: entry 2 (jump) and entry 4 (shoot) are set the first
     * frame the key is seen held and cleared on release, so holding a key acts once.
     */
    private boolean[] actionLatch = new boolean[5];
    /**
     * Top-left of the play area inside the canvas, added to HUD, menu and text positions; computed
     * once in initResources.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * True while a level is in progress; showMainMenu copies it into showFirst so resume (option
     * 0) is offered only then.
     */
    private boolean levelLoaded = false;
    private SettingsStore save;
    private Hero player;
    /**
     * All level sprites; loadLevel puts the player first and updateAndDrawGame removes inactive
     * sprites not on layer 0 as it iterates.
     */
    public Vector sprites;
    public MapView levelView;
    private LayerView levelLayer;
    /**
     * Map cell size in pixels, 32 until loadLevel reads the map's block size; also sizes the menu
     * background grid and tileAt lookups.
     */
    private int tileWidth = 32;
    private int tileHeight = 32;

    /**
     * super(false) keeps key events delivered to keyPressed and keyReleased, which the input
     * arrays depend on. The early repaint shows state 0 before initResources, while drawBackground
     * still falls back to a plain black fill.
     */
    public GameScreen(FearOfTheDarkMIDlet fearOfTheDarkMIDlet, Display display) {
        super(false);
        this.normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.repaint();
        this.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.midlet = fearOfTheDarkMIDlet;
        this.display = display;
        this.frameDelta = 0L;
        this.random = new Random();
    }

    /**
     * Follows canvas resizes by updating the static play-area size; offsets, HUD and menus built
     * in initResources keep their old positions.
     */
    protected final void sizeChanged(int width, int height) {
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
    }

    /**
     * Builds everything run needs and starts the thread last, so run never sees unset fields.
     * Because screenWidth and screenHeight are set to the canvas size just before, offsetX and
     * offsetY come out as 0 here.
     */
    public final synchronized void initResources() {
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        this.save = new SettingsStore();
        this.music = new LevelLayer();
        this.logoImage = FearOfTheDarkMIDlet.loadImage("condetsoft");
        // Canvases 128 px tall or less get the alternate title image.
        if (this.getHeight() <= 128) {
            this.titleImage = FearOfTheDarkMIDlet.loadImage("title2");
        } else {
            this.titleImage = FearOfTheDarkMIDlet.loadImage("title");
        }
        this.menuBackground = FearOfTheDarkMIDlet.loadImage("menu_bkg");
        this.playerImage = FearOfTheDarkMIDlet.loadImage("player");
        this.explosionImage = FearOfTheDarkMIDlet.loadImage("explosion");
        this.bulletImage = FearOfTheDarkMIDlet.loadImage("bullet");
        this.swordImage = FearOfTheDarkMIDlet.loadImage("sword");
        this.goodiesImage = FearOfTheDarkMIDlet.loadImage("goodies");
        this.enemyImages = FearOfTheDarkMIDlet.loadImages("enemy", 4);
        this.trapImage = FearOfTheDarkMIDlet.loadImage("trap");
        this.princessImage = FearOfTheDarkMIDlet.loadImage("princess");
        this.fireImage = FearOfTheDarkMIDlet.loadImage("fire");
        // The buffer is filled black once and never drawn on again, so every blit clears the
        // screen to black.
        this.offscreenBuffer = Image.createImage(this.getWidth(), this.getHeight());
        Graphics graphics = this.offscreenBuffer.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.offsetX = (this.getWidth() - screenWidth) / 2;
        this.offsetY = (this.getHeight() - screenHeight) / 2;
        // The 40 px health bar is centred horizontally: on a 176 px wide area hudX = 0 + (176 -
        // 40) / 2 = 68.
        int hudX = this.offsetX + (screenWidth - 40) / 2;
        int hudY = this.offsetY + 6;
        this.hud = new HealthBar(hudX, hudY, 40, 4, 255, 255, 255, 200, 0, 0, 3);
        this.player = new Hero(this, this.playerImage, this.fireImage);
        this.player.setCollisionBox(5, 2, 28, 47);
        this.decorations = new LoopSprite[4];
        this.decorations[0] = new LoopSprite(this, this.menuBackground);
        this.decorations[0].setPosition(this.offsetX + 6, this.offsetY + 6);
        this.decorations[1] = new LoopSprite(this, this.menuBackground);
        // Right and bottom decorations assume 32 px sprites: x = 176 - 6 - 32 = 138 on a 176 px
        // wide area.
        this.decorations[1].setPosition(this.offsetX + screenWidth - 6 - 32, this.offsetY + 6);
        this.decorations[2] = new LoopSprite(this, this.menuBackground);
        this.decorations[2].setPosition(this.offsetX + 6, this.offsetY + screenHeight - 6 - 32);
        this.decorations[3] = new LoopSprite(this, this.menuBackground);
        this.decorations[3].setPosition(this.offsetX + screenWidth - 6 - 32, this.offsetY + screenHeight - 6 - 32);
        this.sprites = new Vector();
        // Both menus are laid out over the whole play area with the small font.
        this.mainMenu = new OptionMenu(0, this.mainMenuItems, 8, new Box(this.offsetX, this.offsetY, screenWidth, screenHeight), this.normalFont);
        this.pauseMenu = new OptionMenu(1, this.pauseMenuItems, 3, new Box(this.offsetX, this.offsetY, screenWidth, screenHeight), this.normalFont);
        this.selectScreen = new PlayerSource(this.display, this);
        this.scoreScreen = new HighScoreTable(this.selectScreen, this.getWidth(), this.getHeight(), this.normalFont);
        for (int i = 0; i < 5; ++i) {
            this.actionLatch[i] = false;
        }
        this.gameThread = new Thread(this);
        // Seeding lastFrameTime just before start keeps the first frameDelta small rather than the
        // time since the clock's origin.
        this.lastFrameTime = System.currentTimeMillis();
        this.gameThread.start();
    }

    /**
     * Clearing the reference makes run's loop condition fail at its next check, after at most the
     * current 20 ms wait; the loop then closes the music and exits the MIDlet.
     */
    public final synchronized void stopThread() {
        this.gameThread = null;
    }

    /**
     * Each pass measures frameDelta, handles input for the current state, repaints and blocks in
     * serviceRepaints until paint has run, then sleeps so passes start about 20 ms apart; paint's
     * timers therefore see the same frameDelta as the input step. The loop ends when stopThread
     * clears gameThread or the MIDlet sets quitting.
     */
    public final void run() {
        // Minimum duration of one frame in milliseconds
        long frameTime = 20L;
        Thread thread = Thread.currentThread();
        // Entering state 1 starts the logo splash; paint moves on from there.
        this.state = 1;
        this.music.playTrack("menu.mid");
        if (this.save.musicOn) {
            this.music.start(true);
        }
        try {
            while (thread == this.gameThread && thread != null && !this.midlet.quitting) {
                long now = System.currentTimeMillis();
                this.frameDelta = now - this.lastFrameTime;
                // A zero delta means the clock has not advanced; the pass does nothing and the
                // loop spins until it does, so no zero-length frame reaches paint.
                if (this.frameDelta != 0L) {
                    this.lastFrameTime = now;
                    if (this.state == 3) {
                        // Title: releasing fire hands the display to the selection screen.
                        if (this.keyJustReleased[6]) {
                            this.keyJustReleased[6] = false;
                            this.display.setCurrent(this.selectScreen);
                        }
                    } else if (this.state == 12) {
                        if (this.keyJustReleased[6]) {
                            this.keyJustReleased[6] = false;
                            this.showMainMenu();
                        }
                    } else if (this.state == 10) {
                        if (this.keyJustReleased[6]) {
                            this.keyJustReleased[6] = false;
                            this.showMainMenu();
                        }
                    } else if (this.state == 11) {
                        if (this.keyJustReleased[6]) {
                            this.keyJustReleased[6] = false;
                            // Leaving the credits shows the score table when a level was cleared
                            // and findPlayerIndex returns an entry other than -1; otherwise the
                            // main menu.
                            if (this.levelCleared && this.scoreScreen.findPlayerIndex() != -1) {
                                this.state = 12;
                            } else {
                                this.showMainMenu();
                            }
                        }
                    } else if (this.state == 4) {
                        this.mainMenu.handleInput(this);
                    } else if (this.state == 5) {
                        this.pauseMenu.handleInput(this);
                    } else {
                        // Holding star records the current state in savedState and opens the main
                        // menu, whose option 0 can return to it.
                        if (this.keyHeld[0]) {
                            this.savedState = this.state;
                            this.showMainMenu();
                        }
                        // Pause toggles once per press of pound; music stops while paused and
                        // restarts on resume when enabled, and the blink restarts visible.
                        if (this.keyHeld[1]) {
                            if (!this.pauseKeyDown) {
                                this.pauseKeyDown = true;
                                this.paused = !this.paused;
                                if (this.paused) {
                                    this.blinkTimer = 0L;
                                    this.blinkVisible = true;
                                    if (this.save.musicOn) {
                                        this.music.stop();
                                    }
                                } else if (this.save.musicOn) {
                                    this.music.start(true);
                                }
                            }
                        } else {
                            this.pauseKeyDown = false;
                        }
                        // Player control runs only while playing, unpaused and not exploding. Left
                        // wins when both directions are held; with neither held the player stands
                        // unless its action is 3 or 4.
                        if (this.state == 7 && !this.paused && this.player != null && !this.player.isExploding()) {
                            if (this.keyHeld[2]) {
                                this.player.moveLeft();
                            } else if (this.keyHeld[3]) {
                                this.player.moveRight();
                            } else if (this.player.getAction() != 3 && this.player.getAction() != 4) {
                                this.player.stand();
                            }
                            // Jump and shoot act once per press: the latch is set on the first
                            // frame the key is held and cleared only on release.
                            if (this.keyHeld[4]) {
                                if (!this.actionLatch[2]) {
                                    this.player.jump(68);
                                    this.actionLatch[2] = true;
                                }
                            } else {
                                this.actionLatch[2] = false;
                            }
                            if (this.keyHeld[5]) {
                                if (!this.actionLatch[3]) {
                                    this.actionLatch[3] = true;
                                }
                            } else {
                                this.actionLatch[3] = false;
                            }
                            if (this.keyHeld[6]) {
                                if (!this.actionLatch[4]) {
                                    this.player.shoot();
                                    this.actionLatch[4] = true;
                                }
                            } else {
                                this.actionLatch[4] = false;
                            }
                        }
                    }
                    this.repaint(0, 0, this.getWidth(), this.getHeight());
                    this.serviceRepaints();
                    // The wait tops the pass up to 20 ms measured from the previous pass start, so
                    // a delta of 8 ms waits 12 ms; continue skips the yield. A pass whose delta is
                    // 20 ms or more yields instead of waiting.
                    if (this.frameDelta < frameTime) {
                        synchronized (this) {
                            this.wait(frameTime - this.frameDelta);
                        }
                        continue;
                    }
                    if (thread != null) {
                        Thread.yield();
                    }
                }
            }
            // Cleanup after the loop ends normally; an InterruptedException from wait returns
            // without reaching it.
            this.music.close();
            if (this.midlet != null) {
                this.midlet.pauseSafely(false);
                this.midlet.exit();
            }
        }
        catch (InterruptedException interruptedException) {
            return;
        }
    }

    /**
     * Clears the screen by blitting the black offscreen image, or fills black before initResources
     * has created it.
     */
    private void drawBackground(Graphics graphics) {
        if (this.offscreenBuffer == null) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            return;
        }
        graphics.drawImage(this.offscreenBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the current state and advances timed screens by summing frameDelta: states 1 and 2
     * last just over 1000 ms, states 6, 8 and 9 just over 3000 ms. Because the transitions happen
     * here, a screen that is never painted never advances.
     */
    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0: {
                this.drawBackground(graphics);
                this.drawShadowText(graphics, Strings.get(7), this.normalFont);
                return;
            }
            case 1: {
                this.drawBackground(graphics);
                this.drawTiledBackground(graphics);
                this.drawCentered(graphics, this.logoImage);
                this.splashTimer += this.frameDelta;
                // With 20 ms frames the logo stays for 51 paints: after 50 the sum is exactly
                // 1000, which still returns.
                if (this.splashTimer <= 1000L) return;
                this.state = 2;
                this.splashTimer = 0L;
                return;
            }
            case 2: {
                this.drawBackground(graphics);
                this.drawTiledBackground(graphics);
                this.drawShadowText(graphics, Strings.get(8), this.titleFont);
                this.presentsTimer += this.frameDelta;
                if (this.presentsTimer <= 1000L) return;
                this.blinkTimer = 0L;
                this.blinkVisible = true;
                // Clearing the fire release flag stops a release made during the splash from
                // skipping the title at once.
                this.keyJustReleased[6] = false;
                this.state = 3;
                this.presentsTimer = 0L;
                return;
            }
            case 3: {
                this.drawBackground(graphics);
                this.drawCentered(graphics, this.titleImage);
                if (this.blinkVisible) {
                    String string = Strings.get(13);
                    int x = this.getWidth() / 2 - this.normalFont.stringWidth(string) / 2;
                    int y = screenHeight - 11 + this.offsetY - this.normalFont.getHeight() / 2;
                    graphics.setFont(this.normalFont);
                    graphics.setColor(64, 64, 64);
                    graphics.drawString(string, x, y, Graphics.LEFT | Graphics.TOP);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(string, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
                }
                this.blinkTimer += this.frameDelta;
                if (this.blinkTimer <= 500L) return;
                this.blinkVisible = !this.blinkVisible;
                this.blinkTimer = 0L;
                return;
            }
            case 4: {
                this.drawBackground(graphics);
                this.drawTiledBackground(graphics);
                this.mainMenu.draw(graphics);
                return;
            }
            case 5: {
                // This menu is drawn over the tiled background with no buffer clear first.
                this.drawTiledBackground(graphics);
                this.pauseMenu.draw(graphics);
                this.drawLetterbox(graphics);
                return;
            }
            case 6: {
                this.drawBackground(graphics);
                this.drawTiledBackground(graphics);
                this.drawShadowText(graphics, Strings.get(9) + " " + this.level, this.titleFont);
                this.messageTimer += this.frameDelta;
                if (this.messageTimer <= 3000L) return;
                this.messageTimer = 0L;
                // After the 3 s level intro, startGame starts the music and enters play.
                this.startGame();
                return;
            }
            case 7: {
                this.updateAndDrawGame(graphics);
                return;
            }
            case 8: {
                this.updateAndDrawGame(graphics);
                // While paused the countdown stops, because the timer only advances past this
                // check; updateAndDrawGame still draws the frozen level.
                if (this.paused) return;
                this.drawShadowText(graphics, Strings.get(10), this.hudFont);
                this.gameOverTimer += this.frameDelta;
                if (this.gameOverTimer <= 3000L) return;
                this.gameOverTimer = 0L;
                // When findPlayerIndex returns an entry other than -1 the score table comes next;
                // otherwise the main menu.
                if (this.scoreScreen.findPlayerIndex() != -1) {
                    this.keyJustReleased[6] = false;
                    this.state = 12;
                    return;
                }
                this.showMainMenu();
                return;
            }
            case 9: {
                this.updateAndDrawGame(graphics);
                if (this.paused) return;
                // Level 10 is the last: it shows a different message and leads to the credits
                // instead of startLevel(11).
                if (this.level == 10) {
                    this.drawShadowText(graphics, Strings.get(11), this.hudFont);
                } else {
                    this.drawShadowText(graphics, Strings.get(12), this.hudFont);
                }
                this.completedTimer += this.frameDelta;
                if (this.completedTimer <= 3000L) return;
                this.completedTimer = 0L;
                if (this.level == 10) {
                    // Clearing levelLoaded hides the resume option once the last level is done.
                    this.levelLoaded = false;
                    this.showCredits();
                    return;
                }
                // startLevel sets state 6, so each next level opens with its intro message.
                this.startLevel(this.level + 1);
                return;
            }
            case 10: {
                this.drawBackground(graphics);
                this.drawTiledBackground(graphics);
                this.drawControlsMenu(graphics);
                return;
            }
            case 11: {
                this.drawBackground(graphics);
                this.drawTiledBackground(graphics);
                this.drawCentered(graphics, this.logoImage);
                this.drawCredits(graphics);
                this.drawLetterbox(graphics);
                return;
            }
            case 12: {
                this.drawBackground(graphics);
                this.drawTiledBackground(graphics);
                this.scoreScreen.draw(graphics);
                return;
            }
        }
    }

    /**
     * Centres on the whole canvas, not the play area.
     */
    private void drawCentered(Graphics graphics, Image image) {
        graphics.drawImage(image, (this.getWidth() - image.getWidth()) / 2, (this.getHeight() - image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Centred on the canvas; the gray pass and the white pass one pixel lower right give a drop
     * shadow.
     */
    private void drawShadowText(Graphics graphics, String string, Font font) {
        int x = (this.getWidth() - font.stringWidth(string)) / 2;
        int y = (this.getHeight() - font.getHeight()) / 2;
        graphics.setFont(font);
        graphics.setColor(64, 64, 64);
        graphics.drawString(string, x, y, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.drawString(string, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    }

    private void drawCredits(Graphics graphics) {
        String[] lines = new String[11];
        lines[0] = "Fear Of The Dark";
        lines[1] = "Version 1.0.1";
        lines[2] = "";
        lines[3] = "Design & Programming";
        lines[4] = "Dana Whitlow";
        lines[5] = "";
        lines[6] = "Arts";
        lines[7] = "Dana Whitlow";
        lines[8] = "";
        lines[9] = "Thanks to";
        lines[10] = "Marla & Tobin K.";
        // Block height is the line count times the font height plus 3 px gaps: with a 13 px font,
        // 11 x 13 + 3 x 10 = 173.
        int height = this.normalFont.getHeight() * lines.length + 3 * (lines.length - 1);
        int y = this.creditsY;
        graphics.setFont(this.normalFont);
        for (int i = 0; i < lines.length; ++i) {
            int x = (this.getWidth() - this.normalFont.stringWidth(lines[i])) / 2;
            graphics.setColor(64, 64, 64);
            graphics.drawString(lines[i], x, y, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(255, 255, 255);
            graphics.drawString(lines[i], x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
            y += this.normalFont.getHeight() + 3;
        }
        // Scrolls one pixel per paint, not per millisecond; once creditsY reaches -height the
        // whole block is above the top, and it restarts at the canvas bottom.
        --this.creditsY;
        if (this.creditsY > -height) return;
        this.creditsY = this.getHeight();
    }

    /**
     * Lays out the title, a blank line and eight key/action rows as one block centred vertically,
     * with 1 px between lines.
     */
    private void drawControlsMenu(Graphics graphics) {
        String title = Strings.get(14);
        String[] keys = new String[]{Strings.get(15), "2", "8", "4", "6", "5", "*", "#"};
        String[] actions = new String[]{Strings.get(27), Strings.get(17), Strings.get(18), Strings.get(19), Strings.get(20), Strings.get(21), Strings.get(22), Strings.get(23)};
        int lineHeight = this.normalFont.getHeight();
        // The block is keys + 3 lines with keys + 2 one-pixel gaps: 8 keys and a 13 px font give
        // 11 x 13 + 10 = 153, so titleY = (208 - 153) / 2 = 27 on a 208 px canvas.
        int titleY = (this.getHeight() - (lineHeight * (keys.length + 3) + (keys.length + 3 - 1) * 1)) / 2;
        graphics.setFont(this.normalFont);
        int titleX = (this.getWidth() - this.normalFont.stringWidth(title)) / 2;
        graphics.setColor(128, 128, 128);
        graphics.drawString(title, titleX, titleY, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.drawString(title, titleX + 1, titleY + 1, Graphics.LEFT | Graphics.TOP);
        // Skips the title line and one blank line, plus the 1 px gap.
        int y = titleY + (lineHeight + lineHeight + 1);
        // Both columns are placed from the width of the first key label plus three spaces;
        // centring uses that label paired with actions[5].
        int keyX = (this.getWidth() - this.normalFont.stringWidth(Strings.get(15) + "   " + actions[5])) / 2;
        int actionX = keyX + this.normalFont.stringWidth(Strings.get(15) + "   ");
        for (int i = 0; i < keys.length; ++i) {
            graphics.setColor(128, 128, 128);
            graphics.drawString(keys[i], keyX, y, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(255, 255, 255);
            graphics.drawString(keys[i], keyX + 1, y + 1, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(128, 128, 128);
            graphics.drawString(actions[i], actionX, y, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(255, 255, 255);
            graphics.drawString(actions[i], actionX + 1, y + 1, Graphics.LEFT | Graphics.TOP);
            y += lineHeight + 1;
        }
    }

    /**
     * Reads /level<n>.fma through MapLoader, builds the map view at the play-area size and offset,
     * then rebuilds the sprite list. On an IOException only the trace is printed, and the scan
     * below uses whatever levelLayer was set before.
     */
    private void loadLevel(int level) {
        InputStream inputStream = this.getClass().getResourceAsStream("/level" + level + ".fma");
        Logger.setDebug(false);
        try {
            EntrySink entrySink = MapLoader.load(inputStream);
            // These sizes also change the menu background grid and tileAt for the rest of the run.
            this.tileWidth = entrySink.getHeader().getBlockWidth();
            this.tileHeight = entrySink.getHeader().getBlockHeight();
            TileSheetRenderer tileSheetRenderer = new TileSheetRenderer(entrySink, "/tiles.png", false);
            this.levelView = new MapView(entrySink, tileSheetRenderer, screenWidth, screenHeight, this.offsetX, this.offsetY);
            this.levelLayer = this.levelView.getLayers()[0];
            inputStream.close();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // After this the player is always element 0 of sprites.
        this.sprites.removeAllElements();
        this.sprites.addElement(this.player);
        // Spawn the level's entities from the marker values of the collision layer
        Layer layer = this.levelLayer.getLayer();
        for (int i = 0; i < layer.getColumns(); ++i) {
            for (int j = 0; j < layer.getRows(); ++j) {
                Collision collision = layer.getCollision(i, j);
                // Marker 1 moves the player; 2 adds a Backdrop with the princess image, 3 a trap,
                // 5 to 8 the four enemy kinds, 9 and 10 goodies. Cells with any other value add
                // nothing.
                if (collision.getValue(1) == 1) {
                    // Spawns stand on their cell: the sprite's bottom is the top of row j, so with
                    // 32 px tiles and a 48 px frame, row 5 gives y = 160 - 48 = 112.
                    this.player.setPosition(i * this.tileWidth, j * this.tileHeight - this.player.getFrameHeight());
                    continue;
                }
                if (collision.getValue(1) == 2) {
                    Backdrop backdrop = new Backdrop(this, this.princessImage);
                    backdrop.setPosition(i * this.tileWidth, j * this.tileHeight - backdrop.getFrameHeight());
                    this.sprites.addElement(backdrop);
                    continue;
                }
                if (collision.getValue(1) == 3) {
                    IdleActor idleActor = new IdleActor(this, this.trapImage);
                    idleActor.reset(this.trapImage);
                    idleActor.setPosition(i * this.tileWidth, j * this.tileHeight - idleActor.getFrameHeight());
                    this.sprites.addElement(idleActor);
                    continue;
                }
                if (collision.getValue(1) == 5) {
                    ScoutSprite scoutSprite = new ScoutSprite(this, this.enemyImages[0]);
                    scoutSprite.reset(this.enemyImages[0]);
                    scoutSprite.setPosition(i * this.tileWidth, j * this.tileHeight - scoutSprite.getFrameHeight());
                    this.sprites.addElement(scoutSprite);
                    continue;
                }
                if (collision.getValue(1) == 6) {
                    RoamerSprite roamerSprite = new RoamerSprite(this, this.enemyImages[1]);
                    roamerSprite.reset(this.enemyImages[1]);
                    roamerSprite.setPosition(i * this.tileWidth, j * this.tileHeight - roamerSprite.getFrameHeight());
                    this.sprites.addElement(roamerSprite);
                    continue;
                }
                if (collision.getValue(1) == 7) {
                    AnimatedActor animatedActor = new AnimatedActor(this, this.enemyImages[2]);
                    animatedActor.reset(this.enemyImages[2]);
                    animatedActor.setPosition(i * this.tileWidth, j * this.tileHeight - animatedActor.getFrameHeight());
                    this.sprites.addElement(animatedActor);
                    continue;
                }
                if (collision.getValue(1) == 8) {
                    SeekerSprite seekerSprite = new SeekerSprite(this, this.enemyImages[3]);
                    seekerSprite.reset(this.enemyImages[3]);
                    seekerSprite.setPosition(i * this.tileWidth, j * this.tileHeight - seekerSprite.getFrameHeight());
                    this.sprites.addElement(seekerSprite);
                    continue;
                }
                if (collision.getValue(1) == 9) {
                    LoopingSprite loopingSprite = new LoopingSprite(this, this.goodiesImage);
                    // Java's % keeps the sign, so nextInt() % 3 is -2 to 2, abs gives 0 to 2 and
                    // adding 1 picks column 1 to 3; column 0 is left to marker 10, which the
                    // collision code turns into weapon 1.
                    loopingSprite.setCol(Math.abs(this.random.nextInt() % 3) + 1);
                    loopingSprite.setPosition(i * this.tileWidth, j * this.tileHeight - loopingSprite.getFrameHeight());
                    this.sprites.addElement(loopingSprite);
                    continue;
                }
                if (collision.getValue(1) != 10) continue;
                LoopingSprite loopingSprite = new LoopingSprite(this, this.goodiesImage);
                loopingSprite.setCol(0);
                loopingSprite.setPosition(i * this.tileWidth, j * this.tileHeight - loopingSprite.getFrameHeight());
                this.sprites.addElement(loopingSprite);
            }
        }
    }

    /**
     * Starts level n: the score resets only for level 1, health returns to 3 and the intro state 6
     * follows. Callers restoring saved values must set them after this call, as option 2 of the
     * three-option menu does.
     */
    private void startLevel(int level) {
        this.level = level;
        if (this.level == 1) {
            this.score = 0;
        }
        this.loadLevel(this.level);
        this.player.reset(this.playerImage);
        this.paused = false;
        this.levelLoaded = true;
        this.hud.setValue(3);
        this.levelCleared = false;
        this.messageTimer = 0L;
        // The track is chosen now but only started by startGame after the intro.
        this.music.playTrack("bkgm.mid");
        this.state = 6;
    }

    private void startGame() {
        if (this.save.musicOn) {
            this.music.start(true);
        }
        this.state = 7;
    }

    /**
     * Credits restart from the canvas bottom, and the fire release flag is cleared so an earlier
     * release does not leave them at once.
     */
    private void showCredits() {
        this.keyJustReleased[6] = false;
        this.creditsY = this.getHeight();
        this.state = 11;
    }

    /**
     * Called when the player touches a layer-1 sprite, which can repeat on later frames; the
     * state-9 guard makes it act once. Progress is saved only below level 10 and only when it
     * moves the saved level forward: clearing level 3 with save.level 3 stores level 4 with the
     * current score, health and weapon.
     */
    public final void onPlayerWon() {
        if (this.state == 9) return;
        if (this.level < 10 && this.level + 1 > this.save.level) {
            this.save.level = this.level + 1;
            this.save.score = this.score;
            this.save.health = this.hud.getValue();
            this.save.weapon = this.player.weapon;
            this.save.progress = 1;
            this.save.saveSettings();
        }
        this.levelCleared = true;
        // Every cleared level adds the running score to the table, as game over does.
        this.scoreScreen.addScore(this.score);
        this.scoreScreen.save();
        this.completedTimer = 0L;
        // Resetting the frame clock starts the 3 s message from a fresh delta.
        this.lastFrameTime = System.currentTimeMillis();
        this.state = 9;
    }

    /**
     * Paints black around the play area only when the canvas is larger than it in width or height.
     */
    private void drawLetterbox(Graphics graphics) {
        if (this.getWidth() <= screenWidth) {
            if (this.getHeight() <= screenHeight) return;
        }
        int right = this.offsetX + screenWidth;
        int bottom = this.offsetY + screenHeight;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.offsetX, this.getHeight());
        graphics.fillRect(right, 0, this.getWidth(), this.getHeight());
        graphics.fillRect(this.offsetX, 0, right, this.offsetY);
        graphics.fillRect(this.offsetX, bottom, right, this.getHeight());
    }

    /**
     * One play frame, called from paint: respawn or game-over check, player update and camera,
     * sprite collisions and updates, then drawing of the map, sprites, player, HUD and texts in
     * that order.
     */
    private synchronized void updateAndDrawGame(Graphics graphics) {
        // An invisible player during unpaused play ends the life: with no health left the game
        // goes to state 8, otherwise the level reloads and play resumes at once, skipping the
        // intro, with health and score kept.
        if (this.state == 7 && !this.paused && !this.player.isVisible()) {
            if (this.hud.getValue() <= 0) {
                if (this.state != 8) {
                    this.levelLoaded = false;
                    this.scoreScreen.addScore(this.score);
                    this.scoreScreen.save();
                    this.gameOverTimer = 0L;
                    this.lastFrameTime = System.currentTimeMillis();
                    this.state = 8;
                }
            } else {
                this.loadLevel(this.level);
                this.player.reset(this.playerImage);
                this.paused = false;
                this.levelLoaded = true;
                this.levelCleared = false;
                this.messageTimer = 0L;
                this.startGame();
            }
        }
        if (this.state == 7 && !this.paused) {
            this.player.update(this.frameDelta);
            Layer layer = this.levelLayer.getLayer();
            // The view can move until its right or bottom edge meets the map edge.
            int maxX = layer.getPixelWidth() - screenWidth;
            int maxY = layer.getPixelHeight() - screenHeight;
            // The camera keeps the player 20 px from the edge behind it. Facing left with a 176 px
            // area and a 32 px frame, x = 300 gives 300 - (176 - 32 - 20) = 176, so the player's
            // right side sits 20 px from the right edge. Vertically the player is centred.
            int viewX = this.player.getX() - 20;
            if (this.player.isFacingLeft()) {
                viewX = this.player.getX() - (screenWidth - this.player.getFrameWidth() - 20);
            }
            int viewY = this.player.getY() - (screenHeight - this.player.getFrameHeight()) / 2;
            // Clamps to 0 and maxX, testing the lower bound first.
            if (viewX <= 0) {
                viewX = 0;
            } else if (viewX >= maxX) {
                viewX = maxX;
            }
            if (viewY <= 0) {
                viewY = 0;
            } else if (viewY >= maxY) {
                viewY = maxY;
            }
            this.levelView.setPixelX(viewX);
            this.levelView.setPixelY(viewY);
            this.levelView.refresh();
        }
        this.levelLayer.drawLayer(graphics, false);
        this.levelLayer.drawBlock(graphics, 1);
        // k is decremented on removal so the element shifted into slot k is not skipped.
        for (int k = 0; k < this.sprites.size(); k++) {
            Sprite sprite = (Sprite)this.sprites.elementAt(k);
            // Inactive sprites leave the list unless they are on layer 0, the layer the collision
            // code treats as the Hero.
            if (sprite.getLayer() != 0 && !sprite.isActive()) {
                this.sprites.removeElementAt(k--);
                continue;
            }
            // This sprite is paired with every active sprite on another layer; both must be
            // visible and their boxes must overlap. A pair can be met from both sides in one
            // frame, but only a sprite on layer 0 or 3 acts on a hit.
            if (sprite.collidesWithMap()) {
                Enumeration others = this.sprites.elements();
                while (others.hasMoreElements()) {
                    Sprite other = (Sprite)others.nextElement();
                    if (sprite.getLayer() == other.getLayer()) continue;
                    if (!other.isActive()) continue;
                    boolean hit;
                    if (sprite.isVisible() && other.isVisible()) {
                        Box area = new Box();
                        Box otherArea = new Box();
                        sprite.getCollisionRect(area);
                        other.getCollisionRect(otherArea);
                        // Fall back to the frame bounds when no collision box is set
                        if (area.getWidth() == 0 && area.getHeight() == 0) {
                            sprite.fillBounds(area);
                        }
                        if (otherArea.getWidth() == 0 && otherArea.getHeight() == 0) {
                            other.fillBounds(otherArea);
                        }
                        hit = area.intersects(otherArea);
                    } else {
                        hit = false;
                    }
                    if (!hit) continue;
                    // Player hits: moving layer-3 projectiles and layer 5 always explode the
                    // player; layers 6 to 9 do so unless that enemy is already exploding; layer 1
                    // completes the level; layer 4 pickups are used up.
                    if (sprite.getLayer() == 0) {
                        if (other.getLayer() == 3 && ((Projectile)other).getSpeed() != 0) {
                            ((Hero)sprite).explode(this.explosionImage);
                            other.setVisible(false);
                            other.setActive(false);
                            continue;
                        }
                        if (other.getLayer() == 6) {
                            if (!((ScoutSprite)other).isExploding()) {
                                ((Hero)sprite).explode(this.explosionImage);
                            }
                            continue;
                        }
                        if (other.getLayer() == 7) {
                            if (!((RoamerSprite)other).isExploding()) {
                                ((Hero)sprite).explode(this.explosionImage);
                            }
                            continue;
                        }
                        if (other.getLayer() == 8) {
                            if (!((AnimatedActor)other).isExploding()) {
                                ((Hero)sprite).explode(this.explosionImage);
                            }
                            continue;
                        }
                        if (other.getLayer() == 9) {
                            if (!((SeekerSprite)other).isExploding()) {
                                ((Hero)sprite).explode(this.explosionImage);
                            }
                            continue;
                        }
                        if (other.getLayer() == 5) {
                            ((Hero)sprite).explode(this.explosionImage);
                            continue;
                        }
                        if (other.getLayer() == 1) {
                            this.onPlayerWon();
                            continue;
                        }
                        if (other.getLayer() != 4) continue;
                        other.setVisible(false);
                        other.setActive(false);
                        // A column-0 goodie sets weapon 1; any other column adds one health point.
                        if (((LoopingSprite)other).getCol() == 0) {
                            ((Hero)sprite).weapon = 1;
                            continue;
                        }
                        this.hud.setValue(this.hud.getValue() + 1);
                        continue;
                    }
                    if (sprite.getLayer() != 3) continue;
                    // Only layer-3 sprites with speed 0 damage enemies, and they are used up on
                    // any enemy hit. An enemy whose health drops to 0 or below explodes and scores
                    // 1, 2, 5 or 10 for layers 6, 7, 8 and 9.
                    if (((Projectile)sprite).getSpeed() != 0) continue;
                    if (other.getLayer() == 6) {
                        ScoutSprite scoutSprite = (ScoutSprite)other;
                        scoutSprite.health -= ((Projectile)sprite).damage;
                        if (scoutSprite.health <= 0) {
                            scoutSprite.explode(this.explosionImage);
                            ++this.score;
                        }
                        sprite.setVisible(false);
                        sprite.setActive(false);
                        continue;
                    }
                    if (other.getLayer() == 7) {
                        RoamerSprite roamerSprite = (RoamerSprite)other;
                        roamerSprite.health -= ((Projectile)sprite).damage;
                        if (roamerSprite.health <= 0) {
                            roamerSprite.explode(this.explosionImage);
                            this.score += 2;
                        }
                        sprite.setVisible(false);
                        sprite.setActive(false);
                        continue;
                    }
                    if (other.getLayer() == 8) {
                        AnimatedActor animatedActor = (AnimatedActor)other;
                        animatedActor.health -= ((Projectile)sprite).damage;
                        if (animatedActor.health <= 0) {
                            animatedActor.explode(this.explosionImage);
                            this.score += 5;
                        }
                        sprite.setVisible(false);
                        sprite.setActive(false);
                        continue;
                    }
                    if (other.getLayer() != 9) continue;
                    SeekerSprite seekerSprite = (SeekerSprite)other;
                    seekerSprite.health -= ((Projectile)sprite).damage;
                    if (seekerSprite.health <= 0) {
                        seekerSprite.explode(this.explosionImage);
                        this.score += 10;
                    }
                    sprite.setVisible(false);
                    sprite.setActive(false);
                }
            }
            // Layer 0 is neither updated nor drawn in this loop; the player is updated before the
            // camera and drawn after the loop, above the other sprites.
            if (sprite.getLayer() == 0) continue;
            if (this.state == 7 && !this.paused) {
                sprite.update(this.frameDelta);
            }
            // Sprites whose collidesWithMap returns false are updated but not drawn here.
            if (!sprite.collidesWithMap()) continue;
            sprite.draw(graphics);
        }
        this.player.draw(graphics);
        this.hud.paint(graphics);
        String levelText = Strings.get(9) + ": " + this.level;
        int textY = this.offsetY + screenHeight - 4 - this.normalFont.getHeight();
        int levelX = this.offsetX + 6;
        graphics.setFont(this.normalFont);
        graphics.setColor(64, 64, 64);
        graphics.drawString(levelText, levelX, textY, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.drawString(levelText, levelX + 1, textY + 1, Graphics.LEFT | Graphics.TOP);
        String scoreText = Strings.get(28) + ": " + this.score;
        int scoreX = this.offsetX + screenWidth - 6 - this.normalFont.stringWidth(scoreText);
        graphics.setColor(64, 64, 64);
        graphics.drawString(scoreText, scoreX, textY, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.drawString(scoreText, scoreX + 1, textY + 1, Graphics.LEFT | Graphics.TOP);
        // The paused text blinks on the shared 500 ms blinkTimer, which the pause toggle reset to
        // visible.
        if (this.paused) {
            if (this.blinkVisible) {
                this.drawShadowText(graphics, Strings.get(24), this.titleFont);
            }
            this.blinkTimer += this.frameDelta;
            if (this.blinkTimer > 500L) {
                this.blinkVisible = !this.blinkVisible;
                this.blinkTimer = 0L;
            }
        }
        this.drawLetterbox(graphics);
    }

    /**
     * Enters the main menu: option 0 appears only while a level is loaded, stale release flags for
     * up, down and fire are cleared, the music label follows the setting and the menu track
     * restarts.
     */
    public final void showMainMenu() {
        this.mainMenu.showFirst = this.levelLoaded;
        this.mainMenu.resetSelection();
        this.keyJustReleased[4] = false;
        this.keyJustReleased[5] = false;
        this.keyJustReleased[6] = false;
        if (this.save.musicOn) {
            this.mainMenuItems[2] = Strings.get(29);
        } else {
            this.mainMenuItems[2] = Strings.get(30);
        }
        this.music.playTrack("menu.mid");
        if (this.save.musicOn) {
            this.music.start(true);
        }
        this.state = 4;
    }

    /**
     * Menu id 0 is the main menu: 0 resumes savedState with level music, 1 starts a new game (via
     * the three-option menu when a save exists, else level 1), 2 toggles and saves music, 3
     * scores, 4 controls, 5 ErrorAlert, 6 credits, 7 sets the MIDlet flag that ends run's loop.
     * Any other id uses the second switch.
     */
    public final void onMenuAction(int menu, int option) {
        if (menu == 0) {
            switch (option) {
                case 0: {
                    this.music.playTrack("bkgm.mid");
                    if (this.save.musicOn) {
                        this.music.start(true);
                    }
                    this.state = this.savedState;
                    return;
                }
                case 1: {
                    // With saved progress the three-option menu opens with its first entry shown
                    // and a fresh selection.
                    if (this.save.progress > 0) {
                        this.pauseMenu.showFirst = true;
                        this.pauseMenu.resetSelection();
                        this.keyJustReleased[6] = false;
                        this.state = 5;
                        return;
                    }
                    this.startLevel(1);
                    return;
                }
                case 2: {
                    this.save.musicOn = !this.save.musicOn;
                    this.save.saveSettings();
                    if (this.save.musicOn) {
                        this.mainMenuItems[2] = Strings.get(29);
                        this.music.start(true);
                        return;
                    }
                    this.mainMenuItems[2] = Strings.get(30);
                    this.music.stop();
                    return;
                }
                case 3: {
                    this.state = 12;
                    return;
                }
                case 4: {
                    this.state = 10;
                    return;
                }
                case 5: {
                    ErrorAlert.showMessage(this.display);
                    return;
                }
                case 6: {
                    this.showCredits();
                    return;
                }
                case 7: {
                    this.midlet.quitting = true;
                    return;
                }
            }
            return;
        }
        switch (option) {
            case 0: {
                this.showMainMenu();
                return;
            }
            case 1: {
                this.startLevel(1);
                return;
            }
            case 2: {
                // Order matters: startLevel sets health to 3 and resets the score only for level
                // 1, so the saved score, health and weapon are applied after it.
                this.startLevel(this.save.level);
                this.score = this.save.score;
                this.hud.setValue(this.save.health);
                this.player.weapon = this.save.weapon;
                return;
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Maps presses to keyHeld indices: game actions first, and the raw number keys 2, 4, 6, 8 and
     * 5 only when getGameAction returns 0. Star and pound are matched by raw code afterwards,
     * independent of the switch.
     */
    public final void keyPressed(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP: {
                this.keyHeld[4] = true;
                this.keyJustReleased[4] = false;
                break;
            }
            case Canvas.LEFT: {
                this.keyHeld[2] = true;
                this.keyJustReleased[2] = false;
                break;
            }
            case Canvas.RIGHT: {
                this.keyHeld[3] = true;
                this.keyJustReleased[3] = false;
                break;
            }
            case Canvas.DOWN: {
                this.keyHeld[5] = true;
                this.keyJustReleased[5] = false;
                break;
            }
            case 0: {
                switch (keyCode) {
                    case Canvas.KEY_NUM6: {
                        this.keyHeld[3] = true;
                        this.keyJustReleased[3] = false;
                        break;
                    }
                    case Canvas.KEY_NUM4: {
                        this.keyHeld[2] = true;
                        this.keyJustReleased[2] = false;
                        break;
                    }
                    case Canvas.KEY_NUM2: {
                        this.keyHeld[4] = true;
                        this.keyJustReleased[4] = false;
                        break;
                    }
                    case Canvas.KEY_NUM8: {
                        this.keyHeld[5] = true;
                        this.keyJustReleased[5] = false;
                        break;
                    }
                    case Canvas.KEY_NUM5: {
                        this.keyHeld[6] = true;
                        this.keyJustReleased[6] = false;
                        break;
                    }
                    default: {
                    }
                }
                break;
            }
            case Canvas.FIRE: {
                this.keyHeld[6] = true;
                this.keyJustReleased[6] = false;
                break;
            }
            default: {
            }
        }
        if (keyCode == Canvas.KEY_STAR) {
            this.keyHeld[0] = true;
            this.keyJustReleased[0] = false;
            return;
        }
        if (keyCode != Canvas.KEY_POUND) return;
        this.keyHeld[1] = true;
        this.keyJustReleased[1] = false;
    }

    /**
     * Mirror of keyPressed: clears the held flag and sets the release flag for the same index.
     */
    public final void keyReleased(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP: {
                this.keyHeld[4] = false;
                this.keyJustReleased[4] = true;
                break;
            }
            case Canvas.LEFT: {
                this.keyHeld[2] = false;
                this.keyJustReleased[2] = true;
                break;
            }
            case Canvas.RIGHT: {
                this.keyHeld[3] = false;
                this.keyJustReleased[3] = true;
                break;
            }
            case Canvas.DOWN: {
                this.keyHeld[5] = false;
                this.keyJustReleased[5] = true;
                break;
            }
            case 0: {
                switch (keyCode) {
                    case Canvas.KEY_NUM6: {
                        this.keyHeld[3] = false;
                        this.keyJustReleased[3] = true;
                        break;
                    }
                    case Canvas.KEY_NUM4: {
                        this.keyHeld[2] = false;
                        this.keyJustReleased[2] = true;
                        break;
                    }
                    case Canvas.KEY_NUM2: {
                        this.keyHeld[4] = false;
                        this.keyJustReleased[4] = true;
                        break;
                    }
                    case Canvas.KEY_NUM8: {
                        this.keyHeld[5] = false;
                        this.keyJustReleased[5] = true;
                        break;
                    }
                    case Canvas.KEY_NUM5: {
                        this.keyHeld[6] = false;
                        this.keyJustReleased[6] = true;
                        break;
                    }
                    default: {
                    }
                }
                break;
            }
            case Canvas.FIRE: {
                this.keyHeld[6] = false;
                this.keyJustReleased[6] = true;
                break;
            }
            default: {
            }
        }
        if (keyCode == Canvas.KEY_STAR) {
            this.keyHeld[0] = false;
            this.keyJustReleased[0] = true;
            return;
        }
        if (keyCode != Canvas.KEY_POUND) return;
        this.keyHeld[1] = false;
        this.keyJustReleased[1] = true;
    }

    /**
     * Fills the play area with a grid of cells, each showing the top-left tileWidth x tileHeight
     * part of the menu background, then advances and draws the four corner decorations.
     */
    private void drawTiledBackground(Graphics graphics) {
        int columns = screenWidth / this.tileWidth;
        int rows = screenHeight / this.tileHeight;
        // Inclusive bounds cover a partial last cell: 176 / 32 = 5, so 6 columns span 192 px.
        for (int i = 0; i <= columns; ++i) {
            for (int j = 0; j <= rows; ++j) {
                int x = i * this.tileWidth;
                int y = j * this.tileHeight;
                // Clipping to each cell limits the image to that cell; the clip is reset to the
                // full canvas after every draw.
                graphics.setClip(x, y, this.tileWidth, this.tileHeight);
                graphics.drawImage(this.menuBackground, x, y, Graphics.LEFT | Graphics.TOP);
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            }
        }
        for (int i = 0; i < 4; ++i) {
            this.decorations[i].update(this.frameDelta);
            this.decorations[i].draw(graphics);
        }
    }

    /**
     * Converts a pixel position to its map cell by integer division: x = 70 with 32 px tiles is
     * column 2. Division truncates toward zero, so x = -10 also maps to column 0.
     */
    final Collision tileAt(Layer layer, int x, int y) {
        return layer.getCollision(x / this.tileWidth, y / this.tileHeight);
    }
}
