/*
 * Holds one value for one parameter of an Attribute, given either directly or by naming a preset
 * that the attribute's matching parameter defines. getValue hides the EntryFilter.PARAMETER_ANY
 * value, and getEffectiveValue prefers the preset name. resolveValue goes further and looks the
 * preset up on the attribute to return its real value. formatLine and resolveValue both find the
 * AttributeParameter by matching parameterId, and writeTo and readFrom stream the three fields by
 * numeric index, as Entry does.
 */
package de.ixvirex.rpdb.shared.models;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import app.attribute.AppBase;
import app.attribute.FieldNameWriter;
import app.attribute.FieldIndexResolver;
import com.google.gson.Gson;

public class EntryParameter {
    /**
     * Package-private, because Entry.addFormParameters reads it directly. A null id matches no
     * attribute parameter, since the lookup calls candidate.id.equals.
     */
    Long parameterId;
    private String value;
    public String preset;
    public final String getValue() {
        // The EntryFilter.PARAMETER_ANY value reads as null here, so Entry.addFormParameters
        // leaves out its value key.
        if (this.value != null && this.value.equals(EntryFilter.PARAMETER_ANY)) {
            return null;
        }
        return this.value;
    }

    public EntryParameter() {
    }

    public EntryParameter(String value) {
        this.value = value;
    }

    public EntryParameter(String value, Long parameterId) {
        this.value = value;
        this.parameterId = parameterId;
    }

    /**
     * Gives the display value: the preset name when one is set, otherwise getValue.
     */
    private String getEffectiveValue() {
        if (this.preset != null) {
            return this.preset;
        }
        return this.getValue();
    }

    /**
     * Example: preset high on parameter 4, whose presets include High with value 255, returns 255,
     * because names match ignoring case. If no parameter has this id, or no preset has this name,
     * a warning is logged and the preset name itself is returned.
     */
    public final String resolveValue(Attribute attribute) {
        if (this.preset != null) {
            AttributeParameter attributeParameter = attribute.getParameters().stream().filter(candidate ->
                    candidate.id != null && candidate.id.equals(this.parameterId))
                    .findFirst().orElse(null);
            if (attributeParameter == null) {
                AppBase.logger.log("w", "No parameter with ID '{0}' found for attribute '{1}'", this.parameterId, attribute.name);
                return this.preset;
            }
            ParameterPreset parameterPreset = attributeParameter.presets.stream().filter(candidate -> candidate.name.equalsIgnoreCase(this.preset)).findFirst().orElse(null);
            if (parameterPreset == null) {
                AppBase.logger.log("w", "No parameter preset found for attribute '{0}' and preset '{1}'", attribute.name, this.preset);
                return this.preset;
            }
            return parameterPreset.value;
        }
        return this.getValue();
    }

    /**
     * Returns a fragment beginning with a space, as in label 'value'. A value longer than 100
     * characters is cut to its first 50 plus ..., so 120 characters become 53, while a value of
     * exactly 100 is shown whole. A null value prints as 'null'.
     */
    public final String describeValue(boolean enabled, String label) {
        if (!enabled) {
            return "";
        }
        String shownValue = this.getEffectiveValue();
        if (shownValue != null && shownValue.length() > 100) {
            shownValue = shownValue.substring(0, 50) + "...";
        }
        return " " + label + " '" + shownValue + "'";
    }

    /**
     * Pads the parameter name plus colon to 15 characters and appends (preset) when a preset is
     * set. When parameterId matches no attribute parameter, the raw value field is returned with
     * no indent or label, bypassing the PARAMETER_ANY check in getValue.
     */
    public final String formatLine(String indent, Attribute attribute) {
        AttributeParameter attributeParameter = attribute.getParameters().stream().filter(candidate -> candidate.id != null && candidate.id.equals(this.parameterId)).findFirst().orElse(null);
        if (attributeParameter == null) {
            AppBase.logger.log("d", "No parameter with ID '{0}' found for attribute '{1}'", this.parameterId, attribute.name);
            return this.value;
        }
        return indent + String.format("%-15s", attributeParameter.name + ":") + "\t " + this.getEffectiveValue() + (this.preset == null ? "" : " (preset) ");
    }

    public final EntryParameter copy() {
        EntryParameter entryParameter = new EntryParameter();
        entryParameter.parameterId = this.parameterId;
        entryParameter.value = this.value;
        entryParameter.preset = this.preset;
        return entryParameter;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Indices 11, 38 and 28 must match the cases in readFrom; every field is passed to the writer,
     * null or not.
     */
    public final void writeTo(Gson gson, JsonWriter writer, FieldNameWriter nameWriter) {
        try {
            writer.beginObject();
            if ((Object) this != this.parameterId) {
                nameWriter.writeName(writer, 11);
                gson.getAdapter(Long.class).write(writer, this.parameterId);
            }
            if ((Object) this != this.value) {
                nameWriter.writeName(writer, 38);
                writer.value(this.value);
            }
            if ((Object) this != this.preset) {
                nameWriter.writeName(writer, 28);
                writer.value(this.preset);
            }
            writer.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only keys present in the JSON change fields, and keys with any other index are skipped.
     * String fields store a JSON boolean as text.
     */
    public final void readFrom(Gson gson, JsonReader reader, FieldIndexResolver fieldIndexReader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (fieldIndexReader.indexOf(reader)) {
                    case 11: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            this.parameterId = gson.getAdapter(Long.class).read(reader);
                            continue;
                        }
                        this.parameterId = null;
                        reader.nextNull();
                        continue;
                    }
                    case 28: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            if (reader.peek() == JsonToken.BOOLEAN) {
                                this.preset = Boolean.toString(reader.nextBoolean());
                                continue;
                            }
                            this.preset = reader.nextString();
                            continue;
                        }
                        this.preset = null;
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
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions of the JSON streams without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
