package app.attribute;

import java.util.List;

import de.ixvirex.rpdb.shared.inject.Inject;
import de.ixvirex.rpdb.shared.models.Profile;

/**
 * Manages the global data: the profiles
 */
public class GlobalController implements DataController<Profile> {

    /**
     * The global logger
     */
    @Inject(name = "GlobalController")
    private AppLogger logger;

    /**
     * The response
     */
    @Inject
    private ResponseHandler response;

    /**
     * The provider of the global data
     */
    @Inject
    public GlobalDataProvider provider;

    /**
     * @see DataController#setState(DataState)
     */
    public DataState state = DataState.NOT_SET;

    /**
     * Returns the saved or cloud profiles
     *
     * @param ignoreStored true, to ignore saved profiles
     * @return A list of the profiles or null, if an error occurred
     */
    public final List<Profile> getData(final boolean ignoreStored) {
        // Loads anew when asked to, or when the data did not come from the API yet. With state API
        // or API_CARED, the held list is returned unchanged.
        if (ignoreStored || !(state == DataState.API || state == DataState.API_CARED)) {
            try {
                // The state is OFFLINE only until the reload succeeds. It then becomes API before
                // dataLoaded runs.
                if (this.provider.loadOffline())
                    setState(DataState.OFFLINE);
                this.provider.reload();
                setState(DataState.API);
                this.provider.dataLoaded();
                response.clear();
                return this.provider.data;
            } catch (Exception e) {
                logger.log("d", e);
                logger.log("e", e.getMessage());
                return null;
            }
        } else
            return this.provider.data;
    }

    /**
     * Sets both fields, so the provider's status matches the controller's state.
     */
    @Override
    public final void setState(final DataState state) {
        this.state = state;
        this.provider.status = state;
    }
}
