/*
 * Offers two ways on when there is no network: open the system Wi-Fi settings while staying on
 * this screen, or skip ahead to the main screen if logged in and to login otherwise.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.jallevia.app.ai.MainActivity;
import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.view.MyApplication;

/**
 * Shown at start when there is no network: open the network settings, or go on without it.
 */
public class NetworkStateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are injected by Butter Knife and stay null until binding runs; initListener
     * dereferences them, so binding must come before it.
     */
    @BindView(R.id.network_state_check_wifi)
    TextView networkStateCheckWifi;
    @BindView(R.id.network_state_jump)
    TextView networkStateJump;

    @Override
    protected int intiLayout() {
        return R.layout.activity_network_state;
    }

    @Override
    protected void initView() {
        setTitle("网络");
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListener() {
        networkStateCheckWifi.setOnClickListener(this);
        networkStateJump.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_state_check_wifi:
                // This screen stays open, so after coming back from the settings the user still
                // has to press skip to go on.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.network_state_jump:
                // Same route as the splash screen once the network is dealt with.
                startActivity(new Intent(this, MyApplication.isLogin() ? MainActivity.class : LoginActivity.class));
                finish();
                break;
        }
    }
}
