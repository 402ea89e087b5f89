import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/* This handles showing the how-to-play text in an alert.
 */

public final class ErrorAlert
{
    /**
     * Read once when the class loads, from entry 35 of the string table.
     */
    private static String message = Strings.get(35);

    private ErrorAlert()
    {}

    /**
     * Show the message as a new view that stays until it is dismissed.
     */
    public static void showMessage(Display display)
    {
        Alert alert = new Alert(Strings.get(4));
        // There is no timeout, so the user must dismiss the alert.
        alert.setTimeout(Alert.FOREVER);
        alert.setString(message);
        display.setCurrent(alert);
    }
}
