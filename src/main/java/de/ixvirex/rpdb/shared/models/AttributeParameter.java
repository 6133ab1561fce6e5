/*
 * Describes one parameter of an attribute with its position, type, forcePreset flag and a list of
 * presets; describe formats it and its presets as indented text, and copy duplicates it preset by
 * preset.
 */
package de.ixvirex.rpdb.shared.models;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AttributeParameter {

    Long id;

    String name;

    private int position;

    private String type;

    private boolean forcePreset;

    public List<ParameterPreset> presets;


    public AttributeParameter() {
    }

    public AttributeParameter(String name) {
        this.name = name;
        // Defaults to position 1, type "text" and an empty preset list.
        this.position = 1;
        this.type = "text";

        this.presets = new ArrayList<>();
    }

    public AttributeParameter(Long id) {
        this.id = id;
    }

    public AttributeParameter(String name, String type, List<ParameterPreset> presets) {
        this.name = name;
        // The given presets list is stored as is, not copied.
        this.id = 0L;
        this.position = 1;
        this.type = type;
        this.presets = presets;
    }


    /**
     * Presets are indented four spaces deeper than the parameter line; nothing is appended when
     * they are null or empty.
     */
    public String describe(String tab) {
        return tab + name + " (" + type + (forcePreset ? ",force preset" : "") + ")" +
                (presets == null || presets.isEmpty() ? "" : ":\n" + presets.stream().map(preset -> preset.format(tab + "    ")).collect(Collectors.joining("\n")));
    }


    public AttributeParameter copy() {
        AttributeParameter newModel = new AttributeParameter();

        newModel.id = id;
        newModel.name = name;
        newModel.position = position;
        newModel.type = type;
        newModel.forcePreset = forcePreset;
        // Null or empty presets both become a new empty list in the copy.
        newModel.presets = presets == null || presets.isEmpty() ? new ArrayList<>() : presets.stream().map(ParameterPreset::copy).collect(Collectors.toList());

        return newModel;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
