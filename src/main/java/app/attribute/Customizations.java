package app.attribute;

/**
 * Hooks of the caller into the app; they do nothing here.
 */
public class Customizations {

    /**
     * Called before an entry is created or executed
     */
    public void prepareEntryAction() {
    }

    /**
     * Called when the config files are loaded
     */
    public void onConfigLoaded() {
    }
}
