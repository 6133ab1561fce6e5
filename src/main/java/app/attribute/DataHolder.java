package app.attribute;

import java.util.List;

/**
 * Holds a list of data.
 *
 * @param <T> The model of the data
 */
public interface DataHolder<T> {

    /**
     * @return The loaded data
     */
    List<T> getAll();
}
