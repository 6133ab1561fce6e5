/*
 * Holds the user's settings from user.ini: login credentials, per-attribute executable paths for
 * running and for deleting, and id lists of attributes to hide or to skip when executing. The
 * annotated setters are called by section and key: whole-section setters replace a map or list
 * after parsing string keys into Long ids, while add and remove setters change a single id. Each
 * credential setter calls AuthCache.invalidate() so cached login data is not reused after a
 * change. The EXECUTION and ATTRIBUTE setters also copy the change onto attributes already loaded
 * by the app's attribute controller and then notify that provider's listeners; while AppBase's
 * constructor reads this config the controller field is still null, so only the maps and lists
 * change then.
 */
package app.attribute;

import de.ixvirex.rpdb.shared.config.ini.IniConfig;
import de.ixvirex.rpdb.shared.inject.Inject;
import de.ixvirex.rpdb.shared.models.Attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The user config file. This config file contains credentials.
 */
public class UserConfig extends ConfigFile {
    /**
     * Used only to reach the attribute controller; every path through it checks for a null
     * controller, because AppBase loads this config before it creates its controllers.
     */
    @Inject
    AppBase app;

    /**
     * The AUTH credentials; each is written by its setter, which also invalidates AuthCache.
     */
    public String userName;
    public String password;
    public String apiKey;

    private Long apiKeyId;

    /**
     * Attribute id to executable path; replaced wholesale by setAttributeExecution and edited one
     * id at a time by the add and remove setters.
     */
    private Map<Long, String> attributeExecutions = new HashMap<>();
    private Map<Long, String> attributeExecutionsDelete = new HashMap<>();
    /**
     * Ids whose attributes get hidden set to true; kept in step with loaded attributes by the
     * ATTRIBUTE hidden setters.
     */
    public List<Long> attributeExcludeShow = new ArrayList<>();
    private List<Long> attributeExcludeExecute = new ArrayList<>();

    /**
     * Starts at -1 until the ATTRIBUTE profile key is set.
     */
    private Long lastSelectedProfile = -1l;

    /**
     * Reads from user.ini; the path is handed to ConfigFile.
     */
    public UserConfig() {
        super("user.ini");
    }

    public UserConfig(final String path) {
        super(path);
    }

    /**
     * Returns the execution path of an attribute
     * 
     * @param attributeId The id of the attribute
     * @return The executable path or null
     */
    public final String getAttributeExecution(final Long attributeId) {
        // Returns null when no path is configured for the id.
        return attributeExecutions.get(attributeId);
    }

    /**
     * Determines whether an attribute should be hidden on the user interface
     * 
     * @param attributeId The id of the attribute
     * @return true, if the attribute should be hidden
     */
    public final boolean isAttributeHidden(final Long attributeId) {
        return attributeExcludeShow.contains(attributeId);
    }

    /**
     * Determines whether an attribute should excluded while executing all commands
     * 
     * @param attributeId The id of the attribute
     * @return true, if the attribute shouldn't be executed
     */
    public final boolean isAttributeExcludedFromExecute(final Long attributeId) {
        return attributeExcludeExecute.contains(attributeId);
    }

    @IniConfig(section = "AUTH", key = "userName")
    public void setUserName(final String sUserName) {
        userName = sUserName;
        AuthCache.invalidate();
    }

    @IniConfig(section = "AUTH", key = "password")
    public void setPassword(final String sPassword) {
        password = sPassword;
        AuthCache.invalidate();
    }

    @IniConfig(section = "AUTH", key = "apiKey")
    public void setApiKey(final String sApiKey) {
        apiKey = sApiKey;
        AuthCache.invalidate();
    }

    @IniConfig(section = "AUTH", key = "apiKeyId")
    public void setApiKeyId(final Long sApiKeyId) {
        apiKeyId = sApiKeyId;
        AuthCache.invalidate();
    }

