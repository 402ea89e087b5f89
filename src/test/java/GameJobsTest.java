/*
 * Drives the game MIDlet through each of its jobs with JUnit, each test holding one Phone built by
 * Phone.start or Phone.startLevel and pressing keys through it. The private helpers chain key
 * presses with waitFor and waitState polls, so every step waits for the game to react before the
 * next one. Several tests rely on counts worked out by other helpers: dieByEnemy takes one health,
 * killScout adds one point and winByEndTile or winByPrincess ends a level. The After method quits
 * any MIDlet still running so the next test starts fresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the game, played on the real MIDlet. */
public class GameJobsTest
{
    /**
     * Set by each test; stays null if starting the phone fails, which the After method checks for.
     */
    private Phone phone;

    @After
    public void quit()
    {
        // quitEndsTheMidlet has already ended its MIDlet, so quitting is skipped once another
        // MIDlet is current.
        if (phone != null && MIDletBridge.getCurrentMIDlet() == phone.midlet)
        {
            phone.quit();
        }
    }

    private int selected(String menu)
    {
        // Reads the "selected" value of the menu object that the game holds under the given name.
        return ((Integer) Phone.field(Phone.field(phone.game, menu), "selected")).intValue();
    }

    /** Walks right into the next enemy and waits for the explosion to cost one health. */
    private void dieByEnemy()
    {
        Hero hero = phone.hero();
        // Waits out any earlier explosion so that the health read next is the value before this
        // death.
        Phone.waitFor(() -> hero.isVisible() && !hero.isExploding(), 3000);
        int health = phone.game.hud.getValue();
        // Holding RIGHT stops as soon as the hero starts exploding, within 8 seconds.
        phone.hold(Phone.RIGHT, hero::isExploding, 8000);
        Phone.waitFor(() -> phone.game.hud.getValue() == health - 1, 3000);
    }

    /** Walks up to the scout's ground and shoots until it dies. */
    private void killScout()
    {
        Hero hero = phone.hero();
        Phone.waitFor(() -> hero.isVisible() && !hero.isExploding(), 3000);
        // The hero stops at x 370 or beyond, where its shots reach the scout.
        phone.hold(Phone.RIGHT, () -> hero.getX() >= 370, 5000);
        int score = phone.score();
        // At most 40 shots; the loop ends early once the score changes.
        for (int k = 0; k < 40 && phone.score() == score; k++)
        {
            phone.tap(Phone.FIRE);
            // Waits until no Projectile is left, so the next FIRE tap throws a new one.
            Phone.waitFor(() -> phone.count(Projectile.class) == 0, 2000);
        }
        // The score must rise by exactly one, not more.
        assertEquals(score + 1, phone.score());
    }

    /** Waits for stale key releases to be read, then moves the menu to an item and chooses it. */
    private void choose(String menu, int index)
    {
        // Key releases still pending from earlier taps would otherwise be read after the menu
        // moves.
        Phone.sleep(100);
        // The menu wraps over its items 0..7, so 10 DOWN taps reach any index from any start.
        for (int k = 0; k < 10 && selected(menu) != index; k++)
        {
            phone.tap(Phone.DOWN);
        }
        assertEquals(index, selected(menu));
        phone.tap(Phone.FIRE);
    }

    /** Walks left and jumps at the princess. */
    private void winByPrincess()
    {
        Hero hero = phone.hero();
        phone.hold(Phone.LEFT, () -> hero.getX() <= 140, 5000);
        phone.tap(Phone.UP);
        phone.waitState(9, 3000);
    }

    /** Walks left to the end tiles. */
    private void winByEndTile()
    {
        // State 9 is the state winByPrincess also waits for.
        phone.hold(Phone.LEFT, () -> phone.state() == 9, 6000);
    }

    @Test
    public void startShowsTheLogoThenPresentsThenTheBlinkingTitle()
    {
        phone = Phone.start();
        phone.waitState(1, 3000);
        long logo = System.currentTimeMillis();
        phone.waitState(2, 3000);
        long presents = System.currentTimeMillis();
        phone.waitState(3, 3000);
        // Logo and presents screens each last at least 900 ms.
        assertTrue(presents - logo >= 900);
        assertTrue(System.currentTimeMillis() - presents >= 900);
        boolean shown = false, hidden = false;
        // Samples about 1.5 s in 10 ms steps; the title must be seen both visible and hidden.
        for (int k = 0; k < 150; k++)
        {
            boolean visible = ((Boolean) Phone.field(phone.game, "blinkVisible")).booleanValue();
            shown |= visible;
            hidden |= !visible;
            Phone.sleep(10);
        }
        assertTrue(shown && hidden);
    }

