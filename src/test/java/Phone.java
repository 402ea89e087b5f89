import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode and presses keys
 * as a player does.
 */
final class Phone
{
    /**
     * MIDP Canvas key codes of the keypad keys 2, 8, 4, 6, 5, * and #, passed straight to
     * keyPressed and keyReleased.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, MENU = 42, PAUSE = 35;

    final FearOfTheDarkMIDlet midlet;
    final GameScreen game;

    private Phone(FearOfTheDarkMIDlet midlet, GameScreen game)
    {
        this.midlet = midlet;
        this.game = game;
    }

    /**
     * Starts the MIDlet and waits for its game screen. MicroEmulator makes a
     * MIDlet's Display without a lock, and at times two threads make one each
     * at start-up: the game then keeps one that is not shown, so start again.
     */
    static Phone start()
    {
        // At most four starts. Each failed start is quit first, so the next one waits for a fresh
        // MIDlet.
        for (int k = 0; k < 4; k++)
        {
            Phone phone = startOnce();
            // Both checks must hold: the screen's own display field is the Display the MIDlet
            // gets, and that Display shows the screen.
            if (field(phone.game, "display") == Display.getDisplay(phone.midlet) && phone.current() == phone.game)
            {
                return phone;
            }
            phone.quit();
        }
        throw new AssertionError("no Display shown");
    }

    private static Phone startOnce()
    {
        // A MIDlet from an earlier start can still be current, so the wait below accepts only a
        // different one.
        Object before = MIDletBridge.getCurrentMIDlet();
        // Runs on its own thread so this one can poll. The record store is kept in memory.
        new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "FearOfTheDarkMIDlet" })).start();
        // The started field must be true as well as the class matching; waits up to 10 s.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet() instanceof FearOfTheDarkMIDlet
                && field(MIDletBridge.getCurrentMIDlet(), "started") == Boolean.TRUE, 10000);
        FearOfTheDarkMIDlet midlet = (FearOfTheDarkMIDlet) MIDletBridge.getCurrentMIDlet();
        // The class must match exactly: a canvas of any other class, even a subclass, keeps the
        // wait going.
        waitFor(() -> field(midlet, "canvas") != null && field(midlet, "canvas").getClass() == GameScreen.class, 5000);
        return new Phone(midlet, (GameScreen) field(midlet, "canvas"));
    }

    Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    private static DisplayAccess display()
    {
        // The display access of whatever MIDlet MIDletBridge holds as current.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key. */
    void tap(int key)
    {
        // Pauses 60 ms after the press and again after the release, so one tap takes at least 120
        // ms.
        game.keyPressed(key);
        sleep(60);
        game.keyReleased(key);
        sleep(60);
    }

    /** Presses and releases a key several times. */
    void tap(int key, int times)
    {
        for (int k = 0; k < times; k++)
        {
            tap(key);
        }
    }

    /** Holds a key for a while. */
    void hold(int key, long millis)
    {
        // Unlike tap, there is no pause after the release.
        game.keyPressed(key);
        sleep(millis);
        game.keyReleased(key);
    }

    /** Holds a key until the condition holds. */
    void hold(int key, BooleanSupplier until, long millis)
    {
        // The key is released in finally, so a timed-out wait leaves no key held down.
        game.keyPressed(key);
        try
        {
            waitFor(until, millis);
        }
        finally
        {
            game.keyReleased(key);
        }
    }

    /** Gives a command to the screen shown, as its soft key does. */
    void command(Command command)
    {
        // Goes through DisplayAccess with the screen now shown, as a soft key press would.
        display().commandAction(command, current());
    }

    int state()
    {
        return ((Integer) field(game, "state")).intValue();
    }

    /** Waits for the game's state. */
    void waitState(int state, long millis)
    {
        waitFor(() -> state() == state, millis);
    }

    /** From the title, names the player and opens the main menu. */
    void enterMenu(String name)
    {
        waitState(3, 6000);
        // Up to five FIRE taps, 200 ms apart, until the name form shows. If it never shows, the
        // cast or the get below fails.
        for (int k = 0; k < 5 && !(current() instanceof PlayerSource); k++)
        {
            tap(FIRE);
            sleep(200);
        }
        PlayerSource form = (PlayerSource) current();
        ((TextField) form.get(0)).setString(name);
        command((Command) field(form, "okCommand"));
        // Done only once the state is 4 and the game screen is shown again.
        waitFor(() -> state() == 4 && current() == game, 3000);
    }

    /** Starts the MIDlet and a new game as the named player. */
    static Phone startLevel(String name)
    {
        Phone phone = start();
        phone.enterMenu(name);
        // FIRE on the menu. The level counts as started at state 7.
        phone.tap(FIRE);
        phone.waitState(7, 6000);
        return phone;
    }

    Hero hero()
    {
        return (Hero) field(game, "player");
    }

    int score()
    {
        return ((Integer) field(game, "score")).intValue();
    }

    int level()
    {
        return ((Integer) field(game, "level")).intValue();
    }

    /** The first sprite of the level of that class. */
    Object first(Class type)
    {
        // Returns null when no sprite matches. Subclasses of the type match too.
        Object[] all = game.sprites.toArray();
        for (int k = 0; k < all.length; k++)
        {
            if (type.isInstance(all[k]))
            {
                return all[k];
            }
        }
        return null;
    }

    /** How many sprites of the level are of that class. */
    int count(Class type)
    {
        int n = 0;
        Object[] all = game.sprites.toArray();
        for (int k = 0; k < all.length; k++)
        {
            if (type.isInstance(all[k]))
            {
                n++;
            }
        }
        return n;
    }

    /** Ends the MIDlet as Quit does. */
    void quit()
    {
        // Sets the flag, then waits up to 5 s for MIDletBridge to hold another MIDlet.
        midlet.quitting = true;
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
    }

    /** Reads a private field where nothing visible shows the value. */
    static Object field(Object owner, String name)
    {
        try
        {
            // getDeclaredField looks only at the owner's own runtime class, so a field inherited
            // from a superclass is not found.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch (ReflectiveOperationException ex)
        {
            // A missing field fails the test rather than reading as null.
            throw new AssertionError(ex);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        // The condition is tested before the clock, so one already true returns at once, even with
        // millis 0.
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            // Polls every 10 ms. The deadline can be overrun by one poll plus the time the
            // condition itself takes.
            sleep(10);
        }
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex)
        {
            // Thread.sleep clears the interrupt flag when it throws; the interrupt becomes a test
            // failure.
            throw new AssertionError(ex);
        }
    }
}
