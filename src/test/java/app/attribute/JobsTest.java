/*
 * Runs the app's controllers end to end against an ApiServer that each test starts on a free local
 * port. Every test begins with a new server, no saved offline file, and a TestApp whose config
 * points at that server. The helpers create attributes and entries through the controllers, so
 * each call makes a real HTTP request. The assertions read the ResponseHandler's last message and
 * its error flag. Restarting with another user.ini or offline flag replaces the app, the
 * controllers and the response together through use.
 */
package app.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.ixvirex.rpdb.shared.models.Attribute;
import de.ixvirex.rpdb.shared.models.Entry;
import de.ixvirex.rpdb.shared.models.EntryFilter;
import de.ixvirex.rpdb.shared.models.EntryParameter;
import de.ixvirex.rpdb.shared.models.Profile;
import de.ixvirex.rpdb.shared.models.UpdateDetails;
import stubs.ApiServer;

/**
 * The jobs of the app end to end against the stand-in server.
 */
class JobsTest {

    private ApiServer server;
    /**
     * These are set together by use, so after a restart they all belong to the same app.
     */
    private TestApp app;
    private AttributeController attributes;
    private EntryController entries;
    private ResponseHandler response;

    @BeforeEach
    void start() throws Exception {
        // Removes the offline save from an earlier test, so an offline start only sees what the
        // current test saved.
        Files.deleteIfExists(Path.of("offline.properties"));
        // Port 0 lets the system choose a free port. The key and the single Work profile match the
        // default user.ini and the profile checks below.
        this.server = new ApiServer(0, "key", List.of(new Profile(1, "Work", 1, List.of(1L))));
        use(start(false, ""));
    }

    @AfterEach
    void stop() {
        this.server.stop();
    }

    /**
     * config.ini gets the server URL and the offline flag. user.ini gets the matching API key
     * followed by any extra sections.
     */
    private TestApp start(final boolean offline, final String user) throws Exception {
        return TestApp.start("[API]\nurl = http://127.0.0.1:" + this.server.getPort() + "/\n[DATA]\noffline = "
                + offline + "\n", "[AUTH]\napiKey = key\n" + user);
    }

    private void use(final TestApp started) {
        this.app = started;
        this.attributes = started.getAttributeController();
        this.entries = started.getEntryController();
        this.response = started.response();
    }

    /**
     * Returns what the controller returns, which is null when validation or the server refuses.
     * The last message stays in response.
     */
    private Attribute attribute(final String name, final boolean noDB, final boolean execResponse) {
        final Attribute data = new Attribute();
        data.name = name;
        data.noDB = noDB;
        data.execResponse.enabled = execResponse;
        return this.attributes.createAttribute(data);
    }

    /**
     * The date is passed as text, and each value becomes one parameter with no parameter id.
     */
    private Entry entry(final Attribute attribute, final String dateTime, final String... values) {
        final Entry data = new Entry();
        data.attribute = attribute;
        data.dateTimeString = dateTime;
        for (final String value : values)
            data.parameters.add(new EntryParameter(value));
        return this.entries.createEntry(data);
    }

    /**
     * Compares the message with the text TranslationService gives for the key and also requires
     * the error flag.
     */
    private void assertError(final String key) {
        assertEquals(TranslationService.get(key), this.response.message);
        assertTrue(this.response.error);
    }