    @Test
    public void nameFormKeepsTheNameAndOpensTheMainMenu()
    {
        phone = Phone.start();
        phone.enterMenu("Ann");
        assertEquals("Ann", ((PlayerSource) Phone.field(phone.game, "selectScreen")).getPlayerName());
        assertSame(phone.game, phone.current());
    }

    @Test
    public void mainMenuMovesWrapsAndChooses()
    {
        phone = Phone.start();
        phone.enterMenu("Ann");
        // The main menu starts on item 1, and UP from it wraps to item 7.
        assertEquals(1, selected("mainMenu"));
        phone.tap(Phone.UP);
        assertEquals(7, selected("mainMenu"));
        phone.tap(Phone.DOWN);
        assertEquals(1, selected("mainMenu"));
        // Two DOWN taps from 1 reach item 3, which opens state 12, the state the high score test
        // also reaches.
        phone.tap(Phone.DOWN, 2);
        assertEquals(3, selected("mainMenu"));
        phone.tap(Phone.FIRE);
        phone.waitState(12, 2000);
    }

    @Test
    public void newGameShowsLevelOneThenPlaysIt()
    {
        phone = Phone.start();
        phone.enterMenu("Ann");
        phone.tap(Phone.FIRE);
        phone.waitState(6, 2000);
        long shown = System.currentTimeMillis();
        assertEquals(1, phone.level());
        phone.waitState(7, 5000);
        assertTrue(System.currentTimeMillis() - shown >= 2800);
        // The first level starts with 9 sprites and the hero at x 192.
        assertEquals(9, phone.game.sprites.size());
        assertEquals(192, phone.hero().getX());
    }

    @Test
    public void playWalksJumpsShootsAndKills()
    {
        phone = Phone.startLevel("Ann");
        Hero hero = phone.hero();
        phone.tap(Phone.FIRE);
        // After FIRE the projectile is the sprite at index 0.
        Projectile sword = (Projectile) phone.game.sprites.elementAt(0);
        assertTrue(sword.getX() > hero.getX() + 32);
        Phone.waitFor(() -> !phone.game.sprites.contains(sword), 2000);

        phone.tap(Phone.UP);
        // A jump is seen as y going below 180 and then back above 200.
        Phone.waitFor(() -> hero.getY() < 180, 2000);
        Phone.waitFor(() -> hero.getY() > 200, 3000);

        killScout();
        assertEquals(1, hero.weapon);
        assertEquals(1, phone.count(LoopingSprite.class));
        Phone.sleep(100);
        // 100 ms after the kill the view's pixel x trails the hero by 20.
        assertEquals(hero.getX() - 20, phone.game.levelView.getPixelX());
        ScoutSprite scout = (ScoutSprite) phone.first(ScoutSprite.class);
        Phone.waitFor(() -> !scout.isVisible(), 3000);
        // Four other enemies remain, split over these four classes.
        assertEquals(4, phone.count(RoamerSprite.class) + phone.count(AnimatedActor.class)
                + phone.count(SeekerSprite.class) + phone.count(IdleActor.class));
    }

    @Test
    public void loseCostsHealthRestartsAndEndsTheGame()
    {
        phone = Phone.startLevel("Ann");
        Hero hero = phone.hero();
        dieByEnemy();
        Phone.waitFor(() -> hero.isVisible() && hero.getX() == 192, 3000);
        // Health starts at 3: one death leaves 2 and the hero back at x 192.
        assertEquals(2, phone.game.hud.getValue());
        // Walking left brings health back to 3 before the next deaths.
        phone.hold(Phone.LEFT, () -> phone.game.hud.getValue() == 3, 3000);

        killScout();
        dieByEnemy();
        // The scout killed before is still counted once after the next death.
        assertEquals(1, phone.count(ScoutSprite.class));
        dieByEnemy();
        dieByEnemy();
        // Three more deaths take health from 3 to 0, which leads to state 8.
        phone.waitState(8, 3000);
        long over = System.currentTimeMillis();
        assertEquals(0, phone.game.hud.getValue());
        phone.waitState(12, 5000);
        assertTrue(System.currentTimeMillis() - over >= 2800);
        assertEquals(0, ((HighScoreTable) Phone.field(phone.game, "scoreScreen")).findPlayerIndex());
        Phone.sleep(300);
        assertEquals(12, phone.state());
    }

