/*
 * Declares the backend's HTTP operations as a Retrofit service. Each method posts to a fixed path
 * under the client's base URL and yields an RxJava Observable of HttpResult, the envelope whose
 * code, message and data the rest of the http layer unpacks. HttpMethod builds the implementation
 * through RetrofitManager and wraps each call.
 */
package com.torsavik.cosmetology.http;

import com.torsavik.cosmetology.bean.CustomerServer;
import com.torsavik.cosmetology.bean.Info;
import com.torsavik.cosmetology.bean.Login;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every operation but getWXImage sends its Map as the request body, which the registered
 * TtGsonConverterFactory writes as JSON; getWXImage posts with no body. Both login methods decode
 * the same Login payload.
 */
interface ApiBasic {

    /**
     * 获取验证码
     */
    @POST("/doctor/t-sms/getSms")
    Observable<HttpResult<Object>> getCode(@Body Map<String, String> json);

    /**
     * 登录
     */
    @POST("/doctor/t-customer/login")
    Observable<HttpResult<Login>> loginPwd(@Body Map<String, String> json);

    /**
     * 登录
     */
    @POST("/doctor/t-customer/loginCode")
    Observable<HttpResult<Login>> loginCode(@Body Map<String, String> json);

    /**
     * 注册
     */
    @POST("/doctor/t-customer/register")
    Observable<HttpResult<Object>> register(@Body Map<String, String> json);

    /**
     * 找回密码
     */
    @POST("/doctor/t-customer/reset-password")
    Observable<HttpResult<Object>> findBack(@Body Map<String, String> json);

    /**
     * 获取客服二维码
     */
    @POST("/doctor/t-set/find")
    Observable<HttpResult<CustomerServer>> getWXImage();

    /**
     * 获取用户信息
     */
    @POST("/doctor/t-customer/find")
    Observable<HttpResult<Info>> queryInfo(@Body Map<String, String> json);

    /**
     * 修改信息
     */
    @POST("/doctor/t-customer/update")
    Observable<HttpResult<Object>> update(@Body Map<String, String> json);

    /**
     * 来店
     */
    @POST("/doctor/t-statics/coming")
    Observable<HttpResult<Object>> coming(@Body Map<String, String> json);

    /**
     * 蓝牙统计
     */
    @POST("/doctor/t-statics/bluetooth")
    Observable<HttpResult<Object>> bluetooth(@Body Map<String, String> json);

    /**
     * 注销
     */
    @POST("/doctor/t-customer/remove")
    Observable<HttpResult<Object>> accountCancellation(@Body Map<String, String> json);

}
