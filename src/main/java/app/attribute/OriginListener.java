package app.attribute;

/**
 * Told where new data came from.
 *
 * @param <T> The model of the data
 */
public interface OriginListener<T> {

    /**
     * @param origin The origin of the new data
     */
    void setOrigin(DataState origin);
}
