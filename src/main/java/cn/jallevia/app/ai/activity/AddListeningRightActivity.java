/*
 * Collects seven values for the right side of a listening chart, one per EditText, and hands them
 * on. Each field uses this activity as its focus listener. Gaining focus records the field in
 * editTextRecord, and losing focus clamps a non-empty value into 10–90. On commit, the last
 * focused field is unfocused first so its clamp runs. Then all seven values are paired with fixed
 * frequencies and attached to the LeftAndRightListening received in the intent, which is sent to
 * ListeningDetailActivity. Finally a "testFinish" event is posted and the screen closes.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.LeftAndRightListening;
import cn.jallevia.app.ai.bean.MyEventMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加听力页面
 */
public class AddListeningRightActivity extends BaseActivity implements View.OnFocusChangeListener {

    @BindView(R.id.add_listening_right_et1)
    EditText addListeningRightEt1;
    @BindView(R.id.add_listening_right_et2)
    EditText addListeningRightEt2;
    @BindView(R.id.add_listening_right_et3)
    EditText addListeningRightEt3;
    @BindView(R.id.add_listening_right_et4)
    EditText addListeningRightEt4;
    @BindView(R.id.add_listening_right_et5)
    EditText addListeningRightEt5;
    @BindView(R.id.add_listening_right_et6)
    EditText addListeningRightEt6;
    @BindView(R.id.add_listening_right_et7)
    EditText addListeningRightEt7;
    @BindView(R.id.add_listening_commit)
    TextView addListeningCommit;

    /**
     * Holds the last field that gained focus. It stays null until the user focuses any field, and
     * in that case commit skips the clearFocus step.
     */
    EditText editTextRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {

    }

    @Override
    protected void initView() {
        setTitle("添加听力图");

        getTitleRight().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        // One listener serves all seven fields, and onFocusChange tells them apart by view id.
        addListeningRightEt1.setOnFocusChangeListener(this);
        addListeningRightEt2.setOnFocusChangeListener(this);
        addListeningRightEt3.setOnFocusChangeListener(this);
        addListeningRightEt4.setOnFocusChangeListener(this);
        addListeningRightEt5.setOnFocusChangeListener(this);
        addListeningRightEt6.setOnFocusChangeListener(this);
        addListeningRightEt7.setOnFocusChangeListener(this);

        addListeningCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清除焦点以触发最后一个输入框的数值范围校正
                if (editTextRecord != null) {
                    editTextRecord.clearFocus();
                }
                // Every field must be non-empty. A single blank field shows the toast, and then
                // nothing is built, sent or closed.
                if (!addListeningRightEt1.getText().toString().equals("") && !addListeningRightEt2.getText().toString().equals("") && !addListeningRightEt3.getText().toString().equals("") && !addListeningRightEt4.getText().toString().equals("") && !addListeningRightEt5.getText().toString().equals("") && !addListeningRightEt6.getText().toString().equals("") && !addListeningRightEt7.getText().toString().equals("")) {
                    List<LeftAndRightListening.ListeningParamBean> rightParams = new ArrayList<>();

                    // Field order fixes the frequency: et1 is 250, et2 500, et3 1000, et4 2000,
                    // et5 4000, et6 6000 and et7 8000. The result is a list of seven entries in
                    // ascending frequency.
                    rightParams.add(new LeftAndRightListening.ListeningParamBean().setFrequency(250).setDecibel(Integer.parseInt(addListeningRightEt1.getText().toString())));
                    rightParams.add(new LeftAndRightListening.ListeningParamBean().setFrequency(500).setDecibel(Integer.parseInt(addListeningRightEt2.getText().toString())));
                    rightParams.add(new LeftAndRightListening.ListeningParamBean().setFrequency(1000).setDecibel(Integer.parseInt(addListeningRightEt3.getText().toString())));
                    rightParams.add(new LeftAndRightListening.ListeningParamBean().setFrequency(2000).setDecibel(Integer.parseInt(addListeningRightEt4.getText().toString())));
                    rightParams.add(new LeftAndRightListening.ListeningParamBean().setFrequency(4000).setDecibel(Integer.parseInt(addListeningRightEt5.getText().toString())));
                    rightParams.add(new LeftAndRightListening.ListeningParamBean().setFrequency(6000).setDecibel(Integer.parseInt(addListeningRightEt6.getText().toString())));
                    rightParams.add(new LeftAndRightListening.ListeningParamBean().setFrequency(8000).setDecibel(Integer.parseInt(addListeningRightEt7.getText().toString())));

                    // The object received under "listeningParam" is modified in place and
                    // forwarded under the same key, with type 2 passed alongside it.
                    LeftAndRightListening listeningParam = (LeftAndRightListening) getIntent().getSerializableExtra("listeningParam");
                    listeningParam.setRightParams(rightParams);
                    startActivity(new Intent(AddListeningRightActivity.this, ListeningDetailActivity.class).putExtra("listeningParam", listeningParam).putExtra("type", 2));

                    // The "testFinish" message goes to the subscribers registered on the default
                    // EventBus. It is posted after the detail screen is started and before this
                    // activity finishes.
                    MyEventMessage myEventMessage = new MyEventMessage();
                    myEventMessage.setMessage("testFinish");
                    EventBus.getDefault().post(myEventMessage);
                    finish();
                } else {
                    Toast.makeText(AddListeningRightActivity.this, "请填写全部信息",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only the seven input fields are handled here, and any other view falls through the
        // switch.
        switch (view.getId()) {
            case R.id.add_listening_right_et1:
            case R.id.add_listening_right_et2:
            case R.id.add_listening_right_et3:
            case R.id.add_listening_right_et4:
            case R.id.add_listening_right_et5:
            case R.id.add_listening_right_et6:
            case R.id.add_listening_right_et7:
                // b is true when the view gains focus and false when it loses focus.
                if (b) {
                    editTextRecord = (EditText) view;
                } else {
                    if (!((EditText) view).getText().toString().equals("")) {
                        // The value is clamped when the field loses focus: "5" becomes "10", "95"
                        // becomes "90", and "40" is left as it is. An empty field stays empty, so
                        // the commit check can still reject it.
                        if (Integer.parseInt(((EditText) view).getText().toString()) < 10) {
                            ((EditText) view).setText("10");
                        } else if (Integer.parseInt(((EditText) view).getText().toString()) > 90) {
                            ((EditText) view).setText("90");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_add_listening_right;
    }
}
