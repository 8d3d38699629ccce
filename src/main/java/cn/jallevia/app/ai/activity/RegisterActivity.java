/*
 * Collects a phone number and SMS code, either for a new account or to attach a phone to the
 * WeChat login passed in as the "wechatInfo" extra. Each request goes to RegisterModleImp with
 * this activity passed as its RegisterNewsListener, and the on...Success methods below handle the
 * outcomes. pageType is set once in initView and decides whether the commit button hands off to
 * SetPasswordActivity or sends a bind request. An EventBus "finish" message closes the screen.
 * onDestroy undoes the bus registration made in initListener and stops the countdown timer.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.MainActivity;
import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.MyEventMessage;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.UserBean;
import cn.jallevia.app.ai.bean.WechatLoginUserInfo;
import cn.jallevia.app.ai.modleImp.RegisterModleImp;
import cn.jallevia.app.ai.newsListener.RegisterNewsListener;
import cn.jallevia.app.ai.util.MyUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, RegisterNewsListener {
    @BindView(R.id.register_unreceive)
    TextView registerUnreceive;
    @BindView(R.id.register_commit)
    TextView registerCommit;
    @BindView(R.id.register_back)
    TextView registerBack;
    @BindView(R.id.register_phone)
    EditText registerPhone;
    @BindView(R.id.register_auth_code)
    EditText registerAuthCode;
    @BindView(R.id.register_auth_code_go)
    TextView registerAuthCodeGo;
    @BindView(R.id.register_agreement)
    TextView registerAgreement;
    @BindView(R.id.register_policy)
    TextView registerPolicy;
    @BindView(R.id.register_cb)
    CheckBox registerCb;
    @BindView(R.id.register_title)
    TextView registerTitle;
    /**
     * A single model instance, reused for every request from this screen.
     */
    RegisterModleImp registerModleImp = new RegisterModleImp();

    //  标记 页面类型 0普通注册   1绑定手机号注册
    int pageType = 0;
    /**
     * Null on ordinary registration. It is read in the bind branch of onClick and forwarded to
     * SetPasswordActivity on retCode 605.
     */
    WechatLoginUserInfo wechatLoginUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // A non-null extra alone switches the page to bind mode; otherwise pageType stays 0. Later
        // handlers rely on pageType rather than re-reading the intent.
        wechatLoginUserInfo = (WechatLoginUserInfo) getIntent().getSerializableExtra("wechatInfo");
        if (wechatLoginUserInfo != null) {
            pageType = 1;
            registerTitle.setText("绑定手机");
            registerCommit.setText("提交");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListener() {
        registerUnreceive.setOnClickListener(this);
        registerCommit.setOnClickListener(this);
        registerBack.setOnClickListener(this);
        // Method references to the same onClick, equivalent to passing this.
        registerAgreement.setOnClickListener(this::onClick);
        registerPolicy.setOnClickListener(this::onClick);
        registerPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit, so any edit that leaves exactly 11 characters sends a
                // check, including replacing one digit of a full number. Bind mode never checks.
                if (pageType != 1 && registerPhone.getText().toString().length() == 11) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("mobile", registerPhone.getText().toString());
                    registerModleImp.checkPhone(RegisterActivity.this, map);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        registerAuthCodeGo.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.register_commit:
                // The checks run in order and stop at the first failure: empty phone, then
                // MyUtils.isMobileNO, then empty code, then the agreement box. Only one toast
                // shows per tap.
                if (registerPhone.getText().toString().equals("")) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!MyUtils.isMobileNO(registerPhone.getText().toString())) {
                    Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
                } else if (registerAuthCode.getText().toString().equals("")) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!registerCb.isChecked()) {
                    Toast.makeText(this, "请仔细阅读协议并同意后注册", Toast.LENGTH_SHORT).show();
                } else {
                    //  普通注册
                    if (pageType == 0) {
                        intent = new Intent(this, SetPasswordActivity.class);
                        intent.putExtra("pageType", 2);
                        intent.putExtra("phone", registerPhone.getText().toString());
                        intent.putExtra("sms", registerAuthCode.getText().toString());
                        startActivity(intent);
                    }
                    //  绑定手机号
                    else if (pageType == 1) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("mobile", registerPhone.getText().toString());
                        map.put("sms", registerAuthCode.getText().toString());
                        // wechatLoginUserInfo is non-null here because pageType 1 is set only when
                        // the extra was present.
                        map.put("openid", wechatLoginUserInfo.getOpenid());
                        map.put("headimgurl", wechatLoginUserInfo.getHeadimgurl());
                        map.put("nickname", wechatLoginUserInfo.getNickname());
                        registerModleImp.bindWechat(this, map);
                    }
                }
                break;
            case R.id.register_back:
                finish();
                break;
            case R.id.register_unreceive:
                intent = new Intent(this, UnReceiveAuthCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.register_auth_code_go:
                // Same phone checks as commit, but neither the code nor the agreement box is
                // required.
                if (registerPhone.getText().toString().equals("")) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!MyUtils.isMobileNO(registerPhone.getText().toString())) {
                    Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("mobile", registerPhone.getText().toString());
                    map.put("sala", "0");
                    registerModleImp.getAuthCode(this, map);
                }
                break;
            case R.id.register_agreement:
                startActivity(AgreementActivity.class);
                break;
            case R.id.register_policy:
                startActivity(PolicyActivity.class);
                break;
        }
    }

    /**
     * An overload taking a raw Class, so the agreement and policy cases need one line each. It
     * sets no flags or extras.
     */
    private void startActivity(Class c) {
        Intent intent = new Intent(this, c);
        startActivity(intent);
    }


    @Override
    public void onCheckPhoneSuccess(ResponseBean responseBean) {
        // Any retCode other than "103" is taken as an existing account: the user is told and the
        // screen closes. "103" leaves the screen open.
        if (!responseBean.getRetCode().equals("103")) {
            Toast.makeText(this, "手机号已注册，前去登录", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onGetAuthCodeSuccess() {
        // A running countdown is cancelled first, so a repeat success restarts at 60 seconds
        // instead of two timers writing the label.
        if (timer != null) {
            timer.cancel();
        }
        // The timer runs 60000 ms in total with a tick every 1000 ms. The label shows whole
        // seconds, truncated: for example, l = 45500 gives "45 S".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // Disabling clicks during the countdown blocks new code requests. onFinish
                // restores both clickability and the label.
                registerAuthCodeGo.setClickable(false);
                registerAuthCodeGo.setText((l / 1000) + " S");
            }

            @Override
            public void onFinish() {
                registerAuthCodeGo.setClickable(true);
                registerAuthCodeGo.setText("获取验证码");
            }
        }.start();
    }

    @Override
    public void onBindSuccess(UserBean userBean) {
        // On "000", the password in retData is used with the typed phone to log in, and the screen
        // finishes right after the request is sent. On "605", the user goes to SetPasswordActivity
        // with pageType 3 and the WeChat info. Any other code only shows retMsg.
        if (userBean.getRetCode().equals("000")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", registerPhone.getText().toString());
            map.put("password", userBean.getRetData());
            registerModleImp.login(this, map);
            finish();
        } else if (userBean.getRetCode().equals("605")) {
            Intent intent = new Intent(this, SetPasswordActivity.class);
            intent.putExtra("pageType", 3);
            intent.putExtra("phone", registerPhone.getText().toString());
            intent.putExtra("sms", registerAuthCode.getText().toString());
            intent.putExtra("wechatInfo", wechatLoginUserInfo);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, userBean.getRetMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginSuccess() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The countdown for the code button. It stays null until the first successful code request.
     */
    CountDownTimer timer;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEventMessage event) {
        // Only the exact message "finish" closes this screen; other messages are ignored.
        if (event.getMessage().equals("finish")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its ticks from touching views of a destroyed activity.
        // Unregistering pairs with the register call in initListener, so the bus drops its
        // reference.
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }
}
