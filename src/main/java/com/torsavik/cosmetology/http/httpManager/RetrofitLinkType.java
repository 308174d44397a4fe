package com.torsavik.cosmetology.http.httpManager;

/**
 * RetrofitManager sets headers, body logging and a base URL only for RETROFIT_DEFAULT.
 */
public enum RetrofitLinkType {

    /**
     * RETROFIT_DEFAULT         默认线路
     */
    RETROFIT_DEFAULT,

    /**
     * RETROFIT_FILE          文件线路
     */
    RETROFIT_FILE,

    /**
     * RETROFIT_DEFAULT2          备用线路
     */
    RETROFIT_DEFAULT2,

    /**
     * RETROFIT_DEFAULT3          备用线路
     */
    RETROFIT_DEFAULT3,
}
