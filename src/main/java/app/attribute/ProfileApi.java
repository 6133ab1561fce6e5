package app.attribute;

import java.util.List;

import de.ixvirex.rpdb.shared.models.Profile;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The profile route of the REST server.
 */
public interface ProfileApi {

    /**
     * @return All profiles
     */
    @GET("profiles")
    Call<List<Profile>> getProfiles();
}
