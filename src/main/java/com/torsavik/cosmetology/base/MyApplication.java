/*
 * Process-wide setup run once at app start: opens the greenDAO database and keeps a shared
 * session, initialises the utility library and the fastble manager, pauses and resumes the voice
 * player as the app goes to the background and back, and starts a location lookup. The lookup's
 * results are kept in fields and written to shared preferences. Other code reaches this state
 * through the static getInstance and getDaoInstant.
 */
package com.torsavik.cosmetology.base;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.torsavik.cosmetology.bean.DaoMaster;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.MyOpenHelper;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.utils.AppFrontBackHelper;
import com.torsavik.cosmetology.utils.LocationUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.Utils;
import com.torsavik.cosmetology.utils.VoicePlayer;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Objects;

public class MyApplication extends  Application {
    /**
     * Set in onCreate and handed out by getInstance.
     */
    private static MyApplication instance;
    /**
     * Static so getDaoInstant returns the same session everywhere in the process.
     */
    private static DaoSession daoSession;

    private String TAG = MyApplication.class.getSimpleName();
    
    /**
     * These stay empty or 0 until the location callbacks fill them.
     */
    String province = "";
    String city = "";
    String addressStr = "";
    double longitude = 0;
    double latitude = 0;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so code run by the later steps can already use getInstance.
        instance = this;
        setupDatabase();
        Utils.init(this);//utilCode

        //初始化蓝牙
        BleManager.getInstance().init(this);
        // Up to 3 reconnect attempts 1000 ms apart, and a 5000 ms limit for each BLE operation.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(3, 1000L)
                .setOperateTimeout(5000);

        //回到前台时继续播放声音，进入后台时暂停播放
        new AppFrontBackHelper().register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                // Playback resumes only while DevicesFragment reports it is running.
                if(DevicesFragment.isRun == true){
                    VoicePlayer.getVoicePlayer(MyApplication.this).play();
                }
            }

            @Override
            public void onBack() {
                if(VoicePlayer.getVoicePlayer(MyApplication.this).isPlaying()){
                    VoicePlayer.getVoicePlayer(MyApplication.this).pause();
                }
            }
        });
        
        // One call per key that getLocation later writes with putData.
        SharedPreferencesUtil.getInstance(this, "province");
        SharedPreferencesUtil.getInstance(this, "city");
        SharedPreferencesUtil.getInstance(this, "address");
        SharedPreferencesUtil.getInstance(this, "longitude");
        SharedPreferencesUtil.getInstance(this, "latitude");
        getLocation();
    }

    public static MyApplication getInstance() {
        // Returns the object stored by onCreate; if called before that, a new object is created
        // and kept instead.
        if(instance == null){
            instance = new MyApplication();
        }
       return instance;
    }


    public void getLocation(){
        try {
            LocationUtils.getInstance(this).setAddressCallback(new LocationUtils.AddressCallback() {
                @Override
                public void onGetAddress(Address address) {
                    // A result without a province is ignored, so previously saved values stay.
                    // City is taken as it is and may be null.
                    if(address!=null&&address.getAdminArea()!=null&&address.getAdminArea().length()>0) {
                        province = address.getAdminArea();
                        city = address.getLocality();
                        // A missing part adds nothing, not the text "null".
                        addressStr = Objects.toString(address.getSubAdminArea(), "")+Objects.toString(address.getSubLocality(), "")+Objects.toString(address.getFeatureName(), "");
                        SharedPreferencesUtil.putData("province", province);
                        SharedPreferencesUtil.putData("city", city);
                        SharedPreferencesUtil.putData("address", addressStr);
                    }
                }
                
                @Override
                public void onGetLocation(double latitude, double longitude) {
                    Log.i(TAG,"定位经纬度："+latitude+","+longitude);
                    MyApplication.this.longitude = longitude;
                    MyApplication.this.latitude = latitude;
                    // Only a positive longitude is saved; zero (the start value) or a negative
                    // value updates the fields but leaves the stored strings unchanged. Values are
                    // saved as their decimal text, so 116.4 becomes "116.4".
                    if (longitude > 0){
                        SharedPreferencesUtil.putData("longitude",MyApplication.this.longitude+"");
                        SharedPreferencesUtil.putData("latitude",MyApplication.this.latitude+"");
                    }
                }
            });
        }catch (Exception e){
            // Any failure while setting up the lookup is printed and swallowed, so app start
            // continues.
            e.printStackTrace();
        }
    }
   
   
    /**
     * 配置数据库
     */
    private void setupDatabase() {
        //创建数据库
        MyOpenHelper devOpenHelper = new MyOpenHelper(this, "smart_cosmetology.db", null);
        // Opened synchronously in onCreate, so the session exists before any activity asks for it.
        SQLiteDatabase db = devOpenHelper.getWritableDatabase();
        //获取数据库对象
        DaoMaster daoMaster = new DaoMaster(db);
        //获取Dao对象管理者
        daoSession = daoMaster.newSession();
    
        setDebug();
    }
    
    public void setDebug() {
        // Makes greenDAO log the SQL and the bound values of every query.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }
    /**
     * 取得DaoSession
     */
    public DaoSession getDaoInstant() {
        // Null until setupDatabase has run in onCreate.
        return daoSession;
    }
}
