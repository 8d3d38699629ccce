/*
 * Shows one hearing test result for both ears and lets the user save it for a tester or apply it.
 * It reads the per-frequency thresholds from the launching intent, grades each ear by the mean of
 * four middle points, plots both ears on an inverted line chart, and snapshots the chart to a
 * JPEG. "Save" goes through a tester dialog to ListeningDetailModleImp.saveDetail. "Use" sends
 * gain bundles to psapControl and uploads or stores the result. The model reports back through the
 * ListeningDetailNewslistener callbacks, which swap in the server id, store a local copy and open
 * ListeningDetailSaveActivity. The fields id, type, isSaved and bitmap carry state between these
 * steps.
 */
package cn.jallevia.app.ai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.DetailJsonBean2;
import cn.jallevia.app.ai.bean.DetailJsonBean2;
import cn.jallevia.app.ai.bean.LeftAndRightListening;
import cn.jallevia.app.ai.bean.ListeningDetailBean;
import cn.jallevia.app.ai.bean.MyEventMessage;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.TesterListBean;
import cn.jallevia.app.ai.modleImp.ListeningDetailModleImp;
import cn.jallevia.app.ai.newsListener.ListeningDetailNewslistener;
import cn.jallevia.app.ai.util.NetworkUtils;
import cn.jallevia.app.ai.view.MyApplication;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for both bottom buttons, and as the callback target that
 * ListeningDetailModleImp calls with network and local-storage results.
 */
public class ListeningDetailActivity extends BaseActivity implements View.OnClickListener, ListeningDetailNewslistener {
    @BindView(R.id.listening_detail_lc)
    LineChart listeningDetailsLc;
    @BindView(R.id.listening_detail_left_loss)
    TextView listeningDetailLeftLoss;
    @BindView(R.id.listening_detail_right_loss)
    TextView listeningDetailRightLoss;
    @BindView(R.id.save_listening_detail)
    TextView saveListeningDetail;
    @BindView(R.id.use_listening_detail)
    TextView useListeningDetail;
    @BindView(R.id.tv_time)
    TextView tv_time;
    /**
     * The seven x-axis labels. makeDetailsJson and makeDetailsJson2 loop over this length, so each
     * ear's parameter list needs at least seven entries or get(i) throws. Entries past the seventh
     * are plotted but never serialized.
     */
    private String[] coordinatesX = {"250", "500", "1k", "2k", "4k", "6k", "8k"};
    TextView titleRight;
    ImageView titleLeft;
    // 左右耳听力数据
    LeftAndRightListening leftAndRightListening;
    /**
     * Passed to useLocal and set true by either local-success callback.
     */
    private boolean isSaved = false;
    private String date;
    ListeningDetailModleImp listeningDetailModleImp = new ListeningDetailModleImp();
    /**
     * Starts as the intent's "id" extra. It is replaced by the server's retData in
     * onSaveDetailSuccess and onUseDetailSuccess before the local save, so the local record and
     * the next screen carry the server id.
     */
    private String id;
    /**
     * Read from the intent with default 0, written into every JSON payload and forwarded to the
     * save screen.
     */
    private int type;
    @BindView(R.id.listening_detail_rl)
    RelativeLayout listeningDetailRl;


