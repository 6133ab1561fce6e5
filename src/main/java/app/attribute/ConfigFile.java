/*
 * Reads an INI file into a map of sections, each a map of keys to values, and then hands those
 * values to the subclass's own setters by reflection. A public method counts only if it carries
 * IniConfig, its name starts with set and its section exists. It then receives the whole section,
 * a split list or one converted value. A read error or a failing setter is logged, and the rest of
 * the file still applies.
 */
package app.attribute;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import de.ixvirex.rpdb.shared.config.ini.IniConfig;
import de.ixvirex.rpdb.shared.inject.Inject;

/**
 * An INI file in the working folder whose values are handed to the {@link IniConfig} setters.
 */
public abstract class ConfigFile {

    /**
     * The config logger
     */
    @Inject(name = "Config")
    protected AppLogger logger;

    /**
     * The path of the file
     */
    private final String path;

    /**
     * @param path The path of the file
     */
    public ConfigFile(final String path) {
        this.path = path;
    }

    /**
     * Reads the file and calls each setter whose section and key are in it
     */
    @Inject
    public void load() {
        final Map<String, Map<String, String>> sections = new HashMap<>();
        final Path file = Paths.get(this.path);
        try {
            // Keys before the first header go into this map, which is never stored, so they are
            // ignored; a repeated header replaces the earlier section.
            Map<String, String> section = new LinkedHashMap<>();
            // A missing file yields no lines, so no setter is called and nothing is logged.
            for (final String raw : Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8)
                    : List.<String>of()) {
                final String line = raw.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
                    continue;
                // A header such as "[api]" opens section "api". Other lines split at the first
                // '=', so "url = a=b" gives key "url" and value "a=b", and a later duplicate key
                // overwrites the earlier one.
                if (line.startsWith("[") && line.endsWith("]"))
                    sections.put(line.substring(1, line.length() - 1).trim(), section = new LinkedHashMap<>());
                else if (line.contains("="))
                    section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        } catch (IOException e) {
            this.logger.log("e", "Cannot read {0}: {1}", this.path, e.getMessage());
        }
        for (final Method method : getClass().getMethods()) {
            final IniConfig config = method.getAnnotation(IniConfig.class);
            final Map<String, String> section;
            if (config == null || !method.getName().startsWith("set")
                    || (section = sections.get(config.section())) == null)
                continue;
            final String value = section.get(config.key());
            try {
                // An empty key passes the whole section map, and a missing key skips the setter. A
                // list value such as "a, ,b" becomes [a, b].
                if (config.key().isEmpty())
                    method.invoke(this, section);
                else if (value == null)
                    continue;
                else if (config.list())
                    method.invoke(this, Arrays.stream(value.split(",")).map(String::trim)
                            .filter(item -> !item.isEmpty()).collect(Collectors.toList()));
                else
                    method.invoke(this, convert(value, method.getParameterTypes()[0]));
            } catch (Exception e) {
                // Reflection wraps a setter's exception, so the message of its cause is shown; a
                // conversion error, such as "abc" for a Long, has no cause and shows its own
                // message.
                this.logger.log("e", "Cannot set {0} of [{1}] in {2}: {3}", config.key(), config.section(), this.path,
                        e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            }
        }
    }

    /**
     * Converts a value to a String, Long, Integer or Boolean parameter
     */
    private static Object convert(final String value, final Class<?> type) {
        // Only the first parameter type is checked. Boolean.valueOf never fails and turns any text
        // other than "true" (in any case) into false.
        if (type == Long.class || type == long.class)
            return Long.valueOf(value);
        if (type == Integer.class || type == int.class)
            return Integer.valueOf(value);
        if (type == Boolean.class || type == boolean.class)
            return Boolean.valueOf(value);
        return value;
    }
}
