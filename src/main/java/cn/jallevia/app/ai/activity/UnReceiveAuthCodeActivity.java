/*
 * Plain screen with no title bar whose only control, the back view, closes it.
 */
package cn.jallevia.app.ai.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.jallevia.app.ai.R;

public class UnReceiveAuthCodeActivity extends FragmentActivity {


    TextView unReceiveBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
        setContentView(R.layout.activity_un_receive_auth_code);
        unReceiveBack = findViewById(R.id.un_receive_back);
        unReceiveBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
