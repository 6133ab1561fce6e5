package app.attribute;

import java.util.List;
import java.util.Map;

import de.ixvirex.rpdb.shared.api.response.BulkResponse;
import de.ixvirex.rpdb.shared.api.response.DeleteFieldsResponse;
import de.ixvirex.rpdb.shared.models.Entry;
import de.ixvirex.rpdb.shared.models.EntryFilter;
import de.ixvirex.rpdb.shared.models.SocketExecutionResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The entry routes of the REST server. An entry's form holds attribute, date_time, offset,
 * date_pattern and the parameters.
 */
public interface EntryApi {

    /**
     * @return All entries
     */
    @GET("entries")
    Call<List<Entry>> getEntries();

    /**
     * @param form The entry's form
     * @return The new entry with its message
     */
    @FormUrlEncoded
    @POST("entries")
    Call<Entry> createEntry(@FieldMap Map<String, Object> form);

    /**
     * @param form    The entry's form
     * @param timeout The timeout in seconds or null
     * @return The execution response
     */
    @FormUrlEncoded
    @POST("entries/execute")
    Call<SocketExecutionResponse> executeEntry(@FieldMap Map<String, Object> form, @Field("timeout") Integer timeout);

    /**
     * @param id   The id of the entry
     * @param form The changed fields
     * @return The changed entry with its message
     */
    @FormUrlEncoded
    @PUT("entries/{id}")
    Call<Entry> updateEntry(@Path("id") Long id, @FieldMap Map<String, Object> form);

    /**
     * @param entries The changed entries
     * @return The changed entries and an overview
     */
    @PUT("entries")
    Call<BulkResponse> updateEntries(@Body List<Entry> entries);

    /**
     * @param filter The filter of the entries to delete
     * @return The deleted ids
     */
    @HTTP(method = "DELETE", path = "entries", hasBody = true)
    Call<DeleteFieldsResponse> deleteEntries(@Body EntryFilter filter);
}
