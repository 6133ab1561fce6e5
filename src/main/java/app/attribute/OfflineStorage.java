package app.attribute;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import de.ixvirex.rpdb.shared.inject.Inject;

/**
 * Keeps text values by key in offline.properties in the working folder.
 */
public class OfflineStorage {

    /**
     * The storage logger
     */
    @Inject(name = "OfflineStorage")
    private AppLogger logger;

    /**
     * The file
     */
    private final Path file = Paths.get("offline.properties");

    /**
     * The values
     */
    private final Properties values = new Properties();

    /**
     * Reads the file, if there is one
     */
    @Inject
    public synchronized void load() {
        // Called by the injector after the logger is filled. A missing file leaves the store
        // empty, and a read error is only logged.
        if (Files.exists(this.file))
            try (Reader reader = Files.newBufferedReader(this.file, StandardCharsets.UTF_8)) {
                this.values.load(reader);
            } catch (IOException e) {
                this.logger.log("e", "Cannot read {0}: {1}", this.file, e.getMessage());
            }
    }

    /**
     * @param key   The key
     * @param value The value to keep
     */
    public synchronized void put(final String key, final String value) {
        // A null value makes setProperty throw a NullPointerException. Every change rewrites the
        // whole file.
        this.values.setProperty(key, value);
        store();
    }

    /**
     * @param key The key
     * @return The value or null
     */
    public synchronized String get(final String key) {
        // Reads memory only; the file is read once, by load.
        return this.values.getProperty(key);
    }

    /**
     * @param key The key to drop
     */
    public synchronized void remove(final String key) {
        this.values.remove(key);
        store();
    }

    /**
     * Writes the values to the file
     */
    private void store() {
        // Called only under the object's lock, from put and remove. A write error is only logged,
        // so memory and file can then differ.
        try (Writer writer = Files.newBufferedWriter(this.file, StandardCharsets.UTF_8)) {
            this.values.store(writer, null);
        } catch (IOException e) {
            this.logger.log("e", "Cannot write {0}: {1}", this.file, e.getMessage());
        }
    }
}
