package app.attribute;

/**
 * Creates the saved data of the caller.
 */
public interface DataProviderSupplier {
}
