import javax.microedition.midlet.MIDlet;

/* Tells FearOfTheDarkMIDlet how to start, whether to refuse being destroyed
 * and whether something other than notifyDestroyed ends it.
 */

final class AppLifecycle
{
    /** Start mode of a MIDlet's first start: create the canvas and show it. */
    static final int FIRST_START = 0;
    /** Start mode of a later start: show the canvas again. */
    static final int RESTART = 2;

    private static MIDlet started = null;

    private AppLifecycle()
    {}

    static int getStartMode(MIDlet midlet)
    {
        if (started == midlet) return RESTART;
        started = midlet;
        return FIRST_START;
    }

    static boolean refuseDestroy(boolean unconditional)
    {
        return false;
    }

    static boolean handlesExit()
    {
        return false;
    }
}
