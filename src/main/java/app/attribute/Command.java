package app.attribute;

/**
 * A command run on a data provider.
 */
public interface Command {

    /**
     * @param provider The provider to run on
     */
    void execute(BaseDataProvider provider);
}
