/*
 * OkHttp interceptor that copies a fixed set of headers onto each outgoing request. The Builder
 * fills the map of one interceptor instance, and build() hands out that same instance, so headers
 * added through the builder after build() still reach it. The LinkedHashMap's insertion order
 * decides the order in which the headers are set.
 */
package com.torsavik.cosmetology.http.httpManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the same headers to every request. Built with {@link Builder}.
 */
public class HttpCommonInterceptor implements Interceptor {

    /**
     * Keyed by header name; adding the same key twice keeps the later value at the first key's
     * position.
     */
    private final Map<String, String> mHeaderParamsMap = new LinkedHashMap<>();

    private HttpCommonInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        // header() replaces a value of the same name that the request already carries.
        for (Map.Entry<String, String> entry : mHeaderParamsMap.entrySet()) {
            requestBuilder.header(entry.getKey(), entry.getValue());
        }
        return chain.proceed(requestBuilder.build());
    }

    public static class Builder {
        private final HttpCommonInterceptor mHttpCommonInterceptor;

        public Builder() {
            mHttpCommonInterceptor = new HttpCommonInterceptor();
        }

        public Builder addHeaderParams(String key, String value) {
            mHttpCommonInterceptor.mHeaderParamsMap.put(key, value);
            return this;
        }

        public HttpCommonInterceptor build() {
            return mHttpCommonInterceptor;
        }
    }
}