    @Test
    void loadAllDataAppliesUserConfigAndSortsEntries() throws Exception {
        final Attribute backup = attribute("backup", false, false);
        attribute("hidden", false, false);
        entry(backup, "2030-01-02T10:00:00");
        entry(backup, "2030-01-01T10:00:00");
        // Restarts on the same server with user settings: attribute 1 gets an executable path and
        // is excluded from execution, and attribute 2 is hidden. ApiServer numbers attributes from
        // 1 in creation order, so these are backup and hidden.
        use(start(false, "[EXECUTION]\n1 = /bin/backup\n[ATTRIBUTE]\nhidden = 2\nexcludeExecute = 1\n"));

        assertTrue(this.app.loadAllData(true));
        final List<Attribute> loaded = this.attributes.getAttributes(false);
        assertEquals("/bin/backup", loaded.get(0).executablePath);
        assertTrue(loaded.get(0).excludeToExecute);
        assertTrue(loaded.get(1).hidden);
        // The entries were created for 2 Jan and then 1 Jan, and loading returns them sorted by
        // date.
        assertEquals(List.of(LocalDateTime.of(2030, 1, 1, 10, 0), LocalDateTime.of(2030, 1, 2, 10, 0)),
                this.entries.getEntries(false).stream().map(entry -> entry.dateTime).collect(Collectors.toList()));
        // This is the single Work profile that ApiServer serves.
        assertEquals(1, this.app.globalController.provider.data.size());
        assertEquals(DataState.API_CARED, this.attributes.state);
        assertEquals(2, this.attributes.getAttributes(true).size());
        assertEquals(2, this.entries.getEntries(true).size());
    }

    @Test
    void offlineStartShowsSavedData() throws Exception {
        use(start(true, ""));
        this.app.loadAllData(true);
        entry(attribute("backup", false, false), "2030-01-01T10:00:00");
        final Path saved = Path.of("offline.properties");
        // Polls at most 50 times at 100 ms, about 5 s, until the offline file holds a saved entry
        // list and the attribute name, because the save is not awaited here.
        for (int i = 0; i < 50 && !(Files.exists(saved) && Files.readString(saved).contains("setEntries=[{")
                && Files.readString(saved).contains("backup")); ++i)
            Thread.sleep(100);
        // With the server stopped, the second start can only use the saved file.
        this.server.stop();

        use(start(true, ""));
        // loadAllData returns false when it falls back to saved data, and the state then reads
        // OFFLINE_CARED.
        assertFalse(this.app.loadAllData(true));
        assertEquals(DataState.OFFLINE_CARED, this.attributes.state);
        assertEquals("backup", this.attributes.provider.attributes.get(0).name);
        assertEquals(LocalDateTime.of(2030, 1, 1, 10, 0), this.entries.provider.entries.get(0).dateTime);
    }

    @Test
    void createAttributeValidates() {
        this.app.loadAllData(true);
        final Attribute created = attribute("backup", false, false);
        // ApiServer adds this text to its answer as the client message, and the controller passes
        // it on.
        assertEquals("Attribute 'backup' created", this.response.message);
        assertSame(created, this.attributes.provider.findByName("backup"));

        // A blank name and a second backup are both refused, so each call returns null and leaves
        // the keyed error.
        assertNull(attribute(" ", false, false));
        assertError("attribute_name_required");
        assertNull(attribute("backup", false, false));
        assertError("attribute_name_exists");
        final Attribute both = new Attribute();
        both.name = "both";
        both.executeAlways = true;
        both.noDB = true;
        // ApiServer never checks these two flags together, so this refusal comes from the client's
        // own validation.
        assertNull(this.attributes.createAttribute(both));
        assertError("attribute_flags_incompatibel");
    }

    @Test
    void updateAttributeRenamesIt() throws Exception {
        this.app.loadAllData(true);
        // The change is made on the value returned by copy(), and updateAttribute then sends it by
        // id.
        final Attribute renamed = attribute("backup", true, false).copy();
        renamed.name = "archive";
        this.attributes.updateAttribute(renamed);
        assertEquals("Attribute 'archive' updated", this.response.message);
        assertEquals("archive", this.attributes.getAttributes(false).get(0).name);
        assertTrue(this.attributes.getAttributes(false).get(0).noDB);
        // Reloading from the server and applying the load leaves one attribute, so the rename
        // replaced backup on the server instead of adding a second attribute.
        this.attributes.provider.reload(false);
        this.attributes.provider.dataLoaded();
        assertEquals(List.of("archive"), this.attributes.getAttributes(false).stream().map(attribute -> attribute.name)
                .collect(Collectors.toList()));

        // ApiServer does not know id 99, and its 404 text is passed through to response.
        assertNull(this.attributes.updateAttribute(new Attribute(99L, "ghost")));
        assertEquals("No attribute with id 99", this.response.message);
    }

