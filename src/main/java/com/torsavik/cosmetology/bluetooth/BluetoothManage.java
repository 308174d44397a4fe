/*
 * Wraps the FastBle library behind one shared object and turns each Bluetooth LE callback into an
 * EventBus event, so screens subscribe to bus classes instead of holding callbacks. Callers first
 * set the scan rule, then connect by MAC, which posts sticky ConnectBus states; once connected
 * they pass the device and service/characteristic UUID strings to notify, indicate, read or write.
 * Notify and indicate both post IndicateBus, so subscribers tell streams apart by the
 * caller-supplied type. The only state kept here is the GATT handle and characteristic from the
 * latest connect, used by the private UUID-listing helper.
 */
package com.torsavik.cosmetology.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bean.ReadBus;
import com.torsavik.cosmetology.bean.WriteBus;
import com.torsavik.cosmetology.utils.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BluetoothManage {
    /**
     * Volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference before the constructor has finished.
     */
    private volatile static BluetoothManage mSingleInstance = null;
    private BluetoothManage(){

    }
    public static BluetoothManage getInstance(){
        if(mSingleInstance == null){
            synchronized (BluetoothManage.class){
                // The second null check stops two threads that both passed the outer check from
                // each creating an instance.
                if(mSingleInstance == null)
                    mSingleInstance = new BluetoothManage();
            }
        }
        return mSingleInstance;
    }
    /*-----------------------------------蓝牙配置参数----------------------------------------*/
    public void scanConfig(String[] deviceNames){
        // The array is the advertised-name filter: it holds device names, not UUIDs.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, deviceNames)   // 只扫描指定广播名的设备
                .setAutoConnect(false)      // 连接时的autoConnect参数
                .setScanTimeOut(0)          // 扫描超时时间，0表示不限制扫描时间
                .build();
        // The rule is stored globally in the library, so it applies to every later scan until
        // replaced.
        BleManager.getInstance().initScanRule(scanRuleConfig);//设置扫描条件
    }

    /**
     * Overwritten by each connectBle call, so it only tracks the most recent connection attempt.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Posts ConnectBus states 1 (started), 0 (failed), 2 (connected) and 3 (disconnected), each
     * tagged with the caller's type; because they are sticky, a subscriber registering later still
     * receives the latest state.
     */
    public void connectBle(String mac, final int type){
        bluetoothGatt = BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                // No device object exists yet at this stage, so the event carries null.
                EventBus.getDefault().postSticky(new ConnectBus(null,1,type));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                EventBus.getDefault().postSticky(new ConnectBus(bleDevice,0,type));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                EventBus.getDefault().postSticky(new ConnectBus(bleDevice,2,type));
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                EventBus.getDefault().postSticky(new ConnectBus(device,3,type));
            }
        });
    }
    public void setMtu(BleDevice bleDevice) {
        // Requests an MTU of 20; neither callback posts anything, so callers get no event for
        // success or failure.
        BleManager.getInstance().setMtu(bleDevice, 20, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {

            }

            @Override
            public void onMtuChanged(int mtu) {

            }
        });
    }
    /**
     * Logs every service and characteristic UUID of the stored GATT, then enables notification on
     * one characteristic.
     */
    private void getUUID(){
        if(bluetoothGatt != null){
            for (BluetoothGattService service : bluetoothGatt.getServices()) {
                Log.e("uuid_service",service.getUuid()+"\n");
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                // Reassigned per service, so after the loop it holds the first characteristic of
                // the last service; a service with no characteristics makes get(0) throw
                // IndexOutOfBoundsException.
                characteristic = characteristics.get(0);
                for (BluetoothGattCharacteristic chara : characteristics) {
                    chara.getDescriptor(chara.getUuid());
                    Log.e("uuid_chara",chara.getUuid()+"");
                }
            }
            // Only sets the local Android flag for that single characteristic.
            bluetoothGatt.setCharacteristicNotification(characteristic,true);
        }
    }
    /*-----------------------------------蓝牙方法--------------------------------------------*/
    //开启notify监听
    public void notify(BleDevice bleDevice,String serviceUuid,String uuid, final int type){
        // Subscription outcome is posted as state 0 for success and 1 for failure; incoming data
        // arrives in separate events that carry bytes and leave state unset.
        BleManager.getInstance().notify(
                bleDevice,serviceUuid,uuid,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        IndicateBus b = new IndicateBus();
                        b.setType(type);
                        b.setState(0);
                        EventBus.getDefault().post(b);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        IndicateBus b = new IndicateBus();
                        b.setType(type);
                        b.setState(1);
                        EventBus.getDefault().post(b);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Posted with plain post, not sticky, so only subscribers registered at
                        // that moment receive the bytes.
                        IndicateBus b = new IndicateBus();
                        b.setType(type);
                        b.setCharacteristicChanged(data);
                        EventBus.getDefault().post(b);
                    }
                });
    }
    public void stopNotify(BleDevice bleDevice,String serviceUuid,String uuid){
        BleManager.getInstance().stopNotify(bleDevice, serviceUuid, uuid);
    }
    //开启indicate监听
    public void indicate(BleDevice bleDevice,String serviceUuid,String uuid, final int type){
        // Same event contract as notify, sharing the IndicateBus class, so a subscriber listening
        // to both must filter on type.
        BleManager.getInstance().indicate(
                bleDevice,serviceUuid,uuid,
                new BleIndicateCallback() {
                    @Override
                    public void onIndicateSuccess() {
                        Log.e("indicate","success");
                        IndicateBus b = new IndicateBus();
                        b.setType(type);
                        b.setState(0);
                        EventBus.getDefault().post(b);
                    }

                    @Override
                    public void onIndicateFailure(BleException exception) {
                        Log.e("indicate","fail");
                        IndicateBus b = new IndicateBus();
                        b.setType(type);
                        b.setState(1);
                        EventBus.getDefault().post(b);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        IndicateBus b = new IndicateBus();
                        b.setType(type);
                        b.setCharacteristicChanged(data);
                        EventBus.getDefault().post(b);
                    }
                });
    }
    /**
     * Must be given the same service and characteristic UUIDs used to start the indication.
     */
    public void stopIndicate(BleDevice bleDevice,String serviceUuid,String uuid){
        BleManager.getInstance().stopIndicate(bleDevice, serviceUuid, uuid);
    }
    public void read(BleDevice bleDevice,String serviceUuid,String uuid){
        // ReadBus carries no type, so concurrent reads of different characteristics cannot be told
        // apart by subscribers.
        BleManager.getInstance().read(
                bleDevice,serviceUuid,uuid,
                new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        ReadBus r = new ReadBus();
                        r.setBytes(data);
                        EventBus.getDefault().post(r);
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        ReadBus r = new ReadBus();
                        // Failure is signalled only by null bytes; subscribers must null-check
                        // before decoding.
                        r.setBytes(null);
                        EventBus.getDefault().post(r);
                    }
                });
    }
    //发送指令
    public void write(BleDevice bleDevice,String serviceUuid,String uuid,byte[] bytes){
        // Posts WriteBus state 0 on success and 1 on failure; the current/total progress and
        // written bytes are not passed on.
        BleManager.getInstance().write(
                bleDevice,serviceUuid,uuid,bytes,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        WriteBus w = new WriteBus();
                        w.setState(0);
                        EventBus.getDefault().post(w);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        WriteBus w = new WriteBus();
                        w.setState(1);
                        EventBus.getDefault().post(w);
                    }
                });
    }
    //断开全部连接
    public void disConnect(){
        // Disconnects every device the library reports as connected, which in turn fires each
        // connection's onDisConnected and posts state 3.
        List<BleDevice> devices = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice device : devices) {
            BleManager.getInstance().disconnect(device);
        }
    }
    //断开单个或多个连接
    public void disConnect(String... macq){
        // Compares every connected device's MAC against each argument exactly, so case must match;
        // with no arguments nothing is disconnected.
        List<BleDevice> devices = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice device : devices) {
            for (String mac : macq) {
                if(device.getMac().equals(mac))
                    BleManager.getInstance().disconnect(device);
            }
        }
    }
}
