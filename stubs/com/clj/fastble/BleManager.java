/*
 * A small replacement for FastBle's com.clj.fastble.BleManager, written for this project because
 * FastBle is not served by Maven Central. Only the members the app uses are here. Instead of a
 * Bluetooth stack it talks to simulated devices (SimulatedDevice in this folder), listed in the
 * Java system property "cosmetology.ble.devices" as "MAC=NAME,MAC=NAME", for example
 * "AA:BB:CC:00:00:01=ZNMM,AA:BB:CC:00:00:02=WISCHA BM". Callbacks arrive on the main looper.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Entry point of the BLE library: scan, connect, write, read, notify/indicate, disconnect.
 */
public class BleManager {

    /** System property listing the simulated devices: "MAC=NAME,MAC=NAME". */
    public static final String DEVICES_PROPERTY = "cosmetology.ble.devices";
    private static final String TAG = "FastBle";

    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private Handler handler;
    private boolean log;
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    private int operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    /** Every simulated device met so far, by MAC; they keep their state while the app runs. */
    private final Map<String, SimulatedDevice> devices = new HashMap<>();
    /** Open connections, by MAC. */
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    /** The running scan, null when none runs. */
    private Scan scan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Starts the library for this app, forgetting devices and connections of an earlier start. */
    public void init(Application app) {
        context = app;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler(Looper.getMainLooper());
        devices.clear();
        connections.clear();
        scan = null;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** Connect attempts after a failed one, and the pause between them. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /** Time limit of an operation; the simulated devices always answer within it. */
    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /**
     * Reports each listed device whose name matches the scan rule once, then finishes. While a
     * scan is still running, a second one is refused with onScanStarted(false).
     */
    public void scan(final BleScanCallback callback) {
        if (!isBlueEnable() || scan != null) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted(false);
                }
            });
            return;
        }
        final Scan s = new Scan(callback);
        scan = s;
        post(s, new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
            }
        });
        for (SimulatedDevice device : listedDevices()) {
            if (matches(device.getName())) {
                final BleDevice found = new BleDevice(device.getName(), device.getMac());
                post(s, new Runnable() {
                    @Override
                    public void run() {
                        s.results.add(found);
                        callback.onScanning(found);
                    }
                });
            }
        }
        post(s, new Runnable() {
            @Override
            public void run() {
                if (scan == s) {
                    scan = null;
                }
                callback.onScanFinished(s.results);
            }
        });
    }

    /**
     * Stops the running scan: no more devices are reported, the scanner is free again at once, and
     * onScanFinished follows with the devices found so far.
     */
    public void cancelScan() {
        final Scan s = scan;
        if (s == null) {
            return;
        }
        scan = null;
        handler().removeCallbacksAndMessages(s);
        handler().post(new Runnable() {
            @Override
            public void run() {
                s.callback.onScanFinished(s.results);
            }
        });
    }

    private boolean matches(String name) {
        String[] names = scanRule.getDeviceNames();
        if (names == null || names.length == 0) {
            return true;
        }
        for (String n : names) {
            if (scanRule.isFuzzy() ? name.contains(n) : name.equals(n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Connects to a listed device. onStartConnect comes at once; onConnectSuccess follows on the
     * main looper, or, for a MAC that is not listed, onConnectFail once the reconnect attempts set
     * by setReConnectCount have run out. There is no real GATT, so the result is null.
     */
    public BluetoothGatt connect(String mac, final BleGattCallback callback) {
        SimulatedDevice found = null;
        for (SimulatedDevice device : listedDevices()) {
            if (device.getMac().equals(mac)) {
                found = device;
            }
        }
        final SimulatedDevice simulated = found;
        final BleDevice bleDevice = new BleDevice(simulated == null ? null : simulated.getName(), mac);
        if (!isBlueEnable()) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(bleDevice, new BleException("Bluetooth not enable!"));
                }
            });
            return null;
        }
        callback.onStartConnect();
        if (simulated == null) {
            handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    log("connect " + bleDevice.getMac() + " failed");
                    callback.onConnectFail(bleDevice, new BleException("Gatt connect failed: no device with this address"));
                }
            }, reConnectCount * reConnectInterval);
            return null;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                Connection connection = connections.get(bleDevice.getMac());
                if (connection == null) {
                    connection = new Connection(bleDevice, simulated);
                    connections.put(bleDevice.getMac(), connection);
                    simulated.attach(connection);
                }
                connection.callback = callback;
                log("connected " + bleDevice.getMac() + " " + bleDevice.getName());
                callback.onConnectSuccess(bleDevice, null, 0);
            }
        });
        return null;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection connection : connections.values()) {
            list.add(connection.device);
        }
        return list;
    }

    /** Closes the connection; its callback gets onDisConnected(true, ...). */
    public void disconnect(BleDevice bleDevice) {
        final Connection connection = connection(bleDevice);
        if (connection == null) {
            return;
        }
        connections.remove(connection.device.getMac());
        connection.simulated.detach();
        log("disconnect " + connection.device.getMac());
        handler().post(new Runnable() {
            @Override
            public void run() {
                connection.callback.onDisConnected(true, connection.device, null, 0);
            }
        });
    }

    public void setMtu(BleDevice bleDevice, final int mtu, final BleMtuChangedCallback callback) {
        if (connection(bleDevice) == null) {
            callback.onSetMTUFailure(new BleException("This device is not connected!"));
            return;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                callback.onMtuChanged(mtu);
            }
        });
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        Connection connection = connection(bleDevice);
        if (connection == null) {
            callback.onNotifyFailure(new BleException("This device not connect!"));
            return;
        }
        connection.notifyCallbacks.put(key(uuidNotify), callback);
        handler().post(new Runnable() {
            @Override
            public void run() {
                callback.onNotifySuccess();
            }
        });
    }

    public void stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        Connection connection = connection(bleDevice);
        if (connection != null) {
            connection.notifyCallbacks.remove(key(uuidNotify));
        }
    }

    public void indicate(BleDevice bleDevice, String uuidService, String uuidIndicate, final BleIndicateCallback callback) {
        Connection connection = connection(bleDevice);
        if (connection == null) {
            callback.onIndicateFailure(new BleException("This device not connect!"));
            return;
        }
        connection.indicateCallbacks.put(key(uuidIndicate), callback);
        handler().post(new Runnable() {
            @Override
            public void run() {
                callback.onIndicateSuccess();
            }
        });
    }

    public void stopIndicate(BleDevice bleDevice, String uuidService, String uuidIndicate) {
        Connection connection = connection(bleDevice);
        if (connection != null) {
            connection.indicateCallbacks.remove(key(uuidIndicate));
        }
    }

    /** Reads the device's last status packet. */
    public void read(BleDevice bleDevice, String uuidService, String uuidRead, final BleReadCallback callback) {
        Connection connection = connection(bleDevice);
        if (connection == null) {
            callback.onReadFailure(new BleException("This device not connect!"));
            return;
        }
        final byte[] data = connection.simulated.lastStatus();
        handler().post(new Runnable() {
            @Override
            public void run() {
                callback.onReadSuccess(data);
            }
        });
    }

    /** Hands the frame to the device, then reports it written. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, final byte[] data, final BleWriteCallback callback) {
        Connection connection = connection(bleDevice);
        if (connection == null) {
            callback.onWriteFailure(new BleException("This device not connect!"));
            return;
        }
        log("write " + uuidWrite + " " + hex(data));
        if (!connection.simulated.receive(uuidWrite, data)) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new BleException("this characteristic not support write!"));
                }
            });
            return;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteSuccess(1, 1, data);
            }
        });
    }

    /** The devices listed in the system property now, each kept with its state by MAC. */
    private List<SimulatedDevice> listedDevices() {
        List<SimulatedDevice> list = new ArrayList<>();
        for (String entry : System.getProperty(DEVICES_PROPERTY, "").split(",")) {
            int eq = entry.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String mac = entry.substring(0, eq).trim();
            String name = entry.substring(eq + 1).trim();
            SimulatedDevice device = devices.get(mac);
            if (device == null || !device.getName().equals(name)) {
                device = new SimulatedDevice(mac, name, handler());
                devices.put(mac, device);
            }
            list.add(device);
        }
        return list;
    }

    private Connection connection(BleDevice bleDevice) {
        return bleDevice == null ? null : connections.get(bleDevice.getMac());
    }

    private Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(Object token, Runnable runnable) {
        handler().postAtTime(runnable, token, SystemClock.uptimeMillis());
    }

    private static String key(String uuid) {
        return uuid.toLowerCase(Locale.ROOT);
    }

    private void log(String message) {
        if (log) {
            Log.i(TAG, message);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString().trim();
    }

    /** One scan: its callback and the devices reported so far; also the token of its posts. */
    private static class Scan {
        final BleScanCallback callback;
        final List<BleDevice> results = new ArrayList<>();

        Scan(BleScanCallback callback) {
            this.callback = callback;
        }
    }

    /** One open connection: the device, the connect callback and the subscriptions. */
    private class Connection implements SimulatedDevice.Link {
        final BleDevice device;
        final SimulatedDevice simulated;
        BleGattCallback callback;
        final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Map<String, BleIndicateCallback> indicateCallbacks = new HashMap<>();

        Connection(BleDevice device, SimulatedDevice simulated) {
            this.device = device;
            this.simulated = simulated;
        }

        @Override
        public void send(String characteristic, boolean indication, byte[] packet) {
            log((indication ? "indicate " : "notify ") + characteristic + " " + hex(packet));
            if (indication) {
                BleIndicateCallback callback = indicateCallbacks.get(characteristic);
                if (callback != null) {
                    callback.onCharacteristicChanged(packet);
                }
            } else {
                BleNotifyCallback callback = notifyCallbacks.get(characteristic);
                if (callback != null) {
                    callback.onCharacteristicChanged(packet);
                }
            }
        }
    }
}
