package app.attribute;

import java.util.List;

import de.ixvirex.rpdb.shared.api.response.SuccessResponse;
import de.ixvirex.rpdb.shared.models.Attribute;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The attribute routes of the REST server.
 */
public interface AttributeApi {

    /**
     * @param showHidden true, to get the hidden attributes too
     * @return All attributes
     */
    @GET("attributes")
    Call<List<Attribute>> getAttributes(@Query("show_hidden") boolean showHidden);

    /**
     * @return The new attribute with its message
     */
    @FormUrlEncoded
    @POST("attributes")
    Call<Attribute> createAttribute(@Field("name") String name, @Field("execute_always") boolean executeAlways,
            @Field("no_db") boolean noDB, @Field("exec_response") boolean execResponse);

    /**
     * @param id The id of the attribute
     * @return The changed attribute with its message
     */
    @FormUrlEncoded
    @PUT("attributes/{id}")
    Call<Attribute> updateAttribute(@Path("id") Long id, @Field("name") String name,
            @Field("execute_always") boolean executeAlways, @Field("no_db") boolean noDB,
            @Field("exec_response") boolean execResponse);

    /**
     * @param id The id of the attribute
     * @return The message
     */
    @DELETE("attributes/{id}")
    Call<SuccessResponse> deleteAttribute(@Path("id") Long id);
}
