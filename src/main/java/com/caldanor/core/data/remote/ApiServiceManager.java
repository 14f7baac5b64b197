/*
 * Hands out Retrofit service proxies from one shared Retrofit that is built lazily. createService
 * reads the base URL setting on every call and rebuilds the client and Retrofit only when none
 * exists yet or the URL has changed. A new URL therefore takes effect at the next createService,
 * while services created earlier keep the old one.
 */
package com.caldanor.core.data.remote;

import android.content.Context;

import com.caldanor.core.util.SpUtil;
import com.caldanor.core.util.StringUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API services: one Retrofit (Gson, RxJava2) on the base URL of the "base_url" setting,
 * sending the saved login token (h_token) as the Authorization header of every request.
 */
public class ApiServiceManager {
    public static final String DEFAULT_BASE_URL = "https://api.health.example:8001/";
    private static final ApiServiceManager INSTANCE = new ApiServiceManager();
    private Retrofit retrofit;
    private String baseUrl;

    public static ApiServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so that concurrent callers cannot build two clients, or see retrofit and
     * baseUrl out of step.
     */
    public synchronized <T> T createService(Context context, Class<T> service) {
        String url = (String) SpUtil.get("base_url", DEFAULT_BASE_URL);
        if (retrofit == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                // Read on each request, so a login or logout also applies to calls from services
                // created earlier; an empty token sends no header.
                String token = (String) SpUtil.get("h_token", "");
                Request request = chain.request();
                if (!StringUtil.isEmpty(token)) {
                    request = request.newBuilder().header("Authorization", token).build();
                }
                return chain.proceed(request);
            }).build();
            retrofit = new Retrofit.Builder().baseUrl(url).client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            baseUrl = url;
        }
        return retrofit.create(service);
    }
}
