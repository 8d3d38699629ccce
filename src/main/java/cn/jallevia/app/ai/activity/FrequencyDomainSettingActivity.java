/*
 * Lets the user view and adjust six equaliser band gains for either ear and send them to the
 * connected device. Each seek bar holds its gain plus 15. Moving a bar updates its dB label and
 * one slot of the 32-entry db array, and releasing it sends the whole array for the selected ear
 * and requests the bands again. Incoming band bundles overwrite db, move the bars and save the
 * offset values under ear-prefixed keys in the YE_SETTING preferences, whose L-prefixed entries
 * makeDefaultPage reads at start-up. The pageReady flag is cleared on Bluetooth disconnect and set
 * again on reconnect, and it gates navigation and ear switching.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.view.MyApplication;

import com.beldero.hear.lib.audio.IBand;

import java.util.ArrayList;

/**
 * Acts as the single listener for every seek bar and clickable view, and dispatches on the view
 * id.
 */
public class FrequencyDomainSettingActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{

    @BindView(R.id.frequency_domain_setting_db1)
    TextView frequencyDomainSettingDb1;
    @BindView(R.id.frequency_domain_setting_db2)
    TextView frequencyDomainSettingDb2;
    @BindView(R.id.frequency_domain_setting_db3)
    TextView frequencyDomainSettingDb3;
    @BindView(R.id.frequency_domain_setting_db4)
    TextView frequencyDomainSettingDb4;
    @BindView(R.id.frequency_domain_setting_db5)
    TextView frequencyDomainSettingDb5;
    @BindView(R.id.frequency_domain_setting_db6)
    TextView frequencyDomainSettingDb6;
    @BindView(R.id.frequency_domain_setting_sb1)
    SeekBar frequencyDomainSettingSb1;
    @BindView(R.id.frequency_domain_setting_sb2)
    SeekBar frequencyDomainSettingSb2;
    @BindView(R.id.frequency_domain_setting_sb3)
    SeekBar frequencyDomainSettingSb3;
    @BindView(R.id.frequency_domain_setting_sb4)
    SeekBar frequencyDomainSettingSb4;
    @BindView(R.id.frequency_domain_setting_sb5)
    SeekBar frequencyDomainSettingSb5;
    @BindView(R.id.frequency_domain_setting_sb6)
    SeekBar frequencyDomainSettingSb6;
    @BindView(R.id.frequency_domain_setting_left_bt)
    TextView frequencyDomainSettingLeftBt;
    @BindView(R.id.frequency_domain_setting_right_bt)
    TextView frequencyDomainSettingRightBt;
    @BindView(R.id.frequency_domain_setting_back)
    ImageView back;
    @BindView(R.id.frequency_domain_setting_right_tv)
    TextView go;

    /**
     * Selected ear: 1 picks the eqLeft bundle and L preference keys, and any other value (2 here)
     * picks eqRight and R keys.
     */
    int earType = 1;
    /**
     * Gain per band in dB, indexed by band position. Only slots 1, 2, 4, 8, 16 and 31 are tied to
     * seek bars; the rest hold whatever the last band bundle wrote, or 0.0 until one arrives.
     * updateBand sends the whole array.
     */
    double[] db = new double[32];

