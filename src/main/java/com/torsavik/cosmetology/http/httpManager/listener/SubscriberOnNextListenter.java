/*
 * Generic callback where next receives a T value and getErr an int code.
 */
package com.torsavik.cosmetology.http.httpManager.listener;

/**
 * 监听的回调方法
 *
 * @param <T>
 */
public interface SubscriberOnNextListenter<T> {
    void next(T t);

    void getErr(int err);

}
