/*
 * Parses a response body into the target type with a Gson adapter, retrying once when the parse
 * fails with a syntax error. The whole body is first read into a string so it can be parsed again.
 * The retry removes a ,"<RESULT>":"" pair, where RESULT is the name HttpResult.RESULT holds. That
 * field then parses as absent, and HttpResultFunc later sees null data.
 */
package com.torsavik.cosmetology.http.httpManager;

import com.torsavik.cosmetology.http.HttpResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import kotlin.text.Charsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

public class TtGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    TtGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }


    @Override
    public T convert(ResponseBody value) throws IOException {
        // Reading the body consumes it, which is why the retry parses this string instead of the
        // body.
        String response = value.string();//原始字符串

        try {

            //获取MediaType
            MediaType mediaType = value.contentType();
            //获取字符集
            Charset charset = mediaType != null ? mediaType.charset(Charsets.UTF_8) : Charsets.UTF_8;
            //转换成输入流
            ByteArrayInputStream bais = new ByteArrayInputStream(response.getBytes(charset));
            JsonReader jsonReader = gson.newJsonReader(new InputStreamReader(bais, charset));
            return adapter.read(jsonReader);
        } catch (JsonSyntaxException e) {
            // Only the pair preceded by a comma matches. If the field comes first in the object,
            // nothing is removed and the second parse throws like the first.
            String NullReturnFlag = ",\"" + HttpResult.RESULT + "\":" + "\"\"";
            //服务器返回空字符串时去掉该字段后重新解析
            String strippedResponse = response.replace(NullReturnFlag, "");

            //获取MediaType
            MediaType mediaType = value.contentType();
            //获取字符集
            Charset charset = mediaType != null ? mediaType.charset(Charsets.UTF_8) : Charsets.UTF_8;
            //转换成输入流
            ByteArrayInputStream bais = new ByteArrayInputStream(strippedResponse.getBytes(charset));
            JsonReader jsonReader = gson.newJsonReader(new InputStreamReader(bais, charset));
            return adapter.read(jsonReader);

        } finally {
            // Runs on success and on both failure paths.
            value.close();
        }
    }
}
