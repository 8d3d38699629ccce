/*
 * Shows and edits a connected device's left- and right-ear levels, a listening mode picked from
 * four buttons, and per-mode flags in a bottom popup. Device values arrive through loadLevel as
 * Bundles and leave through the controller's sendLevel, sendMode and sendCurrent calls.
 * SharedPreferences cache the last loaded levels and mode so makeDefaultPage can fill the screen
 * before fresh data arrives. A Timer posts to the handler every second, and the handler calls
 * getStatus until loadLevel sets pageReady; pageOpenOrOff then unlocks the controls and the next
 * tick stops the polling. A disconnect or onStart clears pageReady again, and a media session
 * forwards headset button presses to the hosting activity.
 */
package cn.jallevia.app.ai.fragment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.MainActivity;
import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.FrequencyDomainSettingActivity;
import cn.jallevia.app.ai.activity.VoiceProtectActivity;
import cn.jallevia.app.ai.fragment.baseFragment.BaseFragment;
import cn.jallevia.app.ai.view.MyApplication;

import com.beldero.hear.lib.odm.uh1862_pasp.UH1862Controller;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    //显示当前页面算法参数
    boolean INR = false;
    /**
     * Low-cut and MFA flags come in left/right pairs; the popup switches set both sides to one
     * value, while loadLevel fills each side from the mode Bundle.
     */
    boolean LCL = false;
    boolean LCR = false;
    boolean MFAL = false;
    boolean MFAR = false;
    /**
     * Value sent under the nrVadLevel key; it mirrors the popup seekbar, and the init button
     * presets it to 0, 2, 4 or 6.
     */
    int NR = 0;

    /**
     * Created in initView and released in onDestroy, which nulls it so a later createMediaSession
     * would build a new one.
     */
    private MediaSession mSession;

    RadioButton buttonModle1;
    RadioButton buttonModle2;
    RadioButton buttonModle3;
    RadioButton buttonModle4;

    @BindView(R.id.home_title_right)
    TextView titleRight;//标题右侧已连接

    /**
     * Taken from MainActivity in the constructor; every send and status request in this fragment
     * goes through it.
     */
    UH1862Controller psapControl;//蓝牙接口

    //本页面算法参数

    int levelL ;//左耳音量
    /**
     * sendLevel always takes both sides, so moving one seekbar resends the other side's stored
     * value alongside the new one.
     */
    int levelR ;//右耳音量

    @BindView(R.id.home_change_modle)
    TextView homeChangeModle;//点击切换模式

    @BindView(R.id.home_sb_left_ear)
    SeekBar homeSbLeftEar;//拖动seekBar左耳
    @BindView(R.id.home_tv_left_ear)
    TextView homeTvLeftEar;//对应左耳seekBar值
    @BindView(R.id.home_sb_right_ear)
    SeekBar homeSbRightEar;//拖动seekBar右耳
    @BindView(R.id.home_tv_right_ear)
    TextView homeTvRightEar;//对应右耳seekBar值

    @BindView(R.id.home_voice_protect)
    LinearLayout homeVoiceProtect;//点击进入语音保护页面
    @BindView(R.id.home_frequency_domain)
    LinearLayout homeFrequencyDomain;//点击进入频域设置页面

    @BindView(R.id.home_modle_img)
    ImageView homeModleImg;//模式图片
    @BindView(R.id.home_modle_name)
    TextView homeModleName;//模式名

    @BindView(R.id.home_electric_img)
    ImageView homeElectricImg;//电池图标
    @BindView(R.id.home_electric_tv)
    TextView homeElectricTv;//电池电量值


    Switch modlePopLc;
    Switch modlePopMFA;
    TextView modlePopInit;
    TextView modlePopExit;

    /**
     * Mode button that was checked last; onCheckedChanged unchecks it by hand when another mode is
     * picked.
     */
    RadioButton afterButton;//不是当前模式改变时保存的上一按钮

    Timer timer;//手机定时器
    /**
     * Only loadLevel sets this true; it gates the popup, both settings screens, mode changes and
     * whether pageOpenOrOff enables the controls.
     */
    boolean pageReady = false;//页面参数是否准备好

    /**
     * Defaults to false, so onStart takes its reset branch unless this is set first.
     */
    boolean isFirst;//为true时onStart跳过状态重置

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * Timer thread only posts messages and getStatus runs on that looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick sends what == 0; while pageReady is false it requests status again, and
            // the first tick after loading cancels the timer.
            if (msg.what == 0) {
                if (!pageReady) {//页面参数未准备好，则定时获取状态
                    psapControl.getStatus();
                    return;
                }
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    };

    //蓝牙扫描回调，解析广播数据中的电量
    private ScanCallback leScanCallback = new ScanCallback() {
        // The framework scan callbacks here only log what they receive.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.d("ceshi", result.toString());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.d("ceshi", "" + errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log.d("ceshi", "1");
        }

        // Decodes the raw record as UTF-8 text, cuts a fixed slice out of it, and reads two
        // hex-encoded fields from that slice; any failure lands in the catch below and is only
        // logged.
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d("ceshi", "1");
            try {
                String data = new String(scanRecord, "UTF-8");
                Log.d("测试", data.length() + "=长度，回调方法-onLeScan()=" + data);
                if (!TextUtils.isEmpty(data)) {
                    // Throws StringIndexOutOfBoundsException when the decoded text is shorter than
                    // 106 chars; the catch handles it.
                    String usefulData = data.substring(86, 106);
                    Log.d("测试", usefulData.length() + "=长度，回调方法-onLeScan()截取有用数据usefulData=" + usefulData);
                    String strVersion = usefulData.substring(4, 6);
                    // Each field is two hex characters, e.g. "1F" parses to 31; non-hex text
                    // throws NumberFormatException.
                    int intVersion = Integer.parseInt(strVersion, 16);
                    String strPower = usefulData.substring(6, 8);
                    int intPower = Integer.parseInt(strPower, 16);
                    Log.d("测试", strVersion + "=strVersion回调方法-onLeScan()，版本值intVersion=" + intVersion);
                    Log.d("测试", strPower + "=strPower回调方法-onLeScan()，电量值intPower=" + intPower);
                    // Passes the parsed value with a divisor of 100 to the battery display.
                    onBatteryInfoReceiver(intPower, 100);
                }
            } catch (Exception e) {
                Log.d("PickerScrollView:", "解析蓝牙数据出错=" + e);
            }
        }
    };

    /**
     * Needs the activity's controller at construction, so the activity must have created
     * psapControl before building this fragment.
     */
    public HomeFragment(MainActivity mainActivity) {
        this.psapControl = mainActivity.psapControl;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_home;
    }

    TextView restrainTv;
    SeekBar listenModlePopSb;
    PopupWindow mPop;

    @Override
    protected void initData() {
    }

    /**
     * Restores the last values that loadLevel cached in YE_SETTING; before the first load every
     * key reads 0, giving a max of 0 and mode 0.
     */
    private void makeDefaultPage() {
        SharedPreferences preferences = getActivity().getSharedPreferences("YE_SETTING", getActivity().MODE_PRIVATE);
        int l = preferences.getInt("levelLeft", 0);
        int r = preferences.getInt("levelRight", 0);
        int max = preferences.getInt("levelCount", 0);
        int modle = preferences.getInt("modeIndex", 0);

        // Max is set before progress because SeekBar clamps progress to the current max; setting
        // progress 5 while max is still 0 would leave 0.
        homeSbLeftEar.setMax(max);
        homeSbRightEar.setMax(max);
        homeSbLeftEar.setProgress(l);
        homeTvLeftEar.setText(l + "");
        homeSbRightEar.setProgress(r);
        homeTvRightEar.setText(r + "");
        // A stored index outside 0..3 leaves the image and name as laid out.
        switch (modle) {
            case 0:
                homeModleImg.setImageResource(R.mipmap.modle1_icon);
                homeModleName.setText("通用模式");
                break;
            case 1:
                homeModleImg.setImageResource(R.mipmap.modle2_icon);
                homeModleName.setText("户外模式");
                break;
            case 2:
                homeModleImg.setImageResource(R.mipmap.modle3_icon);
                homeModleName.setText("聚会模式");
                break;
            case 3:
                homeModleImg.setImageResource(R.mipmap.modle4_icon);
                homeModleName.setText("交通模式");
                break;
        }
    }

    /**
     * Inflates the popup layout with no parent, so its views live in the PopupWindow and not in
     * the fragment's own layout.
     */
    @Override
    protected void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.listen_modle_pop, null);
        listenModlePopSb = view.findViewById(R.id.listen_modle_pop_sb);
        restrainTv = view.findViewById(R.id.listen_modle_pop_restrain_tv);

        modlePopLc = view.findViewById(R.id.modle_pop_lc_sw);
        modlePopMFA = view.findViewById(R.id.modle_pop_mfa_sw);
        modlePopInit = view.findViewById(R.id.modle_pop_init);
        modlePopExit = view.findViewById(R.id.modle_pop_exit);

        buttonModle1 = view.findViewById(R.id.listen_modle_pop_modle1);
        buttonModle2 = view.findViewById(R.id.listen_modle_pop_modle2);
        buttonModle3 = view.findViewById(R.id.listen_modle_pop_modle3);
        buttonModle4 = view.findViewById(R.id.listen_modle_pop_modle4);

        // The popup views must be found before onConnectChange, whose disconnected branch calls
        // pageOpenOrOff and touches them.
        initPop(view);//popupWindow初始化
        makeDefaultPage();
        onConnectChange();

        createMediaSession();//媒体session创建
    }

    @Override
    protected void initListener() {
        modlePopInit.setOnClickListener(this);//初始化
        homeChangeModle.setOnClickListener(this);
        homeVoiceProtect.setOnClickListener(this);
        homeFrequencyDomain.setOnClickListener(this);
        buttonModle1.setOnCheckedChangeListener(this);
        buttonModle2.setOnCheckedChangeListener(this);
        buttonModle3.setOnCheckedChangeListener(this);
        buttonModle4.setOnCheckedChangeListener(this);

        modlePopExit.setOnClickListener(this);//离开

        // fromUser is not checked, so setProgress calls made by loadLevel also reach this listener
        // and resend the current flags.
        listenModlePopSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                restrainTv.setText(progress + "");
                NR = progress;
                sendCurrent();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Like the right-ear listener, this runs for programmatic changes too, sending the new
        // left value with the stored right one.
        homeSbLeftEar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                homeTvLeftEar.setText(progress + "");
                levelL = progress;
                psapControl.sendLevel(levelL, levelR);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        homeSbRightEar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //显示修改后的数值
                homeTvRightEar.setText(progress + "");
                //修改本页面算法参数以便发送
                levelR = progress;

                psapControl.sendLevel(levelL, levelR);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // One switch drives both sides: toggling sets left and right to the same value and sends
        // the full flag set.
        modlePopLc.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LCL = isChecked;
            LCR = isChecked;
            sendCurrent();
        });
        modlePopMFA.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MFAL = isChecked;
            MFAR = isChecked;
            sendCurrent();
        });

        // Called last so that, with pageReady still false, every control starts locked until
        // status is loaded.
        pageOpenOrOff();
    }

    /**
     * Each navigation target first checks pageReady and shows a toast instead while device data
     * has not arrived.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_change_modle://点击切换模式
                if (!pageReady) {
                    Toast.makeText(getActivity(), R.string.toast_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                showPop(homeChangeModle, mPop);
                break;
            case R.id.home_voice_protect:
                if (pageReady) {
                    startActivity(new Intent(getActivity(), VoiceProtectActivity.class));
                } else {
                    Toast.makeText(getActivity(), R.string.toast_hint, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.home_frequency_domain:
                if (!pageReady) {
                    Toast.makeText(getActivity(), R.string.toast_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(getActivity(), FrequencyDomainSettingActivity.class));
                break;
            // Resets the flags to the preset for the checked mode: the first mode turns everything
            // off with 0, the other three turn low-cut on, MFA off, and use 2, 4 or 6.
            case R.id.modle_pop_init:
                if (buttonModle1.isChecked()) {
                    LCL = false;
                    LCR = false;
                    MFAL = false;
                    MFAR = false;
                    NR = 0;
                } else if (buttonModle2.isChecked()) {
                    LCL = true;
                    LCR = true;
                    MFAL = false;
                    MFAR = false;
                    NR = 2;
                } else if (buttonModle3.isChecked()) {
                    LCL = true;
                    LCR = true;
                    MFAL = false;
                    MFAR = false;
                    NR = 4;
                } else if (buttonModle4.isChecked()) {
                    LCL = true;
                    LCR = true;
                    MFAL = false;
                    MFAR = false;
                    NR = 6;
                }
                sendCurrent();
                // Requests fresh status after sending, so the device's reply can drive the next
                // loadLevel.
                psapControl.getStatus();
                break;
            case R.id.modle_pop_exit:
                mPop.dismiss();
                break;
        }
    }

    /**
     * Builds the window only once; later calls with another view leave the first window in place.
     */
    private void initPop(View rootView) {
        if (mPop == null) {
            mPop = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //点击外边的布局消失
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            // Together with focusable and outside-touchable, a non-null background lets a touch
            // outside the window dismiss it.
            mPop.setBackgroundDrawable(new BitmapDrawable());
            mPop.setAnimationStyle(R.style.PopWindowAnim);
            //popupWindow消失的监听，设置背景透明度为1
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
        }
    }

    /**
     * Returns early if the window is already open, so the 0.6 dim is applied once per showing and
     * undone by the dismiss listener.
     */
    public void showPop(View parent, PopupWindow pop) {
        if (pop.isShowing()) {
            return;
        }
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        //设置背景透明度
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Only the transition to checked acts; unchecking afterButton below re-enters this method with
     * isChecked false and does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (afterButton != null) {
                afterButton.setChecked(false);
            }
            if (!pageReady) {
                Toast.makeText(getActivity(), R.string.toast_hint, Toast.LENGTH_SHORT).show();
                // Returning here leaves afterButton pointing at the earlier button.
                return;
            }
            // Button N sends mode N-1, then locks all four buttons until loadLevel re-enables
            // them, and asks for status so that call can happen.
            switch (buttonView.getId()) {
                case R.id.listen_modle_pop_modle1:
                    psapControl.sendMode(0);
                    closeOrOpenClickEnable(false);
                    psapControl.getStatus();
                    break;
                case R.id.listen_modle_pop_modle2:
                    psapControl.sendMode(1);
                    closeOrOpenClickEnable(false);
                    psapControl.getStatus();
                    break;
                case R.id.listen_modle_pop_modle3:
                    psapControl.sendMode(2);
                    closeOrOpenClickEnable(false);
                    psapControl.getStatus();
                    break;
                case R.id.listen_modle_pop_modle4:
                    psapControl.sendMode(3);
                    closeOrOpenClickEnable(false);
                    psapControl.getStatus();
                    break;
            }
            afterButton = (RadioButton) buttonView;
        }
    }

    /**
     * Reads the shared connection flag; connected starts status polling, disconnected clears
     * pageReady and locks the controls.
     */
    public void onConnectChange() {
        if (MyApplication.bluetoothConnect) {
            titleRight.setText("已连接");
            titleRight.setTextColor(getResources().getColor(R.color.text_blue));
            Drawable drawable = getResources().getDrawable(R.mipmap.bluetooth_blue);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleRight.setCompoundDrawables(drawable, null, null, null);

            //定时获取状态
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        } else {
            pageReady = false;
            pageOpenOrOff();
            titleRight.setText("未连接");
            titleRight.setTextColor(getResources().getColor(R.color.gray));
            Drawable drawable = getResources().getDrawable(R.mipmap.bluetooth_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleRight.setCompoundDrawables(drawable, null, null, null);
        }
    }

    //是否可接受到控制参数
    public void loadLevel(Bundle level) {
        //不满足初始化页面参数条件，返回
        if (!psapControl.isAble(2)) {
            return;
        }
        if (level == null) {
            return;
        }
        // Runs only when the controller's isAble(2) check passes and level is non-null; otherwise
        // the page stays as it was, including pageReady.
        pageReady = true;

        int levelL = level.getInt("levelLeft");
        int levelR = level.getInt("levelRight");
        int levelMax = level.getInt("levelCount");
        int modleIndex = level.getInt("modeIndex");
        // setChecked(true) on a button not yet checked runs onCheckedChanged, which sends that
        // mode and locks the buttons; the closeOrOpenClickEnable(true) call below unlocks them.
        switch (modleIndex) {
            case 0:
                homeModleImg.setImageResource(R.mipmap.modle1_icon);
                homeModleName.setText("通用模式");
                buttonModle1.setChecked(true);
                break;
            case 1:
                homeModleImg.setImageResource(R.mipmap.modle2_icon);
                homeModleName.setText("户外模式");
                buttonModle2.setChecked(true);
                break;
            case 2:
                homeModleImg.setImageResource(R.mipmap.modle3_icon);
                homeModleName.setText("聚会模式");
                buttonModle3.setChecked(true);
                break;
            case 3:
                homeModleImg.setImageResource(R.mipmap.modle4_icon);
                homeModleName.setText("交通模式");
                buttonModle4.setChecked(true);
                break;
        }
        closeOrOpenClickEnable(true);
        //弹出框属性设置
        Bundle bundle = psapControl.getMode(modleIndex);
        //本页面各显示参数设置
        homeSbLeftEar.setMax(levelMax);
        homeSbRightEar.setMax(levelMax);
        // Fields are assigned before setProgress because the seekbar listeners, which also fire on
        // programmatic changes, send levelL and levelR as a pair.
        this.levelL = levelL;
        this.levelR = levelR;
        homeSbLeftEar.setProgress(levelL);
        homeSbRightEar.setProgress(levelR);

        //弹出框参数设置
        MFAL = bundle.getBoolean("mfaLeft");
        MFAR = bundle.getBoolean("mfaRight");
        LCL = bundle.getBoolean("lowCutLeft");
        LCR = bundle.getBoolean("lowCutRight");
        NR = bundle.getInt("nrVadLevel");
        INR = level.getBoolean("inr");

        // These setters can fire the popup listeners, which call sendCurrent, and a switch
        // listener copies its value to both left and right.
        listenModlePopSb.setProgress(NR);
        modlePopLc.setChecked(LCL);
        modlePopMFA.setChecked(MFAL);
        Log.d("modle测试", level.toString() + "");
        // pageReady is already true here, so this unlocks the seekbars and switches.
        pageOpenOrOff();

        // Caches the loaded values for makeDefaultPage; commit writes synchronously before
        // returning.
        SharedPreferences preferences = getActivity().getSharedPreferences("YE_SETTING", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("levelLeft", levelL);
        edit.putInt("levelRight", levelR);
        edit.putInt("levelCount", levelMax);
        edit.putInt("modeIndex", modleIndex);
        edit.putBoolean("inr", INR);
        edit.commit();
    }

    /**
     * Locks or unlocks the four mode buttons; they are locked after a mode is sent and unlocked by
     * loadLevel.
     */
    private void closeOrOpenClickEnable(boolean b) {
        buttonModle1.setClickable(b);
        buttonModle2.setClickable(b);
        buttonModle3.setClickable(b);
        buttonModle4.setClickable(b);
    }

    /**
     * Sends the full flag set on every change instead of just one field; afc is always true.
     */
    private void sendCurrent() {
        Bundle current = new Bundle();
        current.putBoolean("afc", true);
        current.putBoolean("inr", INR);
        current.putBoolean("lowCutLeft", LCL);
        current.putBoolean("lowCutRight", LCR);
        current.putBoolean("mfaLeft", MFAL);
        current.putBoolean("mfaRight", MFAR);
        current.putInt("nrVadLevel", NR);
        psapControl.sendCurrent(current);
    }

    /**
     * Shows the integer quotient of x and y followed by a percent sign; a y of 0 throws
     * ArithmeticException.
     */
    private void onBatteryInfoReceiver(int x, int y) {
        int info = x / y;
        homeElectricTv.setText(info + "%");
    }

    /**
     * On a start that is not skipped, the page is locked and polling restarts so the values are
     * reloaded from the device.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
        } else {
            pageReady = false;
            pageOpenOrOff();
            closeOrOpenClickEnable(false);
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }, 0, 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asks for status when the fragment leaves the screen.
        psapControl.getStatus();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before super.onDestroy so no tick posts for a destroyed fragment.
        if (timer != null) {
            timer.cancel();
        }
        releaseMediaSession();
        super.onDestroy();
    }

    //参数是否可改变
    private void pageOpenOrOff() {
        // Applies pageReady to the controls: the seekbars are made clickable, enabled and
        // focusable or not.
        homeSbLeftEar.setClickable(pageReady);
        homeSbLeftEar.setEnabled(pageReady);
        homeSbLeftEar.setFocusable(pageReady);

        homeSbRightEar.setClickable(pageReady);
        homeSbRightEar.setEnabled(pageReady);
        homeSbRightEar.setFocusable(pageReady);

        listenModlePopSb.setClickable(pageReady);
        listenModlePopSb.setEnabled(pageReady);
        listenModlePopSb.setFocusable(pageReady);

        // The switches only change clickability; they stay enabled in both states.
        modlePopLc.setClickable(pageReady);
        modlePopMFA.setClickable(pageReady);
    }

    //创建蓝牙按键监听
    private void createMediaSession() {
        Log.v("PickerScrollView:", "createMediaSession() mSession= " + mSession);
        // The null check makes repeated calls keep the existing session.
        if (mSession == null) {
            mSession = new MediaSession(getActivity(), getTag());
            mSession.setCallback(mSessionCallback);
            mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
            mSession.setActive(true);
        }
    }

    //销毁
    private void releaseMediaSession() {
        Log.v("PickerScrollView:", "releaseMediaSession() mSession=" + mSession);
        // The callback is cleared and the session deactivated before release, and the field is
        // nulled so the media callback's null check rejects late events.
        if (mSession != null) {
            mSession.setCallback(null);
            mSession.setActive(false);
            mSession.release();
            mSession = null;
        }
    }

    /**
     * Handles only media-button intents carrying a key event while the session exists.
     */
    private final MediaSession.Callback mSessionCallback = new MediaSession.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            if (mSession != null && mediaButtonIntent != null) {
                if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                    KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    Log.v("PickerScrollView:", "SessionCallback event= " + event);
                    // Only ACTION_DOWN is used, and it is replayed to the activity as both a down
                    // and an up, so each physical press gives the activity one full key pair.
                    if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {

                        getActivity().onKeyDown(event.getKeyCode(), event);
                        getActivity().onKeyUp(event.getKeyCode(), event);

                        Log.d("按键测试", "onMediaButtonEvent: ");
                        return true;

                    }
                }
            } else {
                Log.v("PickerScrollView:", "SessionCallback mSession= " + mSession + "mediaIntent= " + mediaButtonIntent);
            }
            // Returning false leaves unhandled events, including ACTION_UP, to default processing.
            return false;
        }
    };
}
