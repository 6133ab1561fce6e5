/*
 * Models an entry that ties an Attribute to a point in time and a list of EntryParameter values,
 * and converts it between wire and display forms. Timestamps arrive as strings; parseDateTimes
 * turns them into the transient LocalDateTime fields, which toString, describe, toDelimitedString
 * and compareTo prefer when set, falling back to the raw strings otherwise. writeTo and readFrom
 * stream the non-transient fields through Gson, naming each field by a numeric index via
 * FieldNameWriter and FieldIndexResolver, while toFormMap flattens the parameters into bracketed
 * form keys. copy and isDifferentFrom let two entries be duplicated and compared.
 */
package de.ixvirex.rpdb.shared.models;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.reflect.TypeToken;
import app.attribute.FieldNameWriter;
import app.attribute.FieldIndexResolver;
import com.google.gson.Gson;

/**
 * Raw Comparable, so compareTo receives Object and casts it to Entry; comparing against any other
 * type throws ClassCastException.
 */
public class Entry implements Comparable{

    public Long id;
    public Attribute attribute;
    /**
     * Wire form of dateTime in FORMATTER's pattern; the LocalDateTime beside it is only filled by
     * setDateTime or parseDateTimes.
     */
    public String dateTimeString;
    /**
     * Transient fields are neither written by writeTo nor read by readFrom, so after a read they
     * stay at their previous values until parseDateTimes or a setter rebuilds them.
     */
    public transient LocalDateTime dateTime;
    /**
     * Optional; when it is null, parseDateTimes sets dateTimeExecution equal to dateTime.
     */
    public String dateTimeExecutionString;
    public transient LocalDateTime dateTimeExecution;
    private String creationTimeString;
    public transient LocalDateTime creationTime;

    public List<EntryParameter> parameters;
    private Long creator;

    public ResponseMessage message;

    public SocketExecutionResponse socketExecutionResponse = null;
    public transient String offset;

    public transient Boolean fullMinutes;
    public transient String datePattern;

    public transient Boolean keepDate;
    /**
     * Primitive, so a JSON null in readFrom leaves the current value in place, and writeTo always
     * emits it.
     */
    public boolean normalExecutionDone = false;

    public Entry() {
        this.parameters = new ArrayList<>();
    }

    /**
     * Builds an entry from Gson's untyped map form, taking only date_time, id, parameters and
     * attribute. The id arrives as a generic Number and is narrowed with longValue; a missing id
     * or attribute key throws NullPointerException.
     */
    public Entry(LinkedTreeMap<Object, Object> map) {
        this.dateTimeString = (String) map.get("date_time");
        this.id = ((Number) map.get("id")).longValue();
        this.parameters = map.get("parameters") == null ? null : (List<EntryParameter>) map.get("parameters");
        // The attribute is rebuilt by passing the nested value's toString to Attribute.fromJson.
        this.attribute = Attribute.fromJson(map.get("attribute").toString());
    }

    /**
     * Stores the timestamps as strings only; the LocalDateTime fields stay null until
     * parseDateTimes runs.
     */
    public Entry(Long id, Attribute attribute, String dateTime, String dateTimeExecution,
                 List<EntryParameter> parameterList, Long creator) {
        this.id = id;
        this.attribute = attribute;
        this.dateTimeString = dateTime;
        this.dateTimeExecutionString = dateTimeExecution;
        this.parameters = parameterList;
        this.creator = creator;
    }

    /**
     * Both patterns use whole seconds and carry no zone; FORMATTER is the wire form used for
     * parsing and for dateTimeString, while FORMATTER_PRETTY is used only for display.
     */
    public static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    public static final DateTimeFormatter FORMATTER_PRETTY = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    /**
     * Keys are kept in insertion order, so parameters appear as prefix[0][...], prefix[1][...] and
     * so on.
     */
    public final Map<String, Object> toFormMap(String prefix) {
        return this.addFormParameters(prefix, new LinkedHashMap<String, Object>());
    }

