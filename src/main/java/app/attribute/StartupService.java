package app.attribute;

/**
 * Created while the app starts.
 */
public class StartupService {
}
