/*
 * Callback pair, Error and NoNetwork, each receiving a Boolean flag.
 */
package com.torsavik.cosmetology.http.httpManager.listener;

public interface LoadingError {
    void Error(Boolean b);

    void NoNetwork(Boolean b);
}
