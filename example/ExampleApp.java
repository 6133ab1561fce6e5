/*
 * Starts the app with its framework classes and with a storage and suppliers that hold nothing. It
 * then works through the client's actions in order: load everything, create two attributes, create
 * and shift entries, execute one entry, delete the first attribute's entries, delete both
 * attributes and exit. After each call main prints the result with the message field of the
 * injected ResponseHandler, so each printed line pairs an action with whatever that field holds at
 * that moment.
 */
import app.attribute.AppBase;
import app.attribute.AppLogger;
import app.attribute.ApiCommunicator;
import app.attribute.AttributeController;
import app.attribute.BaseDataProvider;
import app.attribute.Customizations;
import app.attribute.DataProviderSupplier;
import app.attribute.DataStorage;
import app.attribute.EntryController;
import app.attribute.NextDateSupplier;
import app.attribute.ResponseHandler;
import app.attribute.Scheduler;
import de.ixvirex.rpdb.shared.models.Attribute;
import de.ixvirex.rpdb.shared.models.Entry;
import de.ixvirex.rpdb.shared.models.EntryFilter;
import de.ixvirex.rpdb.shared.models.EntryParameter;
import de.ixvirex.rpdb.shared.models.SocketExecutionResponse;

/**
 * Runs the jobs of the client against the server of config.ini, with the credentials of user.ini
 * (both in the working folder).
 */
public class ExampleApp extends AppBase {

    public ExampleApp() throws Exception {
        // The component classes are passed as Class objects, not instances. Only the
        // Customizations is built here, and its hooks do nothing.
        super(AppLogger.class, ApiCommunicator.class, ResponseHandler.class, Scheduler.class, Storage.class,
                Supplier.class, NextDate.class, new Customizations());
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

    /**
     * A storage that keeps nothing
     */
    public static class Storage implements DataStorage {
        /**
         * As the Command of DataStorage it is handed a provider and leaves it untouched, so this
         * storage keeps nothing of the provider's data.
         */
        @Override
        public void execute(final BaseDataProvider provider) {
        }

        @Override
        public void reload(final boolean force) {
        }

        @Override
        public void clear() {
        }

        @Override
        public void close() {
        }
    }

    public static class Supplier implements DataProviderSupplier {
    }

    public static class NextDate implements NextDateSupplier {
    }

    public static void main(final String[] args) throws Exception {
        final ExampleApp app = new ExampleApp();
        final ResponseHandler response = app.getInjector().get(ResponseHandler.class, null, true);
        final AttributeController attributes = app.getAttributeController();
        final EntryController entries = app.getEntryController();
        System.out.println("Loaded all data: " + app.loadAllData(true) + ", " + attributes.getAttributes(false).size()
                + " attributes, " + entries.getEntries(false).size() + " entries");

        final Attribute backup = new Attribute();
        backup.name = "backup";
        final Attribute created = attributes.createAttribute(backup);
        System.out.println(response.message + "\n" + created.describe(null));
        final Attribute report = new Attribute();
        report.name = "report";
        report.execResponse.enabled = true;
        final Attribute withResponse = attributes.createAttribute(report);
        System.out.println(response.message + "\n" + withResponse.describe(null));

        // The two entries fix their time in different ways: the first carries only an offset and
        // one parameter, the second only a date pattern, and neither sets a date itself.
        final Entry first = new Entry();
        first.attribute = created;
        first.offset = "30";
        first.parameters.add(new EntryParameter("full"));
        System.out.println(entries.createEntry(first).describe() + "\n" + response.message);
        final Entry second = new Entry();
        second.attribute = created;
        second.datePattern = "23:30";
        final Entry next = entries.createEntry(second);
        System.out.println(next.describe() + "\n" + response.message);

        // Needs the created entry to come back with dateTime set, since plusDays is called on it
        // directly; the shifted entry is then sent as an update.
        next.setDateTime(next.dateTime.plusDays(1));
        System.out.println(entries.updateEntry(next).describe() + "\n" + response.message);

        final Entry run = new Entry();
        run.attribute = withResponse;
        run.parameters.add(new EntryParameter("monthly"));
        // This entry is built but never created; it is only executed, with null as the timeout
        // argument.
        final SocketExecutionResponse result = entries.executeEntry(run, null);
        System.out.println(response.message + "\n" + result.format(false));

        final EntryFilter filter = new EntryFilter();
        // Filters by the first attribute's id, so only entries tied to that attribute are
        // targeted; the executed entry belongs to the second attribute.
        filter.attribute = created.id;
        System.out.println("Deleted " + entries.deleteEntries(filter) + ": " + response.message);
        System.out.println(attributes.provider.deleteAttribute(created) + ", "
                + attributes.provider.deleteAttribute(withResponse));
        app.exit(0, false);
    }
}
