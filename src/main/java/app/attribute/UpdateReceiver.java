package app.attribute;

/**
 * Receives staged data.
 */
public interface UpdateReceiver {

    /**
     * Moves the staged data into the loaded data
     */
    void applyPending();
}
