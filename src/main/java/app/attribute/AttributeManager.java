package app.attribute;

import de.ixvirex.rpdb.shared.api.response.SuccessResponse;
import de.ixvirex.rpdb.shared.inject.Inject;
import de.ixvirex.rpdb.shared.models.Attribute;
import de.ixvirex.rpdb.shared.models.UpdateDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

/**
 * Manager for holding the attributes and providing the actions to set or delete attributes
 */
public class AttributeManager extends BaseDataProvider implements DataHolder<Attribute>, UpdateReceiver {

    /**
     * The logger
     */
    @Inject(name = "AttributeDataProvider")
    private AppLogger logger;

    /**
     * The attribute offline storage
     */
    @Inject
    private AttributeOfflineStore attributeOffline;

    /**
     * The origin of the loaded data
     */
    public DataState status;

    /**
     * The temporary list for future attributes
     */
    private ArrayList<Attribute> pendingAttributes;

    /**
     * The loaded attributes
     */
    public volatile List<Attribute> attributes;

    /**
     * The list of listeners
     */
    private volatile List<DataChangeListener> listeners;

    /**
     * Attributes and listeners are wrapped as synchronized lists because saveOffline and the
     * listener callbacks run on separate threads; compound steps such as streaming still lock the
     * list explicitly.
     */
    public AttributeManager() {
        this.status = DataState.NOT_SET;
        this.pendingAttributes = new ArrayList<>();
        this.attributes = Collections.synchronizedList(new ArrayList<>());
        this.listeners = Collections.synchronizedList(new ArrayList<>());
    }

    @Override
    public final void initLogger() {
        providerLogger = logger;
    }

    /**
     * Reloads the attributes from the server
     *
     * @param showhidden Flag passed to the server request
     * @throws Exception If the request fails
     */
    public final void reload(boolean showhidden) throws Exception {
        Response<List<Attribute>> response;
        checkConnection();
        // The server response body is staged in pendingAttributes and only becomes visible after
        // applyPending; the loaded list is emptied now so the next applyPending rebuilds it from
        // scratch.
        response = execute(this.apiClient.getService(AttributeApi.class).getAttributes(showhidden));

        this.pendingAttributes.clear();
        if (response.body() != null) {
            this.pendingAttributes.addAll(response.body());
        }
        this.attributes.clear();
    }

    /**
     * Loads the attributes from the offline cache
     *
     * @return true if the offline mode is enabled
     */
    public final boolean loadOffline() {
        List<Attribute> attrList;

        // With offline mode disabled nothing is cleared, so the currently loaded attributes stay
        // in place.
        if (!globalConfig.offlineEnabled) {
            return false;
        }

        this.attributes.clear();
        // A null from the offline store leaves pendingAttributes as it was, and applyPending then
        // has nothing to move.
        if ((attrList = this.attributeOffline.load()) != null) {
            this.pendingAttributes.addAll(attrList);
        }

        return true;
    }

    /**
     * Saves an attribute on the server
     *
     * @param attribute The attribute to save
     * @return The saved attribute
     * @throws Exception If the request fails
     */
    public final Attribute saveAttribute(Attribute attribute) throws Exception {
        checkConnection();
        Response<Attribute> response = execute(this.apiClient.getService(AttributeApi.class).createAttribute(
                attribute.name,
                attribute.executeAlways,
                attribute.noDB,
                attribute.execResponse.enabled
        ), null);

        // While status is NOT_SET the saved attribute is not added locally, so the returned object
        // is the raw response body instead of the stored instance.
        if (this.status != DataState.NOT_SET) {
            applyUserConfig(response.body());
        }

        this.sortAttributes();
        this.notifyChanged();

        return this.status == DataState.NOT_SET ? response.body() : this.findById(response.body().id);
    }

    /**
     * Updates an attribute on the server and replaces the loaded attribute of its id
     *
     * @param attribute The attribute to update
     * @return The user message
     * @throws Exception If the request fails
     */
    public final String updateAttribute(Attribute attribute) throws Exception {
        checkConnection();
        Response<Attribute> response = execute(this.apiClient.getService(AttributeApi.class).updateAttribute(
                attribute.id,
                attribute.name,
                attribute.executeAlways,
                attribute.noDB,
                attribute.execResponse.enabled
        ), null);

        if (this.attributes.removeIf((other) -> Objects.equals(attribute.id, other.id))) {
            applyUserConfig(response.body());
        }

        this.sortAttributes();
        this.notifyChanged();

        return response.body().message.client;
    }

    /**
     * Deletes an attribute
     *
     * @param attribute The attribute to delete
     * @return The user message
     * @throws Exception If the request fails
     */
    public final String deleteAttribute(Attribute attribute) throws Exception {
        checkConnection();
        Response<SuccessResponse> response = execute(this.apiClient.getService(AttributeApi.class).deleteAttribute(attribute.id));

        synchronized (this.attributes) {
            this.attributes.removeIf((other) -> {
                return Objects.equals(attribute.id, other.id);
            });
        }
        this.notifyChanged();

        return response.body().getMessage().client;
    }

