/*
 * Lets the user enter a new password for the phone number handed over in the launching intent,
 * sends it through SetPasswordModleImp, and then logs in with it. The intent's "pageType" extra
 * picks the mode: 1 changes a password, 2 sets one, and 3 sets one while also sending WeChat
 * profile fields from the "wechatInfo" extra. The model reports back through the
 * SetPasswordNewsListener callbacks. Either success callback posts a "finish" EventBus message and
 * starts a login with the same phone and password. onLoginSuccess then opens MainActivity and
 * closes this screen. The "phone" and "sms" extras are read again at each use, so the caller must
 * supply them.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.MainActivity;
import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.MyEventMessage;
import cn.jallevia.app.ai.bean.WechatLoginUserInfo;
import cn.jallevia.app.ai.modleImp.SetPasswordModleImp;
import cn.jallevia.app.ai.newsListener.SetPasswordNewsListener;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SetPasswordActivity extends BaseActivity implements SetPasswordNewsListener {

    SetPasswordModleImp setPasswordModleImp = new SetPasswordModleImp();

    @BindView(R.id.set_password_title)
    TextView setPasswordTitle;
    @BindView(R.id.set_password_phone)
    TextView setPasswordPhone;
    @BindView(R.id.set_password_password)
    EditText setPasswordPassword;
    @BindView(R.id.set_password_commit)
    TextView setPasswordCommit;

    /**
     * Filled only when pageType is 3, and read only by the pageType 3 branch of the submit
     * handler.
     */
    WechatLoginUserInfo wechatLoginUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // A missing pageType reads as 0, so no branch matches and the title keeps its layout text;
        // the phone label is still set below.
        if(getIntent().getIntExtra("pageType", 0) == 1){
            setPasswordTitle.setText("修改密码");
        }else if(getIntent().getIntExtra("pageType", 0) == 2){
            setPasswordTitle.setText("设置密码");
        }else if(getIntent().getIntExtra("pageType", 0) == 3){
            setPasswordTitle.setText("设置密码");
            wechatLoginUserInfo = (WechatLoginUserInfo) getIntent().getSerializableExtra("wechatInfo");
        }
        setPasswordPhone.setText(getIntent().getStringExtra("phone"));
    }

    @Override
    protected void initListener() {
        setPasswordCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: empty text first, then length, so "12345" gets the
                // length message. A pageType outside 1 to 3 passes both checks but sends nothing.
                if(setPasswordPassword.getText().toString().equals("")){
                    Toast.makeText(SetPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                }else if(setPasswordPassword.getText().toString().length() < 6){
                    Toast.makeText(SetPasswordActivity.this, "密码长度不能少于6位", Toast.LENGTH_SHORT).show();
                }else {
                    if(getIntent().getIntExtra("pageType", 0) == 1) {
                        HashMap<String, String> map = new HashMap<>();
                        // Mode 1 sends the phone under "mobile", while modes 2 and 3 send it under
                        // "iphone".
                        map.put("mobile", getIntent().getStringExtra("phone"));
                        map.put("password", setPasswordPassword.getText().toString());
                        map.put("sms", getIntent().getStringExtra("sms"));
                        setPasswordModleImp.changePassword(SetPasswordActivity.this, map);
                    }else if(getIntent().getIntExtra("pageType", 0) == 2){
                        HashMap<String, String> map = new HashMap<>();
                        map.put("iphone", getIntent().getStringExtra("phone"));
                        map.put("password", setPasswordPassword.getText().toString());
                        map.put("sms", getIntent().getStringExtra("sms"));
                        setPasswordModleImp.setPassword(SetPasswordActivity.this, map);
                    }else if(getIntent().getIntExtra("pageType", 0) == 3){
                        HashMap<String, String> map = new HashMap<>();
                        map.put("iphone", getIntent().getStringExtra("phone"));
                        map.put("password", setPasswordPassword.getText().toString());
                        map.put("sms", getIntent().getStringExtra("sms"));
                        // Depends on initView having read the "wechatInfo" extra for this same
                        // pageType before any click can happen.
                        map.put("openid", wechatLoginUserInfo.getOpenid());
                        map.put("headimgurl", wechatLoginUserInfo.getHeadimgurl());
                        map.put("nickname", wechatLoginUserInfo.getNickname());
                        setPasswordModleImp.setPassword(SetPasswordActivity.this, map);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_set_password;
    }

    @Override
    public void onChangePasswordSuccess() {
        Toast.makeText(SetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
        MyEventMessage message = new MyEventMessage();
        message.setMessage("finish");
        EventBus.getDefault().post(message);
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", getIntent().getStringExtra("phone"));
        map.put("password", setPasswordPassword.getText().toString());
        setPasswordModleImp.login(SetPasswordActivity.this, map);
    }

    @Override
    public void onSetPasswordSuccess() {
        Toast.makeText(SetPasswordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
        MyEventMessage message = new MyEventMessage();
        message.setMessage("finish");
        EventBus.getDefault().post(message);
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", getIntent().getStringExtra("phone"));
        map.put("password", setPasswordPassword.getText().toString());
        setPasswordModleImp.login(SetPasswordActivity.this, map);
    }

    @Override
    public void onLoginSuccess() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
