/*
 * Drives the real MIDlet through Phone in the headless emulator and checks the game's rules: which
 * rows the high-score table keeps and saves, settings read back from the record store, the default
 * player name, how far enemies and the trap move, how the hero meets a block, and where a game
 * over leads. Each test starts its own Phone into the shared field, and quit() ends that MIDlet
 * after the test. The helpers build name forms, read the table's private rows through reflection,
 * and sample a sprite's position over time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The rules the game's jobs rest on, on the real MIDlet. */
public class GameRulesTest
{
    /**
     * Set by each test and read by quit(); it stays null if a test fails before Phone.start
     * returns.
     */
    private Phone phone;

    @After
    public void quit()
    {
        // Phone.quit sets the quitting flag and then waits for the current MIDlet to change, so it
        // is called only on the MIDlet the emulator still runs.
        if (phone != null && MIDletBridge.getCurrentMIDlet() == phone.midlet)
        {
            phone.quit();
        }
    }

    /** Names a player on a form of its own, as the name form does. */
    private PlayerSource player(String name)
    {
        // The form submits through its own commandAction with its OK command, so the name is taken
        // without showing the form on the display.
        PlayerSource form = new PlayerSource(Display.getDisplay(phone.midlet), phone.game);
        ((TextField) form.get(0)).setString(name);
        form.commandAction((Command) Phone.field(form, "okCommand"), form);
        return form;
    }

    private static String rows(HighScoreTable table)
    {
        StringBuffer rows = new StringBuffer();
        // The private entries Vector is read by reflection; each row prints as "name value;", so
        // one string comparison checks every row in order.
        Vector entries = (Vector) Phone.field(table, "entries");
        for (int k = 0; k < entries.size(); k++)
        {
            LabeledValue entry = (LabeledValue) entries.elementAt(k);
            rows.append(entry.name).append(' ').append(entry.value).append(';');
        }
        return rows.toString();
    }

    @Test
    public void highScoresKeepEachNamesBestAboveTheLastRowAndAcrossARestart()
    {
        phone = Phone.start();
        phone.enterMenu("Ann");
        Font font = Font.getDefaultFont();
        HighScoreTable ann = new HighScoreTable(player("Ann"), 176, 220, font);
        // A lower second score for the same name leaves the 5 in place: each name keeps one row
        // holding its best score.
        ann.addScore(5);
        ann.addScore(3);
        assertEquals("Ann 5;Noname 0;Noname 0;Noname 0;Noname 0;Noname 0;", rows(ann));
        // 7 beats Ann's 5, so her one row is raised to 7 rather than a second Ann row being added.
        ann.addScore(7);
        assertEquals("Ann 7;Noname 0;Noname 0;Noname 0;Noname 0;Noname 0;", rows(ann));
        ann.save();

        // Bob's table is built after Ann's save, and its rows start from what was saved.
        HighScoreTable bob = new HighScoreTable(player("Bob"), 176, 220, font);
        // A score of 0 only ties the last row's 0, so Bob gets no row and findPlayerIndex returns
        // -1.
        bob.addScore(0);
        assertEquals(-1, bob.findPlayerIndex());
        bob.addScore(2);
        assertEquals("Ann 7;Bob 2;Noname 0;Noname 0;Noname 0;Noname 0;", rows(bob));
        bob.save();
        // A third table built after Bob's save reads back the same six rows.
        assertEquals(rows(bob), rows(new HighScoreTable(player("Cy"), 176, 220, font)));
    }

    @Test
    public void settingsAreKeptInTheRecordStore()
    {
        phone = Phone.start();
        phone.waitState(3, 6000);
        SettingsStore settings = new SettingsStore();
        assertTrue(settings.musicOn);
        assertEquals(0, settings.progress);
        settings.progress = 1;
        settings.level = 4;
        settings.score = 12;
        settings.health = 2;
        settings.weapon = 1;
        settings.musicOn = false;
        // Every field is changed before the save so that the fresh store below can only match by
        // reading the record back.
        settings.saveSettings();
        SettingsStore read = new SettingsStore();
        assertEquals("1 4 12 2 1 false", read.progress + " " + read.level + " " + read.score + " "
                + read.health + " " + read.weapon + " " + read.musicOn);
    }

    @Test
    public void anEmptyNameBecomesPlayer()
    {
        phone = Phone.start();
        // An empty name is entered as any other name would be; the name form then reports
        // "Player".
        phone.enterMenu("");
        assertEquals("Player", ((PlayerSource) Phone.field(phone.game, "selectScreen")).getPlayerName());
    }

