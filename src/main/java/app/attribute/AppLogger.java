package app.attribute;

/**
 * Writes log lines of one named part of the app to standard error.
 */
public class AppLogger {

    /**
     * The name shown in each line
     */
    private final String name;

    /**
     * @param name The name shown in each line
     */
    public AppLogger(final String name) {
        this.name = name;
    }

    /**
     * Logs one line "level name: message"; {0}, {1} … are replaced by the arguments. A Throwable
     * prints its stack trace.
     *
     * @param level   The level, e.g. "d", "i", "w" or "e"
     * @param message The text or a Throwable
     * @param args    The arguments of the text
     */
    public void log(final String level, final Object message, final Object... args) {
        // A Throwable prints its stack trace to standard error and ignores the arguments.
        if (message instanceof Throwable) {
            System.err.println(level + " " + this.name + ":");
            ((Throwable) message).printStackTrace();
            return;
        }
        String text = String.valueOf(message);
        // Every occurrence of each placeholder is replaced, e.g. "Cannot read {0}: {1}" with
        // ("user.ini", "gone") gives "Cannot read user.ini: gone".
        for (int i = 0; i < args.length; ++i)
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        System.err.println(level + " " + this.name + ": " + text);
    }
}
