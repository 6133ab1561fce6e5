/*
 * Builds the app through AppBase from this package's classes and a Storage that records its calls
 * instead of keeping data. start writes both ini files first, so the new TestApp reads the config
 * the test just gave it. initialize, onReady and onStop are empty, and createLoadTask returns
 * null, so nothing runs beyond what the tests call.
 */
package app.attribute;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The app built by a subclass as a caller builds it, with a storage that records what it is given.
 */
class TestApp extends AppBase {

    TestApp() throws Exception {
        super(AppLogger.class, ApiCommunicator.class, ResponseHandler.class, Scheduler.class, Storage.class,
                Supplier.class, NextDate.class, new Customizations());
    }

    /**
     * Writes config.ini and user.ini to the working folder and starts the app
     */
    static TestApp start(final String config, final String user) throws Exception {
        // Both files are overwritten on every call, so the app built next reads exactly the given
        // text.
        Files.writeString(Path.of("config.ini"), config);
        Files.writeString(Path.of("user.ini"), user);
        return new TestApp();
    }

    ResponseHandler response() {
        return this.response;
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected Runnable createLoadTask() {
        return null;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStop() {
    }

    static class Storage implements DataStorage {
        /**
         * Holds, in call order, the provider given to execute or a marker string for reload, clear
         * and close. JobsTest compares this list.
         */
        final List<Object> received = new ArrayList<>();

        @Override
        public void execute(final BaseDataProvider provider) {
            this.received.add(provider);
        }

        @Override
        public void reload(final boolean force) {
            this.received.add("reload");
        }

        @Override
        public void clear() {
            this.received.add("clear");
        }

        @Override
        public void close() {
            this.received.add("close");
        }
    }

    static class Supplier implements DataProviderSupplier {
    }

    static class NextDate implements NextDateSupplier {
    }
}
