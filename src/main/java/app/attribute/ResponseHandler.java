package app.attribute;

import de.ixvirex.rpdb.shared.inject.Inject;

/**
 * Keeps and logs the last message for the user.
 */
public class ResponseHandler {

    /**
     * The response logger
     */
    @Inject(name = "Response")
    protected AppLogger logger;

    /**
     * The last message or null
     */
    public String message;

    /**
     * true, if the last message is an error
     */
    public boolean error;

    /**
     * Sets a success message
     *
     * @param message The message
     */
    public void success(final String message) {
        // A later call replaces the message; it is logged as "i".
        this.message = message;
        this.error = false;
        this.logger.log("i", message);
    }

    /**
     * Sets an error message
     *
     * @param message The message
     */
    public void error(final String message) {
        this.message = message;
        this.error = true;
        this.logger.log("e", message);
    }

    /**
     * Drops the last message
     */
    public void clear() {
        // Clears without logging and resets error to false.
        this.message = null;
        this.error = false;
    }
}
