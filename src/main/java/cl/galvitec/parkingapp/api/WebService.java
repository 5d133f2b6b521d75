/*
 * Builds one Retrofit instance at class load. It is backed by an OkHttp client that adds fixed
 * headers to every request, logs request lines and allows two-minute timeouts, and it uses a Gson
 * converter for snake_case JSON. Each WebService instance hands out the ApiClient proxy created
 * from it.
 */
package cl.galvitec.parkingapp.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebService {
    /**
     * The base URL can be overridden with the parkingapp.api.url system property; it must end with
     * a slash for Retrofit's relative paths to resolve.
     */
    private static final String WEB_SERVICE_BASE_URL = System.getProperty("parkingapp.api.url", "http://parkapp.example/api/");
    private static final String WEB_SERVICE_API_KEY = "API_KEY_PLACEHOLDER";
    public static Retrofit retrofit;
    /**
     * Static initializers run in textual order, so client must stay declared before builder, which
     * reads it.
     */
    private static OkHttpClient client = getRequestInterceptor();
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(WEB_SERVICE_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(WebService.getGsonConverter()))
                    .client(client);
    static {
        if (retrofit == null) {
            retrofit = builder.build();
        }
    }
    private ApiClient webServiceEndpoint;

    /**
     * Creates the proxy lazily and caches it per WebService instance, while all instances share
     * the static retrofit.
     */
    public ApiClient createEndPoint() {
        if(webServiceEndpoint == null)
            webServiceEndpoint = retrofit.create(ApiClient.class);
        return webServiceEndpoint;
    }

    private static OkHttpClient getRequestInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.readTimeout(2, TimeUnit.MINUTES);
        client.connectTimeout(2, TimeUnit.MINUTES);
        client.writeTimeout(2, TimeUnit.MINUTES);
        client.retryOnConnectionFailure(true);
        // Only request lines and status codes; headers carry the token and API key
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Rebuilds each request with the content-type, charset and API key headers added,
                // keeping the original method and body.
                Request original = chain.request();
                Request request = original.newBuilder()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("charset", "utf-8")
                        .addHeader("ORS-API-KEY", WEB_SERVICE_API_KEY)
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });
        // The logger is added after the header interceptor, so it runs on the request that already
        // carries those headers.
        client.addInterceptor(logging);
        return client.build();
    }

    private static Gson getGsonConverter() {
        // Maps a Java field such as licensePlate to the JSON key license_plate in both directions,
        // and disableHtmlEscaping leaves characters such as < and = unescaped.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .disableHtmlEscaping()
                .create();
    }
}
