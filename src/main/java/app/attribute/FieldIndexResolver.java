package app.attribute;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads the next field name of a model and gives its field index.
 */
public interface FieldIndexResolver {

    /**
     * Reads the next name from the reader
     *
     * @param jsonReader The reader positioned before a name
     * @return The field index or -1, if the name is unknown
     * @throws IOException If the name cannot be read
     */
    int indexOf(JsonReader jsonReader) throws IOException;
}
