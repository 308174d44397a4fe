/*
 * Wraps the Android runtime permission API around one callback interface. A caller checks a
 * permission set with checkMorePermissions and can request the denied ones with
 * requestMorePermissions. When the activity's onRequestPermissionsResult arrives, the caller
 * passes the same set to onRequestMorePermissionsResult, which repeats the check and so reports
 * through the same callback. toAppSetting opens the place to grant permissions once the system no
 * longer shows its dialog.
 */
package com.torsavik.cosmetology.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers. The Context passed in must be an Activity wherever a request or a
 * rationale check is needed.
 */
public class PermissionUtils {

    /**
     * 定位权限
     */
    public static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * 蓝牙扫描所需权限（Android 12 以下）：蓝牙权限在安装时授予，只需定位权限
     */
    public static final String[] BLE_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * 蓝牙扫描所需权限（Android 12 及以上）
     */
    public static final String[] BLE_LOCATION_ANDROID12 = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * 检查多个权限：全部已授予时回调 onHasPermission；否则把未授予的权限交给拒绝回调。
     * 有任一权限可以再次说明时为 onUserHasAlreadyTurnedDown，否则（首次申请或选择了不再询问）为
     * onUserHasAlreadyTurnedDownAndDontAsk。
     */
    public static void checkMorePermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        // Only permissions not yet granted go on; e.g. with fine location granted and coarse not,
        // LOCATION yields just the coarse one, and that single entry is what the callbacks
        // receive.
        List<String> deniedList = getDeniedPermissions(context, permissions);
        if (deniedList.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        String[] denied = deniedList.toArray(new String[0]);
        // One permission that may still be explained is enough for the first branch. The rationale
        // flag is false both before the first request and after "don't ask again", which is why
        // those two cases share the second callback.
        if (shouldShowRationale((Activity) context, denied)) {
            callBack.onUserHasAlreadyTurnedDown(denied);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied);
        }
    }

    /**
     * 请求多个权限，结果回到 Activity 的 onRequestPermissionsResult
     */
    public static void requestMorePermissions(Context context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * 权限请求结果：重新检查同一组权限
     */
    public static void onRequestMorePermissionsResult(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        // The result arrays are not read: the grant state is queried again, so the outcome equals
        // a fresh check made after the dialog closed.
        checkMorePermissions(context, permissions, callBack);
    }

    /**
     * 跳转到本应用的系统设置页面
     */
    public static void toAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's details page rather than the settings list.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    /**
     * Returns at the first permission whose rationale flag is set; an empty array gives false, but
     * checkMorePermissions only calls this with at least one denied permission.
     */
    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public interface PermissionCheckCallBack {
        /**
         * 全部权限已授予
         */
        void onHasPermission();

        /**
         * 用户拒绝过，但仍可再次申请
         */
        void onUserHasAlreadyTurnedDown(String... permission);

        /**
         * 从未申请过，或用户拒绝并勾选了不再询问
         */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }
}
