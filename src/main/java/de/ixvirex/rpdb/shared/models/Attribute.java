/*
 * Models one attribute of a database: identity, execution flags, execution-response settings, a
 * parameter list, rights and display data. Instances are built by the constructors or read from
 * JSON with fromJson, and describe renders a multi-line text summary. copy builds a separate
 * instance and copies each parameter and the execution response through their own copy methods, so
 * a copy's parameter list and execution response are distinct objects from the original's.
 */
package de.ixvirex.rpdb.shared.models;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.attribute.JsonMapper;

/**
 * The class for an Attribute in an database.
 */
public class Attribute {

    public Long id;

    public String name;

    /**
     * Is true if the attribute should be executed even is it has above values.
     */
    public boolean executeAlways = false;

    public boolean noDB = false;

    public AttributeExecutionResponse execResponse = new AttributeExecutionResponse();

    private boolean forceParameter = false;

    public List<AttributeParameter> parameters;

    private Integer sortOrder;

    /**
     * The command which should be executed if an Attribute have this mods.
     */
    public transient String executablePath;

    /**
     * Is true if the Attribute is hidden and should be accessible by DB.
     */
    public transient boolean hidden = false;

    public transient boolean excludeToExecute = false;

    private String rights = "all";
    private String defaultRight;

    private String icon;


    public ResponseMessage message;


    public Attribute() {
    }

    public Attribute(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    // Getters
    public List<AttributeParameter> getParameters() {
        // The fresh empty list is not stored on the attribute, so elements added to it while
        // parameters is null are lost.
        return parameters == null ? new ArrayList<>() : parameters; // do not return null
    }

    /**
     * Whitespace-only paths count as absent: "   " gives false.
     */
    public boolean hasExecutablePath() {
        return executablePath != null && !executablePath.isBlank();
    }


    @Override
    public String toString() {
        // Only the name is returned, so this yields null when no name was set.
        return name;
    }

    /**
     * The timeout and delayed-execution note appear only when the execution response is enabled;
     * each parameter is described with a four-space indent, and null or empty parameters both
     * print "<No one>".
     */
    public String describe(String onDeletePath) {
        return "______________ " + name + " (" + id + ") ______________\n" +
                "Execute always:\t\t" + executeAlways + "\n" +
                "No DB:         \t\t" + noDB + "\n" +
                "Exec Response: \t\t" + execResponse.enabled + (execResponse.enabled ? " (with timeout " + execResponse.defaultTimeout + (execResponse.allowDelayedExecution ? " and delayed execution" : "") + ")\n" : "\n") +
                "Is hidden:\t\t" + hidden + "\n" +
                "Executable Path:\t" + (executablePath == null ? "-" : executablePath) + "\n" +
                "OnDelete Path:\t\t" + (onDeletePath == null ? "-" : onDeletePath) + "\n" +
                "Rights:         \t" + rights + "\n" +
                "Parameter:      \t" + (parameters == null || parameters.isEmpty() ? "<No one>" : "\n" + parameters.stream().map(param -> param.describe("    ")).collect(Collectors.joining("\n")));
    }



    /**
     * Creates an attribute from a json string
     * @param json json string to build attribute from
     * @return build attribute object
     */
    public static Attribute fromJson(String json) {
        // A blank but non-empty string such as "  " still goes to the mapper.
        if (json == null || json.isEmpty())
            return null;
        return new JsonMapper().fromJson(json, Attribute.class);
    }

    public Attribute copy() {
        Attribute newModel = new Attribute();

        newModel.id = id;
        newModel.name = name;
        newModel.executeAlways = executeAlways;
        newModel.noDB = noDB;
        newModel.forceParameter = forceParameter;
        newModel.sortOrder = sortOrder;
        newModel.defaultRight = defaultRight;
        newModel.executablePath = executablePath;
        newModel.hidden = hidden;
        newModel.excludeToExecute = excludeToExecute;
        newModel.rights = rights;

        // A copy never has null parameters; each element is copied, so changing the copy's list
        // leaves the original's list unchanged.
        newModel.parameters = parameters == null || parameters.isEmpty() ? new ArrayList<>() : parameters.stream().map(AttributeParameter::copy).collect(Collectors.toList());
        newModel.execResponse = execResponse.copy();

        newModel.icon = icon;

        return newModel;
    }

    public boolean hasStandardRights() {
        // Null counts as standard; the equals checks are case-sensitive, so "All" is not standard.
        return rights == null || rights.equals("all") || rights.equals("write");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy instead of super.clone.
        return copy();
    }
}