    @Test
    public void winGoesToTheNextLevelAndAfterTheTenthToTheCredits()
    {
        phone = Phone.startLevel("Ann");
        Hero hero = phone.hero();
        winByEndTile();
        long won = System.currentTimeMillis();
        phone.waitState(6, 5000);
        assertTrue(System.currentTimeMillis() - won >= 2800);
        assertEquals(2, phone.level());
        // A new SettingsStore already reports level 2 after the first win.
        assertEquals(2, new SettingsStore().level);

        phone.waitState(7, 5000);
        winByPrincess();
        phone.waitState(6, 5000);
        assertEquals(3, phone.level());

        SettingsStore save = (SettingsStore) Phone.field(phone.game, "save");
        // Sets the level on the game's own settings object so the continue path below loads level
        // 10.
        save.level = 10;
        phone.tap(Phone.MENU);
        choose("mainMenu", 1);
        phone.waitState(5, 2000);
        choose("pauseMenu", 2);
        phone.waitState(7, 6000);
        assertEquals(10, phone.level());
        phone.tap(Phone.FIRE);
        winByEndTile();
        // Winning level 10 leads to state 11, the state the credits test opens, and no level stays
        // loaded.
        phone.waitState(11, 5000);
        Phone.sleep(300);
        assertEquals(11, phone.state());
        assertFalse(((Boolean) Phone.field(phone.game, "levelLoaded")).booleanValue());
    }

    @Test
    public void continueStartsTheSavedLevelWithScoreHealthAndWeapon()
    {
        phone = Phone.startLevel("Ann");
        dieByEnemy();
        killScout();
        winByPrincess();
        phone.waitState(7, 10000);
        phone.tap(Phone.MENU);
        choose("mainMenu", 1);
        phone.waitState(5, 2000);
        // The pause menu opens on item 0, and FIRE there returns to state 4.
        assertEquals(0, selected("pauseMenu"));
        phone.tap(Phone.FIRE);
        phone.waitState(4, 2000);

        choose("mainMenu", 1);
        phone.waitState(5, 2000);
        choose("pauseMenu", 2);
        phone.waitState(7, 6000);
        // Level, score, health and weapon come back as left: level 2 after the princess win, score
        // 1 from the scout, health 2 after one death, weapon 1.
        assertEquals(2, phone.level());
        assertEquals(1, phone.score());
        assertEquals(2, phone.game.hud.getValue());
        assertEquals(1, phone.hero().weapon);
    }

    @Test
    public void pauseStopsAndResumesTheLevel()
    {
        phone = Phone.startLevel("Ann");
        Hero hero = phone.hero();
        phone.tap(Phone.PAUSE);
        assertTrue(((Boolean) Phone.field(phone.game, "paused")).booleanValue());
        phone.hold(Phone.RIGHT, 300);
        // While paused, 300 ms of RIGHT must leave the hero at x 192.
        assertEquals(192, hero.getX());
        phone.tap(Phone.PAUSE);
        assertFalse(((Boolean) Phone.field(phone.game, "paused")).booleanValue());
        phone.hold(Phone.RIGHT, () -> hero.getX() > 200, 2000);
    }

    @Test
    public void menuKeyOpensTheMenuWithResume()
    {
        phone = Phone.startLevel("Ann");
        phone.hold(Phone.RIGHT, () -> phone.hero().getX() > 210, 2000);
        phone.tap(Phone.UP);
        Phone.waitFor(() -> phone.hero().getY() > 200 && phone.hero().getAction() == 0, 3000);
        int x = phone.hero().getX();
        phone.tap(Phone.MENU);
        phone.waitState(4, 2000);
        // Opened from a level, the menu starts on item 0 and UP wraps to 7.
        assertEquals(0, selected("mainMenu"));
        phone.tap(Phone.UP);
        assertEquals(7, selected("mainMenu"));
        phone.tap(Phone.DOWN);
        assertEquals(0, selected("mainMenu"));
        phone.tap(Phone.FIRE);
        phone.waitState(7, 2000);
        assertEquals(x, phone.hero().getX());
    }

