package app.attribute;

/**
 * Gives the next date of the caller if a date should be generated.
 */
public interface NextDateSupplier {
}
