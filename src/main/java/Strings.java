/*
 * The set of strings shown by the game. Only a single locale, english, is
 * present.
 */

public final class Strings
{
    /**
     * One inner array of 36 entries, and the index passed to get is the position here: e.g. 0 is
     * Resume, 4 is How to play and 35 is the long description. Inserting or removing an entry
     * shifts every later index that callers use.
     */
    private static final String strings[][] =
    {
        {
            "Resume", "New game", "High scores", "Game controls", "How to play",
            "Credits", "Quit",
            "Loading, please wait...",
            "Presents", "Level", "Game Over", "The End", "Level Completed",
            "Press 5 to Start",

            "Controls",
            "Keys",
            "Actions",
            "Move up",
            "Move down",
            "Move left",
            "Move right",
            "Select or Fire",
            "Menu",
            "Pause",
            "Paused",
            "Enter your name",
            "OK",
            "Actions",
            "Score",
            "Music On",
            "Music Off",
            "Highscore",
            "Back",
            "Start",
            "Continue",

            "Fear of the Dark is a horror action adventure game. " +
            "The story is a princess has been arrested by dangerous dark creatures." +
            " She needs your help.\n" +
            "You, as a prince, have to rescue her by exploring all the big game maps. " +
            "Avoid the fatal traps. Kill the dangerous dark creatures i.e zombie, " +
            "werewolf, death, phalanx, and other dangerous monsters. \n",
        }
    };

    /**
     * Always reads the first inner array; an index outside 0 to 35 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String get(int which)
    {
        return strings[0][which];
    }

}
