package app.attribute;

import de.ixvirex.rpdb.shared.inject.Inject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the Retrofit services of the REST server.
 */
public class ApiCommunicator {

    /**
     * The global config with the api url
     */
    @Inject
    protected GlobalConfig globalConfig;

    /**
     * The user config with the credentials
     */
    @Inject
    protected UserConfig userConfig;

    /**
     * The Retrofit instance, built at the first call
     */
    private Retrofit retrofit;

    /**
     * Returns a service of the api
     *
     * @param service The Retrofit interface
     * @return The service
     */
    public synchronized <T> T getService(final Class<T> service) {
        // The client is built once, so a later change of apiUrl is not seen. The lock keeps two
        // threads from building it twice.
        if (this.retrofit == null) {
            final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                // The header is read for every request, so AuthCache.invalidate() takes effect
                // without rebuilding the client. A null header sends the request without
                // Authorization.
                final String header = AuthCache.get(this.userConfig);
                final Request request = chain.request();
                return chain.proceed(
                        header == null ? request : request.newBuilder().header("Authorization", header).build());
            }).build();
            // Retrofit requires a base URL ending in "/". Routes such as "attributes" are resolved
            // against it.
            this.retrofit = new Retrofit.Builder().baseUrl(this.globalConfig.apiUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(JsonMapper.GSON)).build();
        }
        return this.retrofit.create(service);
    }
}
