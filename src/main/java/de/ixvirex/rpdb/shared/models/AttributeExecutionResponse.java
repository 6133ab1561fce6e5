/*
 * Holds whether an attribute's execution response is enabled, whether delayed execution is
 * allowed, and an optional default timeout. copy gives a field-by-field duplicate that clone also
 * returns.
 */
package de.ixvirex.rpdb.shared.models;

public class AttributeExecutionResponse {

    public boolean enabled = false;

    public boolean allowDelayedExecution = false;

    public Integer defaultTimeout;

    public AttributeExecutionResponse() {
    }

    public AttributeExecutionResponse(boolean enabled) {
        this.enabled = enabled;
    }

    public AttributeExecutionResponse(Boolean enabled, Boolean allowDelayedExecution, Integer defaultTimeout) {
        // Null Booleans become false instead of failing on unboxing; the timeout stays nullable.
        this.enabled = enabled == null ? false : enabled;
        this.allowDelayedExecution = allowDelayedExecution == null ? false : allowDelayedExecution;
        this.defaultTimeout = defaultTimeout;
    }


    /**
     * Creates a copy of this instance.
     *
     * @return copy of the current instance.
     */
    public AttributeExecutionResponse copy() {
        AttributeExecutionResponse newModel = new AttributeExecutionResponse();
        newModel.enabled = enabled;
        newModel.allowDelayedExecution = allowDelayedExecution;
        newModel.defaultTimeout = defaultTimeout;

        return newModel;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy instead of super.clone.
        return copy();
    }
}
