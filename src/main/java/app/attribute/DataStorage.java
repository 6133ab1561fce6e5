package app.attribute;

/**
 * The local data storage of the caller; it is given each provider as a command.
 */
public interface DataStorage extends Command {

    /**
     * @param force true, to reload even loaded data
     */
    void reload(boolean force);

    /**
     * Drops the stored data
     */
    void clear();

    /**
     * Closes the storage
     */
    void close();
}
