package com.torsavik.cosmetology.http;

/**
 * Envelope of every doctor API reply: {"code":200,"message":"...","data":...}. A code other than
 * 200 is an error whose text is in message.
 */
public class HttpResult<T> {

    /**
     * JSON name of the data field. TtGsonResponseBodyConverter strips an empty-string value of it
     * before parsing again.
     */
    public static String RESULT = "data";

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