    /**
     * Each parameter contributes up to three keys, e.g. with prefix "params": params[0][value],
     * params[0][preset], params[0][parameter_id]. Null fields are left out, but the index still
     * counts every parameter.
     */
    public final Map<String, Object> addFormParameters(String prefix, LinkedHashMap<String, Object> form) {
        EntryParameter entryParameter;
        // A null list adds nothing, not even the empty-list marker below.
        if (this.parameters == null) {
            return form;
        }
        for (int i = 0; i < this.parameters.size(); ++i) {
            entryParameter = this.parameters.get(i);
            if (entryParameter.getValue() != null) {
                form.put(prefix + "[" + i + "][value]", entryParameter.getValue());
            }
            if (entryParameter.preset != null) {
                form.put(prefix + "[" + i + "][preset]", entryParameter.preset);
            }
            if (entryParameter.parameterId == null) continue;
            form.put(prefix + "[" + i + "][parameter_id]", entryParameter.parameterId);
        }
        // An empty list still produces one key: the bare prefix mapped to a fixed marker string.
        if (this.parameters.isEmpty()) {
            form.put(prefix, "~~~~~~#EmptyArray!!NotNull#~~~~~~~");
        }
        return form;
    }

    /**
     * A null argument clears dateTime but keeps the old dateTimeString, so the two can disagree
     * and writeTo still sends the old string.
     */
    public final void setDateTime(LocalDateTime localDateTime) {
        this.dateTime = localDateTime;
        if (localDateTime != null) {
            this.dateTimeString = localDateTime.format(FORMATTER);
        }
    }

    /**
     * Requires dateTimeString to be set: a null or malformed value throws before any field
     * changes. The fields are assigned in order, so a malformed execution string throws after
     * dateTime has already been updated. A blank creation string leaves creationTime as it was.
     */
    public final void parseDateTimes() throws DateTimeParseException {
        this.dateTime = LocalDateTime.parse(this.dateTimeString, FORMATTER);
        if (this.dateTimeExecutionString != null) {
            this.dateTimeExecution = LocalDateTime.parse(this.dateTimeExecutionString, FORMATTER);
        } else {
            // Without a separate execution time, the entry's own time is used, which describe then
            // shows on its Execution line.
            this.dateTimeExecution = this.dateTime;
        }
        if (this.creationTimeString != null && !this.creationTimeString.isBlank()) {
            this.creationTime = LocalDateTime.parse(this.creationTimeString, FORMATTER);
        }
    }

    @Override
    public String toString() {
        // Parsed entries show in the pretty dd.MM.yyyy form; an unparsed entry shows its raw
        // dateTimeString, which may be null.
        if (this.dateTime != null) {
            return this.dateTime.format(FORMATTER_PRETTY);
        }
        return this.dateTimeString;
    }

    /**
     * Builds multi-line display text: a header with the time and id, then the parameters, the
     * attribute name and id, and the execution time.
     */
    public final String describe() {
        String parameterText = "";
        if (this.parameters == null) {
            parameterText = "";
        } else if (this.parameters.size() == 1) {
            parameterText = this.parameters.get(0).formatLine("", this.attribute);
        } else {
            parameterText = parameterText + "\n" + this.parameters.stream().map(entryParameter -> entryParameter.formatLine("    ", this.attribute)).collect(Collectors.joining("\n"));
        }
        return "_____ " + this.toString() + " (" + this.id + ") _____\n" + "Parameter:\t" + parameterText + "\n" + "Attribute:\t" + this.attribute.name + " (" + this.attribute.id + ") \n" + "Execution:\t" + (this.dateTimeExecution != null ? this.dateTimeExecution.format(FORMATTER_PRETTY) : this.dateTimeExecutionString);
    }

    /**
     * Joins id, time in FORMATTER form, attribute name, attribute id and each parameter's resolved
     * value with the delimiter #~#. Any delimiter inside the name or a value becomes a dot, so the
     * field count stays fixed. Example: id 7, attribute Lamp with id 3, and values resolving to on
     * and null give 7#~#<time>#~#Lamp#~#3#~#on#~# with an empty last field.
     */
    public final String toDelimitedString() {
        String delimiter = "#~#";
        // A missing attribute leaves both of its fields empty; a null or empty parameter list
        // leaves a single empty field after the last delimiter.
        return this.id + delimiter + (this.dateTime != null ? this.dateTime.format(FORMATTER) : this.dateTimeString) + delimiter + (this.attribute == null || this.attribute.name == null ? "" : this.attribute.name.replace(delimiter, ".")) + delimiter + (this.attribute != null ? this.attribute.id : "") + delimiter + (this.parameters != null ? this.parameters.stream().map(entryParameter -> {
            // resolveValue replaces a preset name with that preset's value taken from the
            // attribute.
            String value = entryParameter.resolveValue(this.attribute);
            if (value != null) {
                value = value.replace(delimiter, ".");
            }
            if (value == null) {
                value = "";
            }
            return value;
        }).collect(Collectors.joining(delimiter)) : "");
    }

