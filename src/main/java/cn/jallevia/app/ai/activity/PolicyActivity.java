/*
 * Shows the policy screen and ends it in one of two ways, depending on which label is tapped.
 * Accepting returns RESULT_OK to the activity that started it for a result. Rejecting opens
 * MainActivity when MyApplication.bluetoothConnect is true and SplashActivity otherwise. Either
 * way the screen finishes.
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

public class PolicyActivity extends BaseActivity implements View.OnClickListener {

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
        return R.layout.activity_policy;
    }

    @Override
    protected void initView() {
        setTitle("隐私政策");
    }

    @Override
    public void initData() {
    }

    @Override
    protected void initListener() {
        // Both labels share this activity as listener, so onClick tells them apart by view id.
        tvAgree.setOnClickListener(this);
        tvReject.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agree:
                // Set before finish so the caller's result callback receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_reject:
                // Reject sets no result, so a caller waiting for one gets Android's default
                // RESULT_CANCELED.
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
