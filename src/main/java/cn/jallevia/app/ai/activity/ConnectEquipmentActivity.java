package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallevia.app.ai.MainActivity;
import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.util.NetworkUtils;
import cn.jallevia.app.ai.view.MyApplication;

/**
 * Shown at start while no hearing aid is linked. The service links the aid when it finds one
 * connected; the button asks it again. Once linked, the start's route goes on.
 */
public class ConnectEquipmentActivity extends BaseActivity {

    ImageView connectEquipmentImg;
    TextView connectEquipmentState;
    TextView connectEquipmentConnect;

    @Override
    protected int intiLayout() {
        return R.layout.activity_connect_equipment;
    }

    @Override
    protected void initView() {
        connectEquipmentImg = findViewById(R.id.connect_equipment_img);
        connectEquipmentState = findViewById(R.id.connect_equipment_state);
        connectEquipmentConnect = findViewById(R.id.connect_equipment_connect);
        setTitle("连接设备");
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListener() {
        connectEquipmentConnect.setOnClickListener(v -> {
            connectEquipmentState.setText("正在连接…");
            if (psapControl.isAble(2)) {
                // The link is still up from an earlier screen, so no new spp event comes.
                MyApplication.bluetoothConnect = true;
                bluetoothConnectEvent();
            } else {
                psapControl.connectSPP();
            }
        });
    }

    @Override
    protected void bluetoothConnectEvent() {
        super.bluetoothConnectEvent();
        // The controller reports spp again with each device reply; the route goes on once.
        if (isFinishing()) return;
        connectEquipmentImg.setImageResource(R.mipmap.bluetooth_blue);
        connectEquipmentState.setText("助听器已连接");
        // The rest of the splash screen's route: network, then login.
        if (NetworkUtils.getNetWorkType(this) == 0) {
            startActivity(new Intent(this, NetworkStateActivity.class));
        } else if (MyApplication.isLogin()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @Override
    protected void bluetoothUnConnectEvent() {
        super.bluetoothUnConnectEvent();
        connectEquipmentImg.setImageResource(R.mipmap.bluetooth_gray);
        connectEquipmentState.setText("未连接助听器");
    }
}
