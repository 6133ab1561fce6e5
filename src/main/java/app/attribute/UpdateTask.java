package app.attribute;

/**
 * Loads all data of the app.
 */
public class UpdateTask implements Runnable {

    /**
     * The app
     */
    private final AppBase app;

    /**
     * @see AppBase#loadAllData(boolean)
     */
    private final boolean showError;

    /**
     * @param app       The app
     * @param showError see {@link AppBase#loadAllData(boolean)}
     */
    public UpdateTask(final AppBase app, final boolean showError) {
        this.app = app;
        this.showError = showError;
    }

    @Override
    public void run() {
        // Runs on the scheduler thread. If this throws, the fixed-rate schedule stops all later
        // runs.
        this.app.loadAllData(this.showError);
    }
}
