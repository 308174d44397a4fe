/*
 * Gives one method per backend operation. Each takes the request fields as a map plus an RxJava
 * observer, picks the matching ApiBasic call and passes the resulting Observable to the inherited
 * observe method. One eager instance is shared, but the service it calls sits in a static field
 * that getInstance rebuilds on every call. The constructor is private, so getInstance is the only
 * way to reach an instance, and moService is therefore set before any request method runs.
 */
package com.torsavik.cosmetology.http;

import com.torsavik.cosmetology.bean.CustomerServer;
import com.torsavik.cosmetology.bean.Info;
import com.torsavik.cosmetology.bean.Login;
import com.torsavik.cosmetology.http.httpManager.BaseHttpLoader;
import com.torsavik.cosmetology.http.httpManager.RetrofitLinkType;
import com.torsavik.cosmetology.http.httpManager.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.Map;

public class HttpMethod extends BaseHttpLoader {

    /**
     * Created at class load; getInstance returns this same object every time.
     */
    private static final HttpMethod instance = new HttpMethod();

    /**
     * Static and reassigned by each getInstance call, so every holder of the instance uses
     * whichever service was built last.
     */
    private static ApiBasic moService;


    private HttpMethod() {
    }


    public static HttpMethod getInstance() {
        // Builds a new RetrofitManager and service on each call rather than caching them; an
        // Observable already created keeps the service it came from.
        moService = RetrofitManager.getInstance(RetrofitLinkType.RETROFIT_DEFAULT)
                .create(ApiBasic.class);
        return instance;
    }


    //获取验证码
    public void getCode(Map<String, String> json, DisposableObserver<Object> subscriber) {
        Observable observable = moService.getCode(json);
        observe(observable, subscriber);
    }

    //登录
    public void login(Map<String, String> json, int loginType, DisposableObserver<Login> subscriber) {
        Observable observable;
        // Type 0 selects the password endpoint; any other value, say 1, selects the code endpoint,
        // and both decode into Login.
        if (loginType == 0){
            observable = moService.loginPwd(json);
        }else {
            observable = moService.loginCode(json);
        }
        observe(observable, subscriber);
    }

    //注册
    public void register(Map<String, String> json, DisposableObserver<Object> subscriber) {
        Observable observable = moService.register(json);
        observe(observable, subscriber);
    }

    //找回密码
    public void findBack(Map<String, String> json, DisposableObserver<Object> subscriber) {
        Observable observable = moService.findBack(json);
        observe(observable, subscriber);
    }

    //客户微信
    public void getWXImage( DisposableObserver<CustomerServer> subscriber) {
        Observable observable =moService.getWXImage();
        observe(observable, subscriber);
    }

    //获取用户信息
    public void queryInfo(Map<String, String> json, DisposableObserver<Info> subscriber) {
        Observable observable =moService.queryInfo(json);
        observe(observable, subscriber);
    }

    //修改信息
    public void update(Map<String, String> json, DisposableObserver<Object> subscriber) {
        Observable observable =moService.update(json);
        observe(observable, subscriber);
    }

    //来店
    public void coming(Map<String, String> json, DisposableObserver<Object> subscriber) {
        Observable observable =moService.coming(json);
        observe(observable, subscriber);
    }

    //蓝牙统计
    public void bluetooth(Map<String, String> json, DisposableObserver<Object> subscriber) {
        Observable observable =moService.bluetooth(json);
        observe(observable, subscriber);
    }

    //注销
    public void accountCancellation(Map<String, String> json, DisposableObserver<Object> subscriber) {
        Observable observable =moService.accountCancellation(json);
        observe(observable, subscriber);
    }
}
