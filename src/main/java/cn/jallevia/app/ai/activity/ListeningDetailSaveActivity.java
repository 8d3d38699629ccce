/*
 * Shows the result screen after a hearing test and lets the user either apply the measured left
 * and right ear curves or share the app to WeChat. The intent supplies the test data, a record id,
 * a type and a pageType. When pageType is 1 the result has already been applied, so the main
 * button becomes a share button. Applying sends each ear point to psapControl through useResult,
 * then posts the same points as JSON through imp, and onUseDetailSuccess closes the screen.
 * Sharing uses one PopupWindow, built during initView and opened by showPop, which dims the window
 * until the pop is dismissed.
 */
package cn.jallevia.app.ai.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.DetailJsonBean2;
import cn.jallevia.app.ai.bean.LeftAndRightListening;
import cn.jallevia.app.ai.bean.ListeningDetailBean;
import cn.jallevia.app.ai.bean.MyEventMessage;
import cn.jallevia.app.ai.modleImp.ListeningDetailSaveModleImp;
import cn.jallevia.app.ai.newsListener.ListeningDetailSaveNewslistener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ListeningDetailSaveActivity extends BaseActivity implements ListeningDetailSaveNewslistener {

    /**
     * Seven frequency labels. Only their count is used in this class, and it fixes how many points
     * per ear makeDetailsJson writes.
     */
    private String[] coordinatesX = {"250", "500", "1k", "2k", "4k", "6k", "8k"};

    ListeningDetailSaveModleImp imp = new ListeningDetailSaveModleImp();

    /**
     * The single share pop, created once by initPop and reused by every button that opens it.
     */
    PopupWindow mPop;

    String id;
    int type;

    LeftAndRightListening leftAndRightListening;

    /**
     * WeChat open id read from the "YE" preferences. It is empty when none is stored, which
     * senMessage checks before sharing.
     */
    String openId;

    @BindView(R.id.listening_detail_save_name)
    TextView listeningDetailSaveName;
    @BindView(R.id.listening_detail_save_label)
    TextView listeningDetailSaveLabel;
    @BindView(R.id.listening_detail_go_back)
    TextView listeningDetailGoBack;
    @BindView(R.id.listening_detail_share)
    TextView listeningDetailShare;
    @BindView(R.id.listening_detail_save_img)
    ImageView listeningDetailSaceImg;
    @BindView(R.id.listening_detail_use)
    TextView listeningDetailUse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_listening_detail_save;
    }

    @Override
    protected void initView() {

        setTitle("听力详情");

        // With pageType 1 the labels say the result was applied, the use button turns into a share
        // button, and the separate share button is hidden.
        if (getIntent().getIntExtra("pageType", 0) == 1) {
            listeningDetailSaveName.setText("应用成功");
            listeningDetailSaveLabel.setText("已保存到听力档案");
            listeningDetailUse.setBackground(getDrawable(R.drawable.blue_to_blue_bg_23));
            listeningDetailUse.setText("分享给好友");
            listeningDetailShare.setVisibility(View.GONE);
        } else {
            listeningDetailSaveName.setText("保存成功");
        }


        SharedPreferences read = getSharedPreferences("YE", 0);
        openId = read.getString("openId", "");


        // Inflated with no parent because the PopupWindow, not a layout, holds this view.
        View view = LayoutInflater.from(this).inflate(R.layout.share_pop, null);
        initPop(view);

        Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
        listeningDetailSaceImg.setImageResource(R.mipmap.big_chart);
    }

    /**
     * 自定义pop
     *
     * @param view
     */
    private void initPop(View view) {
        // This guard keeps a repeated call from building a second pop and binding its listeners
        // again.
        if (null == mPop) {
            mPop = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            // A background drawable is set so that outside touches and the back key can dismiss
            // the focusable pop.
            mPop.setBackgroundDrawable(new BitmapDrawable());
            mPop.setAnimationStyle(R.style.PopWindowAnim);
            // Undoes the 0.6 dimming set by showPop, however the pop is closed.
            mPop.setOnDismissListener(() -> {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0F;//恢复不透明
                getWindow().setAttributes(lp);
            });

            TextView wx = (TextView) view.findViewById(R.id.share_pop_wechat);
            // The scene passed on is 0 for a WeChat chat and 1 for Moments, matching
            // SendMessageToWX.Req scene values.
            wx.setOnClickListener(v -> senMessage(0));
            TextView group = (TextView) view.findViewById(R.id.share_pop_zone);
            group.setOnClickListener(v -> senMessage(1));
            TextView exit = (TextView) view.findViewById(R.id.share_pop_exit);
            exit.setOnClickListener(v -> mPop.dismiss());
        }


    }

    @Override
    public void initData() {

        // These extras feed makeDetailsJson and useResult. If listeningParam is missing, a tap on
        // the use button fails on a null.
        leftAndRightListening = (LeftAndRightListening) getIntent().getSerializableExtra("listeningParam");
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 0);
        // saveResult fits the result to the aid's level count, which comes with its status: asked
        // once the service is bound, as the device screens ask for theirs.
        new Handler().postDelayed(() -> psapControl.getStatus(), 1000);
    }

    @Override
    protected void initListener() {

        listeningDetailGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a testFinish event to EventBus subscribers before finishing, the same
                // steps onUseDetailSuccess takes.
                MyEventMessage message = new MyEventMessage();
                message.setMessage("testFinish");
                EventBus.getDefault().post(message);
                finish();
            }
        });

        listeningDetailShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons anchor the pop to listeningDetailShare, even when pageType 1 has
                // hidden that view.
                showPop(listeningDetailShare, mPop);
            }
        });

        listeningDetailUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getIntExtra("pageType", 0) == 1) {
                    showPop(listeningDetailShare, mPop);
                } else {
                    // The gains go to the device first, and the server request follows without
                    // waiting for the device.
                    useResult();

                    //请求
                    HashMap<String, String> map = new HashMap<>();
                    // 1 is the only sala value sent from this class.
                    map.put("detailsJson", makeDetailsJson(1));
                    // This activity is passed as the ListeningDetailSaveNewslistener for the
                    // request.
                    imp.useDetail(ListeningDetailSaveActivity.this, map);
                }


            }
        });

    }

    /**
     * Shows the pop at the bottom of the window with no offset and dims the window to 0.6. The
     * isShowing check stops a second tap from showing it twice. Callers pass mPop, so initView
     * must have run first.
     */
    public void showPop(View v, PopupWindow pop) {
        if (!pop.isShowing()) {
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.alpha = 0.6F;
            getWindow().setAttributes(attributes);
        }
    }

    /**
     * Shares a fixed web page link, title and description to the scene given by i, tagged with the
     * stored openId. An empty openId only shows a toast and leaves the pop open. Once the request
     * is sent, the pop is dismissed.
     */
    private void senMessage(int i) {
        if (openId.equals("")) {
            Toast.makeText(this, "您还没有绑定微信", Toast.LENGTH_SHORT).show();
        } else if (openId != null) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = "share.example";
            WXMediaMessage message = new WXMediaMessage(webpageObject);
            message.title = "快来测一测你的听力";
            message.description = "听悦，解决一亿人的耳朵问题";
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = message;
            req.scene = i;
            req.userOpenId = openId;
            MyApplication.api.sendReq(req);
            mPop.dismiss();
        }

    }


    /**
     * A successful useDetail closes the screen the same way the back button does.
     */
    @Override
    public void onUseDetailSuccess(ListeningDetailBean bean) {

        MyEventMessage message = new MyEventMessage();
        message.setMessage("testFinish");
        EventBus.getDefault().post(message);
        finish();
    }

    /**
     * Builds the detailsJson payload from each ear's decibels and frequencies as comma-joined
     * strings, plus id, type, sala and the stored userId, which is empty if none is stored. It
     * reads exactly coordinatesX.length points per ear, so each list needs at least seven entries,
     * and any extra ones are left out. Example: with seven left decibels, a comma follows indices
     * 0 to 5 but not index 6, giving seven values and six commas.
     */
    private String makeDetailsJson(int sala) {

        DetailJsonBean2 detailJsonBean = new DetailJsonBean2();
        DetailJsonBean2.DataBean dataLeft = new DetailJsonBean2.DataBean();
        DetailJsonBean2.DataBean dataRight = new DetailJsonBean2.DataBean();

        String dbLeft = "";
        String hzLeft = "";
        String dbRight = "";
        String hzRight = "";
        for (int i = 0; i < coordinatesX.length; i++) {

            dbLeft += leftAndRightListening.getLeftParams().get(i).getDecibel();
            hzLeft += leftAndRightListening.getLeftParams().get(i).getFrequency();
            dbRight += leftAndRightListening.getRightParams().get(i).getDecibel();
            hzRight += leftAndRightListening.getRightParams().get(i).getFrequency();

            if (coordinatesX.length - 1 != i) {
                dbLeft += ",";
                hzLeft += ",";
                dbRight += ",";
                hzRight += ",";
            }

        }

        dataLeft.setDb(dbLeft);
        dataLeft.setHz(hzLeft);
        dataRight.setDb(dbRight);
        dataRight.setHz(hzRight);

        detailJsonBean.setSala(sala);
        detailJsonBean.setId(id);
        SharedPreferences read = getSharedPreferences("YE", 0);
        detailJsonBean.setUserId(read.getString("userId", ""));
        detailJsonBean.setType(type);
        detailJsonBean.setLeftDataBean(dataLeft);
        detailJsonBean.setRightDataBean(dataRight);

        Gson gson = new Gson();

        return gson.toJson(detailJsonBean);

    }

    /**
     * Turns every left point into a Bundle with ear 1 and every right point into one with ear 2,
     * each holding gain and freq. The whole list, left points first, goes to
     * psapControl.saveResult. Unlike makeDetailsJson, this walks each full list rather than a
     * fixed seven points.
     */
    private void useResult() {

        ArrayList<Bundle> list = new ArrayList<Bundle>();

        for (int i = 0; i < leftAndRightListening.getLeftParams().size(); i++) {

            Bundle b = new Bundle();
            b.putInt("ear", 1);
            b.putDouble("gain", leftAndRightListening.getLeftParams().get(i).getDecibel());
            b.putInt("freq", leftAndRightListening.getLeftParams().get(i).getFrequency());
            list.add(b);
        }
        for (int i = 0; i < leftAndRightListening.getRightParams().size(); i++) {

            Bundle b = new Bundle();
            b.putInt("ear", 2);
            b.putDouble("gain", leftAndRightListening.getRightParams().get(i).getDecibel());
            b.putInt("freq", leftAndRightListening.getRightParams().get(i).getFrequency());
            list.add(b);
        }
        psapControl.saveResult(list);
    }

}
