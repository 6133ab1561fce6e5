package app.attribute;

import de.ixvirex.rpdb.shared.inject.Inject;
import de.ixvirex.rpdb.shared.models.Attribute;

import java.util.List;

/**
 * Manages all services for an attribute
 * 
 */
public class AttributeController implements DataController<Attribute> {

    /**
     * The attribute logger
     */
    @Inject(name = "AttributeController")
    private AppLogger logger;

    /**
     * The response
     */
    @Inject
    private ResponseHandler response;

    /**
     * The provider which gives access to an attribute manager
     */
    @Inject
    public AttributeManager provider;

    /**
     * The global config
     */
    @Inject
    private GlobalConfig globalConfig;

    /**
     * @see DataController#setState(DataState)
     */
    public DataState state = DataState.NOT_SET;

    /**
     * Returns all saved or cloud attributes
     * 
     * @param ignoreStored true, to ignore saved attributes
     * @return A list of the attributes or null, if an error occurred
     */
    public final List<Attribute> getAttributes(final boolean ignoreStored) {
        // Loads again unless the data is already from the API and ignoreStored is false. Offline
        // data is loaded first, so the provider holds stored data while the API reload runs.
        if (ignoreStored || !(state == DataState.API || state == DataState.API_CARED)) {
            try {
                if (this.provider.loadOffline())
                    setState(DataState.OFFLINE);
                // If the reload throws, the state stays OFFLINE (when offline data was loaded) and
                // null is returned.
                this.provider.reload(globalConfig.attributeLoadOption);
                setState(DataState.API);
                this.provider.dataLoaded();
                response.clear();
                return this.provider.attributes;
            } catch (Exception e) {
                logger.log("d", e);
                logger.log("e", e.getMessage());
                return null;
            }
        } else
            return this.provider.attributes;
    }

    /**
     * Loads the attributes if those not initially loaded
     * 
     * @return A list of all attributes
     */
    public final List<Attribute> loadAttributes() {
        // Same as getAttributes without the force option. This one does not clear the response.
        if (!(state == DataState.API || state == DataState.API_CARED)) {
            try {
                if (this.provider.loadOffline())
                    setState(DataState.OFFLINE);
                this.provider.reload(this.globalConfig.attributeLoadOption);
                setState(DataState.API);
                this.provider.dataLoaded();
                return this.provider.attributes;
            } catch (Exception e) {
                logger.log("d", e);
                logger.log("e", e.getMessage());
                return null;
            }
        } else
            return this.provider.attributes;
    }

    /**
     * Creates a new attribute by using a attribute object
     * 
     * @param data The data to create a new attribute
     * @return The new attribute or null, if not successfully created
     */
    public final Attribute createAttribute(final Attribute data) {
        // A duplicate name overwrites the error field directly, so it replaces any earlier
        // required-field error.
        final Validator validator = new Validator().required(data.name, "attribute_name_required");
        if (this.provider.findByName(data.name) != null)
            validator.error = "attribute_name_exists";
        final String check;
        // executeAlways cannot be combined with noDB or with an enabled execResponse. exclusive is
        // given null for each flag that is false.
        if ((check = validator
                .exclusive("attribute_flags_incompatibel",
                        new Object[] { data.executeAlways ? Boolean.TRUE : null, data.noDB ? Boolean.TRUE : null })
                .exclusive("attribute_flags_incompatibel",
                        new Object[] { data.executeAlways ? Boolean.TRUE : null,
                                data.execResponse.enabled ? Boolean.TRUE : null })
                .result()) != null) {
            response.error(check);
            return null;
        }
        try {
            Attribute attribute = this.provider.saveAttribute(data);
            response.success(attribute.message.client);
            return attribute;
        } catch (Exception e) {
            logger.log("d", e);
            response.error(e.getMessage());
            return null;
        }
    }

    /**
     * Passes the attribute to the provider and returns the list of attributes. The
     * message of the provider is sent as a success response.
     * 
     * @param data The attribute data
     * @return A list of all attributes or null, if an error occurred
     */
    public final List<Attribute> updateAttribute(final Attribute data) {
        try {
            this.response.success(this.provider.updateAttribute(data));
        } catch (Exception e) {
            response.error(e.getMessage());
            return null;
        }
        return this.provider.attributes;
    }

    @Override
    public final void setState(final DataState state) {
        // The controller state and the provider status are always kept the same.
        this.state = state;
        this.provider.status = state;
    }

}
