package app.attribute;

import java.util.List;

import com.google.gson.reflect.TypeToken;

import de.ixvirex.rpdb.shared.inject.Inject;
import de.ixvirex.rpdb.shared.models.Entry;

/**
 * Reads the entries kept offline.
 */
public class EntryOfflineStore {

    /**
     * The offline storage
     */
    @Inject
    OfflineStorage offlineProvider;

    /**
     * @return The saved server entries or null, if there are none
     */
    public List<Entry> loadSaved() {
        // This key holds the entries without a negative id, as written by
        // EntryProvider.saveOffline. The keys here must match the ones written there.
        return load("setEntries");
    }

    /**
     * @return The saved local entries (negative ids) or null, if there are none
     */
    public List<Entry> loadPending() {
        // The negative ids live under their own key.
        return load("setPendingEntries");
    }

    /**
     * Reads the entries under a key
     */
    private List<Entry> load(final String key) {
        // Null means nothing is saved under the key, which is different from a saved empty list.
        final String json = this.offlineProvider.get(key);
        return json == null ? null : new JsonMapper().fromJson(json, new TypeToken<List<Entry>>() {
        });
    }
}