    /**
     * A null map clears the current one. Otherwise keys are parsed: for {"12"="a", "x"="b"}, "12"
     * becomes 12 and "x" fails, is logged and mapped to -1, then every -1 is filtered out, giving
     * {12=a}. The merge function keeps the first value when two keys parse to the same id, such as
     * "7" and "07", so toMap does not throw on duplicates. Loaded attributes' executablePath is
     * not updated here.
     */
    @IniConfig(section = "EXECUTION", key = "")
    public void setAttributeExecution(final Map<String, String> attributeExecutions) {
        if (attributeExecutions == null) {
            this.attributeExecutions.clear();
        } else
            this.attributeExecutions = attributeExecutions.entrySet().stream().collect(Collectors.toMap(entry -> {
                try {
                    return Long.parseLong(entry.getKey());
                } catch (Exception e) {
                    logger.log("e", "Cannot convert {0} to a number - Execution", entry.getKey());
                    return -1l;
                }
            }, entry -> entry.getValue(), (first, second) -> first)).entrySet().stream()
                    .filter(entry -> entry.getKey() != -1l)
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Drops the mapping, then clears the path on the loaded attribute; listeners are notified only
     * if that attribute was found.
     */
    @IniConfig(section = "EXECUTION", key = "#~TAKE_FROM_PARAMETER~#")
    public void removeAttributeExecution(final Long sAttributeName) {
        attributeExecutions.remove(sAttributeName);
        final Attribute found;
        if ((found = findAttribute(sAttributeName)) != null) {
            found.executablePath = null;
            refreshProvider();
        }
    }

    /**
     * Overwrites any earlier path for the id and mirrors it onto the loaded attribute, notifying
     * listeners only when the attribute exists.
     */
    @IniConfig(section = "EXECUTION", key = "#~TAKE_FROM_PARAMETER~#")
    public void addAttributeExecution(final Long attributeName, final String sExecutablePath) {
        attributeExecutions.put(attributeName, sExecutablePath);
        final Attribute found;
        if ((found = findAttribute(attributeName)) != null) {
            found.executablePath = sExecutablePath;
            refreshProvider();
        }
    }

    /**
     * Same parsing as setAttributeExecution: a non-numeric key is logged and dropped. Unlike the
     * EXECUTION setters, these never touch loaded attributes.
     */
    @IniConfig(section = "EXECUTION_DELETE", key = "")
    public void setAttributeExecutionDelete(final Map<String, String> attributeExecutions) {
        if (attributeExecutions == null) {
            this.attributeExecutionsDelete.clear();
        } else
            this.attributeExecutionsDelete = attributeExecutions.entrySet().stream().collect(Collectors.toMap(entry -> {
                try {
                    return Long.parseLong(entry.getKey());
                } catch (Exception e) {
                    logger.log("e", "Cannot convert {0} to a number - Execution", entry.getKey());
                    return -1l;
                }
            }, entry -> entry.getValue(), (first, second) -> first)).entrySet().stream()
                    .filter(entry -> entry.getKey() != -1l)
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @IniConfig(section = "EXECUTION_DELETE", key = "#~TAKE_FROM_PARAMETER~#")
    public void removeAttributeExecutionDelete(final Long sAttributeName) {
        attributeExecutionsDelete.remove(sAttributeName);
    }

    @IniConfig(section = "EXECUTION_DELETE", key = "#~TAKE_FROM_PARAMETER~#")
    public void addAttributeExecutionDelete(Long attributeName, final String sExecutablePath) {
        attributeExecutionsDelete.put(attributeName, sExecutablePath);
    }

    /**
     * Returns null when the id has no delete path.
     */
    public final String getAttributeExecutionDelete(final long attributeId) {
        if (attributeExecutionsDelete.containsKey(attributeId))
            return attributeExecutionsDelete.get(attributeId);
        return null;
    }

    /**
     * Ids parse as in setAttributeExecution, with null clearing the list. Then, under the lock on
     * the provider's attribute list, each loaded attribute's hidden flag is set to match
     * membership. Example: list ["3"], attribute 3 visible and attribute 5 hidden; both flip and
     * listeners are notified once.
     */
    @IniConfig(section = "ATTRIBUTE", key = "hidden", list = true)
    public void setAttributeExcludeShow(final List<String> attributeNames) {
        if (attributeNames == null) {
            this.attributeExcludeShow.clear();
        } else
            this.attributeExcludeShow = attributeNames.stream().map(name -> {
                try {
                    return Long.parseLong(name);
                } catch (Exception e) {
                    logger.log("e", "Cannot convert {0} to a number - Attribute hidden", name);
                    return -1l;
                }
            }).filter(id -> id != -1l).collect(Collectors.toList());

        // A one-element array because the forEach lambda cannot assign a local variable.
        final boolean[] change = new boolean[] { false };
        // Synch with attribute
        if (this.app.getAttributeController() != null)
            synchronized (this.app.getAttributeController().provider.attributes) {
                this.app.getAttributeController().provider.attributes
                        .forEach(attribute -> {
                            if (attributeExcludeShow.contains(attribute.id)) {
                                if (!attribute.hidden) {
                                    attribute.hidden = true;
                                    change[0] = true;
                                }
                            } else {
                                if (attribute.hidden) {
                                    attribute.hidden = false;
                                    change[0] = true;
                                }
                            }
                        });
            }
        // Notifies only if at least one flag changed, and only after the lock is released.
        if (change[0])
            refreshProvider();
    }

    /**
     * The Long argument selects List.remove(Object), so one matching id is removed, not an index.
     */
    @IniConfig(section = "ATTRIBUTE", key = "hidden", list = true)
    public void removeAttributeExcludeShow(final Long attributeName) {
        this.attributeExcludeShow.remove(attributeName);
        final Attribute found;
        if ((found = findAttribute(attributeName)) != null) {
            found.hidden = false;
            refreshProvider();
        }
    }

    @IniConfig(section = "ATTRIBUTE", key = "hidden", list = true)
    public void addAttributeExcludeShow(final Long attributeName) {
        // No check for an existing id, so repeated adds leave duplicates, and a single remove
        // drops only one of them.
        this.attributeExcludeShow.add(attributeName);
        final Attribute found;
        if ((found = findAttribute(attributeName)) != null) {
            found.hidden = true;
            refreshProvider();
        }
    }

    /**
     * Same parsing and synchronisation as setAttributeExcludeShow, applied to excludeToExecute
     * instead of hidden.
     */
    @IniConfig(section = "ATTRIBUTE", key = "excludeExecute", list = true)
    public void setAttributeExcludeExecute(final List<String> attributeNames) {
        if (attributeNames == null) {
            this.attributeExcludeExecute.clear();
        } else
            this.attributeExcludeExecute = attributeNames
                    .stream().map(name -> {
                        try {
                            return Long.parseLong(name);
                        } catch (Exception e) {
                            logger.log("e", "Cannot convert {0} to a number - Attribute not to execute",
                                    name);
                            return -1L;
                        }
                    }).filter(id -> id != -1L).collect(Collectors.toList());

        final boolean[] change = new boolean[] { false };
        // Synch with attribute
        if (this.app.getAttributeController() != null)
            synchronized (this.app.getAttributeController().provider.attributes) {
                this.app.getAttributeController().provider.attributes
                        .forEach(attribute -> {
                            if (this.attributeExcludeExecute.contains(attribute.id)) {
                                if (!attribute.excludeToExecute) {
                                    attribute.excludeToExecute = true;
                                    change[0] = true;
                                }
                            } else {
                                if (attribute.excludeToExecute) {
                                    attribute.excludeToExecute = false;
                                    change[0] = true;
                                }
                            }
                        });
            }
        if (change[0])
            refreshProvider();
    }

    @IniConfig(section = "ATTRIBUTE", key = "excludeExecute", list = true)
    public void removeAttributeExcludeExecute(final Long attributeName) {
        // Removes one matching id by value, then clears excludeToExecute on the loaded attribute
        // if it is found.
        this.attributeExcludeExecute.remove(attributeName);
        final Attribute found;
        if ((found = findAttribute(attributeName)) != null) {
            found.excludeToExecute = false;
            refreshProvider();
        }
    }

    @IniConfig(section = "ATTRIBUTE", key = "excludeExecute", list = true)
    public void addAttributeExcludeExecute(final Long attributeName) {
        // Adds the id without checking for duplicates, then marks the loaded attribute as
        // excluded.
        this.attributeExcludeExecute.add(attributeName);
        final Attribute found;
        if ((found = findAttribute(attributeName)) != null) {
            found.excludeToExecute = true;
            refreshProvider();
        }
    }

    @IniConfig(section = "ATTRIBUTE", key = "profile")
    public void setLastSelectedProfile(final Long sLastSelectedProfile) {
        lastSelectedProfile = sLastSelectedProfile;
    }

    /**
     * Returns null before the attribute controller exists; otherwise the provider's lookup
     * decides.
     */
    private Attribute findAttribute(final long id) {
        if (this.app.getAttributeController() == null)
            return null;
        return this.app.getAttributeController().provider.findById(id);
    }

    /**
     * Also checks the provider itself, so calling this before injection has finished does nothing.
     */
    private void refreshProvider() {
        if (this.app.getAttributeController() != null && this.app.getAttributeController().provider != null) {
            this.app.getAttributeController().provider.notifyListeners();
        }
    }
}
