package app.attribute;

import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.ixvirex.rpdb.shared.models.Entry;
import de.ixvirex.rpdb.shared.models.EntryParameter;
import de.ixvirex.rpdb.shared.models.ParameterPreset;
import de.ixvirex.rpdb.shared.models.Profile;

/**
 * Converts between JSON and the models. Entries, entry parameters, presets and profiles are
 * written and read by their own writeTo and readFrom; every other class goes through Gson.
 */
public class JsonMapper {

    /**
     * The field names written by the models
     */
    private static final FieldNameWriter NAMES = new FieldNameTable();

    /**
     * The field indexes read by the models
     */
    private static final FieldIndexResolver INDEXES = new FieldIndexMap();

    /**
     * The one Gson of the app, also used by the api communicator
     */
    public static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        // Returning null for every other type lets Gson use its own adapters.
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
            // getRawType drops generics, so for List<Profile> only the elements reach the Profile
            // adapter.
            final Class<?> raw = type.getRawType();
            // Exact class comparison: subclasses of these models go through Gson's reflection, not
            // through their own methods.
            if (raw == Entry.class)
                return (TypeAdapter<T>) adapter(Entry::new, (value, writer) -> value.writeTo(gson, writer, NAMES),
                        (value, reader) -> value.readFrom(gson, reader, INDEXES));
            if (raw == EntryParameter.class)
                return (TypeAdapter<T>) adapter(EntryParameter::new,
                        (value, writer) -> value.writeTo(gson, writer, NAMES),
                        (value, reader) -> value.readFrom(gson, reader, INDEXES));
            // Unlike the other three models, ParameterPreset's methods take no Gson.
            if (raw == ParameterPreset.class)
                return (TypeAdapter<T>) adapter(ParameterPreset::new, (value, writer) -> value.writeTo(writer, NAMES),
                        (value, reader) -> value.readFrom(reader, INDEXES));
            if (raw == Profile.class)
                return (TypeAdapter<T>) adapter(Profile::new, (value, writer) -> value.writeTo(gson, writer, NAMES),
                        (value, reader) -> value.readFrom(gson, reader, INDEXES));
            return null;
        }
    }).create();

    /**
     * Builds an adapter that writes and reads a model by its own methods; null is JSON null
     */
    private static <T> TypeAdapter<T> adapter(final Supplier<T> creator, final BiConsumer<T, JsonWriter> writeTo,
            final BiConsumer<T, JsonReader> readFrom) {
        // A custom TypeAdapter gets nulls itself, so write and read handle JSON null directly.
        return new TypeAdapter<T>() {
            @Override
            public void write(final JsonWriter writer, final T value) throws IOException {
                if (value == null)
                    writer.nullValue();
                else
                    writeTo.accept(value, writer);
            }

            @Override
            public T read(final JsonReader reader) throws IOException {
                // A JSON null is consumed and gives null without creating a model.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                // creator must give a new empty model on each call; readFrom fills it from the
                // reader.
                final T value = creator.get();
                readFrom.accept(value, reader);
                return value;
            }
        };
    }

    /**
     * Reads an object from JSON
     *
     * @param json The JSON text
     * @param type The class of the object
     * @return The object or null for empty input
     */
    public <T> T fromJson(final String json, final Class<T> type) {
        // Gson returns null for null or empty input and throws JsonSyntaxException for malformed
        // JSON.
        return GSON.fromJson(json, type);
    }

    /**
     * Reads a generic object, e.g. a list, from JSON
     *
     * @param json The JSON text
     * @param type The full type of the object
     * @return The object or null for empty input
     */
    public <T> T fromJson(final String json, final TypeToken<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Writes an object as JSON
     *
     * @param value The object
     * @return The JSON text
     */
    public String toJson(final Object value) {
        // A null value gives the text null.
        return GSON.toJson(value);
    }
}
