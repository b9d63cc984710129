/*
 * Returns a BaseApiService proxy built on the shared Retrofit client, with base_url.full_url as
 * its base.
 */
package com.cyvario.ebudget.retro;

public class UtilsApi {
    public static final String BASE_URL_API = base_url.full_url;
    public static BaseApiService getAPIService() {
        return RetrofitClient.getClient(BASE_URL_API).create(BaseApiService.class);
    }
}
