package de.ixvirex.rpdb.shared.api.response;

import java.util.List;

import de.ixvirex.rpdb.shared.models.Entry;
import de.ixvirex.rpdb.shared.models.ResponseMessage;

/**
 * The answer of a bulk update with the updated entries.
 */
public class BulkResponse {
    /**
     * An absent JSON key leaves each field null, or 0 for the counts.
     */
    ResponseMessage message;

    Overview overview;

    List<Entry> entries;

    public ResponseMessage getMessage() {
        return message;
    }

    public Overview getOverview() {
        return overview;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * How many entries were updated and how many failed.
     */
    public static class Overview {
        int successful;

        int failed;

        /**
         * True whenever failed is 0, whatever successful holds, including when failed is absent
         * from the JSON.
         */
        public boolean allSuccessful() {
            return failed == 0;
        }
    }
}
