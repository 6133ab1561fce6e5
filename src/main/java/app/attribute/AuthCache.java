package app.attribute;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Keeps the Authorization header built from the user config until a credential changes.
 */
public final class AuthCache {

    /**
     * The header value or null, if it must be built again
     */
    private static String header;

    private AuthCache() {
    }

    /**
     * Returns the header: Bearer with the api key when one is set, else Basic with user name and
     * password
     *
     * @param userConfig The user config
     * @return The header value or null without credentials
     */
    public static synchronized String get(final UserConfig userConfig) {
        // An api key wins over a user name. Once built, the header stays until invalidate().
        // Without either credential it stays null and is tried again on the next call.
        if (header == null && userConfig.apiKey != null)
            header = "Bearer " + userConfig.apiKey;
        else if (header == null && userConfig.userName != null)
            header = "Basic " + Base64.getEncoder().encodeToString(
                    (userConfig.userName + ":" + userConfig.password).getBytes(StandardCharsets.UTF_8));
        return header;
    }

    /**
     * Drops the header so the next request builds it again
     */
    public static synchronized void invalidate() {
        header = null;
    }
}
