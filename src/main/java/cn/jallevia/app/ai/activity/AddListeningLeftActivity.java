/*
 * Collects left-ear hearing thresholds for seven fixed frequencies and passes them on to
 * AddListeningRightActivity. Each field is clamped to 10..90 when it loses focus, and the Next
 * click forces that clamp on the field still being edited by clearing its focus. Only when all
 * seven fields hold text does it build a LeftAndRightListening with just the left list and send it
 * as the "listeningParam" extra. The activity closes itself when a "testFinish" EventBus message
 * arrives, so the entry screens go away once a test is done.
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddListeningLeftActivity extends BaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.add_listening_left_et1)
    EditText addListeningLeftEt1;
    @BindView(R.id.add_listening_left_et2)
    EditText addListeningLeftEt2;
    @BindView(R.id.add_listening_left_et3)
    EditText addListeningLeftEt3;
    @BindView(R.id.add_listening_left_et4)
    EditText addListeningLeftEt4;
    @BindView(R.id.add_listening_left_et5)
    EditText addListeningLeftEt5;
    @BindView(R.id.add_listening_left_et6)
    EditText addListeningLeftEt6;
    @BindView(R.id.add_listening_left_et7)
    EditText addListeningLeftEt7;
    @BindView(R.id.add_listening_next)
    TextView addListeningNext;
    /**
     * The field that last gained focus; the Next click uses it to trigger the clamp on a value
     * that was typed but not yet left.
     */
    EditText editTextRecord;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTitle("添加听力图");
        // Shows the title bar's right-hand element, which is hidden otherwise.
        getTitleRight().setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListener() {
        addListeningLeftEt1.setOnFocusChangeListener(this);
        addListeningLeftEt2.setOnFocusChangeListener(this);
        addListeningLeftEt3.setOnFocusChangeListener(this);
        addListeningLeftEt4.setOnFocusChangeListener(this);
        addListeningLeftEt5.setOnFocusChangeListener(this);
        addListeningLeftEt6.setOnFocusChangeListener(this);
        addListeningLeftEt7.setOnFocusChangeListener(this);
        addListeningNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus fires onFocusChange for the field being edited. Its value is
                // clamped to 10..90 before it is read below. No field has had focus yet when
                // nothing was typed.
                if (editTextRecord != null) {
                    editTextRecord.clearFocus();
                }
                // Empty fields are never clamped, so this check is what stops an empty value from
                // reaching Integer.parseInt below. Each field must hold a plain integer for
                // parseInt to succeed.
                if (!addListeningLeftEt1.getText().toString().equals("") &&
                        !addListeningLeftEt2.getText().toString().equals("") &&
                        !addListeningLeftEt3.getText().toString().equals("") &&
                        !addListeningLeftEt4.getText().toString().equals("") &&
                        !addListeningLeftEt5.getText().toString().equals("") &&
                        !addListeningLeftEt6.getText().toString().equals("") &&
                        !addListeningLeftEt7.getText().toString().equals("")) {
                    List<LeftAndRightListening.ListeningParamBean> leftData = new ArrayList<>();
                    // The fields map in order to 250, 500, 1000, 2000, 4000, 6000 and 8000 Hz. For
                    // example, "5" typed into the third field becomes "10" on focus loss, which
                    // gives the entry 1000 Hz at 10 dB.
                    leftData.add(new LeftAndRightListening.ListeningParamBean().setFrequency(250).setDecibel(Integer.parseInt(addListeningLeftEt1.getText().toString())));
                    leftData.add(new LeftAndRightListening.ListeningParamBean().setFrequency(500).setDecibel(Integer.parseInt(addListeningLeftEt2.getText().toString())));
                    leftData.add(new LeftAndRightListening.ListeningParamBean().setFrequency(1000).setDecibel(Integer.parseInt(addListeningLeftEt3.getText().toString())));
                    leftData.add(new LeftAndRightListening.ListeningParamBean().setFrequency(2000).setDecibel(Integer.parseInt(addListeningLeftEt4.getText().toString())));
                    leftData.add(new LeftAndRightListening.ListeningParamBean().setFrequency(4000).setDecibel(Integer.parseInt(addListeningLeftEt5.getText().toString())));
                    leftData.add(new LeftAndRightListening.ListeningParamBean().setFrequency(6000).setDecibel(Integer.parseInt(addListeningLeftEt6.getText().toString())));
                    leftData.add(new LeftAndRightListening.ListeningParamBean().setFrequency(8000).setDecibel(Integer.parseInt(addListeningLeftEt7.getText().toString())));
                    // Only the left list is filled here; nothing on this screen sets the right-ear
                    // data.
                    LeftAndRightListening listening = new LeftAndRightListening();
                    listening.setLeftParams(leftData);
                    // Passing the object through putExtra requires LeftAndRightListening to be
                    // Serializable or Parcelable.
                    startActivity(new Intent(AddListeningLeftActivity.this, AddListeningRightActivity.class).putExtra("listeningParam", listening));
                } else
                    Toast.makeText(AddListeningLeftActivity.this, "请填写全部信息", Toast.LENGTH_SHORT).show();
            }
        });
        // Registered once in initListener and unregistered in onDestroy; onEvent receives nothing
        // outside that span.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEventMessage msg) {
        // Every message other than "testFinish" leaves the activity open.
        if (msg.getMessage().equals("testFinish"))
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_add_listening_left;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // All seven fields share one listener; views with any other id are ignored.
        switch (v.getId()) {
            case R.id.add_listening_left_et1:
            case R.id.add_listening_left_et2:
            case R.id.add_listening_left_et3:
            case R.id.add_listening_left_et4:
            case R.id.add_listening_left_et5:
            case R.id.add_listening_left_et6:
            case R.id.add_listening_left_et7:
                if (hasFocus) {
                    // Gaining focus only records the field; clamping happens when focus leaves.
                    editTextRecord = (EditText) v;
                } else {
                    // Clamp the entered decibel value to 10..90 when the field loses focus
                    EditText editText = (EditText) v;
                    if (!editText.getText().toString().equals("")) {
                        // Examples: "95" becomes "90", "3" becomes "10", and "45" is left
                        // unchanged.
                        if (Integer.parseInt(editText.getText().toString()) < 10)
                            editText.setText("10");
                        else if (Integer.parseInt(editText.getText().toString()) > 90)
                            editText.setText("90");
                    }
                }
                break;
        }
    }
}
