package app.attribute;

import java.io.IOException;

import com.google.gson.stream.JsonWriter;

/**
 * Writes the field name of a model for its field index.
 */
public interface FieldNameWriter {

    /**
     * Writes the name of the field
     *
     * @param jsonWriter The writer
     * @param index      The field index
     * @throws IOException If the name cannot be written
     */
    void writeName(JsonWriter jsonWriter, int index) throws IOException;
}
