/*
 * Test page fragment with three entries. The classical and advanced tests require a live device
 * connection, and a listening mode screen opens regardless. Connection state is read from
 * MyApplication.bluetoothConnect each time a tap or an onConnectChange call happens; it drives
 * both the title label and the gating of the two test entries.
 */
package cn.jallevia.app.ai.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.AddListeningLeftActivity;
import cn.jallevia.app.ai.activity.ClassicalOrAdvancedTestActivity;
import cn.jallevia.app.ai.fragment.baseFragment.BaseFragment;
import cn.jallevia.app.ai.view.MyApplication;

public class TestFragment extends BaseFragment implements View.OnClickListener {


    @BindView(R.id.test_classical_ll)
    LinearLayout testClassicalLl;
    @BindView(R.id.test_advanced_ll)
    LinearLayout testAdvancedLl;
    @BindView(R.id.test_title_right)
    TextView titleRight;
    @BindView(R.id.test_add_listening)
    LinearLayout testAddListening;

    @Override
    protected int setContentView() {
        return R.layout.fragment_test;
    }

    @Override
    protected void initView() {
        // 连接状态
        onConnectChange();
    }

    @Override
    protected void initData() {

    }

    /**
     * The title label gets no listener; only the three entry rows react to taps.
     */
    @Override
    protected void initListener() {
        testClassicalLl.setOnClickListener(this::onClick);
        testAdvancedLl.setOnClickListener(this::onClick);
        testAddListening.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View view) {
        // Both test rows open the same activity and differ only in the testType extra, which is 1
        // for the first row and 2 for the second.
        switch (view.getId()) {
            case R.id.test_classical_ll:  //经典调试
                if (MyApplication.bluetoothConnect) {
                    startActivity(new Intent(getActivity(), ClassicalOrAdvancedTestActivity.class).putExtra("testType", 1));
                } else {
                    // Without a connection, the tap only shows a short toast through the
                    // application context and opens nothing.
                    Toast.makeText(MyApplication.context, R.string.toast_hint, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.test_advanced_ll:   //高级调试
                if (MyApplication.bluetoothConnect) {
                    startActivity(new Intent(getActivity(), ClassicalOrAdvancedTestActivity.class).putExtra("testType", 2));
                } else {
                    Toast.makeText(MyApplication.context, R.string.toast_hint, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.test_add_listening:  //助听模式
                // No connection check here, unlike the two test rows.
                startActivity(new Intent(getActivity(), AddListeningLeftActivity.class));
                break;

        }
    }

    /**
     * Mirrors MineFragment.onConnectChange. The text, color and icon follow the flag at call time,
     * so the method must be invoked again after the connection changes.
     */
    public void onConnectChange() {
        if (MyApplication.bluetoothConnect) {
            titleRight.setText("已连接");
            titleRight.setTextColor(getResources().getColor(R.color.text_blue));
            Drawable drawable = getResources().getDrawable(R.mipmap.bluetooth_blue);
            // Bounds are required because setCompoundDrawables, unlike its intrinsic-bounds
            // variant, draws a drawable that has no bounds at zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleRight.setCompoundDrawables(drawable, null, null, null);
        } else {
            titleRight.setText("未连接");
            titleRight.setTextColor(getResources().getColor(R.color.gray));
            Drawable drawable = getResources().getDrawable(R.mipmap.bluetooth_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleRight.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
