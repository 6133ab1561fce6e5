package app.attribute;

import java.util.List;

import com.google.gson.reflect.TypeToken;

import de.ixvirex.rpdb.shared.inject.Inject;
import de.ixvirex.rpdb.shared.models.Attribute;

/**
 * Reads the attributes kept offline.
 */
public class AttributeOfflineStore {

    /**
     * The offline storage
     */
    @Inject
    OfflineStorage offlineProvider;

    /**
     * @return The saved attributes or null, if there are none
     */
    public List<Attribute> load() {
        // Null means nothing was saved under the key, which is different from a saved empty list.
        final String json = this.offlineProvider.get("setAttributes");
        return json == null ? null : new JsonMapper().fromJson(json, new TypeToken<List<Attribute>>() {
        });
    }
}
