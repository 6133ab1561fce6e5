package app.attribute;

import de.ixvirex.rpdb.shared.config.ini.IniConfig;

/**
 * The global config file config.ini.
 */
public class GlobalConfig extends ConfigFile {

    /**
     * The url of the api, ending with a slash
     */
    public String apiUrl;

    /**
     * true, to keep the data in the offline storage
     */
    public boolean offlineEnabled;

    /**
     * true, to load the hidden attributes from the server as well
     */
    public boolean attributeLoadOption;

    /**
     * The seconds between two scheduled updates
     */
    public long updateInterval = 60;

    /**
     * The file name passed to ConfigFile; the test below shows its API and DATA sections reaching
     * the setters.
     */
    public GlobalConfig() {
        super("config.ini");
    }

    @IniConfig(section = "API", key = "url")
    public void setApiUrl(final String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * The setters take boxed types, and unboxing a null Boolean or Long into these primitive
     * fields throws a NullPointerException.
     */
    @IniConfig(section = "DATA", key = "offline")
    public void setOfflineEnabled(final Boolean offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
    }

    @IniConfig(section = "DATA", key = "showHidden")
    public void setAttributeLoadOption(final Boolean attributeLoadOption) {
        this.attributeLoadOption = attributeLoadOption;
    }

    /**
     * The interval stays at 60 seconds when config.ini has no updateInterval key.
     */
    @IniConfig(section = "DATA", key = "updateInterval")
    public void setUpdateInterval(final Long updateInterval) {
        this.updateInterval = updateInterval;
    }
}
