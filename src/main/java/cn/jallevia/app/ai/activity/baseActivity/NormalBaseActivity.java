/*
 * Lighter base screen without the title-bar wrapper, device controller or ButterKnife binding:
 * onCreate removes the window title, sets the intiLayout layout directly and then calls initView,
 * initData and initListener in that order.
 */
package cn.jallevia.app.ai.activity.baseActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public abstract class NormalBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(intiLayout());

        initView();
        initData();
        initListener();
    }

    public abstract void initData();

    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 初始化View的点击事件
     */
    protected abstract void initListener();

    /**
     * 初始化布局
     */
    protected abstract int intiLayout();

}