    @Test
    void refreshDataLoadsWhatAnotherClientCreated() throws Exception {
        this.app.loadAllData(true);
        // A second app on the same server acts as another client. The first app only learns of its
        // attribute and entry through refreshData.
        final TestApp other = start(false, "");
        final Attribute created = other.getAttributeController().createAttribute(new Attribute(null, "fromOther"));
        final Entry entry = new Entry();
        entry.attribute = created;
        entry.dateTimeString = "2030-01-01T10:00:00";
        other.getEntryController().createEntry(entry);

        this.app.refreshData();
        assertEquals("fromOther", this.attributes.getAttributes(false).get(0).name);
        assertEquals(1, this.entries.getEntries(false).size());
    }

    @Test
    void deleteAttributeRemovesItFromTheShownList() throws Exception {
        this.app.loadAllData(true);
        final Attribute backup = attribute("backup", false, false);
        attribute("report", false, false);
        // This list is taken before the delete, and the provider removes backup from this same
        // list object.
        final List<Attribute> shown = this.attributes.getAttributes(false);
        assertEquals("Attribute 'backup' deleted", this.attributes.provider.deleteAttribute(backup));
        assertEquals(List.of("report"), shown.stream().map(attribute -> attribute.name).collect(Collectors.toList()));
    }

    @Test
    void loadAttributesLoadsOnce() {
        // Without loadAllData first, loadAttributes fetches from the server and sets the state to
        // API, not API_CARED. getAttributes then returns that same list.
        attribute("backup", false, false);
        final List<Attribute> loaded = this.attributes.loadAttributes();
        assertEquals("backup", loaded.get(0).name);
        assertEquals(DataState.API, this.attributes.state);
        assertSame(loaded, this.attributes.getAttributes(false));
    }

    @Test
    void applyUpdateChangesAttributesAndTellsListeners() throws Exception {
        final Attribute first = attribute("alpha", false, false);
        final Attribute second = attribute("beta", false, false);
        this.app.loadAllData(true);
        final CountDownLatch changed = new CountDownLatch(1);
        // The listener counts the latch down, and await allows up to 5 s for it to be called.
        this.attributes.provider.addListener(changed::countDown);
        final UpdateDetails<Attribute> details = new UpdateDetails<>();
        // The update deletes alpha, renames beta to zeta, and names an id the provider does not
        // hold. Only zeta remains afterwards, so the unknown update adds nothing.
        details.deleted.add(first.id);
        details.updated.add(new Attribute(second.id, "zeta"));
        details.updated.add(new Attribute(99L, "unknown"));
        final DataState[] origin = new DataState[1];
        this.attributes.provider.applyUpdate(details, state -> origin[0] = state);
        assertTrue(changed.await(5, TimeUnit.SECONDS));
        assertEquals("zeta", this.attributes.provider.attributes.get(0).name);
        assertEquals(1, this.attributes.provider.attributes.size());

        final UpdateDetails<Attribute> created = new UpdateDetails<>();
        created.created.add(new Attribute(7L, "gamma"));
        // A created attribute cannot be found until dataLoaded runs. The callback reports the
        // origin state API.
        this.attributes.provider.applyUpdate(created, state -> origin[0] = state);
        assertEquals(DataState.API, origin[0]);
        assertNull(this.attributes.provider.findById(7L));
        this.attributes.provider.dataLoaded();
        assertEquals("gamma", this.attributes.provider.findById(7L).name);
    }

