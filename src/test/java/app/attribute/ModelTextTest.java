/*
 * Checks the text forms of the shared models and the Validator. This covers the describe layouts,
 * form maps, delimited strings, entry ordering, update summaries, mapping of socket message types,
 * and framed execution output. Dates print as dd.MM.yyyy HH:mm:ss once parseDateTimes or
 * parseVersionDate has run.
 */
package app.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.ixvirex.rpdb.shared.models.Attribute;
import de.ixvirex.rpdb.shared.models.Entry;
import de.ixvirex.rpdb.shared.models.EntryParameter;
import de.ixvirex.rpdb.shared.models.SocketExecutionResponse;
import de.ixvirex.rpdb.shared.models.SocketMessage;
import de.ixvirex.rpdb.shared.models.Update;

class ModelTextTest {

    private final JsonMapper mapper = new JsonMapper();

    @Test
    void validatorKeepsTheFirstError() {
        // required passes for a non-null value. exclusive passes when at most one array element is
        // set, so result() is null.
        assertNull(new Validator().required("x", "idMissing").exclusive("idMissing", new Object[] { 1, null })
                .result());
        // required fails first, and the later exclusive failure does not replace that error.
        // result() turns the key into its translated text.
        final Validator validator = new Validator().required(null, "idMissing").exclusive("entries_updated",
                new Object[] { 1, 2 });
        assertEquals("idMissing", validator.error);
        assertEquals("The id is missing", validator.result());
        assertEquals("entries_updated", new Validator().exclusive("entries_updated", new Object[] { 1, 2 }).error);
    }

    @Test
    void attributeAndEntryTexts() {
        final Attribute attribute = Attribute.fromJson(JsonMapperTest.ATTRIBUTE.replace("\"parameters\"",
                "\"execResponse\":{\"enabled\":true,\"allowDelayedExecution\":true,\"defaultTimeout\":30},\"parameters\""));
        // The argument appears as the OnDelete path. An unset executable path prints as -, and
        // missing rights print as all.
        assertEquals("______________ backup (3) ______________\nExecute always:\t\tfalse\nNo DB:         \t\tfalse\n"
                + "Exec Response: \t\ttrue (with timeout 30 and delayed execution)\nIs hidden:\t\tfalse\n"
                + "Executable Path:\t-\nOnDelete Path:\t\t/bin/x\nRights:         \tall\nParameter:      \t\n"
                + "    mode (text):\n        full (f):           \t --full", attribute.describe("/bin/x"));

        final EntryParameter preset = new EntryParameter(null, 7L);
        preset.preset = "full";
        final Entry entry = new Entry(5L, attribute, "2030-01-01T10:00:00", null, new ArrayList<>(List.of(preset)),
                null);
        // Only the date string is set. After parsing, the Execution line shows that same date,
        // because the execution time is empty.
        entry.parseDateTimes();
        assertEquals("_____ 01.01.2030 10:00:00 (5) _____\nParameter:\tmode:          \t full (preset) \n"
                + "Attribute:\tbackup (3) \nExecution:\t01.01.2030 10:00:00", entry.describe());
        // A preset parameter writes its preset and parameter_id under an indexed prefix and writes
        // no value, because its value is null.
        assertEquals("{parameters[0][preset]=full, parameters[0][parameter_id]=7}",
                entry.toFormMap("parameters").toString());
        entry.parameters.clear();
        // An empty list becomes a single key that holds a marker value, rather than no keys at
        // all.
        assertEquals("{parameters=~~~~~~#EmptyArray!!NotNull#~~~~~~~}", entry.toFormMap("parameters").toString());
        attribute.name = "a#~#b";
        entry.parameters.add(new EntryParameter("c#~#d"));
        // #~# inside a name or value becomes a dot, so a#~#b prints as a.b and the delimiter stays
        // unambiguous.
        assertEquals("5#~#2030-01-01T10:00:00#~#a.b#~#3#~#c.d", entry.toDelimitedString());
    }

    @Test
    void entriesWithoutTimeSortLast() {
        final Entry none = new Entry();
        final Entry late = new Entry();
        late.setDateTime(LocalDateTime.of(2030, 1, 2, 0, 0));
        final Entry early = new Entry();
        early.dateTimeExecution = LocalDateTime.of(2030, 1, 1, 0, 0);
        final List<Entry> entries = new ArrayList<>(List.of(none, late, early));
        Collections.sort(entries);
        // early has only an execution time and still sorts before late. none has no time at all
        // and sorts last.
        assertEquals(List.of(early, late, none), entries);

        final Attribute attribute = new Attribute(1L, "backup");
        attribute.executablePath = "/bin/backup";
        final Entry planned = new Entry(1L, attribute, null, null, new ArrayList<>(), null);
        planned.setDateTime(LocalDateTime.of(2030, 1, 1, 0, 0));
        final Entry executed = planned.copy();
        executed.dateTimeExecution = LocalDateTime.of(2030, 1, 1, 0, 5);
        // A difference in execution time alone counts as different.
        assertTrue(planned.isDifferentFrom(executed));
    }

    @Test
    void updateAndSocketTexts() {
        final Update update = this.mapper.fromJson("{\"version\":3,\"versionDateString\":\"2030-01-01T10:00:00\","
                + "\"entry\":{\"deleted\":[1,2]},\"attribute\":{\"created\":[{\"id\":1}]}}", Update.class);
        // parseVersionDate has to run before summarize can print the date. Lists that are absent
        // count as 0.
        update.parseVersionDate();
        assertEquals("[Version 3 from 01.01.2030 10:00:00] Entries: 2 deleted | 0 updated | 0 created  "
                + "Attributes: 0 deleted | 0 updated | 1 created", update.summarize());

        // exec_response maps to execResponse, and an unknown string maps to unknown.
        assertEquals(SocketMessage.Type.execResponse,
                this.mapper.fromJson("{\"type\":\"exec_response\"}", SocketMessage.class).getType());
        assertEquals(SocketMessage.Type.unknown, this.mapper.fromJson("{\"type\":\"x\"}", SocketMessage.class).getType());

        final SocketExecutionResponse response = new SocketExecutionResponse(1, "out\n", 2);
        // The third constructor argument, 2, is the return code. The plain form is that code on
        // one line followed by the output.
        assertEquals("2\nout\n", response.format(false));
        final String line = "----------------------------------------\n";
        assertEquals(line + "Return code: 2\n\nout\n" + line, response.format(true));
        // A null output prints as <empty> inside the frame.
        assertEquals(line + "Return code: 0\n\n<empty>\n" + line, new SocketExecutionResponse(1, null, 0).format(true));
        assertEquals("", new SocketExecutionResponse(true, 1, null).format(true));
    }
}