    /**
     * Copies the attribute and each parameter through their own copy methods and shares the
     * immutable LocalDateTime objects. Only id, attribute, both date pairs, parameters and offset
     * are carried over. The parameter list must be non-null.
     */
    public final Entry copy() {
        Entry entry = new Entry();
        entry.id = this.id;
        entry.attribute = this.attribute != null ? this.attribute.copy() : this.attribute;
        entry.dateTime = this.dateTime;
        entry.dateTimeString = this.dateTimeString;
        entry.dateTimeExecution = this.dateTimeExecution;
        entry.dateTimeExecutionString = this.dateTimeExecutionString;
        entry.parameters = this.parameters.stream().map(parameter -> parameter.copy()).collect(Collectors.toList());
        entry.offset = this.offset;
        return entry;
    }

    /**
     * Returns true as soon as any clause in the chain holds. Parameters are compared by size and
     * then pairwise with equals, and the first mismatching index ends the search. id and dateTime
     * are compared with equals, and dateTimeExecution too when dateTime is set. After that, only
     * the attribute's name, executablePath, executeAlways and excludeToExecute are examined.
     */
    public final boolean isDifferentFrom(Entry other) {
        if (this.attribute == null && other.attribute == null || this.dateTime == null && other.dateTime == null || this.dateTimeExecution == null && other.dateTimeExecution == null || this.parameters == null && other.parameters == null || this.id == null && other.id == null || this.parameters != null && (this.parameters.size() != other.parameters.size() || IntStream.range(0, this.parameters.size()).filter(i -> !this.parameters.get(i).equals(other.parameters.get(i))).findFirst().orElse(-1) != -1) || this.id != null && !this.id.equals(other.id) || this.dateTime != null && !this.dateTime.equals(other.dateTime) || this.dateTime != null && !Objects.equals(this.dateTimeExecution, other.dateTimeExecution)) {
            return true;
        }
        if (this.attribute != null) {
            Attribute ownAttribute = this.attribute;
            Attribute otherAttribute = other.attribute;
            if (ownAttribute.name == null && otherAttribute.name == null || ownAttribute.executablePath == null && otherAttribute.executablePath == null || ownAttribute.executeAlways != otherAttribute.executeAlways || ownAttribute.excludeToExecute != otherAttribute.excludeToExecute) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(Object object) {
        int result;
        Entry entry = (Entry) object;
        // Orders entries by execution time, using dateTime when no execution time is set.
        LocalDateTime ownTime = this.dateTimeExecution != null ? this.dateTimeExecution : this.dateTime;
        LocalDateTime otherTime = entry.dateTimeExecution != null ? entry.dateTimeExecution : entry.dateTime;
        if (ownTime == null && otherTime == null) {
            result = 0;
        } else if (ownTime != null && otherTime != null) {
            result = ownTime.compareTo(otherTime);
        } else if (ownTime == null) {
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Writes one JSON object holding the non-transient fields. Each identity test against this
     * always passes, because an Entry is never the same object as one of its fields, so every
     * listed field is passed to the writer whether null or not. Each numeric index names the same
     * field as the matching case in readFrom, so changing one side requires the same change on the
     * other. Nested types go through adapters from the given Gson.
     */
    public final void writeTo(Gson gson, JsonWriter writer, FieldNameWriter nameWriter) {
        try {
            writer.beginObject();
            if ((Object) this != this.id) {
                nameWriter.writeName(writer, 6);
                gson.getAdapter(Long.class).write(writer, this.id);
            }
            if ((Object) this != this.attribute) {
                nameWriter.writeName(writer, 36);
                gson.getAdapter(Attribute.class).write(writer, this.attribute);
            }
            if ((Object) this != this.dateTimeString) {
                nameWriter.writeName(writer, 5);
                writer.value(this.dateTimeString);
            }
            if ((Object) this != this.dateTimeExecutionString) {
                nameWriter.writeName(writer, 30);
                writer.value(this.dateTimeExecutionString);
            }
            if ((Object) this != this.creationTimeString) {
                nameWriter.writeName(writer, 0);
                writer.value(this.creationTimeString);
            }
            if (this != this.parameters) {
                nameWriter.writeName(writer, 18);
                gson.getAdapter(new TypeToken<List<EntryParameter>>() {}).write(writer, this.parameters);
            }
            if ((Object) this != this.creator) {
                nameWriter.writeName(writer, 40);
                gson.getAdapter(Long.class).write(writer, this.creator);
            }
            if ((Object) this != this.message) {
                nameWriter.writeName(writer, 44);
                gson.getAdapter(ResponseMessage.class).write(writer, this.message);
            }
            if ((Object) this != this.socketExecutionResponse) {
                nameWriter.writeName(writer, 12);
                gson.getAdapter(SocketExecutionResponse.class).write(writer, this.socketExecutionResponse);
            }
            nameWriter.writeName(writer, 43);
            writer.value(this.normalExecutionDone);
            writer.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills this instance in place from one JSON object: indexOf maps each key to the index that
     * writeTo used, and only the fields present in the JSON change. Transient fields are
     * untouched, so parseDateTimes must be called afterwards to refresh the LocalDateTime values.
     */
    public final void readFrom(Gson gson, JsonReader reader, FieldIndexResolver fieldIndexReader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (fieldIndexReader.indexOf(reader)) {
                    case 0: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            // String fields also accept a JSON boolean, stored as the text true or
                            // false; nextString also accepts numbers and returns their text.
                            if (reader.peek() == JsonToken.BOOLEAN) {
                                this.creationTimeString = Boolean.toString(reader.nextBoolean());
                                continue;
                            }
                            this.creationTimeString = reader.nextString();
                            continue;
                        }
                        this.creationTimeString = null;
                        reader.nextNull();
                        continue;
                    }
                    case 5: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            if (reader.peek() == JsonToken.BOOLEAN) {
                                this.dateTimeString = Boolean.toString(reader.nextBoolean());
                                continue;
                            }
                            this.dateTimeString = reader.nextString();
                            continue;
                        }
                        this.dateTimeString = null;
                        reader.nextNull();
                        continue;
                    }
                    case 6: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            this.id = gson.getAdapter(Long.class).read(reader);
                            continue;
                        }
                        this.id = null;
                        reader.nextNull();
                        continue;
                    }
                    case 12: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            this.socketExecutionResponse = gson.getAdapter(SocketExecutionResponse.class).read(reader);
                            continue;
                        }
                        this.socketExecutionResponse = null;
                        reader.nextNull();
                        continue;
                    }
                    case 18: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            this.parameters = gson.getAdapter(new TypeToken<List<EntryParameter>>() {}).read(reader);
                            continue;
                        }
                        this.parameters = null;
                        reader.nextNull();
                        continue;
                    }
                    case 30: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            if (reader.peek() == JsonToken.BOOLEAN) {
                                this.dateTimeExecutionString = Boolean.toString(reader.nextBoolean());
                                continue;
                            }
                            this.dateTimeExecutionString = reader.nextString();
                            continue;
                        }
                        this.dateTimeExecutionString = null;
                        reader.nextNull();
                        continue;
                    }
                    case 36: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            this.attribute = gson.getAdapter(Attribute.class).read(reader);
                            continue;
                        }
                        this.attribute = null;
                        reader.nextNull();
                        continue;
                    }
                    case 40: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            this.creator = gson.getAdapter(Long.class).read(reader);
                            continue;
                        }
                        this.creator = null;
                        reader.nextNull();
                        continue;
                    }
                    // The Boolean adapter's result is unboxed into the primitive field; a JSON
                    // null leaves the previous value.
                    case 43: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            this.normalExecutionDone = gson.getAdapter(Boolean.class).read(reader);
                        } else {
                            reader.nextNull();
                        }
                        continue;
                    }
                    case 44: {
                        boolean notNull = reader.peek() != JsonToken.NULL;
                        if (notNull) {
                            this.message = gson.getAdapter(ResponseMessage.class).read(reader);
                            continue;
                        }
                        this.message = null;
                        reader.nextNull();
                        continue;
                    }
                    default:
                }
                // Every handled case ends with continue, so only keys with an unknown index reach
                // skipValue.
                reader.skipValue();
            }
            reader.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions of the JSON streams without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original exception, checked or not, escape unchanged; the
        // RuntimeException return type exists only so that callers can write throw.
        throw (T) thrown;
    }
}