    @Test
    void createEntryComputesDateAndValidates() {
        this.app.loadAllData(true);
        final Attribute backup = attribute("backup", false, false);
        final Entry data = new Entry();
        data.attribute = backup;
        data.offset = "10";
        // The offset of 10 is in minutes. ApiServer sets the date to now plus 10 minutes at second
        // precision, so the check allows 60 s of drift.
        final Entry created = this.entries.createEntry(data);
        assertEquals("Entry created", this.response.message);
        assertTrue(Math.abs(java.time.Duration.between(LocalDateTime.now().plusMinutes(10), created.dateTime)
                .toSeconds()) < 60);
        assertSame(created, this.entries.provider.findById(created.id));

        assertNull(entry(null, "2030-01-01T10:00:00"));
        assertError("entry_attribute_required");
        assertNull(entry(backup, null));
        assertError("entry_dateTime_required");
        // The attribute with id 1 has rights read. ApiServer never checks rights, so
        // entry_creation_forbidden comes from the client.
        assertNull(entry(Attribute.fromJson("{\"id\":1,\"name\":\"backup\",\"rights\":\"read\"}"), "2030-01-01T10:00:00"));
        assertError("entry_creation_forbidden");
    }

    @Test
    void executeEntryFallsBackToTheAttributeTimeout() {
        final Entry run = new Entry();
        // ApiServer gives an attribute with an execution response a default timeout of 30 and
        // echoes the timeout it receives. So with null the client sends 30, and with 5 it sends 5.
        // The return code 0 comes before the output line.
        run.attribute = attribute("report", false, true);
        run.parameters.add(new EntryParameter("monthly"));
        assertEquals("0\nExecuted 'report' with [monthly] within 30 s", this.entries.executeEntry(run, null).format(false));
        assertEquals("Entry of 'report' executed", this.response.message);
        assertTrue(this.entries.executeEntry(run, 5).format(false).endsWith("within 5 s"));

        run.attribute = attribute("backup", false, false);
        assertNull(this.entries.executeEntry(run, null));
        assertError("entry_no_execResponse");
        // ApiServer answers a missing attribute with entry_no_execResponse, so
        // entry_attribute_required is the client's own check.
        run.attribute = null;
        assertNull(this.entries.executeEntry(run, null));
        assertError("entry_attribute_required");
    }

    @Test
    void deleteEntriesByFilter() {
        this.app.loadAllData(true);
        final Attribute backup = attribute("backup", false, false);
        final Entry gone = entry(backup, "2030-01-01T10:00:00");
        final Entry kept = entry(attribute("report", false, false), "2030-01-01T11:00:00");
        final EntryFilter filter = new EntryFilter();
        // The filter uses only the attribute id. ApiServer deletes the matching entries and
        // returns their ids, and the client drops those entries locally.
        filter.attribute = backup.id;
        assertEquals(List.of(gone.id), this.entries.deleteEntries(filter));
        assertEquals("1 entries deleted", this.response.message);
        assertEquals(List.of(kept), this.entries.provider.entries);
    }

    @Test
    void updateEntryOnServerAndLocally() {
        this.app.loadAllData(true);
        final Entry server = entry(attribute("backup", false, false), "2030-01-01T10:00:00");
        final Entry change = server.copy();
        change.setDateTime(LocalDateTime.of(2031, 1, 1, 10, 0));
        assertEquals(LocalDateTime.of(2031, 1, 1, 10, 0), this.entries.updateEntry(change).dateTime);
        assertEquals("Entry updated", this.response.message);
        assertEquals(LocalDateTime.of(2031, 1, 1, 10, 0), this.entries.provider.findById(server.id).dateTime);

        // ApiServer gives an entry of a noDB attribute a negative id, counting down from -1, and
        // does not store it. So this update changes only the local entry.
        final Entry local = entry(attribute("local", true, false), "2030-01-01T10:00:00");
        assertTrue(local.id < 0);
        final Entry localChange = new Entry();
        localChange.id = local.id;
        localChange.parameters.add(new EntryParameter("new"));
        assertEquals("new", this.entries.updateEntry(localChange).parameters.get(0).getValue());
        assertEquals(TranslationService.get("entry_updated"), this.response.message);
        // A date pattern on that local entry is refused with entry_noDB_onlyPara.
        localChange.datePattern = "10:00";
        assertNull(this.entries.updateEntry(localChange));
        assertError("entry_noDB_onlyPara");
    }

