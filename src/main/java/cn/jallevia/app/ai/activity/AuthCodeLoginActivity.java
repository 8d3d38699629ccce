/*
 * Lets a user sign in with a phone number and SMS code, or send a WeChat authorization request.
 * The phone field is prefilled from the "YE" shared preferences. The send-code and commit buttons
 * both check the number with MyUtils.isMobileNO before calling AuthCodeLoginModleImp. The model
 * reports back through onGetAuthCodeSuccess, which starts a 60 second resend countdown, and
 * onLoginSuccess, which opens MainActivity. The activity subscribes to EventBus from initListener
 * until onDestroy and closes on a "finish" message.
 */
package cn.jallevia.app.ai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.MainActivity;
import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.MyEventMessage;
import cn.jallevia.app.ai.modleImp.AuthCodeLoginModleImp;
import cn.jallevia.app.ai.newsListener.AuthCodeLoginNewsListener;
import cn.jallevia.app.ai.util.MyUtils;
import cn.jallevia.app.ai.view.MyApplication;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthCodeLoginActivity extends BaseActivity implements View.OnClickListener, AuthCodeLoginNewsListener {

    @BindView(R.id.auth_code_login_register)
    TextView authCodeLoginRegister;
    @BindView(R.id.auth_code_login_unreceive)
    TextView authCodeLoginUnreceive;
    @BindView(R.id.auth_code_login_go_back)
    TextView authCodeLoginGoBack;
    @BindView(R.id.auth_code_login_phone)
    EditText authCodeLoginPhone;
    @BindView(R.id.auth_code_login_auth_code)
    EditText authCodeLoginAuthCode;
    @BindView(R.id.auth_code_login_auth_code_go)
    TextView authCodeLoginAuthCodeGo;
    @BindView(R.id.auth_code_login_commit)
    TextView authCodeLoginCommit;
    @BindView(R.id.auth_code_login_wechat)
    ImageView authCodeLoginWechat;
    /**
     * Current resend countdown, null until the first successful code request; it is cancelled
     * before being replaced and on destroy.
     */
    CountDownTimer timer;

    AuthCodeLoginModleImp authCodeLoginModleImp = new AuthCodeLoginModleImp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_auth_code_login;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData() {
        // Reads the "mobile" key with "" as the default, so when nothing is stored the field stays
        // empty.
        SharedPreferences sharedPreferences = getSharedPreferences("YE", Context.MODE_PRIVATE);
        String phone = sharedPreferences.getString("mobile", "");
        if (!phone.equals("")) {
            authCodeLoginPhone.setText(phone);
        }
    }

    @Override
    protected void initListener() {
        // Method references to onClick behave like passing this, since the class implements
        // View.OnClickListener.
        authCodeLoginRegister.setOnClickListener(this::onClick);
        authCodeLoginUnreceive.setOnClickListener(this::onClick);
        authCodeLoginGoBack.setOnClickListener(this::onClick);
        authCodeLoginAuthCodeGo.setOnClickListener(this::onClick);
        authCodeLoginCommit.setOnClickListener(this::onClick);
        authCodeLoginWechat.setOnClickListener(this::onClick);
        // Registered here and unregistered in onDestroy; a second registration of the same
        // instance would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEventMessage message) {
        if (message.getMessage().equals("finish")) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_code_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.auth_code_login_unreceive:
                startActivity(new Intent(this, UnReceiveAuthCodeActivity.class));
                break;
            // Goes back by opening LoginActivity explicitly and then finishing, not by finishing
            // alone.
            case R.id.auth_code_login_go_back:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.auth_code_login_auth_code_go:
                // The checks run in order: empty number first, then format via MyUtils.isMobileNO.
                // Only a number that passes both reaches the request, with "sala" set to 1.
                if (authCodeLoginPhone.getText().toString().equals("")) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (MyUtils.isMobileNO(authCodeLoginPhone.getText().toString())) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("mobile", authCodeLoginPhone.getText().toString());
                        map.put("sala", "1");
                        authCodeLoginModleImp.getAuthCode(this, map);
                    } else {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.auth_code_login_commit:
                // Commit checks the number the same way and then requires a non-empty code before
                // sending "mobile" and "sms" to login. Each failure shows a single toast and sends
                // nothing.
                if (authCodeLoginPhone.getText().toString().equals("")) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (MyUtils.isMobileNO(authCodeLoginPhone.getText().toString())) {
                        if (authCodeLoginAuthCode.getText().toString().equals("")) {
                            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("mobile", authCodeLoginPhone.getText().toString());
                            map.put("sms", authCodeLoginAuthCode.getText().toString());
                            authCodeLoginModleImp.login(this, map);
                        }
                    } else {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.auth_code_login_wechat:
                // Builds a SendAuth request with scope snsapi_userinfo and state "none" and sends
                // it through MyApplication.api; this class handles no reply.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "none";
                MyApplication.api.sendReq(req);
                break;
        }
    }

    @Override
    public void onGetAuthCodeSuccess() {
        if (timer != null) {
            timer.cancel();
        }
        // The same countdown as the code step: 60000 ms in 1000 ms ticks, shown in whole seconds;
        // for example, 12400 ms left gives "12 S".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Keeps the send-code button unclickable on every tick until onFinish re-enables
                // it.
                authCodeLoginAuthCodeGo.setClickable(false);
                authCodeLoginAuthCodeGo.setText(millisUntilFinished / 1000 + " S");
            }

            @Override
            public void onFinish() {
                authCodeLoginAuthCodeGo.setClickable(true);
                authCodeLoginAuthCodeGo.setText("获取验证码");
            }
        }.start();
    }

    @Override
    public void onLoginSuccess() {
        // Login success replaces this screen with MainActivity.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁计时器
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }
}
