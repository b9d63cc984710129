/*
 * Checks that the first interceptor of RetrofitClient's OkHttp client reads token, IMEI and phone
 * type from SharedBudget when a request is sent. The values are stored after the client is built,
 * and the interceptor runs against a proxy Chain that supplies a real get_site request and
 * captures what reaches proceed.
 */
package com.cyvario.ebudget.retro;

import static org.junit.Assert.assertEquals;

import com.cyvario.ebudget.lib.SharedBudget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {
    @Test
    public void requestsCarryTheStoredTokenAndPhone() throws Exception {
        // the cached Retrofit holds the SharedBudget of the application that first built it
        ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit", null);
        Retrofit retrofit = RetrofitClient.getClient(UtilsApi.BASE_URL_API);
        // as in the app, the client exists before login stores the values
        SharedBudget sharedBudget = new SharedBudget(RuntimeEnvironment.getApplication());
        sharedBudget.saveSPString(SharedBudget.SP_TOKEN, "tok-200001");
        sharedBudget.saveSPString(SharedBudget.SP_IMEI, "a1b2c3");
        sharedBudget.saveSPString(SharedBudget.SP_PHONE_TYPE, "Samsung SM-A515F");

        Request original = retrofit.create(BaseApiService.class).get_site().request();
        Request[] sent = new Request[1];
        // The JDK proxy answers only request and proceed, and any other Chain method throws, so
        // the test fails if the interceptor needs more.
        Interceptor.Chain chain = (Interceptor.Chain) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Interceptor.Chain.class}, (proxy, method, args) -> {
                    if (method.getName().equals("request")) {
                        return original;
                    }
                    if (method.getName().equals("proceed")) {
                        sent[0] = (Request) args[0];
                        // Null is enough because the test reads the captured request, not the
                        // response.
                        return null;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        ((OkHttpClient) retrofit.callFactory()).interceptors().get(0).intercept(chain);

        assertEquals("tok-200001", sent[0].header("Authorization"));
        // The expected Phone header joins IMEI and phone type with '#'.
        assertEquals("a1b2c3#Samsung SM-A515F", sent[0].header("Phone"));
        assertEquals(original.url(), sent[0].url());
    }
}
