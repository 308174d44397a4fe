/*
 * Volley GET request that sends an api-version header, turns the response body into a JSONMessage
 * with fastjson and hands it to the listener. Any parsing failure becomes a ParseError, so Volley
 * calls the error listener instead.
 */
package com.torsavik.cosmetology.bean;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AuthorGetRequest extends Request<JSONMessage> {
    private Response.Listener<JSONMessage> mListener;
    private String authorization = "";
    private String version;
    private Context context;
    public AuthorGetRequest(Context context,String url, Response.Listener<JSONMessage> listener, Response.ErrorListener errorListener,
                            String version) {
        super(Method.GET, url, errorListener);
        this.mListener = listener;
        this.version = version;
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Log.i("Author",authorization);
        HashMap<String, String> headers = new HashMap<String, String>();
        // The version given to the constructor is sent unchanged.
        headers.put("api-version", version);
        return headers;
    }

    @Override
    protected void deliverResponse(JSONMessage response) {
        mListener.onResponse(response);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The argument is ignored. Volley's Request constructor passes its default policy through
        // this method, so every request gets a 6000 ms timeout and 1 retry; with multiplier 1.0
        // the retry's timeout grows to 12000 ms.
        return super.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));

    }

    @Override
    protected Response<JSONMessage> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to ISO-8859-1 when Content-Type names no charset.
            String jsonString = new String(response.data,

                    HttpHeaderParser.parseCharset(response.headers));

            JSONMessage resultResponse = JSON.parseObject(jsonString, JSONMessage.class);

            String errorCode = resultResponse.getError_code();

            if ((errorCode != null)) {

            }
            // A body carrying error_code is still delivered as a success, so listeners must check
            // it themselves.
            return Response.success(resultResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {

            return Response.error(new ParseError(e));
        } catch (Exception je) {

            // This also catches a null result from parseObject, for example a body of "null",
            // which fails at getError_code.
            return Response.error(new ParseError(je));
        }

    }

}
