/*
 * Builds the Retrofit instance behind a service interface for one line type. It pairs an OkHttp
 * client (fixed timeouts, a header interceptor and a logger) with Gson through
 * TtGsonConverterFactory and RxJava 2 call adapters. getInstance constructs a new manager, client
 * and Retrofit on every call, and create returns a proxy for the given interface. Only
 * RETROFIT_DEFAULT gets the header interceptor, body-level logging and a base URL, read from the
 * system property cosmetology.backend when set.
 */
package com.torsavik.cosmetology.http.httpManager;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit管理类
 */
public class RetrofitManager {

    private String baseUrl;

    /**
     * Applies to connect only; write and read use DEFAULT_READ_TIME_OUT of 10 seconds.
     */
    private static final int DEFAULT_TIME_OUT = 5;      //超时时间，默认5秒钟
    private static final int DEFAULT_READ_TIME_OUT = 10;

    private Retrofit retrofit;

    private RetrofitManager(RetrofitLinkType type) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置超时

        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);

        HttpCommonInterceptor commonInterceptor = null;
        if (type == RetrofitLinkType.RETROFIT_DEFAULT) {
            commonInterceptor = new HttpCommonInterceptor.Builder()
                    .addHeaderParams("token", "")
                    .addHeaderParams("Content-Type", "application/json; charset=UTF-8")
                    .build();
        }


        if (commonInterceptor != null) {
            builder.addInterceptor(commonInterceptor);
        }


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {//日志拦截
            @Override
            public void log(String message) {
                message = message.replaceAll("%(?![0-9a-fA-F]{2})", "%");
                i("OKHttp-----", message);
            }
        });

        // Other types leave the logger at OkHttp's default level of NONE and leave baseUrl
        // unassigned.
        if (type == RetrofitLinkType.RETROFIT_DEFAULT) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            baseUrl = System.getProperty("cosmetology.backend", "https://api.example");
        }

        // Added after the header interceptor, so logged requests already carry those headers.
        builder.addInterceptor(logging);

        // disableHtmlEscaping keeps characters such as < and = literal in JSON this Gson writes.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .disableHtmlEscaping()
                .create();
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(TtGsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    public static RetrofitManager getInstance(RetrofitLinkType type) {
        return new RetrofitManager(type);

    }

    /**
     * get service实例的方法
     *
     * @param <T>          泛型
     * @param serviceClass Service
     * @return service实例
     */
    public <T> T create(final Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }

    public static void i(String tag, String msg) {
        // Splits each message so no single error-level Log call exceeds 2001 characters counting
        // the tag. With the 11-character tag used above, a 5000-character message logs as 1990,
        // 1990 and 1020 characters.
        int max_str_length = 2001 - tag.length();
        //分段输出过长的日志
        while (msg.length() > max_str_length) {
            Log.e(tag, msg.substring(0, max_str_length));
            msg = msg.substring(max_str_length);
        }
        Log.e(tag, msg);
    }
}
