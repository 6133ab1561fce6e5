/*
 * Holds a named value that an attribute parameter offers as a preset, plus an optional short name
 * used only for display. EntryParameter.resolveValue picks a preset by case-insensitive name and
 * returns its value. format renders one listing line, copy duplicates all three fields, and
 * writeTo and readFrom stream them by numeric field index. Unlike the other models, these stream
 * methods need no Gson instance, because every field is a plain string.
 */
package de.ixvirex.rpdb.shared.models;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import app.attribute.FieldNameWriter;
import app.attribute.FieldIndexResolver;

public class ParameterPreset {

    public String name;
    private String nameShort;

    public String value;

    /**
     * Example: name Full, short name F and value 100 give the indent, then Full (F): padded to 20
     * characters, a tab, a space and 100. A null or blank short name drops the parentheses.
     */
    public final String format(String indent) {
        return indent + String.format("%-20s", name + (this.nameShort != null && !this.nameShort.isBlank() ? " (" + this.nameShort + ")" : "") + ":") + "\t " + this.value;
    }

    public ParameterPreset() {
    }

    public ParameterPreset(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final ParameterPreset copy() {
        ParameterPreset preset = new ParameterPreset();
        preset.name = this.name;
        preset.nameShort = this.nameShort;
        preset.value = this.value;
        return preset;
    }

    /**
     * Delegates to copy, so it never actually throws CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public final void writeTo(JsonWriter writer, FieldNameWriter nameWriter) {
        try {
            writer.beginObject();
            // The same index serves as the name key in Profile, and 38 below is the index
            // EntryParameter uses for its value, so these numbers are shared across models rather
            // than local to this class.
            if ((Object) this != this.name) {
                nameWriter.writeName(writer, 15);
                writer.value(this.name);
            }
            if ((Object) this != this.nameShort) {
                nameWriter.writeName(writer, 8);
                writer.value(this.nameShort);
            }
            if ((Object) this != this.value) {
                nameWriter.writeName(writer, 38);
                writer.value(this.value);
            }
            writer.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Updates only the keys present in the JSON and skips keys with any other index. A JSON
     * boolean in any field is stored as the text true or false.
     */
    public final void readFrom(JsonReader reader, FieldIndexResolver fieldIndexReader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (fieldIndexReader.indexOf(reader)) {
                    case 8: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            if (reader.peek() == JsonToken.BOOLEAN) {
                                this.nameShort = Boolean.toString(reader.nextBoolean());
                                continue;
                            }
                            this.nameShort = reader.nextString();
                            continue;
                        }
                        this.nameShort = null;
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
                    case 38: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            if (reader.peek() == JsonToken.BOOLEAN) {
                                this.value = Boolean.toString(reader.nextBoolean());
                                continue;
                            }
                            this.value = reader.nextString();
                            continue;
                        }
                        this.value = null;
                        reader.nextNull();
                        continue;
                    }
                }
                reader.skipValue();
            }
            reader.endObject();
        } catch (Throwable thrown) {
            // Any failure, including an IOException from the reader, leaves the fields already
            // read in place.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions of the JSON streams without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
