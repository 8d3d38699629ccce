/*
 * Hosts the app's three main tabs (home, test, mine) in one frame layout and keeps their fragments
 * alive. Checking a radio button calls replaceFragment, which hides the visible fragment and shows
 * the tagged one, creating and adding it only on first use. Bluetooth connect, disconnect and
 * status callbacks from BaseActivity are forwarded to whichever tab fragments exist. A
 * "testFinish" EventBus message sets a flag that onStart turns into a switch to the mine tab. A
 * back press asks for a second press within two seconds before finishing.
 */
package cn.jallevia.app.ai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.MyEventMessage;
import cn.jallevia.app.ai.fragment.HomeFragment;
import cn.jallevia.app.ai.fragment.MineFragment;
import cn.jallevia.app.ai.fragment.TestFragment;
import cn.jallevia.app.ai.service.MyDBService;
import cn.jallevia.app.ai.view.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.main_tabs)
    RadioGroup mainTabs;
    @BindView(R.id.tab_home)
    RadioButton tabHome;
    @BindView(R.id.tab_test)
    RadioButton tabTest;
    @BindView(R.id.tab_mine)
    RadioButton tabMine;
    @BindView(R.id.main_frameLayout)
    FrameLayout mainFrameLayout;
    /**
     * The fragment now shown; it is null until the first tab is checked, so replaceFragment hides
     * nothing on that first call.
     */
    private Fragment currentFragment;
    /**
     * Stays true for the two seconds after the first back press; the handler message clears it.
     */
    private boolean exitPending; // 离开执行
    /**
     * Set by onEvent and used up in onStart, so the switch to the mine tab waits until this
     * activity is visible again.
     */
    private boolean isTestFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData() {
        // startService on a service that is already running sends it another start command instead
        // of creating a second instance.
        startService(new Intent(this, MyDBService.class));
    }

    @Override
    protected void initListener() {
        mainTabs.setOnCheckedChangeListener(this);
        // The listener must be set first: this click checks the home button, which fires
        // onCheckedChanged and adds the home fragment. Without the listener, no fragment would be
        // shown at launch.
        tabHome.performClick();
        // onEvent gets messages only after this call; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current selection rather than checkedId; an id outside the three tabs
        // does nothing.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.tab_home:
                replaceFragment("home");
                break;
            case R.id.tab_test:
                replaceFragment("test");
                break;
            case R.id.tab_mine:
                replaceFragment("mine");
                break;
        }
    }

    /**
     * The tag is both the FragmentManager tag and the key for which fragment to build. For
     * example, the first switch from home to test hides home, finds no "test" fragment, creates
     * and adds it, then shows it. A later return to home finds the existing instance, so its state
     * is kept.
     */
    private void replaceFragment(String tag) {
        if (currentFragment != null)
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
        currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (currentFragment == null) {
            switch (tag) {
                case "home":
                    currentFragment = new HomeFragment(this);
                    break;
                case "mine":
                    currentFragment = new MineFragment();
                    break;
                case "test":
                    currentFragment = new TestFragment();
                    break;

            }
            // Adding with the tag is what lets later findFragmentByTag calls, including the
            // Bluetooth callbacks, find this instance.
            getSupportFragmentManager().beginTransaction().add(R.id.main_frameLayout, currentFragment, tag).commit();
        }
        getSupportFragmentManager().beginTransaction().show(currentFragment).commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Takes over the back key only when no back-stack entry is waiting to be popped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && getFragmentManager().getBackStackEntryCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any message clears exitPending; the only one sent is the delayed message from exit.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };

    // 离开执行
    private void exit() {
        // Example: a press at 0 ms sets the flag, shows the toast and queues a message for 2000
        // ms. A second press before then calls finish; after then the flag is cleared and the next
        // press starts again.
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(getApplicationContext(), "再次点击，退出程序", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    @Override
    protected void bluetoothConnectEvent() {
        super.bluetoothConnectEvent();
        // Each tab fragment is told only if it has been created; tabs never opened return null
        // from the lookup and are skipped.
        if (getSupportFragmentManager().findFragmentByTag("home") != null) {
            ((HomeFragment) getSupportFragmentManager().findFragmentByTag("home")).onConnectChange();
        }
        if (getSupportFragmentManager().findFragmentByTag("test") != null) {
            ((TestFragment) getSupportFragmentManager().findFragmentByTag("test")).onConnectChange();
        }
        if (getSupportFragmentManager().findFragmentByTag("mine") != null) {
            ((MineFragment) getSupportFragmentManager().findFragmentByTag("mine")).onConnectChange();
        }
    }

    @Override
    protected void bluetoothUnConnectEvent() {
        super.bluetoothUnConnectEvent();

        if (getSupportFragmentManager().findFragmentByTag("home") != null) {
            ((HomeFragment) getSupportFragmentManager().findFragmentByTag("home")).onConnectChange();
        }
        if (getSupportFragmentManager().findFragmentByTag("test") != null) {
            ((TestFragment) getSupportFragmentManager().findFragmentByTag("test")).onConnectChange();
        }
        if (getSupportFragmentManager().findFragmentByTag("mine") != null) {
            ((MineFragment) getSupportFragmentManager().findFragmentByTag("mine")).onConnectChange();
        }
    }

    @Override
    protected void onGetStatusSuccess(Bundle statusInfo) {
        super.onGetStatusSuccess(statusInfo);
        // Only the home fragment gets the status bundle.
        if (getSupportFragmentManager().findFragmentByTag("home") != null) {
            ((HomeFragment) getSupportFragmentManager().findFragmentByTag("home")).loadLevel(statusInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEventMessage msg) {
        // Messages other than "testFinish" are ignored.
        if (msg.getMessage().equals("testFinish"))
            isTestFinish = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isTestFinish) {
            tabMine.performClick();
            isTestFinish = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the app-wide static Bluetooth flag once this activity is destroyed.
        MyApplication.bluetoothConnect = false;
    }
}
