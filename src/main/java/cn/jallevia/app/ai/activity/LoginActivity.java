/*
 * Checks the typed phone locally, then hands the request to LoginModleImp or FindPasswordModleImp,
 * which answer through the LoginNewsListener and FindPasswordNewsListener callbacks this activity
 * implements. A successful login opens the main screen and closes this one. A successful phone
 * check opens the SMS-code screen. The WeChat button sends an authorization request through the
 * shared API object. An EventBus "finish" message closes the screen from elsewhere; it is
 * registered in initListener and dropped in onDestroy.
 */
package cn.jallevia.app.ai.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallevia.app.ai.MainActivity;
import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.MyEventMessage;
import cn.jallevia.app.ai.modleImp.FindPasswordModleImp;
import cn.jallevia.app.ai.modleImp.LoginModleImp;
import cn.jallevia.app.ai.newsListener.FindPasswordNewsListener;
import cn.jallevia.app.ai.newsListener.LoginNewsListener;
import cn.jallevia.app.ai.util.MyUtils;
import cn.jallevia.app.ai.view.MyApplication;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login by phone and password. It links to SMS-code login, registration, forgotten password and
 * WeChat login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginNewsListener, FindPasswordNewsListener {

    EditText loginPhone;
    EditText loginPassword;
    TextView loginCommit;
    TextView loginAuthCode;
    TextView loginRegister;
    TextView loginForget;
    ImageView loginWechat;

    LoginModleImp loginModleImp = new LoginModleImp();
    FindPasswordModleImp findPasswordModleImp = new FindPasswordModleImp();

    @Override
    protected int intiLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        loginPhone = findViewById(R.id.login_phone);
        loginPassword = findViewById(R.id.login_password);
        loginCommit = findViewById(R.id.login_commit);
        loginAuthCode = findViewById(R.id.login_auth_code);
        loginRegister = findViewById(R.id.login_register);
        loginForget = findViewById(R.id.login_forget);
        loginWechat = findViewById(R.id.login_wechat);
    }

    @Override
    public void initData() {
        // The number of the last login stays saved after logout.
        String phone = getSharedPreferences("YE", Context.MODE_PRIVATE).getString("mobile", "");
        loginPhone.setText(phone);
    }

    @Override
    protected void initListener() {
        loginCommit.setOnClickListener(this);
        loginAuthCode.setOnClickListener(this);
        loginRegister.setOnClickListener(this);
        loginForget.setOnClickListener(this);
        loginWechat.setOnClickListener(this);
        // Paired with the unregister in onDestroy; without that pairing the bus would keep this
        // finished activity and still deliver events to it.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEventMessage message) {
        // Only the exact text "finish" acts; any other message on the bus is ignored here.
        if (message.getMessage().equals("finish")) {
            finish();
        }
    }

    /**
     * The phone typed, or null after a toast saying why it can't be used.
     */
    private String checkedPhone() {
        String phone = loginPhone.getText().toString();
        // The empty check comes first, so an empty field gets its own toast rather than the format
        // message.
        if (phone.equals("")) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The format is judged by MyUtils.isMobileNO. A number that fails returns null, and
        // callers stop at the null without showing a second toast.
        if (!MyUtils.isMobileNO(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return null;
        }
        return phone;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_commit: {
                String phone = checkedPhone();
                if (phone == null) break;
                // The password is only checked for being non-empty; no length or format rule is
                // applied here.
                if (loginPassword.getText().toString().equals("")) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The keys mobile and password name the values LoginModleImp receives, so renaming
                // them changes what it gets.
                HashMap<String, String> map = new HashMap<>();
                map.put("mobile", phone);
                map.put("password", loginPassword.getText().toString());
                loginModleImp.login(this, map);
                break;
            }
            case R.id.login_forget: {
                String phone = checkedPhone();
                if (phone == null) break;
                HashMap<String, String> map = new HashMap<>();
                map.put("mobile", phone);
                // Only the phone is sent. The answer arrives in onCheckPhoneSuccess, which reads
                // the field again, so an edit made in between is the number passed on.
                findPasswordModleImp.checkPhone(this, map);
                break;
            }
            case R.id.login_auth_code:
                // Unlike registration, switching to SMS-code login closes this screen, so Back
                // from there does not return here.
                startActivity(new Intent(this, AuthCodeLoginActivity.class));
                finish();
                break;
            case R.id.login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_wechat:
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks WeChat for profile access; state comes back unchanged with
                // the reply and is a fixed value here.
                req.scope = "snsapi_userinfo";
                req.state = "none";
                MyApplication.api.sendReq(req);
                break;
        }
    }

    @Override
    public void onLoginSuccess() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCheckPhoneSuccess() {
        // The number is registered: reset its password with an SMS code.
        startActivity(new Intent(this, AuthCodeActivity.class).putExtra("phone", loginPhone.getText().toString()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
