package app.attribute;

import java.lang.reflect.InvocationTargetException;
import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The base of the app. It sets up the injector, loads the configuration files
 * and creates the controllers.
 */
public abstract class AppBase {

    /**
     * The logger of the App class
     */
    public static AppLogger logger;

    /**
     * The attribute controller handles all attribute actions
     */
    protected AttributeController attributeController;

    /**
     * The global controller handles the global data
     */
    protected GlobalController globalController;

    /**
     * The entry controller handles all entry actions
     */
    protected EntryController entryController;

    /**
     * The local data storage
     */
    protected DataStorage storage;

    /**
     * The user config
     */
    protected UserConfig userConfig;

    /**
     * The global config
     */
    protected GlobalConfig globalConfig;

    /**
     * Contains infos about the last data update
     */
    protected DataUpdateInfo dataUpdateInfo;

    /**
     * The offline storage
     */
    protected OfflineStorage offlineStorage;

    /**
     * The api communicator
     */
    protected ApiCommunicator communicator;

    /**
     * Handles the updating
     */
    protected Scheduler scheduler;

    /**
     * The injector
     */
    protected Injector injector;

    /**
     * The class which generates the response messages
     */
    protected ResponseHandler response;

    /**
     * All customization parameters for the app
     */
    protected Customizations customizations;

