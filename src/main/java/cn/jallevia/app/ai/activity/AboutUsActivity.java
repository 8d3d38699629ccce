/*
 * Shows a static About page: initView sets the title, intiLayout gives the layout, and the data
 * and listener hooks do nothing.
 */
package cn.jallevia.app.ai.activity;

import android.os.Bundle;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;

public class AboutUsActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTitle("关于我们");
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_about_us;

    }
}
