/*
 * Shows a 16-band gain editor for one ear of a connected hearing device and keeps it in step with
 * both the device and local preferences. Each seek bar position p maps to a gain of p - 15, which
 * is held in db. Releasing a bar sends the whole db array for the current ear through psapControl
 * and then asks for the bands back. The reply arrives in onGetBandSuccess, which moves the bars
 * and stores their positions under "L" or "R" keys in the "YE_SETTING" preferences. pageReady
 * follows the Bluetooth connect and disconnect callbacks and gates switching between ears.
 */
package cn.jallevia.app.ai.activity;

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
import java.util.List;

/**
 * Acts as its own click listener and seek bar listener, so onClick and onProgressChanged tell
 * views apart by id rather than through a separate listener object per view.
 */
public class FineTuningActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    @BindView(R.id.fine_tuning_back)
    ImageView fineTuningBack;
    @BindView(R.id.fine_tuning_left)
    TextView fineTuningLeft;
    @BindView(R.id.fine_tuning_right)
    TextView fineTuningRight;
    @BindView(R.id.fine_tuning_sb1)
    SeekBar fineTuningSb1;
    @BindView(R.id.fine_tuning_sb10)
    SeekBar fineTuningSb10;
    @BindView(R.id.fine_tuning_sb11)
    SeekBar fineTuningSb11;
    @BindView(R.id.fine_tuning_sb12)
    SeekBar fineTuningSb12;
    @BindView(R.id.fine_tuning_sb13)
    SeekBar fineTuningSb13;
    @BindView(R.id.fine_tuning_sb14)
    SeekBar fineTuningSb14;
    @BindView(R.id.fine_tuning_sb15)
    SeekBar fineTuningSb15;
    @BindView(R.id.fine_tuning_sb16)
    SeekBar fineTuningSb16;
    @BindView(R.id.fine_tuning_sb2)
    SeekBar fineTuningSb2;
    @BindView(R.id.fine_tuning_sb3)
    SeekBar fineTuningSb3;
    @BindView(R.id.fine_tuning_sb4)
    SeekBar fineTuningSb4;
    @BindView(R.id.fine_tuning_sb5)
    SeekBar fineTuningSb5;
    @BindView(R.id.fine_tuning_sb6)
    SeekBar fineTuningSb6;
    @BindView(R.id.fine_tuning_sb7)
    SeekBar fineTuningSb7;
    @BindView(R.id.fine_tuning_sb8)
    SeekBar fineTuningSb8;
    @BindView(R.id.fine_tuning_sb9)
    SeekBar fineTuningSb9;
    @BindView(R.id.fine_tuning_tv1)
    TextView fineTuningTv1;
    @BindView(R.id.fine_tuning_tv10)
    TextView fineTuningTv10;
    @BindView(R.id.fine_tuning_tv11)
    TextView fineTuningTv11;
    @BindView(R.id.fine_tuning_tv12)
    TextView fineTuningTv12;
    @BindView(R.id.fine_tuning_tv13)
    TextView fineTuningTv13;
    @BindView(R.id.fine_tuning_tv14)
    TextView fineTuningTv14;
    @BindView(R.id.fine_tuning_tv15)
    TextView fineTuningTv15;
    @BindView(R.id.fine_tuning_tv16)
    TextView fineTuningTv16;
    @BindView(R.id.fine_tuning_tv2)
    TextView fineTuningTv2;
    @BindView(R.id.fine_tuning_tv3)
    TextView fineTuningTv3;
    @BindView(R.id.fine_tuning_tv4)
    TextView fineTuningTv4;
    @BindView(R.id.fine_tuning_tv5)
    TextView fineTuningTv5;
    @BindView(R.id.fine_tuning_tv6)
    TextView fineTuningTv6;
    @BindView(R.id.fine_tuning_tv7)
    TextView fineTuningTv7;
    @BindView(R.id.fine_tuning_tv8)
    TextView fineTuningTv8;
    @BindView(R.id.fine_tuning_tv9)
    TextView fineTuningTv9;
    /**
     * 1 selects the left ear and 2 the right. It picks the bundle list read in onGetBandSuccess
     * and the preference key prefix, and it is passed unchanged to sendFineBand.
     */
    int earType = 1;
    /**
     * Gains in the same units as the bar labels, indexed by band. Only the first 16 slots are fed
     * by seek bars, but onGetBandSuccess writes one slot for each band the device returns, and
     * updateBand sends the whole array.
     */
    double[] db = new double[32];
    /**
     * Filled in band order 1..16 in initView, so index i here matches db[i], textViews index i and
     * the preference key prefix + i.
     */
    List<SeekBar> seekBars = new ArrayList<>();
    List<TextView> textViews = new ArrayList<>();
    /**
     * Starts true and then follows Bluetooth state through the connect and disconnect callbacks.
     * It blocks ear switching and raises a hint when a drag starts, but it does not stop a drag
     * from reaching updateBand.
     */
    boolean pageReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean canScreen() {
        return true;
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_fine_tuning;
    }

    /**
     * Both lists must be built in the same band order before makeDefaultPage runs, because that
     * method walks them by a shared index.
     */
    @Override
    protected void initView() {
        this.seekBars.add(this.fineTuningSb1);
        this.seekBars.add(this.fineTuningSb2);
        this.seekBars.add(this.fineTuningSb3);
        this.seekBars.add(this.fineTuningSb4);
        this.seekBars.add(this.fineTuningSb5);
        this.seekBars.add(this.fineTuningSb6);
        this.seekBars.add(this.fineTuningSb7);
        this.seekBars.add(this.fineTuningSb8);
        this.seekBars.add(this.fineTuningSb9);
        this.seekBars.add(this.fineTuningSb10);
        this.seekBars.add(this.fineTuningSb11);
        this.seekBars.add(this.fineTuningSb12);
        this.seekBars.add(this.fineTuningSb13);
        this.seekBars.add(this.fineTuningSb14);
        this.seekBars.add(this.fineTuningSb15);
        this.seekBars.add(this.fineTuningSb16);
        this.textViews.add(this.fineTuningTv1);
        this.textViews.add(this.fineTuningTv2);
        this.textViews.add(this.fineTuningTv3);
        this.textViews.add(this.fineTuningTv4);
        this.textViews.add(this.fineTuningTv5);
        this.textViews.add(this.fineTuningTv6);
        this.textViews.add(this.fineTuningTv7);
        this.textViews.add(this.fineTuningTv8);
        this.textViews.add(this.fineTuningTv9);
        this.textViews.add(this.fineTuningTv10);
        this.textViews.add(this.fineTuningTv11);
        this.textViews.add(this.fineTuningTv12);
        this.textViews.add(this.fineTuningTv13);
        this.textViews.add(this.fineTuningTv14);
        this.textViews.add(this.fineTuningTv15);
        this.textViews.add(this.fineTuningTv16);
        makeDefaultPage();
    }

    /**
     * Restores the last saved positions before the device answers. Example: a stored "L3" of 20
     * puts bar 4 at 20, labels it 5 and sets db[3] to 5. A missing key reads as 0, which shows
     * -15. Only "L" keys are read here.
     */
    private void makeDefaultPage() {
        SharedPreferences sp = getSharedPreferences("YE_SETTING", 0);
        for (int i = 0; i < this.seekBars.size(); i++) {
            // stored value is the seek bar progress; the shown gain is offset by 15
            this.seekBars.get(i).setProgress(sp.getInt("L" + i, 0));
            this.textViews.get(i).setText((sp.getInt("L" + i, 0) - 15) + "");
            this.db[i] = sp.getInt("L" + i, 0) - 15;
        }
    }

    @Override
    public void initData() {
        // The band request waits 1000 ms on a Handler bound to the calling thread's looper. Its
        // reply comes back through onGetBandSuccess, not here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FineTuningActivity.this.psapControl.getBand();
            }
        }, 1000L);
    }

    @Override
    protected void initListener() {
        this.fineTuningLeft.setOnClickListener(this);
        this.fineTuningRight.setOnClickListener(this);
        this.fineTuningBack.setOnClickListener(this);
        // Every bar shares this activity as its listener, so one onProgressChanged handles all 16
        // and picks the band from the view id.
        for (int i = 0; i < this.seekBars.size(); i++) {
            this.seekBars.get(i).setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fine_tuning_back:
                finish();
                return;
            case R.id.fine_tuning_left:
                // Switching ears only restyles the two tabs and requests bands. The bars keep
                // showing the previous ear's values until onGetBandSuccess fills them for the new
                // earType.
                if (this.pageReady) {
                    this.earType = 1;
                    this.fineTuningLeft.setBackgroundResource(R.drawable.blue_bg_14);
                    this.fineTuningRight.setBackgroundResource(R.drawable.dark_bg_14);
                    this.psapControl.getBand();
                    return;
                }
                // Shown instead of switching while pageReady is false; the 0 is
                // Toast.LENGTH_SHORT.
                Toast.makeText(this, R.string.toast_hint, 0).show();
                return;
            case R.id.fine_tuning_right:
                if (this.pageReady) {
                    this.earType = 2;
                    this.fineTuningRight.setBackgroundResource(R.drawable.blue_bg_14);
                    this.fineTuningLeft.setBackgroundResource(R.drawable.dark_bg_14);
                    this.psapControl.getBand();
                    return;
                }
                Toast.makeText(this, R.string.toast_hint, 0).show();
                return;
            default:
                return;
        }
    }

    @Override
    protected void bluetoothConnectEvent() {
        // Re-reads the bands on every connect, so the bars reflect the device by the time
        // pageReady allows ear switching again.
        this.psapControl.getBand();
        this.pageReady = true;
    }

    /**
     * Also fires for programmatic setProgress calls that change the value, so makeDefaultPage and
     * onGetBandSuccess refresh the labels and db through here too. Bar N always writes db[N-1],
     * and any id outside the 16 bars is ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress 0..30 maps to a gain of -15..+15
        switch (seekBar.getId()) {
            case R.id.fine_tuning_sb1:
                this.fineTuningTv1.setText((progress - 15) + "");
                this.db[0] = progress - 15;
                return;
            case R.id.fine_tuning_sb10:
                this.fineTuningTv10.setText((progress - 15) + "");
                this.db[9] = progress - 15;
                return;
            case R.id.fine_tuning_sb11:
                this.fineTuningTv11.setText((progress - 15) + "");
                this.db[10] = progress - 15;
                return;
            case R.id.fine_tuning_sb12:
                this.fineTuningTv12.setText((progress - 15) + "");
                this.db[11] = progress - 15;
                return;
            case R.id.fine_tuning_sb13:
                this.fineTuningTv13.setText((progress - 15) + "");
                this.db[12] = progress - 15;
                return;
            case R.id.fine_tuning_sb14:
                this.fineTuningTv14.setText((progress - 15) + "");
                this.db[13] = progress - 15;
                return;
            case R.id.fine_tuning_sb15:
                this.fineTuningTv15.setText((progress - 15) + "");
                this.db[14] = progress - 15;
                return;
            case R.id.fine_tuning_sb16:
                this.fineTuningTv16.setText((progress - 15) + "");
                this.db[15] = progress - 15;
                return;
            case R.id.fine_tuning_sb2:
                this.fineTuningTv2.setText((progress - 15) + "");
                this.db[1] = progress - 15;
                return;
            case R.id.fine_tuning_sb3:
                this.fineTuningTv3.setText((progress - 15) + "");
                this.db[2] = progress - 15;
                return;
            case R.id.fine_tuning_sb4:
                this.fineTuningTv4.setText((progress - 15) + "");
                this.db[3] = progress - 15;
                return;
            case R.id.fine_tuning_sb5:
                this.fineTuningTv5.setText((progress - 15) + "");
                this.db[4] = progress - 15;
                return;
            case R.id.fine_tuning_sb6:
                this.fineTuningTv6.setText((progress - 15) + "");
                this.db[5] = progress - 15;
                return;
            case R.id.fine_tuning_sb7:
                this.fineTuningTv7.setText((progress - 15) + "");
                this.db[6] = progress - 15;
                return;
            case R.id.fine_tuning_sb8:
                this.fineTuningTv8.setText((progress - 15) + "");
                this.db[7] = progress - 15;
                return;
            case R.id.fine_tuning_sb9:
                this.fineTuningTv9.setText((progress - 15) + "");
                this.db[8] = progress - 15;
                return;
            default:
                return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Only warns; the drag goes on, and onStopTrackingTouch still calls updateBand, which does
        // its own connection check.
        if (!this.pageReady) {
            Toast.makeText(this, R.string.toast_hint, 0).show();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends once per release rather than on every progress step, so each drag costs one send
        // and one read-back.
        updateBand();
    }

    @Override
    protected void onGetBandSuccess(Bundle bundle) {
        // A null bundle leaves the bars, db and preferences unchanged.
        if (bundle == null) {
            return;
        }
        // Reads the list for whichever ear is selected when the reply arrives, not when the
        // request was made.
        ArrayList list = bundle.getParcelableArrayList(this.earType == 1 ? "eqLeft" : "eqRight");
        SharedPreferences sp = getSharedPreferences("YE_SETTING", 0);
        SharedPreferences.Editor editor = sp.edit();
        String key = "L";
        if (this.earType != 1) {
            key = "R";
        }
        for (int i = 0; i < list.size(); i++) {
            this.db[i] = ((IBand) list.get(i)).getGain();
            // Inverse of the label mapping, truncated toward zero. A gain of 3.7 gives 18.7,
            // stored as 18; if setProgress then moves the bar, onProgressChanged resets db[i] to
            // 3.
            int progress = (int) (this.db[i] + 15.0d);
            // Bands past the 16th update db only; they get neither a bar nor a preference key.
            if (i < 16) {
                this.seekBars.get(i).setProgress(progress);
                editor.putInt(key + i, progress);
            }
        }
        // commit writes synchronously on this thread, so the positions are saved before the method
        // returns.
        editor.commit();
    }

    @Override
    protected void bluetoothUnConnectEvent() {
        super.bluetoothUnConnectEvent();
        this.pageReady = false;
    }

    /**
     * Returns silently when the app-wide flag reports no link. Otherwise it sends all of db with
     * earType and immediately requests the bands back, so the reply snaps the bars to what the
     * device reports and saves them. The success toast appears without waiting for that reply.
     */
    private void updateBand() {
        if (!MyApplication.bluetoothConnect) {
            return;
        }
        this.psapControl.sendFineBand(this.db, this.earType);
        this.psapControl.getBand();
        Toast.makeText(this, "设置成功", 0).show();
    }
}
