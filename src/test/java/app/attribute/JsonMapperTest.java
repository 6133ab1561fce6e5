/*
 * Checks JsonMapper and the JSON handling of the shared models. An Entry with a nested Attribute
 * and preset parameters survives a write, read and write again under snake_case names. Unknown
 * fields are skipped, and the error wrapper is unwrapped. An Entry can also be built from the
 * LinkedTreeMap that Gson produces for an untyped read.
 */
package app.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.internal.LinkedTreeMap;

import de.ixvirex.rpdb.shared.api.response.ErrorResponse;
import de.ixvirex.rpdb.shared.models.Attribute;
import de.ixvirex.rpdb.shared.models.Entry;
import de.ixvirex.rpdb.shared.models.EntryParameter;
import de.ixvirex.rpdb.shared.models.Profile;

class JsonMapperTest {

    private final JsonMapper mapper = new JsonMapper();

    /**
     * Describes attribute 3 with one text parameter 7, whose preset full has the short name f and
     * the value --full. ModelTextTest reuses it.
     */
    static final String ATTRIBUTE = "{\"id\":3,\"name\":\"backup\",\"parameters\":[{\"id\":7,\"name\":\"mode\","
            + "\"type\":\"text\",\"presets\":[{\"name\":\"full\",\"name_short\":\"f\",\"value\":\"--full\"}]}]}";

    @Test
    void modelsRoundTripThroughTheirOwnFieldNames() {
        final EntryParameter preset = new EntryParameter(null, 7L);
        preset.preset = "full";
        final Entry entry = new Entry(5L, Attribute.fromJson(ATTRIBUTE), "2030-01-01T10:00:00", "2030-01-01T10:05:00",
                List.of(new EntryParameter("quick", 7L), preset), 9L);
        final String json = this.mapper.toJson(entry);
        assertTrue(json.contains("\"date_time_execution\":\"2030-01-01T10:05:00\""), json);
        assertTrue(json.contains("\"name_short\":\"f\""), json);

        final Entry read = this.mapper.fromJson(json, Entry.class);
        // Writing what was read gives the same text, so no field is lost or renamed in either
        // direction.
        assertEquals(json, this.mapper.toJson(read));
        assertEquals(5L, read.id);
        // The delimited form joins the id, the date, the attribute name, the attribute id and each
        // parameter value with #~#. The preset parameter contributes --full, the value of its
        // preset full, and the execution time is left out.
        assertEquals("5#~#2030-01-01T10:00:00#~#backup#~#3#~#quick#~#--full", read.toDelimitedString());

        final String profile = this.mapper.toJson(new Profile(1, "Work", 2, List.of(1L, 2L)));
        assertEquals("{\"id\":1,\"name\":\"Work\",\"sort_order\":2,\"attributes\":[1,2]}", profile);
        assertEquals(profile, this.mapper.toJson(this.mapper.fromJson(profile, Profile.class)));
    }

    @Test
    void unknownFieldsAreSkipped() {
        // The nested object and array under unknown are skipped without stopping the read of id.
        assertEquals(4L, this.mapper.fromJson("{\"unknown\":{\"a\":[1,true]},\"id\":4}", Entry.class).id);
    }

    @Test
    void errorResponseIsUnwrapped() {
        final ErrorResponse error = ErrorResponse.fromJson("{\"error\":{\"message\":\"Gone\",\"id\":\"x\",\"code\":404}}");
        assertEquals("Gone", error.getMessage());
        // The numeric code is read as a short.
        assertEquals((short) 404, error.getCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    void entryReadsItsAttributeFromAGsonMap() {
        final LinkedTreeMap<Object, Object> map = (LinkedTreeMap<Object, Object>) JsonMapper.GSON.fromJson(
                "{\"id\":4,\"date_time\":\"2030-01-01T10:00:00\",\"attribute\":{\"id\":3,\"name\":\"backup\","
                        + "\"noDB\":true}}", Object.class);
        // The attribute comes from the nested map, including its noDB flag.
        final Entry entry = new Entry(map);
        assertEquals(4L, entry.id);
        assertEquals(3L, entry.attribute.id);
        assertEquals("backup", entry.attribute.name);
        assertTrue(entry.attribute.noDB);
    }
}
