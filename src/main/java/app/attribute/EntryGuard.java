package app.attribute;

import de.ixvirex.rpdb.shared.models.ResponseMessage;
import de.ixvirex.rpdb.shared.models.SocketExecutionResponse;

/**
 * Blocks the creation and execution of entries while the caller has set a reason.
 */
public final class EntryGuard {

    /**
     * Why entries are blocked, or null
     */
    public static String reason;

    private EntryGuard() {
    }

    /**
     * @return The reason or null, if entries may be created
     */
    public static String checkCreation() {
        // Null means entries may be created.
        return reason;
    }

    /**
     * @return A response carrying the reason or null, if entries may be executed
     */
    public static SocketExecutionResponse checkExecution() {
        // While blocked, a failed response carrying the reason as the client message is returned
        // instead of throwing.
        if (reason == null)
            return null;
        final ResponseMessage message = new ResponseMessage();
        message.client = reason;
        return new SocketExecutionResponse(false, -1, message);
    }
}
