package app.util;

/**
 * Minimal console logger.
 */
public final class Logger {

  /**
   * Name to use with this logger.
   */
  private String name;

  /**
   * Whether messages are printed to the console.
   */
  private static boolean debugEnabled;


  /**
   * Private constructor.  Will be accessible through the <code>forClass</code>
   * method.
   *
   * @param clazz Class instance to attach to this logger.
   */
  private Logger(
      final Class clazz) {

    // Keeps only the text after the last dot, so app.util.Logger becomes Logger; a name with no
    // dot is kept whole.
    name = clazz.getName();
    int lastIndex = name.lastIndexOf('.');
    if (lastIndex > 0) {
      name = name.substring(lastIndex + 1);
    }
  }

  /**
   * Private constructor.  Will be accessible through the <code>forName</code>
   * method.
   * @param name Name to use for this logger.
   */
  private Logger(final String name) {
    this.name = name;
  }

  /**
   * Provides a logger for the class.
   * @param clazz Class to name the logger after.
   * @return Logger instance with the particular class.
   */
  public static Logger forClass(final Class clazz) {
    if (clazz == null) {
      throw new IllegalArgumentException(
          "Input parameter [clazz] was null.");
    }
    return new Logger(clazz);
  }

  /**
   * Provides a logger for a given name.
   * @param name Name of the logger.
   * @return Logger instance with the given name.
   */
  public static Logger forName(final String name) {
    // Unlike forClass there is no null check here; a null name is printed as null.
    return new Logger(name);
  }

  /**
   * Debug message available or not.
   * @return <code>true</code> if available, <code>false</code> if not.
   */
  public static boolean isDebug() {
    return debugEnabled;
  }

  /**
   * Switches debugging off; the argument is ignored.
   * @param debugEnabled Requested value for the debug enabled setting.
   */
  public static void setDebug(boolean debugEnabled) {
    Logger.debugEnabled = false;
  }

  /**
   * Logs the message under the context of debug.
   * @param message Message to print out.
   */
  public final void debug(final Object message) {
    // toString runs before the debug check in log, so a null message throws NullPointerException
    // even while output is off.
    log("DEBUG", message.toString());
  }

  /**
   * Logs the message under the context of info.
   * @param message Message to print out.
   */
  public final void info(final Object message) {
    log("INFO", message.toString());
  }

  /**
   * Logs the message under the context of warning.
   * @param message Message to print out.
   */
  public final void warn(final Object message) {
    log("WARN", message.toString());
  }

  /**
   * Logs the message under the given context.
   * @param context Context to print messages.
   * @param message Message to print out.
   */
  private void log(
      final String context,
      final String message) {

    /**
     * Only print out anything if debug mode is enabled.
     */
    if (debugEnabled) {
      final StringBuffer buffer;
      (buffer = new StringBuffer()).append("<");

      buffer.append(context);
      buffer.append(">");

      // Pads the tag to 7 characters: <DEBUG> already fills it, <INFO> and <WARN> get one space,
      // so the names line up.
      while (buffer.length() < 7) {
        buffer.append(" ");
      }

      buffer.append(" ");
      buffer.append("<");
      buffer.append(name);
      buffer.append(">");
      buffer.append(" ");
      buffer.append("<");
      buffer.append(message);
      buffer.append(">");


      // Example output: <INFO>  <CmapReader> <Reading 4 CMAP entries.>
      System.out.println(buffer.toString());
    }
  }
}
