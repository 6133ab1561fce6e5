package app.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Gives the texts of the message keys from messages.properties.
 */
public final class TranslationService {

    /**
     * The logger of the service
     */
    public static AppLogger logger;

    /**
     * The texts by key
     */
    private static final Properties MESSAGES = new Properties();

    static {
        // Without messages.properties the stream is null, and the reader's constructor then fails
        // class initialisation.
        try (InputStream in = TranslationService.class.getResourceAsStream("/messages.properties")) {
            MESSAGES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private TranslationService() {
    }

    /**
     * Returns the text of a key
     *
     * @param key The message key
     * @return The text, or the key itself if it has none
     */
    public static String get(final String key) {
        final String text = MESSAGES.getProperty(key);
        if (text != null)
            return text;
        // logger is static and must be set before the first unknown key, or this throws a
        // NullPointerException.
        logger.log("w", "No text for the key {0}", key);
        return key;
    }
}