    @Test
    public void musicTogglesAndIsKeptInTheRecordStore()
    {
        phone = Phone.start();
        phone.enterMenu("Ann");
        Object music = Phone.field(phone.game, "music");
        assertEquals("menu.mid", Phone.field(music, "currentTrack"));
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertFalse(new SettingsStore().musicOn);
        // Item 2 is the music toggle, and its label reads "Music Off" once turned off.
        assertEquals("Music Off", ((String[]) Phone.field(phone.game, "mainMenuItems"))[2]);
        phone.tap(Phone.FIRE);
        assertTrue(new SettingsStore().musicOn);
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        phone.waitState(6, 2000);
        // Choosing item 1 starts a game and switches the track from "menu.mid" to "bkgm.mid".
        assertEquals("bkgm.mid", Phone.field(music, "currentTrack"));
    }

    @Test
    public void highScoresShowTheTableAndReturn() throws Exception
    {
        phone = Phone.startLevel("Ann");
        killScout();
        winByEndTile();
        phone.waitState(7, 10000);
        phone.tap(Phone.MENU);
        choose("mainMenu", 3);
        phone.waitState(12, 2000);
        HighScoreTable table = (HighScoreTable) Phone.field(phone.game, "scoreScreen");
        assertEquals(0, table.findPlayerIndex());
        // The table and the "fotd.hsc" record store both hold 6 entries, with the player first.
        assertEquals(6, ((java.util.Vector) Phone.field(table, "entries")).size());
        RecordStore kept = RecordStore.openRecordStore("fotd.hsc", false);
        assertEquals(6, kept.getNumRecords());
        kept.closeRecordStore();
        phone.tap(Phone.FIRE);
        phone.waitState(4, 2000);
    }

    @Test
    public void gameControlsShowTheKeysAndReturn()
    {
        phone = Phone.start();
        phone.enterMenu("Ann");
        // Three DOWN taps from item 1 reach item 4, which opens state 10.
        phone.tap(Phone.DOWN, 3);
        phone.tap(Phone.FIRE);
        phone.waitState(10, 2000);
        phone.tap(Phone.FIRE);
        phone.waitState(4, 2000);
    }

    @Test
    public void howToPlayShowsTheStoryUntilDismissed()
    {
        phone = Phone.start();
        phone.enterMenu("Ann");
        // Four DOWN taps from item 1 reach item 5, which shows an Alert with string 35.
        phone.tap(Phone.DOWN, 4);
        phone.tap(Phone.FIRE);
        Phone.waitFor(() -> phone.current() instanceof Alert, 2000);
        assertEquals(Strings.get(35), ((Alert) phone.current()).getString());
        phone.command(Alert.DISMISS_COMMAND);
        Phone.waitFor(() -> phone.current() == phone.game, 2000);
        assertEquals(4, phone.state());
    }

    @Test
    public void creditsScrollAndReturn()
    {
        phone = Phone.start();
        phone.enterMenu("Ann");
        // Two UP taps from item 1 wrap to item 7 and then reach item 6, which opens state 11.
        phone.tap(Phone.UP, 2);
        phone.tap(Phone.FIRE);
        phone.waitState(11, 2000);
        int y = ((Integer) Phone.field(phone.game, "creditsY")).intValue();
        // The credits count as scrolling once creditsY drops by more than 5.
        Phone.waitFor(() -> ((Integer) Phone.field(phone.game, "creditsY")).intValue() < y - 5, 2000);
        phone.tap(Phone.FIRE);
        phone.waitState(4, 2000);
    }

    @Test
    public void quitEndsTheMidlet()
    {
        phone = Phone.start();
        phone.enterMenu("Ann");
        choose("mainMenu", 7);
        // Choosing item 7 ends the MIDlet, seen as another MIDlet becoming current.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet, 3000);
    }
}
