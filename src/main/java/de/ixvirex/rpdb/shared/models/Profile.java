/*
 * Holds a named, sortable grouping with a list of Long values under attributes. It carries data
 * only, with no accessors, so it is filled through the constructor or readFrom and read back out
 * only through writeTo. Both stream methods use numeric field indices, and id and sortOrder are
 * primitives that are always written. A JSON null for either of them leaves the current value in
 * place.
 */
package de.ixvirex.rpdb.shared.models;

import java.util.List;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.reflect.TypeToken;
import app.attribute.FieldNameWriter;
import app.attribute.FieldIndexResolver;
import com.google.gson.Gson;

public class Profile {

    /**
     * Primitive, so it defaults to 0 and cannot be cleared to null by readFrom.
     */
    private long id;
    private String name;
    private int sortOrder;
    private List<Long> attributes;

    public Profile() {
    }

    public Profile(long id, String name, int sortOrder, List<Long> attributes) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.attributes = attributes;
    }

    public final void writeTo(Gson gson, JsonWriter writer, FieldNameWriter nameWriter) {
        try {
            writer.beginObject();
            // id and sortOrder are written with no guard because primitives always have a value.
            nameWriter.writeName(writer, 6);
            gson.getAdapter(long.class).write(writer, this.id);
            if ((Object) this != this.name) {
                nameWriter.writeName(writer, 15);
                writer.value(this.name);
            }
            nameWriter.writeName(writer, 37);
            writer.value(this.sortOrder);
            // The identity test always passes, so attributes is handed to the list adapter even
            // when null.
            if (this != this.attributes) {
                nameWriter.writeName(writer, 48);
                gson.getAdapter(new TypeToken<List<Long>>() {}).write(writer, this.attributes);
            }
            writer.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void readFrom(Gson gson, JsonReader reader, FieldIndexResolver fieldIndexReader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (fieldIndexReader.indexOf(reader)) {
                    case 6: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            // Read through the boxed Long adapter and then unboxed into the
                            // primitive field.
                            this.id = gson.getAdapter(Long.class).read(reader);
                            continue;
                        }
                        reader.nextNull();
                        continue;
                    }
                    case 15: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            if (reader.peek() == JsonToken.BOOLEAN) {
                                this.name = Boolean.toString(reader.nextBoolean());
                                continue;
                            }
                            this.name = reader.nextString();
                            continue;
                        }
                        this.name = null;
                        reader.nextNull();
                        continue;
                    }
                    case 37: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            // nextInt rejects numbers that are not exact ints, such as 1.5 or
                            // values beyond the int range, with NumberFormatException, which is
                            // rewrapped as Gson's JsonSyntaxException.
                            try {
                                this.sortOrder = reader.nextInt();
                            } catch (NumberFormatException e) {
                                throw new JsonSyntaxException(e);
                            }
                            continue;
                        }
                        reader.nextNull();
                        continue;
                    }
                    case 48: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            this.attributes = gson.getAdapter(new TypeToken<List<Long>>() {}).read(reader);
                            continue;
                        }
                        this.attributes = null;
                        reader.nextNull();
                        continue;
                    }
                }
                // Reached only by keys whose index has no case above; their values are skipped
                // whole, nested objects included.
                reader.skipValue();
            }
            reader.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions of the JSON streams without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
