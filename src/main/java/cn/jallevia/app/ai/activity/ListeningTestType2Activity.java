/*
 * Runs a two-ear hearing test over seven frequencies. For each ear in turn, the user drags one
 * row's seek bar to set a tone level and taps that row's confirm button; the frequency and level
 * are stored, then the next row is enabled. initExecutor builds a PureTone player from calibration
 * data: defaults, then a cached JSON overlay, and it also requests a cloud refresh. Each level
 * change and each row change replays the tone through makeListening. The methods share state
 * through earType, whichNumber and db, which goNext advances. After the seventh right-ear row, the
 * collected results are handed to ListeningDetailActivity.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.LeftAndRightListening;
import cn.jallevia.app.ai.view.MyApplication;

import com.beldero.hear.lib.audio.test.Executor;
import com.beldero.hear.lib.bluetooth.uh1862.PureTone;
import com.beldero.hear.lib.cloud.Calibrate;
import com.beldero.hear.lib.listener.OnActionListener;
import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.util.BaseUtil;

import java.sql.DriverManager;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeningTestType2Activity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.listening_test_type2_ll1)
    LinearLayout listeningTestType2Ll1;
    @BindView(R.id.listening_test_type2_ll2)
    LinearLayout listeningTestType2Ll2;
    @BindView(R.id.listening_test_type2_ll3)
    LinearLayout listeningTestType2Ll3;
    @BindView(R.id.listening_test_type2_ll4)
    LinearLayout listeningTestType2Ll4;
    @BindView(R.id.listening_test_type2_ll5)
    LinearLayout listeningTestType2Ll5;
    @BindView(R.id.listening_test_type2_ll6)
    LinearLayout listeningTestType2Ll6;
    @BindView(R.id.listening_test_type2_ll7)
    LinearLayout listeningTestType2Ll7;

    @BindView(R.id.listening_test_type2_ok1)
    TextView listeningTestType2Ok1;
    @BindView(R.id.listening_test_type2_ok2)
    TextView listeningTestType2Ok2;
    @BindView(R.id.listening_test_type2_ok3)
    TextView listeningTestType2Ok3;
    @BindView(R.id.listening_test_type2_ok4)
    TextView listeningTestType2Ok4;
    @BindView(R.id.listening_test_type2_ok5)
    TextView listeningTestType2Ok5;
    @BindView(R.id.listening_test_type2_ok6)
    TextView listeningTestType2Ok6;
    @BindView(R.id.listening_test_type2_ok7)
    TextView listeningTestType2Ok7;

    @BindView(R.id.listening_test_type2_sb1)
    SeekBar listeningTestType2Sb1;
    @BindView(R.id.listening_test_type2_sb2)
    SeekBar listeningTestType2Sb2;
    @BindView(R.id.listening_test_type2_sb3)
    SeekBar listeningTestType2Sb3;
    @BindView(R.id.listening_test_type2_sb4)
    SeekBar listeningTestType2Sb4;
    @BindView(R.id.listening_test_type2_sb5)
    SeekBar listeningTestType2Sb5;
    @BindView(R.id.listening_test_type2_sb6)
    SeekBar listeningTestType2Sb6;
    @BindView(R.id.listening_test_type2_sb7)
    SeekBar listeningTestType2Sb7;

    @BindView(R.id.listening_test_type2_db1)
    TextView listeningTestType2Db1;
    @BindView(R.id.listening_test_type2_db2)
    TextView listeningTestType2Db2;
    @BindView(R.id.listening_test_type2_db3)
    TextView listeningTestType2Db3;
    @BindView(R.id.listening_test_type2_db4)
    TextView listeningTestType2Db4;
    @BindView(R.id.listening_test_type2_db5)
    TextView listeningTestType2Db5;
    @BindView(R.id.listening_test_type2_db6)
    TextView listeningTestType2Db6;
    @BindView(R.id.listening_test_type2_db7)
    TextView listeningTestType2Db7;

    @BindView(R.id.listening_test_type2_left)
    TextView listeningTestType2Left;
    @BindView(R.id.listening_test_type2_right)
    TextView listeningTestType2Right;
    /**
     * These four arrays are index-aligned with hz, so index whichNumber selects the row, its level
     * label, its confirm button and its seek bar for the frequency under test.
     */
    LinearLayout[] linearLayouts;
    TextView[] dbTextViews;
    TextView[] okTextVews;
    SeekBar[] seekBars;
    TextView titleRight;

    int earType = 1;   //1左耳
    /**
     * Index into hz and the row arrays, from 0 to 6. It returns to 0 when the test switches from
     * the left ear to the right ear.
     */
    int whichNumber = 0;
    int[] hz = {250, 500, 1000, 2000, 4000, 6000, 8000};
    /**
     * Gain in dB sent with each play command. It always equals seek bar progress plus 10, so the
     * reset progress of 40 gives 50.
     */
    int db = 50;
    /**
     * Set by the Bluetooth connect and disconnect events. While false, confirm taps are refused
     * with a toast.
     */
    boolean pageReady = true;
    LeftAndRightListening leftAndRightListening = new LeftAndRightListening();
    private Executor executor;
    private final Handler handler = new Handler();

    /**
     * These mode values are only written to the log in loadCalibrate and do not change how the
     * data is applied.
     */
    private static final int DATA_CACHE = 1, DATA_CLOUD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTitle("听力测试");
        titleRight = getTitleRight();
        titleRight.setVisibility(View.VISIBLE);
        // The arrays must exist before clearAll and makeNextView run, because both index them.
        linearLayouts = new LinearLayout[]{listeningTestType2Ll1, listeningTestType2Ll2, listeningTestType2Ll3, listeningTestType2Ll4, listeningTestType2Ll5, listeningTestType2Ll6, listeningTestType2Ll7};
        dbTextViews = new TextView[]{listeningTestType2Db1, listeningTestType2Db2, listeningTestType2Db3, listeningTestType2Db4, listeningTestType2Db5, listeningTestType2Db6, listeningTestType2Db7};
        okTextVews = new TextView[]{listeningTestType2Ok1, listeningTestType2Ok2, listeningTestType2Ok3, listeningTestType2Ok4, listeningTestType2Ok5, listeningTestType2Ok6, listeningTestType2Ok7};
        seekBars = new SeekBar[]{listeningTestType2Sb1, listeningTestType2Sb2, listeningTestType2Sb3, listeningTestType2Sb4, listeningTestType2Sb5, listeningTestType2Sb6, listeningTestType2Sb7};

        // This must run before makeNextView, because makeNextView ends in makeListening, which
        // calls executor.exec.
        initExecutor();

        // Resets every row to 50 dB and disabled, then enables only row 0.
        clearAll();
        makeNextView();
    }

    @Override
    public void initData() {
        // Fresh, empty result lists. onClick appends one entry per confirmed frequency to the list
        // for the current ear.
        leftAndRightListening.setLeftParams(new ArrayList());
        leftAndRightListening.setRightParams(new ArrayList());
    }

    @Override
    protected void initListener() {
        for (int i = 0; i < okTextVews.length; i++) {
            okTextVews[i].setOnClickListener(this::onClick);
            // Every row gets its own listener, but each listener writes to
            // dbTextViews[whichNumber] and not to its own row. Only the enabled row can be
            // dragged, so the two match in normal use.
            seekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // The fromUser flag is ignored, so calls to setProgress that change a bar's
                    // progress also update the label and replay the tone. For example, progress 25
                    // shows "35dB".
                    dbTextViews[whichNumber].setText((i + 10) + "dB");

                    db = i + 10;
                    makeListening();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // This only shows a hint. The drag itself still proceeds and still plays the
                    // tone.
                    if (!pageReady) {
                        Toast.makeText(ListeningTestType2Activity.this, R.string.toast_hint, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.listening_test_type2_ok1:
            case R.id.listening_test_type2_ok2:
            case R.id.listening_test_type2_ok3:
            case R.id.listening_test_type2_ok4:
            case R.id.listening_test_type2_ok5:
            case R.id.listening_test_type2_ok6:
            case R.id.listening_test_type2_ok7:
                // The decibel stored is read from the seek bar, using the same progress plus 10
                // mapping, rather than from db.
                if (pageReady) {
                    if (earType == 1) {
                        // Each entry pairs hz[whichNumber] with the chosen level. Seven confirms
                        // per ear fill each list with seven entries.
                        leftAndRightListening.getLeftParams().add(new LeftAndRightListening.ListeningParamBean().setFrequency(hz[whichNumber]).setDecibel(seekBars[whichNumber].getProgress() + 10));
                    } else if (earType == 2) {
                        leftAndRightListening.getRightParams().add(new LeftAndRightListening.ListeningParamBean().setFrequency(hz[whichNumber]).setDecibel(seekBars[whichNumber].getProgress() + 10));
                    }
                    goNext();
                } else {
                    Toast.makeText(this, R.string.toast_hint, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void goNext() {
        // Index 6 is the last of the seven frequencies. On the left ear, that index swaps the ear
        // highlight to the right side and resets all rows for the second pass.
        if (earType == 1) {
            if (whichNumber == 6) {
                earType++;
                whichNumber = 0;
                listeningTestType2Left.setTextColor(getResources().getColor(R.color.gray));
                listeningTestType2Left.setBackground(getResources().getDrawable(R.drawable.gray_border_23));
                listeningTestType2Right.setTextColor(getResources().getColor(R.color.white));
                listeningTestType2Right.setBackground(getResources().getDrawable(R.drawable.blue_bg_23));
                clearAll();
            } else {
                whichNumber++;
            }
        } else if (earType == 2) {
            if (whichNumber == 6) {
                // The completed results go to the detail screen with type 1, and this activity
                // finishes. The return skips resetting db and redrawing views for a page that is
                // closing.
                startActivity(new Intent(this, ListeningDetailActivity.class).putExtra("listeningParam", leftAndRightListening).putExtra("type", 1));
                finish();
                return;
            } else {
                whichNumber++;
            }
        }
        // The next row starts at the seek bar default of 50 dB. clearAll left that row's bar at
        // progress 40, so the stored level and the bar agree.
        db = 50;
        makeNextView();
    }

    /**
     * Highlights and enables the current row and dims and disables the previous row, so only one
     * row can be adjusted or confirmed. At index 0 there is no previous row to dim. It then plays
     * the tone for the newly active row.
     */
    private void makeNextView() {
        okTextVews[whichNumber].setBackground(getResources().getDrawable(R.drawable.blue_border_12));
        okTextVews[whichNumber].setTextColor(getResources().getColor(R.color.text_blue));
        okTextVews[whichNumber].setClickable(true);

        seekBars[whichNumber].setEnabled(true);

        linearLayouts[whichNumber].setAlpha(1);

        if (whichNumber != 0) {
            okTextVews[whichNumber - 1].setBackground(getResources().getDrawable(R.drawable.gray_border_12));
            okTextVews[whichNumber - 1].setTextColor(getResources().getColor(R.color.gray));
            okTextVews[whichNumber - 1].setClickable(false);

            seekBars[whichNumber - 1].setEnabled(false);

            linearLayouts[whichNumber - 1].setAlpha((float) 0.4);
        }

        makeListening();
    }

    /**
     * Progress 40 corresponds to the "50dB" label through the offset of 10.
     */
    private void clearAll() {
        for (int i = 0; i < 7; i++) {
            dbTextViews[i].setText("50dB");

            okTextVews[i].setBackground(getResources().getDrawable(R.drawable.gray_border_12));
            okTextVews[i].setTextColor(getResources().getColor(R.color.gray));
            okTextVews[i].setClickable(false);

            seekBars[i].setEnabled(false);
            seekBars[i].setProgress(40);

            linearLayouts[i].setAlpha((float) 0.4);
        }
    }

    private JSONObject getCalibrateCache() {
        // Reads the last cloud calibration JSON saved under "settings"/"calibration" in
        // preferences.
        return BaseUtil.newJsonObject(BaseUtil.getPrefer(getApplicationContext(), "settings").getString("calibration", null));
    }

    /**
     * Overlays calibration values onto calibrateData in place. It searches the "data" array for
     * the first entry whose ProductNum matches the device's product number, ignoring case, and
     * maps only that entry. A null JSON, a missing array, or no match leaves calibrateData
     * unchanged.
     */
    private void loadCalibrate(int mode, JSONObject data, Bundle calibrateData, Bundle fwData) {
        DriverManager.println("loadCalibrate: what=" + mode + ", json=" + data);
        if (data == null) {
            return;
        }

        JSONArray array = data.optJSONArray("data");
        if (array == null) {
            return;
        }

        String prodNum = getProdNum(fwData);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }

            // When fwData is null the product number is "", which no ProductNum value can match,
            // so nothing is applied.
            if (prodNum.equalsIgnoreCase(obj.optString("ProductNum", null))) {
                Calibrate.map(obj, calibrateData);
                break;
            }
        }
    }

    /**
     * Formats the product number as four uppercase hex digits: 26 becomes "001A" and 0x1A2B
     * becomes "1A2B". A missing key formats 0 as "0000".
     */
    private String getProdNum(Bundle fwData) {
        if (fwData == null) {
            return "";
        } else {
            return String.format("%04X", fwData.getInt("prodNum", 0));
        }
    }

    /**
     * Uses the same "ear", "freq" and "gain" keys that makeListening sends with CMD_PLAY.
     */
    private Bundle buildToneArgs(int ear, int freq, double gain) {
        Bundle toneArgs = new Bundle();
        toneArgs.putInt("ear", ear);
        toneArgs.putInt("freq", freq);
        toneArgs.putDouble("gain", gain);

        return toneArgs;
    }

    private void initExecutor() {
        Bundle fwData = new Bundle();
        // Firmware version and product number are copied from the shared application bundle. They
        // drive which calibration entry is matched and what is sent to the cloud.
        fwData.putInt("fwMajor", MyApplication.data.getInt("fwMajor"));
        fwData.putInt("fwMinor", MyApplication.data.getInt("fwMinor"));
        fwData.putInt("prodNum", MyApplication.data.getInt("prodNum"));

        Calibrate.getDefault(fwData.getInt("prodNum", 0));

        // Starting point for this product number. The cached JSON is then layered on top of it.
        Bundle calibrateData = Calibrate.getDefault(fwData.getInt("prodNum", 0));

        JSONObject cached = getCalibrateCache();
        loadCalibrate(DATA_CACHE, cached, calibrateData, fwData);

        Bundle calibrateArgs = new Bundle();
        calibrateArgs.putInt("mode", 2);
        calibrateArgs.putString("prodNum", getProdNum(fwData));
        // Sends the cached data's "ts" value, or 0 when nothing is cached.
        calibrateArgs.putLong("timestamp", cached != null ? cached.optLong("ts", 0) : 0);

        Calibrate calibrate = new Calibrate();
        calibrate.setCallback(new OnActionListener() {
            @Override
            public void onAction(Bundle data) {
                if (data == null) {
                    return;
                }

                String jsonString = data.getString("content");
                JSONObject json = BaseUtil.newJsonObject(jsonString);
                // The reply is used only if it parses and its "error" field is exactly 0. A
                // missing field reads as Integer.MIN_VALUE and is rejected. On success the raw
                // string is stored, so the next launch reads it through getCalibrateCache.
                if (json != null && json.optInt("error", Integer.MIN_VALUE) == 0) {
                    loadCalibrate(DATA_CLOUD, json, calibrateData, fwData);
                    BaseUtil.getPrefer(getApplicationContext(), "settings").edit().putString("calibration", jsonString).apply();

                }
            }
        });

        calibrate.exec(4, calibrateArgs);

        // Reads whatever calibrateData holds at this moment. At this point it contains the
        // defaults plus any cached overlay.
        SparseArray<Bundle> arr = calibrateData.getSparseParcelableArray("adjustHearTestArgs");
        Bundle args = new Bundle();
        args.putSparseParcelableArray("adjustHearTestArgs", arr);
        args.putBoolean("isMultiple", false);

        executor = new PureTone(this, args);
        executor.setCallback(new OnEventListener() {

            @Override
            public void onEvent(Object from, int what, Bundle data, Object obj) {
                switch (what) {
                    // Transmit events carry a device command id under "cmd". The id and the full
                    // bundle are passed to psapControl.sendUnknown, and events without an id are
                    // dropped.
                    case PureTone.EVENT_TRANSMIT:
                        int id = data.getInt("cmd", Integer.MIN_VALUE);
                        if (id != Integer.MIN_VALUE) {
                            psapControl.sendUnknown(id, data);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Primes the player with the left-ear, 250 Hz, 50 dB starting tone.
        executor.exec(PureTone.CMD_SETUP_TONE_ARGS, buildToneArgs(earType, hz[0], db));

        // Replays the current tone one second after setup. onDestroy removes this callback, so it
        // cannot run after the player is recycled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                makeListening();
            }
        }, 1000);
    }

    @Override
    protected void bluetoothConnectEvent() {
        super.bluetoothConnectEvent();
        pageReady = true;
    }

    @Override
    protected void bluetoothUnConnectEvent() {
        super.bluetoothUnConnectEvent();
        pageReady = false;
    }

    /**
     * Plays the tone for the current ear, the frequency at whichNumber, and the current db value.
     */
    private void makeListening() {
        Bundle data = new Bundle();
        data.putInt("ear", earType);
        data.putInt("freq", hz[whichNumber]);
        data.putDouble("gain", db);
        executor.exec(PureTone.CMD_PLAY, data);
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are cleared first so no delayed play reaches the executor after it
        // receives CMD_EXIT and is recycled.
        handler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.exec(PureTone.CMD_EXIT);
            executor.recycle();
        }

        super.onDestroy();
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_listening_test_type2;
    }
}
