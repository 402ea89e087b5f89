/*
 * A form with one name field and an OK command. On OK it stores the entered text as the player
 * name, using "Player" when the field is empty, then asks the game screen to show its main menu
 * and makes that screen current. getPlayerName returns "Player" until OK has been pressed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PlayerSource extends Form implements CommandListener
{
    private Display     display;
    private GameScreen  game;
    private TextField   nameField;
    private String      playerName;
    private Command     okCommand;

    public PlayerSource(Display display, GameScreen game)
    {
        super(Strings.get(2));

        this.display = display;
        this.game = game;
        setCommandListener(this);

        playerName = "Player";
        // The field accepts up to 11 characters of any text; its label is string 25 followed by a
        // colon.
        nameField = new TextField(Strings.get(25) + ":", "", 11, TextField.ANY);
        append(nameField);
        nameField.setString("");

        okCommand = new Command(Strings.get(26), Command.OK, 1);
        addCommand(okCommand);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == okCommand) {
            playerName = nameField.getString();
            if (playerName.length() == 0) // fall back to the default name
                playerName = "Player";
            // The main menu is set up on the game screen before the display switches to it.
            game.showMainMenu();
            display.setCurrent(game);
        }
    }

    public final String getPlayerName()
    {
        return playerName;
    }
}
