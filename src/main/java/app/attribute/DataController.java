package app.attribute;

/**
 * A controller of one kind of data.
 *
 * @param <T> The model of the data
 */
public interface DataController<T> {

    /**
     * Sets the state of the controller and its provider
     *
     * @param state The new state
     */
    void setState(DataState state);
}
