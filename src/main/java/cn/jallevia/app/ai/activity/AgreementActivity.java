/*
 * Shows the user agreement screen and acts on the user's choice. Agreeing returns RESULT_OK to the
 * caller and closes the screen. Rejecting opens MainActivity when MyApplication.bluetoothConnect
 * is true, otherwise SplashActivity, and also closes. Layout, title and listeners are supplied
 * through BaseActivity's hooks.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.jallevia.app.ai.MainActivity;
import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.view.MyApplication;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_agree)
    TextView tvAgree;
    @BindView(R.id.tv_reject)
    TextView tvReject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {
        setTitle("用户协议");
    }

    @Override
    public void initData() {

    }

    /**
     * Relies on tvAgree and tvReject having been bound before this hook is called.
     */
    @Override
    protected void initListener() {
        tvAgree.setOnClickListener(this);
        tvReject.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agree:
                // Only agreement sets a result; rejecting sets none, so a caller waiting for a
                // result gets the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_reject://拒绝
                if (MyApplication.bluetoothConnect) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    startActivity(new Intent(this, SplashActivity.class));
                }
                finish();
                break;
        }
    }
}
