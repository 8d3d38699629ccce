/*
 * Shows the name and instructions of one of two hearing tests, picked by the testType extra, and
 * on the start button opens that test's screen and closes itself.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;

/**
 * Introduces the classical (testType 1) or advanced (testType 2) hearing test and starts it.
 */
public class ClassicalOrAdvancedTestActivity extends BaseActivity {

    TextView testTypeName;
    TextView testTypeIntro;
    TextView testTypeStart;

    int testType;

    @Override
    protected int intiLayout() {
        return R.layout.activity_classical_or_advanced_test;
    }

    @Override
    protected void initView() {
        testTypeName = findViewById(R.id.test_type_name);
        testTypeIntro = findViewById(R.id.test_type_intro);
        testTypeStart = findViewById(R.id.test_type_start);
        setTitle("听力测试");
        getTitleRight().setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // A missing extra gives 1, and any value other than 2 takes the classical branch, so 0 or
        // 3 both show the classical test.
        testType = getIntent().getIntExtra("testType", 1);
        if (testType == 2) {
            testTypeName.setText("高级测试");
            testTypeIntro.setText("每个频率播放测试音，拖动滑块调到刚好能听到，再点确定。先测左耳，再测右耳。");
        } else {
            testTypeName.setText("经典测试");
            testTypeIntro.setText("每个频率播放测试音，听到点“听到了”，没听到点“没听到”。先测左耳，再测右耳。");
        }
    }

    @Override
    protected void initListener() {
        testTypeStart.setOnClickListener(v -> {
            // finish() after the launch keeps this intro off the back stack, so leaving the test
            // does not come back here.
            startActivity(new Intent(this, testType == 2 ? ListeningTestType2Activity.class : ListeningTestType1Activity.class));
            finish();
        });
    }
}
