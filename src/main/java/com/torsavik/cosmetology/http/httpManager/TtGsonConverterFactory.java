/*
 * Supplies Retrofit with Gson-based converters for any type it is asked about, in both directions.
 * Responses go through TtGsonResponseBodyConverter, which can retry a failed parse, and request
 * bodies through TtGsonRequestBodyConverter. Each converter receives the Gson adapter for the
 * declared type.
 */
package com.torsavik.cosmetology.http.httpManager;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class TtGsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static TtGsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static TtGsonConverterFactory create(Gson gson) {
        // Fails at creation with the message "gson == null" rather than at the first conversion.
        Objects.requireNonNull(gson, "gson == null");
        return new TtGsonConverterFactory(gson);
    }

    private final Gson gson;

    private TtGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Never returns null, so this factory claims every response type and factories added after
        // it are not consulted.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new TtGsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new TtGsonRequestBodyConverter<>(gson, adapter);
    }
}
