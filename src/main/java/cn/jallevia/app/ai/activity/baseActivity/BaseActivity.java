/*
 * Base screen for activities that share a title bar and talk to the hearing device through
 * UH1862Controller. onCreate places the subclass layout from intiLayout inside activity_base's
 * FrameLayout and looks up the title views. It then binds ButterKnife, creates and binds the
 * controller, and installs an event callback before calling initView, initData and initListener in
 * that order. The default callback turns device event Bundles into the right-hand connection
 * label, the static MyApplication.bluetoothConnect and data fields, and the protected hook
 * methods. onStart repaints the label from that static flag, and onDestroy unbinds and recycles.
 */
package cn.jallevia.app.ai.activity.baseActivity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.view.MyApplication;

import com.beldero.hear.lib.odm.uh1862_pasp.UH1862Callback;
import com.beldero.hear.lib.odm.uh1862_pasp.UH1862Controller;

/**
 * BaseActivity
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Assigned only after setContentView, so ButterKnife can find views from both the base and
     * subclass layouts; released in onDestroy.
     */
    Unbinder unbinder;
    /**
     * Public so subclasses can send commands to the device; it is null until onCreate creates it,
     * and onDestroy recycles it.
     */
    public UH1862Controller psapControl;

    private TextView titleText;
    private TextView titleRight;
    private ImageView baseBack;
    private RelativeLayout title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Subclasses returning true from canScreen keep the system orientation; all others are
        // locked to portrait.
        if (!canScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The subclass layout is added to the base_fl container, so subclass ids and title-bar ids
        // live in one view tree under the base view.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        FrameLayout frameLayout = view.findViewById(R.id.base_fl);
        View layout = LayoutInflater.from(this).inflate(intiLayout(), null);
        frameLayout.addView(layout);
        setContentView(view);
        titleText = view.findViewById(R.id.base_title_text);
        title = view.findViewById(R.id.base_title);
        baseBack = view.findViewById(R.id.base_back);
        titleRight = view.findViewById(R.id.base_title_right_tv);
        unbinder = ButterKnife.bind(this);
        // Created before makeEvent so the callback can be attached, and before the subclass hooks
        // so they can already use psapControl.
        psapControl = new UH1862Controller();
        psapControl.bindService(this);
        // Subclass hooks run last, after binding, so bound fields and psapControl are ready when
        // they run.
        makeEvent();
        initView();
        initData();
        initListener();
    }

    /**
     * A null title leaves the bar and back button as the layout defines them; a non-null one shows
     * the bar and makes the back button finish the activity.
     */
    protected void setTitle(String t) {
        if (t != null) {
            title.setVisibility(View.VISIBLE);
            titleText.setText(t);
            baseBack.setOnClickListener(view -> finish());
        }
    }

    protected TextView getTitleRight() {
        return titleRight;
    }

    protected ImageView getBaseBack() {
        return baseBack;
    }

    /**
     * Called from onCreate after initView and before initListener.
     */
    public abstract void initData();

    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 初始化View的点击事件
     */
    protected abstract void initListener();

    /**
     * 是否允许屏幕旋转，不允许时锁定竖屏
     *
     * @return 是否
     */
    protected boolean canScreen() {
        return false;
    }

    /**
     * 初始化布局
     */
    protected abstract int intiLayout();

    /**
     * A non-null setPsapCallBack replaces the default handler entirely, so this class then no
     * longer updates the label, the MyApplication fields or the hook methods; setPsapCallBack is
     * called twice in that case, and the second result is the one installed.
     */
    private void makeEvent() {
        if (setPsapCallBack() == null) {
            psapControl.setCallback(new UH1862Callback() {
                @Override
                public void onEvent(int event, final Bundle data) {
                    Log.d("测试", "onEvent: " + true);
                    // The key checks below are independent, so one Bundle can update the
                    // connection state and also reach several hooks.
                    if (data.containsKey("spp")) {
                        if (data.getBoolean("spp")) {
                            titleRight.setText("已连接");
                            titleRight.setTextColor(getResources().getColor(R.color.text_blue));
                            Drawable drawable = getResources().getDrawable(R.mipmap.bluetooth_blue);
                            // setCompoundDrawables draws nothing without bounds, so the icon is
                            // sized to its minimum width and height.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            titleRight.setCompoundDrawables(drawable, null, null, null);
                            // Stored statically so any screen's onStart shows the same state; the
                            // latest event Bundle is kept in MyApplication.data.
                            MyApplication.bluetoothConnect = true;
                            MyApplication.data = data;
                            bluetoothConnectEvent();
                        } else {
                            titleRight.setText("未连接");
                            titleRight.setTextColor(getResources().getColor(R.color.gray));
                            Drawable drawable = getResources().getDrawable(R.mipmap.bluetooth_gray);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            titleRight.setCompoundDrawables(drawable, null, null, null);
                            MyApplication.bluetoothConnect = false;
                            MyApplication.data = data;
                            bluetoothUnConnectEvent();
                        }
                    }
                    // The INR hook fires only when inr arrives together with inrFreq, inrLevel and
                    // inrSense; inr alone is ignored.
                    if (data.containsKey("inr")) {
                        if (data.containsKey("inrFreq") &&
                                data.containsKey("inrLevel") &&
                                data.containsKey("inrSense")) {
                            onGetINRSuccess(data);
                        }
                    }
                    // All four keys are required: a Bundle with levelLeft, levelRight and
                    // levelCount but no modeIndex reaches no hook.
                    if (data.containsKey("levelLeft") && data.containsKey("levelRight")
                            && data.containsKey("levelCount")
                            && data.containsKey("modeIndex")) {
                        onGetStatusSuccess(data);
                    }
                    if (data.containsKey("eqLeft") && data.containsKey("eqRight")) {
                        onGetBandSuccess(data);
                    }
                }
            });
        } else {
            psapControl.setCallback(setPsapCallBack());
        }
    }

    /**
     * Override to supply a custom callback; returning null keeps the default handler built in
     * makeEvent.
     */
    protected UH1862Callback setPsapCallBack() {
        return null;
    }

    /**
     * Empty by default; the default callback calls these hooks, and subclasses override only the
     * events they need.
     */
    protected void onGetStatusSuccess(Bundle data) {
    }

    protected void onGetINRSuccess(Bundle data) {
    }

    protected void onGetBandSuccess(Bundle data) {
    }

    protected void bluetoothConnectEvent() {
    }

    protected void bluetoothUnConnectEvent() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repaints from the static flag each time the screen starts, so returning to it shows a
        // connection change made while another activity was in front.
        if (MyApplication.bluetoothConnect) {
            titleRight.setText("已连接");
            titleRight.setTextColor(getResources().getColor(R.color.text_blue));
            Drawable drawable = getResources().getDrawable(R.mipmap.bluetooth_blue);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleRight.setCompoundDrawables(drawable, null, null, null);
        } else {
            titleRight.setText("未连接");
            titleRight.setTextColor(getResources().getColor(R.color.gray));
            Drawable drawable = getResources().getDrawable(R.mipmap.bluetooth_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleRight.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the view bindings and the controller service before the superclass teardown.
        unbinder.unbind();
        if (psapControl != null) {
            psapControl.recycle();
        }
        super.onDestroy();
    }
}