    /**
     * Starts true so the page works before any connection event. After a disconnect it is false,
     * and taps show the toast_hint message instead of acting.
     */
    boolean pageReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_frequency_domain_setting;
    }

    @Override
    protected void initView() {
        makeDefaultPage();
    }

    /**
     * Restores the six bars from saved values and reads only the L-prefixed keys. A missing key
     * gives progress 0, which is shown as -15.
     */
    private void makeDefaultPage(){
        SharedPreferences preferences = getSharedPreferences("YE_SETTING", MODE_PRIVATE);
        int L1 = preferences.getInt("L1",0);
        int L2 = preferences.getInt("L2",0);
        int L4 = preferences.getInt("L4",0);
        int L8 = preferences.getInt("L8",0);
        int L16 = preferences.getInt("L16",0);
        int L31 = preferences.getInt("L31",0);

        // Each label shows progress minus 15, so a stored 18 reads "3".
        frequencyDomainSettingDb1.setText((L1-15)+"");
        frequencyDomainSettingDb2.setText((L2-15)+"");
        frequencyDomainSettingDb3.setText((L4-15)+"");
        frequencyDomainSettingDb4.setText((L8-15)+"");
        frequencyDomainSettingDb5.setText((L16-15)+"");
        frequencyDomainSettingDb6.setText((L31-15)+"");

        frequencyDomainSettingSb1.setProgress(L1);
        frequencyDomainSettingSb2.setProgress(L2);
        frequencyDomainSettingSb3.setProgress(L4);
        frequencyDomainSettingSb4.setProgress(L8);
        frequencyDomainSettingSb5.setProgress(L16);
        frequencyDomainSettingSb6.setProgress(L31);

    }

    /**
     * Requests the current bands once, one second after setup, through a Handler tied to the
     * creating thread's looper. onGetBandSuccess is the handler that applies band bundles to this
     * page.
     */
    @Override
    public void initData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                psapControl.getBand();
            }
        },1000);
    }

    /**
     * Without these registrations neither onClick nor the seek-bar callbacks would run.
     */
    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        go.setOnClickListener(this);
        frequencyDomainSettingLeftBt.setOnClickListener(this);
        frequencyDomainSettingRightBt.setOnClickListener(this);
        frequencyDomainSettingSb1.setOnSeekBarChangeListener(this);
        frequencyDomainSettingSb2.setOnSeekBarChangeListener(this);
        frequencyDomainSettingSb3.setOnSeekBarChangeListener(this);
        frequencyDomainSettingSb4.setOnSeekBarChangeListener(this);
        frequencyDomainSettingSb5.setOnSeekBarChangeListener(this);
        frequencyDomainSettingSb6.setOnSeekBarChangeListener(this);

    }

    /**
     * Runs for user drags and for programmatic setProgress calls alike, so bundles applied in
     * onGetBandSuccess also refresh the labels. Each bar maps to a fixed db slot: bar 1 to index
     * 1, bar 2 to 2, bar 3 to 4, bar 4 to 8, bar 5 to 16 and bar 6 to 31. Example: progress 10 on
     * bar 3 shows -5 and sets db[4] to -5.0.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek bar progress is the band gain in dB shifted up by 15
        switch (seekBar.getId()){
            case R.id.frequency_domain_setting_sb1:
                frequencyDomainSettingDb1.setText((progress-15)+"");
                db[1] = progress - 15;
                break;
            case R.id.frequency_domain_setting_sb2:
                frequencyDomainSettingDb2.setText((progress -15)+"");
                db[2] = progress-15;
                break;
            case R.id.frequency_domain_setting_sb3:
                frequencyDomainSettingDb3.setText((progress-15)+"");
                db[4] = progress - 15;
                break;
            case R.id.frequency_domain_setting_sb4:
                frequencyDomainSettingDb4.setText((progress -15)+"");
                db[8] = progress-15;
                break;
            case R.id.frequency_domain_setting_sb5:
                frequencyDomainSettingDb5.setText((progress -15)+"");
                db[16] = progress-15;
                break;
            case R.id.frequency_domain_setting_sb6:
                frequencyDomainSettingDb6.setText((progress -15)+"");
                db[31] = progress-15;
                break;

        }
    }

    /**
     * Only warns while disconnected; the drag still goes ahead, and updateBand later skips the
     * send if MyApplication.bluetoothConnect is false.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(!pageReady){
            Toast.makeText(this, R.string.toast_hint, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends on release rather than on every progress step, so one drag leads to one send.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateBand();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.frequency_domain_setting_back:
                finish();
                break;
            case R.id.frequency_domain_setting_right_tv:
                if(pageReady){
                    Intent intent = new Intent(this,FineTuningActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(this,R.string.toast_hint,Toast.LENGTH_SHORT).show();
                }
                break;
            // Switching ear highlights the chosen button and greys the other, then requests bands
            // so the bars show that ear's gains.
            case R.id.frequency_domain_setting_left_bt:
                if(pageReady){
                    frequencyDomainSettingLeftBt.setTextColor(getResources().getColor(R.color.white));
                    frequencyDomainSettingLeftBt.setBackgroundResource(R.drawable.blue_to_blue_bg_23);
                    frequencyDomainSettingRightBt.setTextColor(getResources().getColor(R.color.gray));
                    frequencyDomainSettingRightBt.setBackgroundResource(R.drawable.gray_border_23);
                    earType = 1;
                    psapControl.getBand();
                }else{
                    Toast.makeText(this,R.string.toast_hint,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.frequency_domain_setting_right_bt:
                if(pageReady){
                    frequencyDomainSettingRightBt.setTextColor(getResources().getColor(R.color.white));
                    frequencyDomainSettingRightBt.setBackgroundResource(R.drawable.blue_to_blue_bg_23);
                    frequencyDomainSettingLeftBt.setTextColor(getResources().getColor(R.color.gray));
                    frequencyDomainSettingLeftBt.setBackgroundResource(R.drawable.gray_border_23);
                    earType = 2;
                    psapControl.getBand();
                }else{
                    Toast.makeText(this,R.string.toast_hint,Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    /**
     * On reconnect, requests the bands and then opens the page to input again.
     */
    @Override
    protected void bluetoothConnectEvent() {
        psapControl.getBand();
        pageReady = true;
    }

    /**
     * Picks the list for the selected ear and copies every gain into db. For the six tracked
     * indices it moves the bar and stores the offset value under the ear letter plus the index,
     * for example R16. The int cast truncates toward zero: a gain of -3.5 gives 11.5 and progress
     * 11. A null bundle is ignored.
     */
    @Override
    protected void onGetBandSuccess(Bundle bundle) {
        if(bundle == null) return;
        String eqName = "";
        if(earType==1) eqName="eqLeft";
        else eqName="eqRight";
        ArrayList bands = bundle.getParcelableArrayList(eqName);
        SharedPreferences sp = getSharedPreferences("YE_SETTING",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String flag = "";
        if(earType==1)
            flag = "L";
        else
            flag = "R";
        for(int i=0;i<bands.size();i++){
            db[i] = ((IBand) bands.get(i)).getGain();
            int j = (int) (db[i] + 15);
            if(i==1){
                frequencyDomainSettingSb1.setProgress(j);
                editor.putInt(flag+"1",j);
            }
            else if(i==2){
                frequencyDomainSettingSb2.setProgress(j);
                editor.putInt(flag+"2",j);
            }
            else if(i==4){
                frequencyDomainSettingSb3.setProgress(j);
                editor.putInt(flag+"4",j);
            }
            else if(i==8){
                frequencyDomainSettingSb4.setProgress(j);
                editor.putInt(flag+"8",j);
            }
            else if(i==16){
                frequencyDomainSettingSb5.setProgress(j);
                editor.putInt(flag+"16",j);
            }
            else if(i==31){
                frequencyDomainSettingSb6.setProgress(j);
                editor.putInt(flag+"31",j);
            }
        }
        // commit writes synchronously and returns only once the values are stored.
        editor.commit();
    }

    /**
     * Does nothing while MyApplication.bluetoothConnect is false. Otherwise it sends all 32 db
     * values for the selected ear, requests the bands again so the bars reflect what the device
     * reports, and shows a success toast.
     */
    private void updateBand(){

        if(!MyApplication.bluetoothConnect){
            return;
        }
        psapControl.sendFineBand(db,earType);
        psapControl.getBand();
        Toast.makeText(this,"设置成功",Toast.LENGTH_SHORT).show();

    }

    /**
     * Runs the base handler first, then blocks navigation and ear switching until
     * bluetoothConnectEvent sets pageReady again.
     */
    @Override
    protected void bluetoothUnConnectEvent() {
        super.bluetoothUnConnectEvent();
        pageReady = false;
    }

    private void freshView(){

    }
}
