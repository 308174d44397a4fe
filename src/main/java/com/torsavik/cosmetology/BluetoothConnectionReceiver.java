/*
 * When a Bluetooth ACL link comes up, this reads a user id through SPUtils and sends it under the
 * key userId in HttpMethod's bluetooth request, wrapped in a ProgressSubscriber built with false.
 * Disconnect broadcasts are matched but do nothing.
 */
package com.torsavik.cosmetology;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsavik.cosmetology.http.HttpMethod;
import com.torsavik.cosmetology.http.httpManager.ProgressSubscriber;
import com.torsavik.cosmetology.http.httpManager.listener.SubscriberOnNextListenter;
import com.torsavik.cosmetology.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class BluetoothConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the connect action starts network work. Any other action, including disconnect,
        // falls through without effect.
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            Map<String, String> map = new HashMap<>();
            String userId = (String) SPUtils.get(context, "", "");
            map.put("userId", userId);
            HttpMethod.getInstance().bluetooth(map, new ProgressSubscriber<>(context, false, new SubscriberOnNextListenter<Object>() {
                @Override
                public void next(Object o) {

                }

                @Override
                public void getErr(int i) {

                }

            }));
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {


        }
    }
}
