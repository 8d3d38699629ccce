/*
 * Screen for the loud sound protection switch and its level slider, kept in step with the device
 * and with the "YE_SETTING" preferences. It first shows the cached values, then asks the device
 * through the inherited psapControl after 1.5 s. onGetINRSuccess overwrites the fields, the
 * widgets and the stored values with the device's answer. Each user change sends both the switch
 * state and the level through sendInr and saves both.
 */
package cn.jallevia.app.ai.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;

public class VoiceProtectActivity extends BaseActivity {

    /**
     * INR and INRLevel mirror the switch and the slider; each send and save uses both together.
     */
    boolean INR;
    int INRLevel;

    @BindView(R.id.voice_protect_sb)
    SeekBar voiceProtectSb;
    @BindView(R.id.voice_protect_tv)
    TextView voiceProtectTv;
    @BindView(R.id.voice_protect)
    Switch voiceProtect;

    @Override
    protected int intiLayout() {
        return R.layout.activity_voice_protect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTitle("大声保护");
        makeDefaultPage();
    }

    /**
     * 展示默认值
     */
    private void makeDefaultPage(){
        SharedPreferences sp = getSharedPreferences("YE_SETTING", Context.MODE_PRIVATE);
        int localINRLevel = sp.getInt("inrLevel", 0);
        boolean localINR = sp.getBoolean("inr", false);
        voiceProtectSb.setProgress(localINRLevel);
        // The label shows the level times 30 in dB, so level 2 reads "60db".
        voiceProtectTv.setText(30*localINRLevel+"db");
        voiceProtect.setChecked(localINR);
        // The fields follow the widgets, so a change before the device answers sends what shows.
        INRLevel = localINRLevel;
        INR = localINR;
    }

    /**
     * Always writes both current fields, whichever one changed.
     */
    private void saveDefaultData(){
        SharedPreferences sharedPreferences = getSharedPreferences("YE_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("inrLevel", INRLevel);
        editor.putBoolean("inr", INR);
        editor.commit();
    }

    @Override
    public void initData() {
        // Asks the device for its settings 1500 ms after initData runs; the answer arrives in
        // onGetINRSuccess.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                psapControl.getINR();
            }
        }, 1500);
    }

    @Override
    protected void initListener() {
        voiceProtectSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs for user drags and for setProgress alike, so the device answer also updates
                // the label.
                INRLevel = i;
                voiceProtectTv.setText(30*i+"db");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends only when a drag ends, not on each progress step.
                psapControl.sendInr(INR, INRLevel);
                saveDefaultData();
            }
        });

        voiceProtect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // setChecked in onGetINRSuccess fires this when the state changes. The fields
                // already hold the device values at that point, so the echo resends those same
                // values.
                INR = b;
                psapControl.sendInr(INR, INRLevel);
                saveDefaultData();
            }
        });
    }

    @Override
    protected void onGetINRSuccess(Bundle data){
        // A null bundle leaves the screen and the stored values as they are.
        if(data == null){
            return;
        }
        INR = data.getBoolean("inr");
        INRLevel = data.getInt("inrLevel");
        voiceProtectSb.setProgress(INRLevel);
        voiceProtect.setChecked(INR);
        saveDefaultData();
    }

    boolean pageReady = true;

    @Override
    protected void bluetoothConnectEvent() {
        // Stores the connection state in pageReady after the base class has handled the event.
        super.bluetoothConnectEvent();
        pageReady = true;
    }

    @Override
    protected void bluetoothUnConnectEvent() {
        super.bluetoothUnConnectEvent();
        pageReady = false;
    }
}
