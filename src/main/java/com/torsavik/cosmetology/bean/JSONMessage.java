package com.torsavik.cosmetology.bean;

/**
 * Reply of the Volley upload requests, parsed by fastjson. error_code is present only when the
 * server reports an error.
 */
public class JSONMessage {

    private String error_code;
    private String resultCode;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
