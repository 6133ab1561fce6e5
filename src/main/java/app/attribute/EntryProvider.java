package app.attribute;

import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import de.ixvirex.rpdb.shared.api.response.BulkResponse;
import de.ixvirex.rpdb.shared.api.response.DeleteFieldsResponse;
import de.ixvirex.rpdb.shared.inject.Inject;
import de.ixvirex.rpdb.shared.models.Entry;
import de.ixvirex.rpdb.shared.models.EntryFilter;
import de.ixvirex.rpdb.shared.models.SocketExecutionResponse;
import retrofit2.Response;

/**
 * Provider for holding the entries and providing the actions to create, execute, change or delete
 * entries. Entries with a negative id are local: the server keeps them nowhere.
 */
public class EntryProvider extends BaseDataProvider implements DataHolder<Entry>, UpdateReceiver {

    /**
     * The logger
     */
    @Inject(name = "EntryDataProvider")
    private AppLogger logger;

    /**
     * The entry offline storage
     */
    @Inject
    EntryOfflineStore entryOffline;

    /**
     * The origin of the loaded data
     */
    public DataState status = DataState.NOT_SET;

    /**
     * The local data storage, given by the app
     */
    public DataStorage storage;

    /**
     * The loaded entries
     */
    public final List<Entry> entries = Collections.synchronizedList(new ArrayList<>());

    /**
     * The entries staged by a reload
     */
    final List<Entry> pendingEntries = new ArrayList<>();

    /**
     * The entries read from the offline storage, applied while the status is OFFLINE
     */
    final List<Entry> localEntries = new ArrayList<>();

    /**
     * The list of listeners
     */
    private final List<DataChangeListener> listeners = Collections.synchronizedList(new ArrayList<>());

    @Override
    public final void initLogger() {
        providerLogger = logger;
    }

    /**
     * Stages the entries of the server in the pending entries
     *
     * @throws Exception If the request fails
     */
    public final void reload() throws Exception {
        // The loaded entries are cleared even when the body is null. The list stays empty until
        // applyPending moves the staged entries in.
        checkConnection();
        final Response<List<Entry>> response = execute(this.apiClient.getService(EntryApi.class).getEntries());
        // The staged list is not cleared here; a second reload before applyPending adds the
        // entries again.
        if (response.body() != null)
            this.pendingEntries.addAll(response.body());
        this.entries.clear();
    }

    /**
     * Moves the pending entries, or the local entries while offline, into the loaded entries
     */
    @Override
    public final void applyPending() {
        // While OFFLINE only the local entries are applied. An empty source returns without
        // clearing the other list and without notifying.
        final List<Entry> source = this.status == DataState.OFFLINE ? this.localEntries : this.pendingEntries;
        if (source.isEmpty())
            return;
        synchronized (this.entries) {
            for (final Entry entry : source)
                try {
                    // An entry whose date does not parse is logged and dropped, not added.
                    entry.parseDateTimes();
                    this.entries.add(entry);
                } catch (DateTimeParseException e) {
                    this.logger.log("w", "Entry {0} has no valid date: {1}", entry.id, entry.dateTimeString);
                }
            // Both lists are cleared whichever one was the source.
            this.pendingEntries.clear();
            this.localEntries.clear();
            // Sorted by Entry's natural order.
            Collections.sort(this.entries);
        }
        // Listeners are told outside the lock, each in its own thread.
        this.notifyListeners();
        if (globalConfig.offlineEnabled)
            this.saveOffline();
    }

    /**
     * Creates an entry on the server
     *
     * @param data The entry to create
     * @return The new entry
     * @throws Exception If the request fails
     */
    public final Entry create(final Entry data) throws Exception {
        checkConnection();
        // execute throws on a non-2xx status, so body is the created entry here.
        final Entry entry = execute(this.apiClient.getService(EntryApi.class).createEntry(toForm(data)), null).body();
        entry.parseDateTimes();
        // While NOT_SET the new entry is not added to the list, only published.
        if (this.status != DataState.NOT_SET)
            this.replace(List.of(entry));
        else
            this.notifyChanged();
        return entry;
    }

    /**
     * Executes an entry on the server
     *
     * @param data    The entry to execute
     * @param timeout The timeout in seconds or null
     * @return The execution response
     * @throws Exception If the request fails
     */
    public final SocketExecutionResponse execute(final Entry data, final Integer timeout) throws Exception {
        checkConnection();
        // The timeout is sent to the server and also limits the whole call.
        return execute(this.apiClient.getService(EntryApi.class).executeEntry(toForm(data), timeout), timeout).body();
    }

    /**
     * Deletes the entries matching the filter on the server and drops the deleted ids
     *
     * @param filter The entry filter
     * @return The response with the deleted ids
     * @throws Exception If the request fails
     */
    public final DeleteFieldsResponse delete(final EntryFilter filter) throws Exception {
        checkConnection();
        final DeleteFieldsResponse result = execute(this.apiClient.getService(EntryApi.class).deleteEntries(filter))
                .body();
        // Only the ids the server reports as deleted are removed locally.
        this.entries.removeIf(entry -> result.getIds().contains(entry.id));
        this.notifyChanged();
        return result;
    }

    /**
     * Updates an entry on the server
     *
     * @param data The entry data
     * @return The changed entry
     * @throws Exception If the request fails
     */
    public final Entry update(final Entry data) throws Exception {
        checkConnection();
        final Entry entry = execute(this.apiClient.getService(EntryApi.class).updateEntry(data.id, toForm(data)))
                .body();
        entry.parseDateTimes();
        // Unlike create, this replaces the entry whatever the status.
        this.replace(List.of(entry));
        return entry;
    }