    /**
     * The chart's drawing cache, captured in makeImg and handed to ListeningDetailSaveActivity as
     * an intent extra; it stays null until makeImg has run.
     */
    private Bitmap bitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_listening_detail;
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        setTitle("听力详情");
        titleRight = getTitleRight();
        titleRight.setVisibility(View.VISIBLE);
        // pageType 0 hides the back button and shows the styled save button. 1 keeps back and
        // shows only the use button. Any other value keeps back and shows save.
        int pageType = getIntent().getIntExtra("pageType", 0);
        if (pageType == 0) {
            titleLeft = getBaseBack();
            titleLeft.setVisibility(View.GONE);
        }
        if (pageType == 1) {
            useListeningDetail.setVisibility(View.VISIBLE);
            saveListeningDetail.setVisibility(View.GONE);
        } else {
            saveListeningDetail.setVisibility(View.VISIBLE);
            useListeningDetail.setVisibility(View.GONE);
            saveListeningDetail.setBackground(getDrawable(R.drawable.blue_to_blue_bg_23));
            saveListeningDetail.setTextColor(getColor(R.color.white));
        }
        // makeImg reads the chart with getDrawingCache, which depends on this flag being set
        // before the snapshot.
        listeningDetailsLc.setDrawingCacheEnabled(true);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Appending "" turns a missing extra into the text "null", which the equals("null") test
        // below catches, so the screen then shows the current time instead.
        date = getIntent().getStringExtra("date") + "";
        // saveResult fits the result to the aid's level count, which comes with its status: asked
        // once the service is bound, as the device screens ask for theirs.
        new Handler().postDelayed(() -> psapControl.getStatus(), 1000);
        if (null == date || date.equals("") || date.equals("null")) {
            // 获取当前时间
            Date currentTime = new Date();
            // 格式化时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(currentTime);
            tv_time.setText(dateString);
        } else {
            tv_time.setText(date);
        }
        type = getIntent().getIntExtra("type", 0);
        isSaved = getIntent().getBooleanExtra("isSaved", false);
        id = getIntent().getStringExtra("id");
        // The list pair must be present; the averages read indices 1 to 4 of both lists straight
        // away.
        leftAndRightListening = (LeftAndRightListening) getIntent().getSerializableExtra("listeningParam");
        // 计算左右耳 500Hz~4kHz 的平均分贝
        int leftDb = (leftAndRightListening.getLeftParams().get(1).getDecibel() +
                leftAndRightListening.getLeftParams().get(2).getDecibel() +
                leftAndRightListening.getLeftParams().get(3).getDecibel() +
                leftAndRightListening.getLeftParams().get(4).getDecibel()) / 4;
        // Indices 1 to 4 are the 500, 1k, 2k and 4k points. Integer division truncates: left
        // values 30, 35, 40 and 42 sum to 147, and 147 / 4 gives 36, which lands in the mild band.
        int rightDb = (leftAndRightListening.getRightParams().get(1).getDecibel() +
                leftAndRightListening.getRightParams().get(2).getDecibel() +
                leftAndRightListening.getRightParams().get(3).getDecibel() +
                leftAndRightListening.getRightParams().get(4).getDecibel()) / 4;

        // Bands are half-open, so a mean of exactly 25 reads as mild loss, not normal. Every mean
        // below 25 reads as normal. Every mean of 90 or more shares the top band.
        if (leftDb < 25) {
            listeningDetailLeftLoss.setText("左耳：正常");
        } else if (25 <= leftDb && leftDb < 40) {
            listeningDetailLeftLoss.setText("左耳：轻度听力损失");
        } else if (40 <= leftDb && leftDb < 60) {
            listeningDetailLeftLoss.setText("左耳：中度听力损失（4级）");
        } else if (60 <= leftDb && leftDb < 80) {
            listeningDetailLeftLoss.setText("左耳：重度听力损失（3级）");
        } else if (80 <= leftDb && leftDb < 90) {
            listeningDetailLeftLoss.setText("左耳：极重度听力损失（2级）");
        } else if (90 <= leftDb) {
            listeningDetailLeftLoss.setText("左耳：高级重度听力损失（1级）");
        }
        // The right ear uses the same bands; a mean of exactly 60 takes the third-level text
        // because 60 is that band's lower edge.
        if (rightDb < 25) {
            listeningDetailRightLoss.setText("右耳：正常");
        } else if (25 <= rightDb && rightDb < 40) {
            listeningDetailRightLoss.setText("右耳：轻度听力损失");
        } else if (40 <= rightDb && rightDb < 60) {
            listeningDetailRightLoss.setText("右耳：中度听力损失（4级）");
        } else if (60 <= rightDb && rightDb < 80) {
            listeningDetailRightLoss.setText("右耳：重度听力损失（3级）");
        } else if (80 <= rightDb && rightDb < 90) {
            listeningDetailRightLoss.setText("右耳：极重度听力损失（2级）");
        } else if (90 <= rightDb) {
            listeningDetailRightLoss.setText("右耳：高级重度听力损失（1级）");
        }
        // 绘制图表
        // 定义一个包含所有线条数据的组合
        ArrayList<ILineDataSet> lineDataSetAll = new ArrayList<>();