    /** The least and greatest x, or y, a sprite takes over a while. */
    private static int[] range(Sprite sprite, boolean vertical, long millis)
    {
        // MAX_VALUE and MIN_VALUE make the first sample set both ends; if millis is 0 or less the
        // loop never runs and these two values come back unchanged.
        int[] range = { Integer.MAX_VALUE, Integer.MIN_VALUE };
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Phone.sleep(5))
        {
            int at = vertical ? sprite.getY() : sprite.getX();
            range[0] = Math.min(range[0], at);
            range[1] = Math.max(range[1], at);
        }
        return range;
    }

    @Test
    public void enemiesPatrolTheirGroundTheShooterFiresAndTheTrapMovesInItsShaft()
    {
        phone = Phone.startLevel("Ann");
        Sprite scout = (Sprite) phone.first(ScoutSprite.class);
        Sprite roamer = (Sprite) phone.first(RoamerSprite.class);
        Sprite trap = (Sprite) phone.first(IdleActor.class);
        // scout ground: columns 13 to 17; roamer ground: 20 to 24; each turns where
        // its leading edge leaves it; shaft: rows 5 to 8
        int[] scoutRange = range(scout, false, 5000);
        // 13 * 32 = 416 is the left edge of the scout's ground and 17 * 32 = 544 the left edge of
        // its last column; each bound allows a few pixels of slack for the frame steps.
        assertTrue(scoutRange[0] >= 414 && scoutRange[0] <= 416);
        assertTrue(scoutRange[1] >= 544 && scoutRange[1] <= 546);
        int[] roamerRange = range(roamer, false, 5000);
        // 20 * 32 = 640 and 24 * 32 = 768 frame the roamer's ground the same way.
        assertTrue(roamerRange[0] >= 638 && roamerRange[1] >= 768 && roamerRange[1] <= 770);
        // the shooter fires every three seconds: its bullets fly (speed 8) until out of view
        Phone.waitFor(() -> {
            for (Object sprite : phone.game.sprites.toArray())
            {
                if (sprite instanceof Projectile && ((Projectile) sprite).getSpeed() == 8)
                {
                    return true;
                }
            }
            return false;
        }, 4000);
        int[] trapRange = range(trap, true, 5000);
        assertTrue(trapRange[0] >= 124 && trapRange[0] <= 128);
        assertTrue(trapRange[1] >= 254 && trapRange[1] <= 258);
    }

    @Test
    public void theHeroLandsAndIsStoppedByTheSideAndTheBottomOfABlock()
    {
        phone = Phone.startLevel("Ann");
        Hero hero = phone.hero();
        // the block over column 10, row 5: a jump from under it stops at its bottom
        phone.hold(Phone.RIGHT, () -> hero.getX() >= 316, 3000);
        phone.tap(Phone.UP);
        int[] rise = range(hero, true, 1000);
        // Row 5's bottom edge is 6 * 32 = 192, so the least y of the rise must sit at that edge
        // and not pass above it.
        assertTrue(rise[0] >= 189 && rise[0] < 200);

        // walking left out from under it, the hero rises past it and lands
        phone.game.keyPressed(Phone.LEFT);
        // First y must drop below 150, above the block, and then rise past 200, meaning the hero
        // came back down.
        Phone.waitFor(() -> hero.getY() < 150, 2000);
        Phone.waitFor(() -> hero.getY() > 200, 3000);
        phone.game.keyReleased(Phone.LEFT);
        Phone.sleep(200);

        // a jump to the right meets its side and stays left of it while beside it
        // (the jump's height varies with the frame timing: it may land on the block)
        phone.hold(Phone.RIGHT, () -> hero.getX() >= 260, 3000);
        Phone.sleep(100);
        phone.game.keyPressed(Phone.UP);
        phone.game.keyPressed(Phone.RIGHT);
        Phone.sleep(60);
        phone.game.keyReleased(Phone.UP);
        int beside = 0;
        // Sampling stops after one second or once y reaches 112 or less, which is above the
        // block's row.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end && hero.getY() > 112; Phone.sleep(2))
        {
            int y = hero.getY(), x = hero.getX();
            // Only x values taken while y lies between 116 and 186, level with row 5 (160 to 192),
            // count as beside the block.
            if (y > 116 && y < 186)
            {
                beside = Math.max(beside, x);
            }
        }
        phone.game.keyReleased(Phone.RIGHT);
        assertTrue(beside >= 290 && beside <= 292);
    }

    @Test
    public void gameOverOutOfTheTableGoesToTheMainMenu()
    {
        phone = Phone.startLevel("Ann");
        Hero hero = phone.hero();
        // Three runs to the right, each held until the hero explodes; before each run the hero
        // must be shown again and not exploding.
        for (int health = 3; health > 0; health--)
        {
            Phone.waitFor(() -> hero.isVisible() && !hero.isExploding(), 3000);
            phone.hold(Phone.RIGHT, hero::isExploding, 8000);
        }
        phone.waitState(8, 3000);
        phone.waitState(4, 5000);
        // Ann's score did not enter the table, so findPlayerIndex on the score screen returns -1.
        assertEquals(-1, ((HighScoreTable) Phone.field(phone.game, "scoreScreen")).findPlayerIndex());
    }
}
