/*
 * Base screen for the app's activities: onCreate inflates the subclass layout, creates and
 * attaches the presenter, optionally registers with EventBus, styles the status and navigation
 * bars, then calls initView and initData and records the activity with AppManagerUtil. onDestroy
 * undoes those registrations. Subclasses supply the layout, presenter, permission list and the two
 * init hooks. Runtime permissions are checked on demand through checkMorePermissions, and the
 * grant result arrives in onRequestPermissionsResult, where a full grant runs initData again.
 */
package com.torsavik.cosmetology.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.mvp.IView;
import com.torsavik.cosmetology.permission.PermissionUtils;
import com.torsavik.cosmetology.utils.AppManagerUtil;
import com.torsavik.cosmetology.utils.StatusBarUtils;
import com.torsavik.cosmetology.utils.SystemBarTintManager;
import com.torsavik.cosmetology.utils.judgeNotchUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements IView {
    /**
     * Set in onCreate from loadPresenter and may be null; detached in onDestroy.
     */
    protected P mPresenter; //表示层对象
    /**
     * Filled from setPermission while the base class is being constructed, before any subclass
     * field initializer or constructor body runs, so setPermission must return its array without
     * reading subclass instance fields.
     */
    private String[] requestPermissions = setPermission();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        View view = View.inflate(this, getLayoutId(), null);
        setContentView(view);

        // The presenter is attached before initView and initData so both hooks can already use it.
        initCommonData();
        //注册EventBus
        if (getUseEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (judgeNotchUtils.hasNotchScreen(this)) {
            showStatusBar();
            StatusBarUtils.StatusBarLightMode(this);
        }
        // Runs after setContentView because setBarTouMing21 reads the first child of the content
        // view; called earlier, that child would be null and its fitsSystemWindows setting would
        // be skipped.
        setBarTouMing19();//实现透明状态栏
        initView();
        initData();

        // Removed again by finishActivity in onDestroy.
        AppManagerUtil.getAppManager().addActivity(this);
    }


    //展示状态栏
    public void showStatusBar() {
        // Below API 30 the window flags control fullscreen; from API 30 on, the decor view's
        // system UI visibility is reset to visible instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * 实现透明状态栏
     */
    public void setBarTouMing19() {
        int apiLevel = Build.VERSION.SDK_INT; //获取手机版本
        // Only API 19 and 20 take the tint-manager path; every other level, including those below
        // 19, goes to setBarTouMing21, so API 23 for example ends up there.
        if (apiLevel < Build.VERSION_CODES.LOLLIPOP && apiLevel >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);   //设置window 透明状态栏
            SystemBarTintManager tintManager = new SystemBarTintManager(this); //获得 状态栏 navigationbar 容器
            tintManager.setStatusBarTintEnabled(true);  //激活状态栏 tintManager
            tintManager.setStatusBarTintResource(R.color.transparent); //按照id给 系统栏 设置颜色

        } else {
            setBarTouMing21();
        }
    }


    /**
     * 设置透明状态栏
     */
    public void setTranslucentStatus(Boolean on) {  //设置window 透明状态栏
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes(); //获得windowManager 参数
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; //状态栏透明
        // on sets the bit with OR, off clears only that bit with AND NOT, leaving every other
        // window flag as it was.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams); //设置windowMangerparams 参数
    }

    /**
     * 检查多个权限
     */
    public void checkMorePermissions() {
        // From API 23 permissions are requested at run time; below that they are granted at
        // install, so initData runs straight away. onCreate has already run initData once, so a
        // call here runs it a second time once permissions are held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.checkMorePermissions(this, requestPermissions, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    initData();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    // Request code 2; onRequestPermissionsResult does not look at the code, so
                    // every permission result is handled the same way.
                    PermissionUtils.requestMorePermissions(BaseActivity.this, requestPermissions, 2);
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    PermissionUtils.requestMorePermissions(BaseActivity.this, requestPermissions, 2);
                }
            });
        } else {
            initData();
        }
    }

    /**
     * 实现透明状态栏 & 设置 Window 全屏显示
     */
    public void setBarTouMing21() {
        Window window = this.getWindow();
        //清除透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //实现透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Net effect: on API 21 and 22 the translucent flag stays set, while from API 23 it ends
        // cleared and the see-through bar comes from setStatusBarColor below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0 及以上再清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        //清除透明导航栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // 内容延伸到状态栏下方，沉浸式显示
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //  设置 颜色的 属性
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
            window.setNavigationBarColor(Color.BLACK);
        }
        // 获得顶级子视图，不为系统窗口预留空间
        ViewGroup mContentView = ((ViewGroup) this.findViewById(android.R.id.content));
        // Child 0 is the view passed to setContentView; it is null if nothing has been set yet.
        View childView = mContentView.getChildAt(0);
        if (childView != null) {
            // setFitsSystemWindows 是否为系统窗口预留空间
            ViewCompat.setFitsSystemWindows(childView, false);
        }
    }

    /**
     * 检查多个权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is checked against requestPermissions, not the permissions argument: a full
        // grant runs initData, a plain denial does nothing, and a denial with don't ask again
        // opens the app's settings page.
        PermissionUtils.onRequestMorePermissionsResult(BaseActivity.this, requestPermissions, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                initData();
            }
            
            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
            
            }
            
            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                //跳应用权限系统页面
                PermissionUtils.toAppSetting(BaseActivity.this);
            }
        });
    }

    /**
     * 设置权限 *
     */
    protected abstract String[] setPermission();

    protected abstract int getLayoutId();

    private void initCommonData() {
        // loadPresenter may return null for screens without a presenter; then no view is attached
        // and onDestroy skips detaching.
        mPresenter = loadPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    protected abstract P loadPresenter();

    protected abstract void initView();

    protected abstract void initData();

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置是否使用EventBus
     */
    protected boolean getUseEventBus() {
        // Subclasses return true to be registered in onCreate and unregistered in onDestroy; the
        // value must be the same at both times, or the registration is not undone.
        return false;
    }

    /**
     * publish EventBus post 发布EventBus
     */
    public final <EVENT extends BaseEvent> void postEventMessage(EVENT event) {
        // Goes to every subscriber registered for the event's type on the default bus, not only to
        // this activity.
        EventBus.getDefault().post(event);
    }

    /**
     * 发布sticky post
     */
    public final <EVENT extends BaseEvent> void postStickyEventMessage(EVENT event) {
        // The default bus keeps the latest sticky event of this type, so subscribers that register
        // later still receive it.
        EventBus.getDefault().postSticky(event);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: detach the presenter, unregister from EventBus, remove from
        // AppManagerUtil, then the platform onDestroy.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (getUseEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AppManagerUtil.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    /**
     * 隐藏虚拟按键
     */
    public static void hideBottomUI(View view) {
        // From API 19 IMMERSIVE_STICKY keeps the bars hidden and shows them only briefly after a
        // swipe; lower levels add LOW_PROFILE instead, which dims the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            //for lower api versions.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
