/*
 * Handles the step of a phone flow that receives the number as the "phone" extra. It requests an
 * SMS code for that number and runs a 60 second resend countdown once the request succeeds. It
 * then passes the number and the typed code to SetPasswordActivity with pageType 1. The activity
 * is registered on the default EventBus from initListener until onDestroy and closes when a
 * "finish" message arrives.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.MyEventMessage;
import cn.jallevia.app.ai.modleImp.AuthCodeModleImp;
import cn.jallevia.app.ai.newsListener.AuthCodeNewsListener;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthCodeActivity extends BaseActivity implements View.OnClickListener, AuthCodeNewsListener {

    @BindView(R.id.Auth_code_back)
    TextView authCodeBack;
    @BindView(R.id.auth_code_auth_code)
    EditText authCodeAuthCode;
    @BindView(R.id.auth_code_auth_code_go)
    TextView authCodeAuthCodeGo;
    @BindView(R.id.auth_code_commit)
    TextView authCodeCommit;
    @BindView(R.id.auth_code_unreceive)
    TextView authCodeUnreceive;
    /**
     * Holds the running resend countdown so that a new success can cancel it and onDestroy can
     * stop it; it is null until the first code request succeeds.
     */
    CountDownTimer timer;

    AuthCodeModleImp authCodeModleImp = new AuthCodeModleImp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_auth_code;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListener() {
        authCodeBack.setOnClickListener(this);
        authCodeCommit.setOnClickListener(this);
        authCodeAuthCodeGo.setOnClickListener(this);
        // Registration here pairs with unregister in onDestroy. Registering the same subscriber
        // twice makes EventBus throw, so this hook must run once per instance.
        EventBus.getDefault().register(this);
        authCodeUnreceive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.Auth_code_back:
                finish();
                break;
            case R.id.auth_code_auth_code_go:
                HashMap<String,String> map = new HashMap<>();
                // The number comes straight from the launching intent; if no "phone" extra was
                // passed, the map holds null for "mobile".
                map.put("mobile",getIntent().getStringExtra("phone"));
                // "sala" is 2 here, while the login screen sends 1 for the same kind of request.
                map.put("sala","2");
                authCodeModleImp.getAuthCode(this,map);
                break;
            case R.id.auth_code_commit:
                // Only an empty field is rejected; any non-empty text is forwarded as the "sms"
                // extra without a length or digit check.
                if(authCodeAuthCode.getText().toString().equals("")){
                    Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    // The activity is not finished here; it closes on the back control or when a
                    // "finish" event arrives.
                    startActivity(new Intent(this,SetPasswordActivity.class)
                            .putExtra("pageType",1)
                            .putExtra("phone",getIntent().getStringExtra("phone"))
                            .putExtra("sms",authCodeAuthCode.getText().toString()));
                }
                break;
            case R.id.auth_code_unreceive:
                startActivity(new Intent(this,UnReceiveAuthCodeActivity.class));
                break;
        }
    }

    @Override
    public void onGetAuthCodeSuccess() {
        // Cancelling first keeps two countdowns from writing to the same button when a code is
        // requested again.
        if (timer != null) {
            timer.cancel();
        }
        // 60000 ms in total with 1000 ms ticks, shown in whole seconds because integer division
        // truncates; for example, 45300 ms left shows "45 S". onFinish restores clickability and
        // the original label.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Clickability is switched off on each tick, so the button cannot start another
                // request while the countdown runs.
                authCodeAuthCodeGo.setClickable(false);
                authCodeAuthCodeGo.setText(millisUntilFinished / 1000 +" S");
            }

            @Override
            public void onFinish() {
                authCodeAuthCodeGo.setClickable(true);
                authCodeAuthCodeGo.setText("获取验证码");
            }
        }.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEventMessage message) {
        // Any other message text is ignored.
        if (message.getMessage().equals("finish")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁计时器
        if(timer!=null){
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }
}
