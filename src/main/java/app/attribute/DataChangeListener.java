package app.attribute;

/**
 * Told when the data of a provider changed.
 */
public interface DataChangeListener {

    /**
     * Called after a change
     */
    void onChanged();
}
