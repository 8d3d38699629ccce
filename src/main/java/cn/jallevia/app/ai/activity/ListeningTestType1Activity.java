/*
 * Runs a pure-tone hearing test over a connected headset. It loads a calibration curve for the
 * headset's product number, first from a cached JSON copy and then from a network request that
 * refreshes the cache. It builds a PureTone executor whose device commands are forwarded through
 * psapControl. Each heard or unheard tap moves the level down or up in steps of 20, then 10, then
 * 5 dB. goNext records the level and moves through the seven frequencies, left ear first, then
 * right, and after the right ear's last frequency the results go to ListeningDetailActivity and
 * this screen finishes.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeningTestType1Activity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.listening_test_type1_unheard)
    TextView listeningTestType1Unheard;
    @BindView(R.id.listening_test_type1_heard)
    TextView listeningTestType1Heard;
    @BindView(R.id.listening_test_headset_left)
    ImageView listeningTestHeadsetLeft;
    @BindView(R.id.listening_test_headset_right)
    ImageView listeningTestHeadsetRight;

    @BindView(R.id.listening_test_rb1)
    RadioButton ListeningTestRb1;
    @BindView(R.id.listening_test_rb2)
    RadioButton ListeningTestRb2;
    @BindView(R.id.listening_test_rb3)
    RadioButton ListeningTestRb3;
    @BindView(R.id.listening_test_rb4)
    RadioButton ListeningTestRb4;
    @BindView(R.id.listening_test_rb5)
    RadioButton ListeningTestRb5;
    @BindView(R.id.listening_test_rb6)
    RadioButton ListeningTestRb6;
    @BindView(R.id.listening_test_rb7)
    RadioButton ListeningTestRb7;
    @BindView(R.id.listening_test_label)
    TextView listeningTestLabel;
    private Executor executor;
    private RadioButton[] radioButtons;
    /**
     * Values stored in firstClick for the answer given at the 10 dB stage; 0 means no such answer
     * yet.
     */
    private final int hear = 1;//听到
    private final int unHear = 2;//听不到
    /**
     * Source tags for loadCalibrate; they only appear in its log line.
     */
    private static final int   DATA_CACHE  = 1;
    private static final int   DATA_CLOUD  = 2;
    LeftAndRightListening leftAndRightListening = new LeftAndRightListening();
    TextView titleRight;
    Timer timer;
    private final Handler handler = new Handler();
    /**
     * Also sent as the executor's "ear" argument, so it must stay 1 or 2.
     */
    int earType = 1;//左耳1 右耳2
    /**
     * Current test level in dB, sent as the tone gain; every new frequency restarts at 50.
     */
    int db = 50;
    /**
     * Index into both hz and radioButtons, so the two arrays must keep the same length of seven.
     */
    int whichNumber = 0; // 选中那个数组
    int[] hz = new int[]{250, 500, 1000, 2000, 4000, 6000, 8000};
    /**
     * Set once the opposite answer follows the one saved in firstClick; the next answer that
     * matches firstClick then ends the frequency.
     */
    boolean clickChange = false;
    int firstClick = 0;
    /**
     * Step stage: 1 moves 20 dB, 2 moves 10 dB, 3 moves 5 dB; goNext resets it to 1.
     */
    int testNumber = 1;
    /**
     * Cleared on Bluetooth disconnect and set again on reconnect; while false the answer buttons
     * only show a toast.
     */
    boolean pageReady = true;  //true: on, false:off


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView() {
        setTitle("听力测试");
        titleRight = getTitleRight();
        titleRight.setVisibility(View.VISIBLE);

        // Position i stands for hz[i]; goNext checks radioButtons[whichNumber] when the frequency
        // advances.
        radioButtons = new RadioButton[]{ListeningTestRb1, ListeningTestRb2, ListeningTestRb3, ListeningTestRb4, ListeningTestRb5, ListeningTestRb6, ListeningTestRb7};
        initExecutor();
    }


    /**
     * 取缓存校准曲线
     */
    private JSONObject getCalibrateCache() {
        // Reads the JSON string that the network callback in initExecutor saves; with nothing
        // saved the lookup default is null, and a null result is handled by loadCalibrate
        // returning and by a timestamp of 0.
        return BaseUtil.newJsonObject(BaseUtil.getPrefer(getApplicationContext(), "settings").getString("calibration", null));
    }

    /**
     * 根据来源加载校准曲线
     */
    private void loadCalibrate(int src, JSONObject jsonObject, Bundle bundle, Bundle headSet) {
        DriverManager.println("loadCalibrate: what=" + src + ", json=" + jsonObject);

        // A missing document, or one without a "data" array, leaves the bundle holding whatever
        // calibration it already had.
        if (jsonObject == null)
            return;

        JSONArray jsonArray = jsonObject.optJSONArray("data");

        if (jsonArray == null)
            return;

        String prodNum = getProdNum(headSet);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject realm = jsonArray.optJSONObject(i);

            if (realm == null)
                continue;

            // Only the first entry whose ProductNum matches the hex product number, ignoring case,
            // is mapped into the bundle; an entry without ProductNum yields null, which
            // equalsIgnoreCase never matches.
            String orgProdNum = realm.optString("ProductNum", null);

            if (!prodNum.equalsIgnoreCase(orgProdNum))
                continue;

            Calibrate.map(realm, bundle);

            break;
        }
    }

    /**
     * Uses the same ear, freq and gain keys that makeListening sends with CMD_PLAY.
     */
    private Bundle buildToneArgs(int ear, int freq, double gain) {
        Bundle args = new Bundle();
        args.putInt("ear", ear);
        args.putInt("freq", freq);
        args.putDouble("gain", gain);
        return args;
    }

    /**
     * 产品号的十六进制字符串，用于互联网下载校准曲线
     */
    private String getProdNum(Bundle bundle) {
        // Example: prodNum 418 gives "01A2"; a null bundle gives an empty string.
        return bundle == null ? "" : String.format("%04X", bundle.getInt("prodNum", 0));
    }

    /**
     * Creates executor, which makeListening and onDestroy use, so it must run before any tone is
     * played.
     */
    private void initExecutor() {
        Bundle headset = new Bundle();
        headset.putInt("fwMajor", MyApplication.data.getInt("fwMajor"));
        headset.putInt("fwMinor", MyApplication.data.getInt("fwMinor"));
        headset.putInt("prodNum", MyApplication.data.getInt("prodNum"));
        Calibrate.getDefault(headset.getInt("prodNum", 0));

        // calibrateArgs starts as the default curve for the product, is overwritten by the cached
        // curve now, and is overwritten again by the downloaded curve when the request returns.
        final Bundle calibrateArgs = Calibrate.getDefault(headset.getInt("prodNum", 0));

        //加载缓存校准曲线
        JSONObject calibrateCache = getCalibrateCache();
        loadCalibrate(DATA_CACHE, calibrateCache, calibrateArgs, headset);

        //从互联网下载校准曲线
        Bundle calibrateArgs2 = new Bundle();
        calibrateArgs2.putInt("mode", 2);
        calibrateArgs2.putString("prodNum", getProdNum(headset));
        // The cached copy's "ts" value, or 0 with no cache, is sent along with the hex product
        // number.
        calibrateArgs2.putLong("timestamp", calibrateCache != null ? calibrateCache.optLong("ts", 0) : 0);

        Calibrate calibrate = new Calibrate();
        calibrate.setCallback(new OnActionListener() {
            @Override
            public void onAction(Bundle args) {
                if (args == null)
                    return;

                String json = args.getString("content");
                JSONObject jsonObject = BaseUtil.newJsonObject(json);

                // Only a parsed reply whose "error" field is 0 is applied and cached; a missing
                // field reads as Integer.MIN_VALUE and is dropped.
                if (jsonObject == null || jsonObject.optInt("error", Integer.MIN_VALUE) != 0)
                    return;

                //加载互联网校准曲线
                loadCalibrate(DATA_CLOUD, jsonObject, calibrateArgs, headset);
                //缓存校准曲线
                BaseUtil.getPrefer(getApplicationContext(), "settings").edit().putString("calibration", json).apply();
            }
        });
        calibrate.exec(4, calibrateArgs2);

        // The gain adjustments under "adjustHearTestArgs" are read from calibrateArgs at this
        // point and handed to PureTone.
        SparseArray gains = calibrateArgs.getSparseParcelableArray("adjustHearTestArgs");
        Bundle args = new Bundle();
        args.putSparseParcelableArray("adjustHearTestArgs", gains);
        args.putBoolean("isMultiple", false);

        //初始化纯音测试执行器
        executor = new PureTone(this, args);

        //测试过程中转发执行器的指令
        executor.setCallback(new OnEventListener() {
            @Override
            public void onEvent(Object sender, int what, Bundle args, Object ext) {
                switch (what) {
                    //发送指令
                    case PureTone.EVENT_TRANSMIT:
                        int cmd = args.getInt("cmd", Integer.MIN_VALUE);

                        // A command without a "cmd" value is dropped; any other is sent to the
                        // headset through psapControl with its whole bundle.
                        if (cmd == Integer.MIN_VALUE)
                            return;

                        //发送扩展的数据
                        psapControl.sendUnknown(cmd, args);
                        break;
                }
            }
        });


        //发送生成音指令
        Bundle args2 = buildToneArgs(earType, hz[0], db);
        // Sets up the first tone: left ear, 250 Hz, 50 dB.
        executor.exec(PureTone.CMD_SETUP_TONE_ARGS, args2);

        // The first tone plays one second later; onDestroy removes this callback if the screen
        // closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                makeListening();
            }
        }, 1000);
    }

    @Override
    public void initData() {
        // Both lists must exist before goNext appends to them.
        leftAndRightListening.setLeftParams(new ArrayList<>());
        leftAndRightListening.setRightParams(new ArrayList<>());

    }

    @Override
    protected void initListener() {
        listeningTestType1Unheard.setOnClickListener(this::onClick);
        listeningTestType1Heard.setOnClickListener(this::onClick);
    }

    @Override
    protected void bluetoothConnectEvent() {
        super.bluetoothConnectEvent();
        // Sends mode 6 to the headset on each reconnect, before answers are accepted again.
        psapControl.sendMode(6);
        pageReady = true;
    }

    @Override
    protected void bluetoothUnConnectEvent() {
        super.bluetoothUnConnectEvent();
        pageReady = false;
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_listening_test;
    }

    @Override
    public void onClick(View v) {
        // Example from 50 dB: heard gives 30 and stage 2; heard gives 20 and firstClick=hear;
        // unheard moves to stage 3, gives 25 and sets clickChange; heard then gives 20 and goNext
        // records 20 dB.
        switch (v.getId()) {
            case R.id.listening_test_type1_unheard:
                if (pageReady) {
                    // After a heard answer at the 10 dB stage, an unheard answer drops straight to
                    // the 5 dB stage.
                    if (firstClick == hear && testNumber == 2) {
                        testNumber++;
                    }

                    switch (testNumber) {
                        case 1:
                            testNumber++;
                            db += 20;
                            break;
                        case 2:
                            db += 10;
                            firstClick = unHear;    //unheard, confirmed
                            break;
                        case 3:
                            db += 5;
                            break;
                    }

                    // 90 dB is the ceiling: reaching it records the current level and moves on.
                    if (db >= 90) {
                        goNext();
                    }

                    // An unheard answer that repeats the confirmed one after a reversal takes the
                    // threshold here.
                    if (firstClick == unHear && clickChange) {
                        goNext();
                    }

                    if (firstClick == hear) {
                        clickChange = true;
                    }
                    makeListening();

                } else {
                    Toast.makeText(this, R.string.toast_hint, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.listening_test_type1_heard:
                if (pageReady) {
                    // hear + 1 equals 2, the 10 dB stage, which mirrors the check in the unheard
                    // branch.
                    if (firstClick == unHear && testNumber == hear + 1) {
                        testNumber++;
                    }
                    switch (testNumber) {
                        case 1:
                            testNumber++;
                            db -= 20;
                            break;
                        case 2:
                            db -= 10;
                            firstClick = hear;  //heard, confirm
                            break;
                        case 3:
                            db -= 5;
                            break;
                    }

                    // 10 dB is the floor.
                    if (db <= 10) {
                        goNext();
                    }
                    if (firstClick == hear && clickChange) {
                        goNext();
                    }

                    if (firstClick == unHear) {
                        clickChange = true;
                    }

                    makeListening();

                } else {
                    Toast.makeText(this, R.string.toast_hint, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Updates the label and plays the tone for the current ear, frequency and level; called after
     * every answer and for each new frequency.
     */
    private void makeListening() {

        listeningTestLabel.setText("频率" + hz[whichNumber] + "Hz/声压" + db + "dB");

        //纯音测试
        Bundle args = new Bundle();
        args.putInt("ear", earType);
        args.putInt("freq", hz[whichNumber]);
        args.putDouble("gain", db);
        executor.exec(PureTone.CMD_PLAY, args);


    }


    /**
     * Saves db for hz[whichNumber] on the current ear, then advances the frequency or ear and
     * resets the step state.
     */
    private void goNext() {
        testNumber = 1;
        if (earType == 1) {
            leftAndRightListening.getLeftParams().add(new LeftAndRightListening.ListeningParamBean().setDecibel(db).setFrequency(hz[whichNumber]));
        } else {
            leftAndRightListening.getRightParams().add(new LeftAndRightListening.ListeningParamBean().setDecibel(db).setFrequency(hz[whichNumber]));

        }
        if (earType == 1) {
            // After 8000 Hz on the left ear the test switches to the right ear at 250 Hz and swaps
            // the headset images.
            if (whichNumber == hz.length - 1) {
                earType += 1;
                listeningTestHeadsetLeft.setImageResource(R.mipmap.headset_left_false);
                listeningTestHeadsetRight.setImageResource(R.mipmap.headset_right_true);
                whichNumber = 0;
            } else {
                whichNumber += 1;
            }
        } else if (earType == 2) {
            if (whichNumber == hz.length - 1) {
                // After the right ear's 8000 Hz the results leave as an Intent extra with type 0,
                // and the return skips the reset and the next tone.
                Intent intent = new Intent(this, ListeningDetailActivity.class);
                intent.putExtra("listeningParam", leftAndRightListening);
                intent.putExtra("type", 0);
                startActivity(intent);
                finish();
                return;
            } else {
                whichNumber += 1;
            }
        }
        // Starts the next frequency with no confirmed answer, no reversal and a level of 50 dB.
        clickChange = false;
        firstClick = 0;
        db = 50;


        radioButtons[whichNumber].setChecked(true);
        makeListening();


    }

    @Override
    protected void onDestroy() {
        // Removes the pending first tone so it cannot run on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        //释放执行器
        if (executor != null) {
            // CMD_EXIT is sent before recycle. executor stays null if initView never ran.
            executor.exec(PureTone.CMD_EXIT);
            executor.recycle();
        }

        super.onDestroy();
    }
}
