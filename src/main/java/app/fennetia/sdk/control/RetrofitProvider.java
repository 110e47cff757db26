/*
 * Builds Retrofit instances with Gson conversion and 25-second connect and read timeouts. The
 * no-argument constructor creates only the analytics instance. The two-argument constructor
 * creates only the API instance, whose OkHttp client sends a stored cookie with every request and
 * stores the cookies from any response that sets them. The cookie lives in private
 * SharedPreferences under one fixed name, so it persists and is shared by every provider built
 * with a context.
 */
package app.fennetia.sdk.control;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    private static String PREF_NAME = "FenneTia_RetrofitSharedPreference", COOKIE_KEY = "Cookie";
    private static int TIMEOUT_SECONDS = 25;

    private Retrofit apiRetrofit, analyticsRetrofit;
    private Context context;
    private OkHttpClient okHttpClient;

    /**
     * Leaves context, the client and the API instance null, so an object built this way returns
     * null from getApiRetrofit.
     */
    public RetrofitProvider() {
        analyticsRetrofit = new Retrofit.Builder().client(
                new OkHttpClient.Builder()
                        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://www.google-analytics.com/mp/")
                .build();
    }

    public RetrofitProvider(Context context, String baseUrl) {
        this.context = context;
        // CookieInterceptor is added before SetCookieInterceptor, so each request carries the
        // cookie saved before it was sent, and the new cookie is saved only once the response
        // comes back.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new CookieInterceptor()).addInterceptor(new SetCookieInterceptor())
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        apiRetrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .build();
    }

    private String readCookie() {
        SharedPreferences preferences = context
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no cookie has been saved yet, so the Cookie header is then
        // sent with an empty value.
        return preferences.getString(COOKIE_KEY, "");
    }

    private void saveCookie(String cookie) {
        SharedPreferences preferences = context
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(COOKIE_KEY, cookie);
        // commit writes synchronously on the calling thread, here the one running the interceptor,
        // before the response is handed on.
        editor.commit();
    }

    public Retrofit getApiRetrofit() {
        return apiRetrofit;
    }

    public Retrofit getAnalyticsRetrofit() {
        return analyticsRetrofit;
    }

    private class CookieInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();

            builder.addHeader("Cookie", readCookie());

            return chain.proceed(builder.build());
        }
    }

    private class SetCookieInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());

            // With several Set-Cookie headers, all of them are joined and stored together. Only the
            // name and value of each are stored, e.g. "a=1; Path=/" becomes
            // "a=1;".
            if (!response.headers("Set-Cookie").isEmpty()) {
                StringBuilder cookies = new StringBuilder();
                for (String cookie : response.headers("Set-Cookie"))
                    cookies.append(cookies.length() > 0 ? " " : "").append(cookie.split(";")[0]).append(";");
                saveCookie(cookies.toString());
            }

            return response;
        }
    }


}
