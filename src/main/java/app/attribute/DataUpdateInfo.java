package app.attribute;

import java.time.LocalDateTime;

/**
 * Infos about the last data update.
 */
public class DataUpdateInfo {

    /**
     * The start of the last successful load
     */
    public LocalDateTime lastUpdate;
}