    /**
     * Sets up all fields an initially load the most recent data
     * 
     * @param loggerClass          The logger of the App instance
     * @param communicatorClass    The class of the communicator
     * @param responseClass        The class of the response if the api fails or
     *                             passes
     * @param schedulerClass       The updater to pull data in certain intervals or
     *                             by certain events
     * @param storageClass         The data storage of the app
     * @param dataProviderSupplier The saved data creator
     * @param nextDateSupplier     The next date if a date should be generated
     * @param customizations       All customization parameters for the app
     */
    public AppBase(final Class<? extends AppLogger> loggerClass, final Class<? extends ApiCommunicator> communicatorClass,
            final Class<? extends ResponseHandler> responseClass,
            final Class<? extends Scheduler> schedulerClass,
            final Class<? extends DataStorage> storageClass,
            final Class<? extends DataProviderSupplier> dataProviderSupplier,
            final Class<? extends NextDateSupplier> nextDateSupplier, final Customizations customizations)
            throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
            NoSuchMethodException, SecurityException {
        // This is stored before the injector is built so it can be registered as an injectable
        // instance.
        this.customizations = customizations;
        // Setup injector
        this.injector = new Injector(
                loggerClass.getConstructor(String.class).newInstance(Injector.class.getCanonicalName()));
        // The class registrations are only bindings. Instances are created lazily by the get calls
        // that follow.
        this.injector.register(AppBase.class, this);
        this.injector.register(Customizations.class, this.customizations);
        this.injector.register(ApiCommunicator.class, communicatorClass);
        this.injector.register(AppLogger.class, loggerClass);
        this.injector.register(ResponseHandler.class, responseClass);
        this.injector.register(Scheduler.class, schedulerClass);
        this.injector.register(DataStorage.class, storageClass);
        this.injector.register(DataProviderSupplier.class, dataProviderSupplier);
        this.injector.register(NextDateSupplier.class, nextDateSupplier);

        // Read in config data
        this.globalConfig = this.injector.get(GlobalConfig.class, null, true);
        // Register further services and load config
        initialize();

        // Setup services for update
        this.response = this.injector.get(responseClass, null, true);

        // Loggers are fetched with the last argument false, unlike the singletons, and each is
        // given its own name.
        AppBase.logger = this.injector.get(loggerClass, new String[] { "APP" }, false);
        TranslationService.logger = this.injector.get(loggerClass, new String[] { "Translation Service" }, false);
        // Read in user config data and first load data to speed up
        ExecutorService executor = new ThreadPoolExecutor(3, 3, 5, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        executor.execute(() -> {
            this.userConfig = this.injector.get(UserConfig.class, null, true);
        });
        executor.execute(() -> {
            this.injector.get(StartupService.class, null, true);
        });

        // createLoadTask is called twice, so a subclass that builds a new Runnable on each call
        // creates two instances and runs only the second one.
        if (createLoadTask() != null)
            executor.execute(createLoadTask());
        // shutdown stops new tasks from being accepted; the tasks already queued still run to the
        // end.
        executor.shutdown();
        // Wait until all is read ready
        try {
            // Waits at most 10 seconds. On a timeout or an interrupt, startup goes on anyway, so
            // userConfig may still be null. An interrupt is swallowed and the thread's interrupt
            // flag is not restored.
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        // The controllers are built only after this point, so UserConfig setters that run during
        // the load find no controller and just store their values.
        customizations.onConfigLoaded();

        this.attributeController = this.injector.get(AttributeController.class, null, true);
        this.globalController = this.injector.get(GlobalController.class, null, true);
        this.entryController = this.injector.get(EntryController.class, null, true);
        this.storage = this.injector.get(storageClass, null, true);
        // The storage is given to the entry provider by hand rather than injected.
        this.entryController.provider.storage = this.storage;
        this.dataUpdateInfo = this.injector.get(DataUpdateInfo.class, null, true);
        this.offlineStorage = this.injector.get(OfflineStorage.class, null, true);
        this.communicator = this.injector.get(communicatorClass, null, true);
        this.scheduler = this.injector.get(schedulerClass, null, false);
    }

    /**
     * Initialize all necessary fields and registration of injector services
     */
    protected abstract void initialize();

    /**
     * This method should initialize a runnable which loads the most recent saved
     * data before loading from the cloud api (could speed up the loading of the
     * start panel)
     * 
     * @return The task or null
     */
    protected abstract Runnable createLoadTask();

    /**
     * Sends the storage to both providers and reloads it
     */
    public final void reloadAll() {
        sendCommand(storage, true);
        storage.reload(true);
    }

    /**
     * Loads all offline data and updates them with the newest data as soon as
     * possible.
     * 
     * @param showError true, to load the data again even if it was already loaded
     *                  from the api
     * @return True, if all data could be loaded, false otherwise
     */
    public final boolean loadAllData(final boolean showError) {
        ExecutorService executor = new ThreadPoolExecutor(3, 3, 5, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        // Index meanings: 0 is an entry failure, 1 an attribute failure, 2 means at least one load
        // succeeded, and 3 is a global-data failure. Index 2 only
        // controls the lastUpdate timestamp and has no effect on the return value.
        Boolean[] errors = new Boolean[] { false, false, false, false };

        // Only controllers whose API data is not yet handled are skipped; the others decide by
        // showError whether to load again.
        if (entryController.state != DataState.API)
            executor.execute(() -> {
                if (entryController.getEntries(showError) == null) {
                    errors[0] = true;
                } else
                    errors[2] = true;
            });
        if (attributeController.state != DataState.API)
            executor.execute(() -> {
                if (attributeController.getAttributes(showError) == null) {
                    errors[1] = true;
                } else
                    errors[2] = true;
            });
        if (globalController.state != DataState.API)
            executor.execute(() -> {
                if (globalController.getData(showError) == null)
                    errors[3] = true;
            });
        // The time is taken before waiting, so lastUpdate records when the load started, not when
        // it finished.
        LocalDateTime now = LocalDateTime.now();
        executor.shutdown();
        try {
            // A timeout returns false right away, and none of the providers get dataLoaded for
            // this pass.
            if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
                logger.log("w", "Couldn't load all the data within 10 seconds");
                return false;
            }
        } catch (InterruptedException e) {
            logger.log("d", "Interrupted updating of offline data");
            return false;
        }
        if (errors[2])
            this.dataUpdateInfo.lastUpdate = now;

        // A state of OFFLINE or API means new data arrived. dataLoaded applies what is still
        // pending and the state then moves to its CARED form so the same data is
        // not signalled twice.
        if (attributeController.state == DataState.OFFLINE || attributeController.state == DataState.API) {
            attributeController.provider.dataLoaded();
            attributeController
                    .setState(
                            attributeController.state == DataState.OFFLINE ? DataState.OFFLINE_CARED
                                    : DataState.API_CARED);
        }

        if (globalController.state == DataState.OFFLINE || globalController.state == DataState.API) {
            globalController.provider.dataLoaded();
            // The global controller's state is set directly because its setState is not called
            // here, so its provider status is not updated.
            globalController.state = globalController.state == DataState.OFFLINE ? DataState.OFFLINE_CARED
                    : DataState.API_CARED;
        }

        if (entryController.state == DataState.OFFLINE || entryController.state == DataState.API) {
            entryController.provider.dataLoaded();
            entryController
                    .setState(
                            entryController.state == DataState.OFFLINE ? DataState.OFFLINE_CARED
                                    : DataState.API_CARED);
        }
        // Success is measured only by the error flags. A controller that was skipped counts as
        // successful.
        return !errors[0] && !errors[1] && !errors[3];
    }

    int counter = 0;

    /**
     * Restarts the scheduler and runs an update of all data
     */
    public final void refreshData() {
        // The scheduler is restarted first so its next timed run is counted from this manual
        // update.
        this.scheduler.restart();
        // Runs on the calling thread and blocks until the update is done.
        new UpdateTask(this, true).run();
    }

    /**
     * Clears all data synchronized with the api
     */
    public final void clearAllData() {
        // Each provider is cleared while holding the lock on its own collection. The state is
        // reset first so readers see NOT_SET, not an empty list still marked as loaded.
        synchronized (this.entryController.provider.entries) {
            this.entryController.setState(DataState.NOT_SET);
            this.entryController.provider.entries.clear();
            entryController.provider.storage.clear();
            if (entryController.provider.globalConfig.offlineEnabled)
                entryController.provider.deleteOffline();
            entryController.provider.notifyListeners();
        }
        synchronized (this.attributeController.provider.attributes) {
            this.attributeController.setState(DataState.NOT_SET);
            this.attributeController.provider.attributes.clear();
            if (attributeController.provider.globalConfig.offlineEnabled)
                attributeController.provider.deleteOffline();
            attributeController.provider.notifyListeners();
        }
        // The global data gets no notifyListeners call, unlike entries and attributes.
        synchronized (this.globalController.provider.data) {
            this.globalController.state = DataState.NOT_SET;
            this.globalController.provider.data.clear();
            if (globalController.provider.globalConfig.offlineEnabled)
                globalController.provider.deleteOffline();
        }
    }

    /**
     * Shuts down the providers and the storage and exits the program if requested
     * 
     * @param exitCode  The exit code which identifies how the exit was handled
     * @param terminate true, to terminate the JVM with the exit code
     */
    public void exit(final int exitCode, final boolean terminate) {
        // The attribute and entry providers are shut down before the storage is closed. If
        // terminate is false, the JVM keeps running.
        this.attributeController.provider.shutdown();
        this.entryController.provider.shutdown();
        this.storage.close();
        if (terminate)
            System.exit(exitCode);
    }

    /**
     * Sends a {@link Command} to the entry provider and, if update is true, to the
     * attribute provider
     */
    public final void sendCommand(final Command command, final boolean update) {
        // The entry provider always gets the command; the attribute provider gets it only when
        // update is true.
        this.entryController.provider.handleCommand(command);
        if (update)
            this.attributeController.provider.handleCommand(command);
    }

    /**
     * Called when the app is ready
     */
    public abstract void onReady();

    /**
     * This method should stop the app
     */
    public abstract void onStop();

    /**
     * 
     * @return The attribute controller
     */
    public final AttributeController getAttributeController() {
        return attributeController;
    }

    /**
     * 
     * @return The entry controller
     */
    public final EntryController getEntryController() {
        return entryController;
    }

    /**
     * 
     * @return The global config
     */
    public final GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    /**
     * 
     * @return The injector
     */
    public final Injector getInjector() {
        return injector;
    }
}