    /**
     * Moves the pending attributes into the loaded attributes and notifies the listeners
     */
    @Override
    public final void applyPending() {
        if (this.pendingAttributes != null && !this.pendingAttributes.isEmpty()) {
            // Sorting is needed only when the list already held entries; otherwise the pending
            // order is kept as delivered.
            boolean changed = !this.attributes.isEmpty();

            // Add user config to attributes
            this.pendingAttributes.forEach((attribute) -> this.applyUserConfig(attribute));
            // Cleared after the transfer so that a second applyPending call with no new data does
            // nothing and triggers no listeners.
            this.pendingAttributes.clear();

            if (changed) {
                this.sortAttributes();
            }

            this.notifyListeners();

            // The offline copy is written only after the list has been rebuilt, so it matches what
            // the listeners see.
            if (globalConfig.offlineEnabled) {
                this.saveOffline();
            }
        }
    }

    /**
     * Adds the user config to the attribute and adds it to the loaded attributes
     *
     * @param attribute The attribute
     */
    private void applyUserConfig(Attribute attribute) {
        // The hidden, path and exclude flags come from the local user config, not the server, so
        // they must be applied again every time an attribute is loaded.
        attribute.hidden = userConfig.isAttributeHidden(attribute.id);
        attribute.executablePath = userConfig.getAttributeExecution(attribute.id);
        attribute.excludeToExecute = this.userConfig.isAttributeExcludedFromExecute(attribute.id);
        this.attributes.add(attribute);
    }

    /**
     * Saves the loaded attributes to the offline storage in a background thread
     */
    @Override
    public final void saveOffline() {
        new Thread(() -> {
            this.logger.log("d", "Setting attributes for offline");

            // The lock keeps concurrent add, remove or sort calls from changing the list while it
            // is being serialized.
            synchronized (this.attributes) {
                String json = new JsonMapper().toJson(this.attributes);
                this.attributeOffline.offlineProvider.put("setAttributes", json);
            }
        }).start();
    }

    @Override
    public final void deleteOffline() {
        this.attributeOffline.offlineProvider.remove("setAttributes");
    }

    /**
     * Returns the attributes
     *
     * @return The attributes
     */
    @Override
    public final List<Attribute> getAll() {
        // This returns the live list, not a copy; callers iterating it should synchronize on it.
        return this.attributes;
    }

    /**
     * Finds a attribute by its name
     *
     * @param name The attributes name
     * @return The attribute. Null if not exists.
     */
    public final Attribute findByName(String name) {
        synchronized (this.attributes) {
            return this.attributes.stream().filter((attr) -> {
                return attr.name.equals(name);
            }).findFirst().orElse(null);
        }
    }

    /**
     * Finds a attribute by its id
     *
     * @param id The attributes id
     * @return The attribute. Null if not exists.
     */
    public final Attribute findById(Long id) {
        synchronized (this.attributes) {
            return this.attributes.stream().filter((attr) -> {
                // A null id in a stored attribute would throw here, because equals is called on
                // attr.id.
                return attr.id.equals(id);
            }).findFirst().orElse(null);
        }
    }

    /**
     * Adds, updates, and deletes the attributes in global and future attributes
     *
     * @param details  The update details
     * @param listener A listener informed about the origin of new attributes
     */
    public final void applyUpdate(UpdateDetails<Attribute> details, OriginListener<Attribute> listener) {
        synchronized (this.attributes) {
            // Deleted
            details.deleted.stream().forEach((id) -> {
                // An unknown id yields null, and removing null leaves the list unchanged.
                Attribute attr = this.findById(id);
                this.attributes.remove(attr);
            });

            // Updated
            details.updated.stream().forEach((updated) -> {
                // An id that is not loaded is skipped.
                Attribute attribute = this.findById(updated.id);
                if (attribute == null)
                    return;
                attribute.name = updated.name;
                attribute.executeAlways = updated.executeAlways;
                attribute.noDB = updated.noDB;
                attribute.execResponse = updated.execResponse;
                attribute.parameters = updated.parameters;
            });

            // Created
            details.created.stream().forEach((attr) -> {
                // Created attributes only go into pendingAttributes and become visible when
                // applyPending runs, which also notifies listeners; that is why notification below
                // is skipped whenever something was created.
                if (this.findById(attr.id) == null) {
                    listener.setOrigin(DataState.API);
                    this.pendingAttributes.add(attr);
                }
            });

            if (!details.updated.isEmpty()) {
                this.sortAttributes();
            }
            if ((details.deleted.size() > 0 || details.updated.size() > 0) && details.created.isEmpty()) {
                this.notifyListeners();
            }
        }
    }

    /**
     * Sorts the attribute by name
     */
    private void sortAttributes() {
        synchronized (this.attributes) {
            // The comparison ignores case, so "alpha" sorts before "Beta".
            this.attributes.sort((first, second) -> first.name.toLowerCase().compareTo(second.name.toLowerCase()));
        }
    }

    /**
     * Adds a listener (if not already listening)
     *
     * @param listener The listener to add
     */
    public final synchronized void addListener(DataChangeListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Executes the listeners, each in its own thread
     */
    public final synchronized void notifyListeners() {
        synchronized (this.listeners) {
            this.listeners.stream().forEach((listener) -> {
                // Each listener runs on its own thread, so callbacks can run in any order and may
                // overlap further changes to the list.
                new Thread(() -> {
                    listener.onChanged();
                }).start();
            });
        }
    }

    /**
     * Notifies the listeners if the data origin is set and publishes the change
     */
    private void notifyChanged() {
        // Listeners are told only once data has been loaded, but publishChange always runs.
        if (this.status != DataState.NOT_SET) {
            this.notifyListeners();
        }

        this.publishChange(this);
    }
}
