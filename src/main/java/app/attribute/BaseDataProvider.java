package app.attribute;

import java.util.concurrent.TimeUnit;

import de.ixvirex.rpdb.shared.api.response.ErrorResponse;
import de.ixvirex.rpdb.shared.inject.Inject;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The base of the providers which load data from the api and keep it offline.
 */
public abstract class BaseDataProvider implements UpdateReceiver {

    /**
     * The api communicator
     */
    @Inject
    protected ApiCommunicator apiClient;

    /**
     * The global config
     */
    @Inject
    protected GlobalConfig globalConfig;

    /**
     * The user config
     */
    @Inject
    protected UserConfig userConfig;

    /**
     * The logger of the provider, set by {@link #initLogger()}
     */
    protected AppLogger providerLogger;

    /**
     * Sets up the provider after its fields are injected
     */
    @Inject
    public void initProvider() {
        // This runs after the fields are injected; providerLogger stays null until the subclass
        // sets it here.
        initLogger();
    }

    /**
     * Sets the provider logger
     */
    public abstract void initLogger();

    /**
     * Saves the loaded data to the offline storage
     */
    public abstract void saveOffline();

    /**
     * Deletes the data from the offline storage
     */
    public abstract void deleteOffline();

    /**
     * @throws Exception If no api url is set
     */
    protected final void checkConnection() throws Exception {
        // Called before each request, so a missing url fails with a translated message instead of
        // an error from the client.
        if (this.globalConfig.apiUrl == null || this.globalConfig.apiUrl.isBlank())
            throw new Exception(TranslationService.get("api_url_missing"));
    }

    /**
     * Runs a call
     *
     * @param call The call
     * @return The successful response
     * @throws Exception With the server's error message
     */
    protected final <T> Response<T> execute(final Call<T> call) throws Exception {
        return execute(call, null);
    }

    /**
     * Runs a call
     *
     * @param call           The call
     * @param timeoutSeconds The timeout of the whole call or null for the default
     * @return The successful response
     * @throws Exception With the server's error message
     */
    protected final <T> Response<T> execute(final Call<T> call, final Integer timeoutSeconds) throws Exception {
        // This limits the whole call, not a single read. Null keeps the client's default.
        if (timeoutSeconds != null)
            call.timeout().timeout(timeoutSeconds, TimeUnit.SECONDS);
        final Response<T> response = call.execute();
        // Any non-2xx status throws, and the exception carries the message parsed from the JSON
        // error body. A successful response may still have a null body.
        if (!response.isSuccessful())
            throw new Exception(ErrorResponse.fromJson(response.errorBody().string()).getMessage());
        return response;
    }

    /**
     * Saves the provider offline, if offline mode is on
     *
     * @param provider The changed provider
     */
    protected final void publishChange(final BaseDataProvider provider) {
        // Saves the given provider, which need not be this one, and only in offline mode.
        if (this.globalConfig.offlineEnabled)
            provider.saveOffline();
    }

    /**
     * Called when the data is loaded
     */
    public final void dataLoaded() {
        applyPending();
    }

    /**
     * Saves the data offline, if offline mode is on
     */
    public final void shutdown() {
        if (this.globalConfig.offlineEnabled)
            saveOffline();
    }

    /**
     * Runs a command on this provider
     *
     * @param command The command
     */
    public final void handleCommand(final Command command) {
        // A DataStorage is a Command, so its execute receives this provider here.
        command.execute(this);
    }
}
