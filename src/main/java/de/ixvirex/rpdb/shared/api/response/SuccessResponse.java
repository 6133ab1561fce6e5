package de.ixvirex.rpdb.shared.api.response;

import de.ixvirex.rpdb.shared.models.ResponseMessage;

/**
 * The answer of a successful action.
 */
public class SuccessResponse {
    /**
     * Null if the answer carries no message.
     */
    ResponseMessage message;

    public ResponseMessage getMessage() {
        return message;
    }
}
