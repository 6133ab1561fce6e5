package app.attribute;

import de.ixvirex.rpdb.shared.api.response.BulkResponse;
import de.ixvirex.rpdb.shared.api.response.DeleteFieldsResponse;
import de.ixvirex.rpdb.shared.inject.Inject;
import de.ixvirex.rpdb.shared.models.Entry;
import de.ixvirex.rpdb.shared.models.EntryFilter;
import de.ixvirex.rpdb.shared.models.SocketExecutionResponse;

import java.util.List;
import java.util.Objects;

/**
 * Manages all services for an entry
 * 
 */
public class EntryController implements DataController<Entry> {

    /**
     * The entry logger
     */
    @Inject(name = "EntryController")
    private AppLogger logger;

    /**
     * The response
     */
    @Inject
    private ResponseHandler response;

    /**
     * The provider which gives access to an entry provider
     */
    @Inject
    public EntryProvider provider;

    /**
     * The user config
     */
    @Inject
    private UserConfig userConfig;

    /**
     * The customization of the app
     */
    @Inject
    private Customizations customizations;

    /**
     * @see DataController#setState(DataState)
     */
    DataState state = DataState.NOT_SET;

    /**
     * Returns all saved or cloud entries of all managed attributes
     * 
     * @param ignoreStored true, to ignore saved attribute entries
     * @return A list of the entries or null, if an error occurred
     */
    public final List<Entry> getEntries(final boolean ignoreStored) {
        // Same reload rule as AttributeController.getAttributes.
        if (ignoreStored || !(state == DataState.API || state == DataState.API_CARED)) {
            try {
                boolean offlineLoaded = false;
                // Load entries from persistence
                this.provider.pendingEntries.clear();
                final List<Entry> offlinePending;
                if ((offlinePending = provider.entryOffline.loadPending()) != null) {
                    this.provider.pendingEntries.addAll(offlinePending);
                    this.provider.localEntries.addAll(offlinePending);
                }
                if (this.provider.globalConfig.offlineEnabled) {
                    this.provider.entries.clear();
                    final List<Entry> offlineSaved;
                    if ((offlineSaved = provider.entryOffline
                            .loadSaved()) != null)
                        this.provider.localEntries.addAll(offlineSaved);
                    offlineLoaded = true;
                }
                if (offlineLoaded)
                    setState(DataState.OFFLINE);
                this.provider.reload();
                setState(DataState.API);
                this.provider.dataLoaded();
                response.clear();
                return this.provider.entries;
            } catch (Exception e) {
                logger.log("d", e);
                logger.log("e", e.getMessage());
                return null;
            }
        } else
            return this.provider.entries;
    }

    /**
     * Creates a new entry by using an entry object
     * 
     * @param data The data to create a new entry
     * @return The new entry or null, if not successful
     */
    public final Entry createEntry(final Entry data) {
        this.customizations.prepareEntryAction();
        // A non-null result from the guard blocks the creation; no error response is set.
        if (EntryGuard.checkCreation() != null)
            return null;
        final Validator validator = new Validator()
                .required(data.attribute, "entry_attribute_required")
                .required(data.attribute == null ? null : data.attribute.id, "entry_attribute_required")
                .required(data.attribute == null ? null : !data.attribute.execResponse.enabled
                        || data.attribute.execResponse.allowDelayedExecution ? "hi" : null,
                        "entry_no_execResponse").required(
                                data.attribute == null ? null : data.attribute.hasStandardRights() ? "hi" : null,
                                "entry_creation_forbidden");
        // At least one of the date fields is required
        final Object[] dateValues = new Object[] { data.dateTime, data.dateTimeString, data.offset,
                data.datePattern };
        boolean dateGiven = false;
        for (final Object value : dateValues) {
            if (value != null) {
                dateGiven = true;
                break;
            }
        }
        if (!dateGiven)
            validator.error = "entry_dateTime_required";
        String check;
        if ((check = validator.result()) != null) {
            response.error(check);
            return null;
        }

        try {
            Entry entry;

            // An execution response, when present, provides the success message instead of the
            // entry's own message.
            if ((entry = this.provider.create(data)).socketExecutionResponse != null)
                response.success(entry.socketExecutionResponse.message.client);
            else
                response.success(entry.message.client);
            return entry;
        } catch (Exception e) {
            logger.log("d", e);
            response.error(e.getMessage());
            return null;
        }
    }

