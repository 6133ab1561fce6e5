package de.ixvirex.rpdb.shared.api.response;

import java.util.List;

import de.ixvirex.rpdb.shared.models.ResponseMessage;

/**
 * The answer of a delete with the ids of the deleted fields.
 */
public class DeleteFieldsResponse {
    ResponseMessage message;

    /**
     * Null when the answer holds no ids; check before iterating.
     */
    List<Long> ids;

    public ResponseMessage getMessage() {
        return message;
    }

    public List<Long> getIds() {
        return ids;
    }
}