        // 定义一个包含左耳所有点的组合
        List<Entry> leftEntries = new ArrayList<Entry>();
        // The x value is the list index, so entry i sits under coordinatesX[i] once the index
        // formatter is applied.
        for (int i = 0; i < leftAndRightListening.getLeftParams().size(); i++) {
            leftEntries.add(new Entry(i, leftAndRightListening.getLeftParams().get(i).getDecibel()));
        }
        // 定义一个包含右耳所有点的组合
        List<Entry> rightEntries = new ArrayList<Entry>();
        for (int i = 0; i < leftAndRightListening.getRightParams().size(); i++) {
            rightEntries.add(new Entry(i, leftAndRightListening.getRightParams().get(i).getDecibel()));
        }

        // The left line is a single main_blue colour; its null label is hidden by the legend
        // settings below.
        LineDataSet lineDataSet = new LineDataSet(leftEntries, null);
        lineDataSet.setColor(getResources().getColor(R.color.main_blue));
        lineDataSet.setCircleColor(getResources().getColor(R.color.main_blue));

        LineDataSet lineDataSet1 = new LineDataSet(rightEntries, null);
        // 左右耳重合的线段标为紫色，其余为粉色
        List<Integer> lineColors = new ArrayList<>();
        // Segment i joins points i and i+1, so there are size-1 segment colours, and
        // MPAndroidChart picks them by segment index. A segment turns purple only when both ears
        // match at both ends. For example, left 20,30 against right 20,35 gives a pink segment,
        // yet point 0 still gets a purple circle. The loop reads the left list at i+1, so the left
        // list must be at least as long as the right.
        for (int i = 0; i < leftAndRightListening.getRightParams().size() - 1; i++) {
            if (leftAndRightListening.getLeftParams().get(i).getDecibel() == leftAndRightListening.getRightParams().get(i).getDecibel() &&
                    leftAndRightListening.getLeftParams().get(i + 1).getDecibel() == leftAndRightListening.getRightParams().get(i + 1).getDecibel()) {
                lineColors.add(getResources().getColor(R.color.purple));
            } else {
                lineColors.add(getResources().getColor(R.color.pink));
            }
        }
        lineDataSet1.setColors(lineColors);
        List<Integer> circlecolors = new ArrayList<>();
        // One circle colour per right-ear point, purple where the two ears share a value at that
        // frequency.
        for (int i = 0; i < leftAndRightListening.getRightParams().size(); i++) {
            if (leftAndRightListening.getLeftParams().get(i).getDecibel() == leftAndRightListening.getRightParams().get(i).getDecibel()) {
                circlecolors.add(getResources().getColor(R.color.purple));
            } else {
                circlecolors.add(getResources().getColor(R.color.pink));
            }
        }
        lineDataSet1.setCircleColors(circlecolors);

        // Datasets are drawn in list order, so the right ear is painted over the left and its
        // purple segments show where the lines coincide.
        lineDataSetAll.add(lineDataSet);
        lineDataSetAll.add(lineDataSet1);

        LineData lineData = new LineData(lineDataSetAll);
        // Hides the numeric dB label that would otherwise be drawn at each point.
        lineData.setDrawValues(false);

        Legend legend = listeningDetailsLc.getLegend();
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(Color.WHITE);

        // The chart is display-only; touches, drags and pinch zoom are all off.
        listeningDetailsLc.setTouchEnabled(false);
        listeningDetailsLc.setDragEnabled(false);
        listeningDetailsLc.setScaleEnabled(false);

        listeningDetailsLc.getAxisRight().setEnabled(false);
        YAxis axisLeft = listeningDetailsLc.getAxisLeft();
        // Fixed range 0 to 90 with ten forced labels gives a step of (90 - 0) / (10 - 1) = 10, so
        // the labels run 0, 10 up to 90. Inverting puts 0 dB at the top, as on an audiogram, and
        // points above 90 fall outside the drawn range.
        axisLeft.setAxisMinimum(0f);
        axisLeft.setAxisMaximum(90f);
        axisLeft.setLabelCount(10, true);
        axisLeft.setInverted(true);

        XAxis xAxis = listeningDetailsLc.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        Description description = new Description();
        description.setEnabled(false);
        listeningDetailsLc.setDescription(description);
        List<String> xList = new ArrayList<>();
        for (int i = 0; i < coordinatesX.length; i++) {
            xList.add(coordinatesX[i]);
        }
        // Maps x indices 0 to 6 to the frequency labels; an index with no label gets no text.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xList));
        listeningDetailsLc.setData(lineData);