    @Test
    void localEntryOfAnAttributeAbove127CanBeUpdated() {
        // The 129 fillers get ids 1 to 129, so local gets 130. That is above 127, the top of the
        // range where Long.valueOf returns cached objects, so the update must match the attribute
        // by value.
        for (int i = 0; i < 129; ++i)
            attribute("filler" + i, false, false);
        this.app.loadAllData(true);
        final Attribute local = attribute("local", true, false);
        final Entry change = entry(local, "2030-01-01T10:00:00").copy();
        change.attribute = local;
        change.setDateTime(LocalDateTime.of(2031, 1, 1, 10, 0));
        assertEquals(LocalDateTime.of(2031, 1, 1, 10, 0), this.entries.updateEntry(change).dateTime);
        assertEquals(TranslationService.get("entry_updated"), this.response.message);
        // The bulk update of only the local entry returns that entry with the translated
        // entries_updated text, not a count from the server.
        assertEquals(List.of(change.id), this.entries.updateEntries(new ArrayList<>(List.of(change))).stream()
                .map(entry -> entry.id).collect(Collectors.toList()));
        assertEquals(TranslationService.get("entries_updated"), this.response.message);
    }

    @Test
    void updateEntriesInBulkWithALocalEntry() {
        this.app.loadAllData(true);
        final Entry server = entry(attribute("backup", false, false), "2030-01-01T10:00:00");
        final Entry local = entry(attribute("local", true, false), "2030-01-01T10:00:00");
        final Entry serverChange = server.copy();
        serverChange.setDateTime(LocalDateTime.of(2031, 1, 1, 10, 0));
        final Entry localChange = local.copy();
        localChange.attribute = null;
        localChange.setDateTime(LocalDateTime.of(2029, 1, 1, 10, 0));
        final List<Entry> data = new ArrayList<>(List.of(localChange, serverChange));

        // updateEntries removes the local change from data, so only serverChange is sent and
        // ApiServer counts 1. The result lists the local entry first, then the server entry with
        // its new date.
        final List<Entry> result = this.entries.updateEntries(data);
        assertEquals("1 entries updated", this.response.message);
        assertEquals(List.of(serverChange), data);
        assertEquals(List.of(local.id, server.id), result.stream().map(entry -> entry.id).collect(Collectors.toList()));
        assertEquals(LocalDateTime.of(2031, 1, 1, 10, 0), result.get(1).dateTime);
    }

    @Test
    void serverErrorsReachTheResponse() throws Exception {
        this.app.loadAllData(true);
        assertNull(entry(new Attribute(99L, "ghost"), "2030-01-01T10:00:00"));
        assertEquals("No attribute with id 99", this.response.message);
        assertTrue(this.response.error);

        // Restarts with a wrong key and no DATA section. ApiServer answers every request with 401
        // and this text.
        use(TestApp.start("[API]\nurl = http://127.0.0.1:" + this.server.getPort() + "/\n",
                "[AUTH]\napiKey = wrong\n"));
        assertNull(attribute("backup", false, false));
        assertEquals("Wrong or missing credentials", this.response.message);
    }

    @Test
    void globalDataRefreshReloadClearAndExit() throws Exception {
        attribute("backup", false, false);
        // The profiles come from ApiServer, and their JSON contains the Work name.
        final List<Profile> profiles = this.app.globalController.getData(false);
        assertTrue(new JsonMapper().toJson(profiles).contains("\"name\":\"Work\""));
        // Clearing resets the attribute state to NOT_SET and empties the profile data.
        this.app.clearAllData();
        assertEquals(DataState.NOT_SET, this.attributes.state);
        assertTrue(this.app.globalController.provider.data.isEmpty());

        this.app.refreshData();
        assertEquals(1, this.attributes.provider.attributes.size());
        this.app.reloadAll();
        this.app.exit(0, false);
        // Across these calls the storage recorded one clear, the entry provider then the attribute
        // provider, one reload and one close, in that order.
        final TestApp.Storage storage = this.app.getInjector().get(TestApp.Storage.class, null, true);
        assertEquals(List.of("clear", this.entries.provider, this.attributes.provider, "reload", "close"),
                storage.received);
    }
}
