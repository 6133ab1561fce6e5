package app.attribute;

/**
 * Where the data of a controller came from and whether that was handled.
 */
public enum DataState {
    /** Nothing loaded */
    NOT_SET,
    /** Loaded from the offline storage */
    OFFLINE,
    /** Loaded from the offline storage and handled */
    OFFLINE_CARED,
    /** Loaded from the api */
    API,
    /** Loaded from the api and handled */
    API_CARED
}