        listeningDetailsLc.invalidate();
        // Posting defers the snapshot to a later pass on the UI thread, after the chart has been
        // laid out and given its data, so the drawing cache holds the finished plot.
        listeningDetailsLc.post(this::makeImg);
    }

    /**
     * 控件监听
     */
    @Override
    protected void initListener() {
        saveListeningDetail.setOnClickListener(this::onClick);
        useListeningDetail.setOnClickListener(this::onClick);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    /**
     * Created lazily by showDialog and reused on later taps; its two option handlers read this
     * field when clicked.
     */
    Dialog dialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEventMessage message) {
        // A "testFinish" event posted anywhere in the app closes this screen on the main thread.
        if (message.getMessage().equals("testFinish")) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_listening_detail:
                // The first tap builds the tester dialog; later taps reshow the same instance.
                if (dialog == null) {
                    showDialog();
                } else {
                    dialog.show();
                }
                break;
            case R.id.use_listening_detail:
                // The gains go to psapControl before the Bluetooth check below, so they are sent
                // even when the toast path is taken.
                useResult();
                HashMap<String, String> formUsePram = new HashMap<>();
                // The use path sends sala 1; every save path and every local copy built in the
                // callbacks sends 0.
                formUsePram.put("detailsJson", makeDetailsJson(1));
                if (MyApplication.bluetoothConnect) {
                    // 无网络时只保存到本地
                    if (NetworkUtils.getNetWorkType(this) != 0) {
                        listeningDetailModleImp.useDetail(this, formUsePram);
                    } else {
                        formUsePram.put("is_saved", "0");
                        listeningDetailModleImp.useLocal(this, formUsePram, isSaved);
                    }
                } else {
                    // Without a Bluetooth connection nothing is uploaded or stored; only a toast
                    // appears.
                    Toast.makeText(ListeningDetailActivity.this, getResources().getString(R.string.toast_hint), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one bundle per frequency point, all left-ear points first with ear 1, then right-ear
     * points with ear 2. Seven points per ear give fourteen bundles. The int decibel is widened to
     * a double gain.
     */
    private void useResult() {
        ArrayList<Bundle> bundles = new ArrayList();
        int i = 0;
        while (i < leftAndRightListening.getLeftParams().size()) {
            Bundle b = new Bundle();
            b.putInt("ear", 1);
            b.putDouble("gain", leftAndRightListening.getLeftParams().get(i).getDecibel());
            b.putInt("freq", leftAndRightListening.getLeftParams().get(i).getFrequency());
            bundles.add(b);
            i++;
        }
        int j = 0;
        while (j < leftAndRightListening.getRightParams().size()) {
            Bundle b = new Bundle();
            b.putInt("ear", 2);
            b.putDouble("gain", leftAndRightListening.getRightParams().get(j).getDecibel());
            b.putInt("freq", leftAndRightListening.getRightParams().get(j).getFrequency());
            bundles.add(b);
            j++;
        }
        psapControl.saveResult(bundles);
    }


    /**
     * 封装上传的json
     */
    private String makeDetailsJson(int sala) {
        // Joins each ear's first seven decibels and frequencies into comma lists with no trailing
        // comma, for example "10,15,20,25,30,35,40". userId comes from the "YE" preferences and is
        // empty when unset. The bean is serialized with Gson.
        DetailJsonBean2 detailJsonBean = new DetailJsonBean2();
        DetailJsonBean2.DataBean leftEarBean = new DetailJsonBean2.DataBean();
        DetailJsonBean2.DataBean rightEarBean = new DetailJsonBean2.DataBean();
        // 按频点拼接左右耳的分贝和频率
        String leftEarDb = "", leftEarFrr = "", rightEarDb = "", rightEarFrr = "";
        for (int i = 0; i < coordinatesX.length; i++) {
            leftEarDb = leftEarDb + leftAndRightListening.getLeftParams().get(i).getDecibel();
            leftEarFrr = leftEarFrr + leftAndRightListening.getLeftParams().get(i).getFrequency();
            rightEarDb = rightEarDb + leftAndRightListening.getRightParams().get(i).getDecibel();
            rightEarFrr = rightEarFrr + leftAndRightListening.getRightParams().get(i).getFrequency();
            if (coordinatesX.length - 1 != i) {
                leftEarDb = leftEarDb + ",";
                leftEarFrr = leftEarFrr + ",";
                rightEarDb = rightEarDb + ",";
                rightEarFrr = rightEarFrr + ",";
            }
        }
        leftEarBean.setDb(leftEarDb);
        leftEarBean.setHz(leftEarFrr);
        rightEarBean.setDb(rightEarDb);
        rightEarBean.setHz(rightEarFrr);
        detailJsonBean.setSala(sala);
        detailJsonBean.setId(id);
        SharedPreferences sharedPreferences = getSharedPreferences("YE", Activity.MODE_PRIVATE);
        detailJsonBean.setUserId(sharedPreferences.getString("userId", ""));
        detailJsonBean.setType(type);
        detailJsonBean.setLeftDataBean(leftEarBean);
        detailJsonBean.setRightDataBean(rightEarBean);
        Gson g = new Gson();
        return g.toJson(detailJsonBean);
    }

    /**
     * Same payload as makeDetailsJson plus pid, which carries the chosen or newly created tester's
     * id.
     */
    private String makeDetailsJson2(int sala, String testId) {
        DetailJsonBean2 detailJsonBean = new DetailJsonBean2();
        DetailJsonBean2.DataBean leftEarBean = new DetailJsonBean2.DataBean();
        DetailJsonBean2.DataBean rightEarBean = new DetailJsonBean2.DataBean();
        // 按频点拼接左右耳的分贝和频率
        String leftEarDb = "", leftEarFrr = "", rightEarDb = "", rightEarFrr = "";
        for (int i = 0; i < coordinatesX.length; i++) {
            leftEarDb = leftEarDb + leftAndRightListening.getLeftParams().get(i).getDecibel();
            leftEarFrr = leftEarFrr + leftAndRightListening.getLeftParams().get(i).getFrequency();
            rightEarDb = rightEarDb + leftAndRightListening.getRightParams().get(i).getDecibel();
            rightEarFrr = rightEarFrr + leftAndRightListening.getRightParams().get(i).getFrequency();
            if (coordinatesX.length - 1 != i) {
                leftEarDb = leftEarDb + ",";
                leftEarFrr = leftEarFrr + ",";
                rightEarDb = rightEarDb + ",";
                rightEarFrr = rightEarFrr + ",";
            }
        }
        leftEarBean.setDb(leftEarDb);
        leftEarBean.setHz(leftEarFrr);
        rightEarBean.setDb(rightEarDb);
        rightEarBean.setHz(rightEarFrr);
        detailJsonBean.setSala(sala);
        detailJsonBean.setId(id);
        detailJsonBean.setPid(testId);
        SharedPreferences sharedPreferences = getSharedPreferences("YE", Activity.MODE_PRIVATE);
        detailJsonBean.setUserId(sharedPreferences.getString("userId", ""));
        detailJsonBean.setType(type);
        detailJsonBean.setLeftDataBean(leftEarBean);
        detailJsonBean.setRightDataBean(rightEarBean);
        Gson g = new Gson();
        return g.toJson(detailJsonBean);
    }

    /**
     * 上传详情成功
     *
     * @param listeningDetailBean
     */
    @Override
    public void onSaveDetailSuccess(ListeningDetailBean listeningDetailBean) {
        // The server's retData becomes the record id before the local copy is built, so the stored
        // JSON and the next screen refer to it.
        id = listeningDetailBean.getRetData();
        HashMap<String, String> saveParam = new HashMap<>();
        saveParam.put("detailsJson", makeDetailsJson(0));
        saveParam.put("is_saved", "1");
        listeningDetailModleImp.saveLocal(this, saveParam);
    }

    @Override
    public void onBindTestUserSuccess(ResponseBean listeningDetailBean) {

    }

    @Override
    public void onUseDetailSuccess(ListeningDetailBean listeningDetailBean) {
        // The use path's local copy is built with sala 0, not the 1 that was uploaded, and is
        // marked is_saved "1".
        id = listeningDetailBean.getRetData();
        HashMap<String, String> param = new HashMap<>();
        param.put("detailsJson", makeDetailsJson(0));
        param.put("is_saved", "1");
        listeningDetailModleImp.useLocal(this, param, isSaved);
    }

    @Override
    public void onSaveLocalSuccess() {
        // Forwards the original serialized parameters rather than the parsed copy, along with
        // type, the server id, pageType 0 and the chart bitmap.
        isSaved = true;
        startActivity(new Intent(this, ListeningDetailSaveActivity.class)
                .putExtra("listeningParam", getIntent().getSerializableExtra("listeningParam"))
                .putExtra("type", type)
                .putExtra("id", id)
                .putExtra("pageType", 0)
                .putExtra("bitmap", bitmap));
    }

    @Override
    public void onUseLocalSuccess() {
        //  完成操作
        isSaved = true;
        // The use path passes only pageType 1 and the bitmap to the save screen.
        startActivity(new Intent(this, ListeningDetailSaveActivity.class)
                .putExtra("pageType", 1)
                .putExtra("bitmap", bitmap));
    }

    @Override
    public void onFindTesterListSuccess(TesterListBean testerListBean) {
        // A "本人" entry with no id is put first. showSelectDialog compares names against it to
        // choose between the two payload builders, so a tester stored under that same name also
        // takes the self path.
        List<TesterListBean.RetDataDTO.ListDTO> list = new ArrayList<>();
        TesterListBean.RetDataDTO.ListDTO d = new TesterListBean.RetDataDTO.ListDTO();
        d.setName("本人");
        list.add(d);
        list.addAll(testerListBean.getRetData().getList());
        // runOnUiThread lets this callback arrive on any thread; the dialog is always built on the
        // UI thread, and the call runs at once if already there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSelectDialog(list);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initListener.
        EventBus.getDefault().unregister(this);
    }

    private File imgFile;

    /**
     * Any exception is only logged, so the screen stays usable; the bitmap may then be null when
     * it is passed to the save screen.
     */
    private void makeImg() {
        try {
            bitmap = listeningDetailsLc.getDrawingCache();
            imgFile = onSaveBitmap(bitmap, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 截取指定view在屏幕上的区域
     */
    private Bitmap getBitmap(View myview) throws Exception{
        Window win = getWindow();  //获得当前win
        View view = win.getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        if (null != bmp) {   //显示并进行裁剪
            int width = myview.getWidth();
            int height = myview.getHeight();  //布局的宽与高
            int x[] = new int[2];
            myview.getLocationOnScreen(x);  //获得布局在整个屏幕的x,y坐标
            bmp = Bitmap.createBitmap(bmp, x[0], x[1], width, height); //截取图片
            Toast.makeText(ListeningDetailActivity.this, "截图成功", Toast.LENGTH_SHORT).show();  //进行用户提示
            myview.setDrawingCacheEnabled(false); //禁用绘图缓存
        }
        return bmp;
    }

    /**
     * Writes a full-quality JPEG named by the current milliseconds into a fixed folder under the
     * external storage root, creating the folder if absent. Returns null on either write failure
     * without a toast. try-with-resources closes the stream on every path.
     */
    private File onSaveBitmap(Bitmap bitmap, Context context) {
        File dirFile = new File(Environment.getExternalStorageDirectory(), "Boohee");//在sdcard根目录创建一个文件夹
        if (!dirFile.exists()) {//如果该文件夹不存在，则进行创建
            dirFile.mkdir();//创建文件夹
        }
        String fileName = System.currentTimeMillis() + ".jpg"; //截屏图片的名称
        File myCaptureFile = new File(dirFile, fileName);

        try (FileOutputStream fos = new FileOutputStream(myCaptureFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The toast and the media scan broadcast run only once the file has been written.
        Toast.makeText(context, "保存图片成功", Toast.LENGTH_SHORT).show();
        // 通知图库更新
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + myCaptureFile)));
        return myCaptureFile;
    }


    /**
     * Draws the view into a fresh ARGB_8888 bitmap of its current size. Returns null for a null
     * view, and Bitmap.createBitmap throws if the view has zero width or height.
     */
    public Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        // 考虑到可能是scrollview，截图起始要从坐标原点
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return screenshot;
    }

    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willDraw = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e("Folder", "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();

        v.setWillNotCacheDrawing(willDraw);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }


    /**
     * 保存listeningDetail时，先弹出受检者选项,包括选择受检者和创建新的受检者
     */
    public void showDialog() {

        // The tester-list choice runs findTesterList, onFindTesterListSuccess, showSelectDialog,
        // saveDetail, onSaveDetailSuccess, saveLocal and then onSaveLocalSuccess. The new-tester
        // choice starts NewTesterActivity with request code 1 and resumes in onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.select_tester_alert, null);
        builder.setView(dialogView);

        // 选择受检者
        TextView selectTester = dialogView.findViewById(R.id.select_tester);
        selectTester.setOnClickListener(view -> {
            HashMap<String, String> param = new HashMap<>();
            param.put("userId", getSharedPreferences("YE",
                    Activity.MODE_PRIVATE).getString("userId", ""));
            listeningDetailModleImp.findTesterList(this,param);
            // The dialog field is read at click time, after the create call below has assigned it.
            dialog.cancel();

        });
        // 创建新的受检者
        TextView makeNewTester = dialogView.findViewById(R.id.make_new_tester);
        makeNewTester.setOnClickListener(view -> {
            startActivityForResult(new Intent(this,NewTesterActivity.class),1);
            dialog.cancel();
        });

        dialog = builder.create();
        // A transparent window background lets the inflated layout's own background and shape
        // show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

    }

    public void showSelectDialog(List<TesterListBean.RetDataDTO.ListDTO> list){
        // Item order matches the list, so the clicked index picks the same tester entry.
        String [] items = new String[list.size()];
        for(int i=0;i<list.size();i++){
            items[i] = list.get(i).getName();
        }

        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle("选择测试人")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String,String> param = new HashMap<>();
                        if(list.get(which).getName().equals("本人")){
                            param.put("detailsJson", makeDetailsJson(0));

                        }else{
                            // The tester id is turned into a string and becomes pid in the
                            // payload.
                            param.put("detailsJson", makeDetailsJson2(0,""+list.get(which).getId()));

                        }
                        // Success comes back through onSaveDetailSuccess, which makes the local
                        // copy.
                        listeningDetailModleImp.saveDetail(ListeningDetailActivity.this,param);
                        dialog.cancel();
                    }

                })
                .create();

        dlg.show();
    }

    /**
     * 自己创建受检者，一些基本参数
     */
    public void showNewTesterDialog() {
        // Uses a local dialog, separate from the reused dialog field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.make_new_tester, null);
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 定义控件
        EditText inputName = dialogView.findViewById(R.id.et_name);
        CheckBox inputBoy = dialogView.findViewById(R.id.cb_boy);
        CheckBox inputGril = dialogView.findViewById(R.id.cb_girl);
        Button buttonOk = dialogView.findViewById(R.id.button_ok);
        // 使两个选项不能同时选择
        inputBoy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    inputGril.setChecked(false);
                }
            }
        });
        inputGril.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    inputBoy.setChecked(false);
                }
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is checked first, so an empty name with no gender shows only the name
                // toast. A name made only of spaces passes this isEmpty test.
                if (inputName.getText().toString().isEmpty()) {
                    Toast.makeText(ListeningDetailActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
                } else if (!inputBoy.isChecked() && !inputGril.isChecked()) {
                    Toast.makeText(ListeningDetailActivity.this, "请选择性别", Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("userId", getSharedPreferences("YE",
                            Activity.MODE_PRIVATE).getString("userId", ""));
                    param.put("name", inputName.getText().toString());
                    if (inputBoy.isChecked()) {
                        // Gender is sent as "0" for the boy box and "1" for the girl box; the
                        // dialog stays open until both checks pass.
                        param.put("gender", "0");
                    } else {
                        param.put("gender", "1");
                    }
                    // The server's reply arrives in onBindTestUserSuccess.
                    listeningDetailModleImp.bindTestUser(ListeningDetailActivity.this,param);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, not the request code, so any finished activity that
        // returns code 1 with data triggers a save. A missing "testId" extra leaves pid null, and
        // Gson leaves null fields out of the JSON by default.
        if(resultCode == 1&&data!=null){

            HashMap<String,String> param = new HashMap<>();
            param.put("detailsJson", makeDetailsJson2(0,data.getStringExtra("testId")));
            listeningDetailModleImp.saveDetail(ListeningDetailActivity.this,param);
        }

    }
}
