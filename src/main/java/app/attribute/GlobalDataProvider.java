package app.attribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import de.ixvirex.rpdb.shared.inject.Inject;
import de.ixvirex.rpdb.shared.models.Profile;
import retrofit2.Response;

/**
 * Provider for holding the global data: the profiles
 */
public class GlobalDataProvider extends BaseDataProvider implements DataHolder<Profile>, UpdateReceiver {

    /**
     * The logger
     */
    @Inject(name = "GlobalDataProvider")
    private AppLogger logger;

    /**
     * The offline storage
     */
    @Inject
    private OfflineStorage offlineStorage;

    /**
     * The origin of the loaded data
     */
    public DataState status = DataState.NOT_SET;

    /**
     * The loaded profiles
     */
    public final List<Profile> data = Collections.synchronizedList(new ArrayList<>());

    /**
     * The profiles staged by a load
     */
    private final List<Profile> pendingData = new ArrayList<>();

    @Override
    public final void initLogger() {
        providerLogger = logger;
    }

    /**
     * Stages the profiles of the server
     *
     * @throws Exception If the request fails
     */
    public final void reload() throws Exception {
        // An exception from the connection check or from execute leaves data and pendingData as
        // they were, because both are cleared only afterwards.
        checkConnection();
        final Response<List<Profile>> response = execute(this.apiClient.getService(ProfileApi.class).getProfiles());
        // Server profiles replace everything staged, including profiles staged by loadOffline.
        this.pendingData.clear();
        if (response.body() != null)
            this.pendingData.addAll(response.body());
        // data stays empty until applyPending moves the staged list in.
        this.data.clear();
    }

    /**
     * Stages the profiles of the offline storage
     *
     * @return true if the offline mode is enabled
     */
    public final boolean loadOffline() {
        if (!globalConfig.offlineEnabled)
            return false;
        // Only the loaded profiles are cleared. pendingData is not, so the stored profiles add to
        // whatever is already staged.
        this.data.clear();
        final String json = this.offlineStorage.get("setProfiles");
        if (json != null)
            this.pendingData.addAll(new JsonMapper().fromJson(json, new TypeToken<List<Profile>>() {
            }));
        return true;
    }

    @Override
    public final void applyPending() {
        // An empty stage changes nothing and writes nothing offline.
        if (this.pendingData.isEmpty())
            return;
        this.data.addAll(this.pendingData);
        this.pendingData.clear();
        if (globalConfig.offlineEnabled)
            this.saveOffline();
    }

    @Override
    public final void saveOffline() {
        // Iterating a synchronizedList needs the caller to hold its lock, and Gson iterates it
        // here.
        synchronized (this.data) {
            this.offlineStorage.put("setProfiles", new JsonMapper().toJson(this.data));
        }
    }

    @Override
    public final void deleteOffline() {
        this.offlineStorage.remove("setProfiles");
    }

    /**
     * Returns the live synchronized list, not a copy; iterate it inside synchronized on the list.
     */
    @Override
    public final List<Profile> getAll() {
        return this.data;
    }
}
