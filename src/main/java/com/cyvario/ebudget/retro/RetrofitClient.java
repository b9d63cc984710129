/*
 * Builds the Retrofit instance every API proxy uses, attaching an OkHttp interceptor that stamps
 * headers on each outgoing request. Only the first call to getClient creates the instance; later
 * calls return it unchanged, so their base URL and newly built client go unused. Gson converts
 * JSON bodies.
 */
package com.cyvario.ebudget.retro;

import com.cyvario.ebudget.lib.EBudgetApplication;
import com.cyvario.ebudget.lib.SharedBudget;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Cached across calls; null until the first getClient.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final SharedBudget sharedPref = new SharedBudget(EBudgetApplication.getAppContext());
        // The interceptor reads the token, imei and phone type from sharedPref on every request,
        // so values stored after the client was built are still picked up.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .header("User-Agent", "ACME-EBUDGET")
                        .header("Accept", "application/json")
                        .header("Authorization", sharedPref.getSpToken())
                        .header("Phone", sharedPref.getSpImei() + "#" + sharedPref.getSpPhoneType())
                        .method(originalRequest.method(), originalRequest.body());
                // header() replaces any value already set under the same name, and reusing the
                // original method and body keeps form-encoded POST bodies intact.
                return chain.proceed(requestBuilder.build());
            }
        };
        builder.addInterceptor(interceptor);
        OkHttpClient client = builder.build();
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
        return retrofit;
    }
}
