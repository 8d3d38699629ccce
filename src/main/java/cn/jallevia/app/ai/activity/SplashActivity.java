/*
 * Launch screen that shows a version label, waits two seconds, and then routes the user onward. If
 * the privacy policy was accepted earlier, it routes at once. Otherwise it shows a policy dialog.
 * Accepting the dialog saves the acceptance and then routes. Declining opens a tip dialog, whose
 * cancel closes the screen and whose OK just hides the tip. Routing checks the Bluetooth
 * connection, then the network, then the login state, in that order.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.jallevia.app.ai.MainActivity;
import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.util.NetworkUtils;
import cn.jallevia.app.ai.view.CustomDialog;
import cn.jallevia.app.ai.view.MyApplication;

public class SplashActivity extends BaseActivity {

    CountDownTimer timer;
    private CustomDialog dialog;
    private CustomDialog tipDialog;

    @BindView(R.id.tv_version_name)
    TextView tvVersionName;

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        tvVersionName.setText("版本2.3.4");
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initListener() {
        // A 2000 ms timer with 1000 ms ticks; onTick does nothing, so only the single onFinish,
        // about two seconds after initListener, matters.
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The flag is read when the timer ends, not at start.
                if (MyApplication.getInstance().policyStatus) {
                    handleGoToActivity();
                } else {
                    showDialog();
                }
            }
        }.start();
    }

    /**
     * The order decides priority. With no Bluetooth connection the user goes to
     * ConnectEquipmentActivity even if offline or logged out. Network type 0 goes to
     * NetworkStateActivity. Each branch finishes the splash screen so Back does not return to it.
     */
    private void handleGoToActivity() {
        if (!MyApplication.bluetoothConnect) {
            startActivity(new Intent(this, ConnectEquipmentActivity.class));
            finish();
        } else {
            if (NetworkUtils.getNetWorkType(this) == 0) {
                startActivity(new Intent(this, NetworkStateActivity.class));
                finish();
            } else {
                if (MyApplication.isLogin()) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            }
        }
    }

    private void showDialog() {
        dialog = new CustomDialog(this, R.style.MyDialog);
        dialog.setType(1);
        dialog.setTitle("亿耳易配隐私政策");
        dialog.setCenterContent("为了给您更优质的验配服务，亿耳易配在使用过程中本公司需要获取以下权限和信息。系统将弹框提示，建议您允许本公司获取相关权限并同意本公司《用户协议》和《隐私政策》");
        // Cancel does not dismiss this dialog; the tip dialog opens over it.
        dialog.setCancelListener(view -> showTipDialog());
        dialog.setOkListener(view -> {
            // Saving first means the next launch skips the dialog.
            saveStatus();
            dialog.dismiss();
            handleGoToActivity();
        });
        // The agreement and policy links open their screens while the dialog stays up.
        dialog.setAgreementListener(view -> startActivity(new Intent(SplashActivity.this, AgreementActivity.class)));
        dialog.setPolicyListener(view -> startActivity(new Intent(SplashActivity.this, PolicyActivity.class)));

        dialog.show();
    }

    private void showTipDialog() {
        tipDialog = new CustomDialog(this, R.style.MyDialog);
        tipDialog.setType(2);
        tipDialog.setTitle("温馨提示");
        tipDialog.setCenterContent("如您需要使用亿耳易配提供的服务，须同意隐私政策和用户协议相关内容。如您不同意，我们将无法提供服务。");
        tipDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the splash screen without routing anywhere.
                finish();
            }
        });
        tipDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * 保存标识
     */
    private void saveStatus() {
        // commit writes synchronously. The in-memory flag is set too, so it stays in step with the
        // stored "policy_status" value that onFinish checks through policyStatus.
        SharedPreferences.Editor editor = MyApplication.getInstance().getSp().edit();
        editor.putBoolean("policy_status", true);
        editor.commit();
        MyApplication.getInstance().policyStatus = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from starting a screen after this activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (dialog != null) {
            // Of the dialogs, only the policy dialog's timer is stopped here; tipDialog is not
            // touched.
            dialog.cancelTimer();
        }
    }
}
