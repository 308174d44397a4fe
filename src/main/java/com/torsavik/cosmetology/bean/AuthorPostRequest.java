/*
 * Volley POST request that sends the caller's map as form parameters with an api-version header
 * and parses the reply into a JSONMessage with fastjson. A reply carrying error_code is logged but
 * still delivered to the listener. Any parse failure becomes a ParseError for the error listener.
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

public class AuthorPostRequest extends Request<JSONMessage> {
    private Response.Listener<JSONMessage> mListener;
    /**
     * The caller's map is stored by reference, so changes made to it before the request is sent
     * change the body.
     */
    private Map<String, String> mMap;
    private Context context;
    private String version;
    @SuppressWarnings(value={"unchecked"})
    public AuthorPostRequest(Context context, String url, Response.Listener<JSONMessage> listener, Response.ErrorListener errorListener,
                             Map<String, String> map, String version) {
        super(Method.POST, url, errorListener);

        this.context = context;
        this.version = version;
        this.mListener = listener;
        this.mMap = map;
    }
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("api-version", version);
        return headers;
    }
    
    @Override
    public RetryPolicy getRetryPolicy() {
        // 6s timeout, no retries
        return new DefaultRetryPolicy(6000, 0,
                1.0f);
    }
    
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map as the body, in UTF-8 by default; a null or empty map sends
        // no body.
        return mMap;
    }

    @Override
    protected void deliverResponse(JSONMessage response) {
    mListener.onResponse(response);
    }
    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Sets a fixed policy with 1 retry regardless of the argument, but getRetryPolicy above is
        // the method Volley reads.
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
                // Only logged; the message still reaches the listener as a success.
                Log.e("parseNet>error_code",errorCode);
            }
                return Response.success(resultResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception je) {
            // This also covers a null parse result, which fails at getError_code.
            return Response.error(new ParseError(je));
        }

    }
}