    /**
     * Executes an entry
     * 
     * @param data    The data to create a new entry
     * @param timeout The custom timeout or null, to use the default timeout of the
     *                attribute
     * @return The response
     */
    public final SocketExecutionResponse executeEntry(final Entry data, final Integer timeout) {
        SocketExecutionResponse guardResponse;
        this.customizations.prepareEntryAction();
        // A non-null guard response is returned to the caller as it is.
        if ((guardResponse = EntryGuard.checkExecution()) != null)
            return guardResponse;
        String check;
        if ((check = new Validator().required(data.attribute, "entry_attribute_required")
                .required(data.attribute == null ? null : data.attribute.id, "entry_attribute_required")
                .required(data.attribute == null ? null : data.attribute.execResponse.enabled ? "hi" : null,
                        "entry_no_execResponse").required(
                                data.attribute == null ? null : data.attribute.hasStandardRights() ? "hi" : null,
                                "entry_creation_forbidden")
                .result()) != null) {
            this.response.error(check);
            return null;
        }

        try {
            Integer safeTimeout = timeout;
            // An explicit timeout takes precedence; otherwise the attribute's default is used.
            if (safeTimeout == null && data.attribute.execResponse.enabled)
                safeTimeout = data.attribute.execResponse.defaultTimeout;
            SocketExecutionResponse result = this.provider.execute(data, safeTimeout);
            this.response.success(result.message.client);
            return result;
        } catch (Exception e) {
            logger.log("d", e);
            this.response.error(e.getMessage());
            return null;
        }
    }

    /**
     * Deletes the entries matching the filter. If the entries are successfully
     * deleted, the message is sent as a success response.
     * 
     * @param data The entry filter
     * @return A list of all deleted ids
     */
    public final List<Long> deleteEntries(final EntryFilter data) {
        if (data == null) {
            logger.log("w", "No entry filter given in entry delete");
            return null;
        }
        try {
            DeleteFieldsResponse result;
            this.response.success((result = this.provider.delete(data)).getMessage().client);
            return result.getIds();
        } catch (Exception e) {
            logger.log("d", e);
            this.response.error(e.getMessage());
            return null;
        }
    }

    /**
     * Updates an entry. Entries with a negative id are only updated locally.
     * 
     * @param data The entry data
     * @return The changed entry
     */
    public final Entry updateEntry(final Entry data) {

        String check;
        if ((check = new Validator().required(data.id, "idMissing").result()) != null) {
            response.error(check);
            return null;
        }

        // Negative ids are local-only entries. They can be updated only without a datePattern, and
        // only when the attribute stays the same. findById must find the entry, or entry.attribute
        // throws NullPointerException.
        if (data.id < 0) {
            Entry entry = this.provider.findById(data.id);
            if (data.attribute == null || Objects.equals(data.attribute.id, entry.attribute.id)) {
                if (data.datePattern == null) {
                    entry = provider.updateLocal(data);
                    response.success(TranslationService.get("entry_updated"));
                    return entry;
                }
            }
            response.error(TranslationService.get("entry_noDB_onlyPara"));
            return null;
        }

        try {
            Entry entry;
            response.success((entry = provider.update(data)).message.client);
            return entry;
        } catch (Exception e) {
            logger.log("d", e);
            response.error(e.getMessage());
            return null;
        }
    }

    /**
     * Updates entries in a bulk action
     * 
     * @param data The entry data
     * @return The entries of the provider or null, if an error occurred
     */
    public final List<Entry> updateEntries(List<Entry> data) {
        if (data.isEmpty()) {
            logger.log("w", "No entries given in bulk update");
            return null;
        }

        // Stops at the first entry with no id; nothing has been updated at that point.
        if (data.stream().anyMatch(entry -> {
            String check;
            if ((check = new Validator().required(entry.id, "idMissing").result()) != null) {
                response.error(check);
                return true;
            }
            return false;
        }))
            return null;

        for (int i = 0; i < data.size(); ++i) {
            Entry entry = data.get(i);
            if (entry.id < 0) {
                Entry localEntry = this.provider.findById(entry.id);
                if (entry.attribute == null || Objects.equals(entry.attribute.id, localEntry.attribute.id)) {
                    if (entry.datePattern == null) {
                        provider.updateLocal(entry);
                        // Local entries are removed from the caller's list, so the list is changed
                        // in place. i is decremented so the element that moves into this slot is
                        // not skipped.
                        data.remove(i--);
                        continue;
                    }
                }
                // Entries handled before this point remain updated locally even though null is
                // returned.
                response.error(TranslationService.get("entry_noDB_onlyPara"));
                return null;
            }

        }
        // If every entry was local, no server call is made.
        if (data.isEmpty()) {
            this.response.success(TranslationService.get("entries_updated"));
            return this.provider.entries;
        }

        try {
            BulkResponse result;
            // A partial failure still returns the entries; only the response is marked as an
            // error.
            if ((result = this.provider.updateBulk(data)).getOverview().allSuccessful())
                this.response.success(result.getMessage().client);
            else
                response.error(result.getMessage().client);
            return this.provider.entries;
        } catch (Exception e) {
            logger.log("d", e);
            this.response.error(e.getMessage());
            return null;
        }
    }

    @Override
    public final void setState(final DataState state) {
        this.state = state;
        this.provider.status = state;
    }
}