    /**
     * Updates entries on the server and replaces the answered entries
     *
     * @param data The entries
     * @return The response of the server
     * @throws Exception If the request fails
     */
    public final BulkResponse updateBulk(final List<Entry> data) throws Exception {
        checkConnection();
        final BulkResponse result = execute(this.apiClient.getService(EntryApi.class).updateEntries(data)).body();
        for (final Entry entry : result.getEntries())
            entry.parseDateTimes();
        this.replace(result.getEntries());
        return result;
    }

    /**
     * Changes the parameters and the date of a local entry
     *
     * @param data The entry data with a negative id
     * @return The changed entry
     */
    public final Entry updateLocal(final Entry data) {
        // No request is sent. The id must be among the loaded entries, since findById returns null
        // otherwise.
        final Entry entry = this.findById(data.id);
        synchronized (this.entries) {
            if (data.parameters != null)
                entry.parameters = data.parameters;
            // dateTime wins over dateTimeString. The old execution time is dropped before parsing
            // again.
            if (data.dateTime != null || data.dateTimeString != null) {
                entry.dateTimeString = data.dateTime != null ? data.dateTime.format(Entry.FORMATTER)
                        : data.dateTimeString;
                entry.dateTimeExecutionString = null;
                entry.parseDateTimes();
                // A changed date can change the order, so the list is sorted again.
                Collections.sort(this.entries);
            }
        }
        this.notifyChanged();
        return entry;
    }

    /**
     * Finds an entry by its id
     *
     * @param id The entry's id
     * @return The entry. Null if not exists.
     */
    public final Entry findById(final Long id) {
        // Streaming over a synchronized list needs its lock, or a concurrent change can fail the
        // iteration.
        synchronized (this.entries) {
            return this.entries.stream().filter(entry -> Objects.equals(entry.id, id)).findFirst().orElse(null);
        }
    }

    /**
     * Saves the server entries and the local entries to the offline storage in a background
     * thread
     */
    @Override
    public final void saveOffline() {
        // Runs in a background thread, with the split taken under the entries' lock. A null id
        // counts as a server entry, e.g. ids 5, -2 and null give setEntries [5, null] and
        // setPendingEntries [-2].
        new Thread(() -> {
            this.logger.log("d", "Setting entries for offline");
            synchronized (this.entries) {
                final Map<Boolean, List<Entry>> local = this.entries.stream()
                        .collect(Collectors.partitioningBy(entry -> entry.id != null && entry.id < 0));
                final JsonMapper mapper = new JsonMapper();
                // partitioningBy always gives both keys, so both are written, even as empty lists.
                this.entryOffline.offlineProvider.put("setEntries", mapper.toJson(local.get(false)));
                this.entryOffline.offlineProvider.put("setPendingEntries", mapper.toJson(local.get(true)));
            }
        }).start();
    }

    @Override
    public final void deleteOffline() {
        this.entryOffline.offlineProvider.remove("setEntries");
        this.entryOffline.offlineProvider.remove("setPendingEntries");
    }

    @Override
    public final List<Entry> getAll() {
        // This returns the live list, so callers must iterate it under its lock.
        return this.entries;
    }

    /**
     * Adds a listener (if not already listening)
     *
     * @param listener The listener to add
     */
    public final void addListener(final DataChangeListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener))
                this.listeners.add(listener);
        }
    }

    /**
     * Executes the listeners, each in its own thread
     */
    public final void notifyListeners() {
        synchronized (this.listeners) {
            // Each listener runs in its own thread, so the order of the calls is not fixed.
            this.listeners.forEach(listener -> new Thread(listener::onChanged).start());
        }
    }

    /**
     * Replaces the loaded entries with the same ids, adds the others and publishes the change
     */
    private void replace(final List<Entry> changed) {
        synchronized (this.entries) {
            for (final Entry entry : changed) {
                // Matching is by id, so a null id replaces another entry with a null id.
                this.entries.removeIf(other -> Objects.equals(other.id, entry.id));
                this.entries.add(entry);
            }
            Collections.sort(this.entries);
        }
        this.notifyChanged();
    }

    /**
     * Notifies the listeners if the data origin is set and publishes the change
     */
    private void notifyChanged() {
        // Listeners are told only once the data has an origin. Saving offline still happens when
        // offline mode is on.
        if (this.status != DataState.NOT_SET)
            this.notifyListeners();
        this.publishChange(this);
    }

    /**
     * Builds the form of an entry: attribute id, date_time, offset and date_pattern where set and
     * the parameters
     */
    private static Map<String, Object> toForm(final Entry entry) {
        final LinkedHashMap<String, Object> form = new LinkedHashMap<>();
        // Only the attribute's id is sent; an attribute without an id sends no attribute.
        if (entry.attribute != null && entry.attribute.id != null)
            form.put("attribute", entry.attribute.id);
        if (entry.dateTime != null || entry.dateTimeString != null)
            form.put("date_time", entry.dateTime != null ? entry.dateTime.format(Entry.FORMATTER) : entry.dateTimeString);
        if (entry.offset != null)
            form.put("offset", entry.offset);
        if (entry.datePattern != null)
            form.put("date_pattern", entry.datePattern);
        return entry.addFormParameters("parameters", form);
    }
}
