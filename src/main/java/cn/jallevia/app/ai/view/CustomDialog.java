/*
 * Builds a two-button dialog from custom_dialog that cannot be cancelled; its labels and link
 * visibility depend on a type set before show. Callers set the texts and the four click listeners.
 * For type 1, show starts a countdown that keeps the agree button disabled, and cancelTimer stops
 * that countdown when the dialog goes away.
 */
package cn.jallevia.app.ai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import cn.jallevia.app.ai.R;

/**
 * 隐私政策弹窗. Type 1 is the policy prompt with its agreement and policy links; its agree button
 * unlocks after a short read-through countdown. Type 2 is the plain follow-up prompt.
 */
public class CustomDialog extends Dialog {
    private static final int READ_SECONDS = 3;

    private final TextView title;
    private final TextView content;
    private final TextView agreement;
    private final TextView policy;
    private final TextView cancel;
    private final TextView ok;
    /**
     * Read by show, so setType must come before show or the countdown never starts.
     */
    private int type;
    private CountDownTimer timer;

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.custom_dialog);
        // Back presses and outside taps cannot close it, so closing is left to the button
        // listeners.
        setCancelable(false);
        title = findViewById(R.id.custom_dialog_title);
        content = findViewById(R.id.custom_dialog_content);
        agreement = findViewById(R.id.custom_dialog_agreement);
        policy = findViewById(R.id.custom_dialog_policy);
        cancel = findViewById(R.id.custom_dialog_cancel);
        ok = findViewById(R.id.custom_dialog_ok);
    }

    public void setType(int type) {
        this.type = type;
        int links = type == 1 ? View.VISIBLE : View.GONE;
        agreement.setVisibility(links);
        policy.setVisibility(links);
        cancel.setText(type == 1 ? "不同意" : "退出应用");
        ok.setText(type == 1 ? "同意" : "再看看");
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setCenterContent(String text) {
        content.setText(text);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }

    public void setOkListener(View.OnClickListener listener) {
        ok.setOnClickListener(listener);
    }

    public void setAgreementListener(View.OnClickListener listener) {
        agreement.setOnClickListener(listener);
    }

    public void setPolicyListener(View.OnClickListener listener) {
        policy.setOnClickListener(listener);
    }

    @Override
    public void show() {
        super.show();
        // Runs only once per dialog: a second show keeps the existing timer, finished or not, so
        // the button is not locked again.
        if (type != 1 || timer != null) return;
        ok.setEnabled(false);
        timer = new CountDownTimer(READ_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 2400 ms left gives (2400 + 999) / 1000 = 3, so the
                // label never reads 0s before onFinish.
                ok.setText("同意(" + (millisUntilFinished + 999) / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                ok.setText("同意");
                ok.setEnabled(true);
            }
        }.start();
    }

    public void cancelTimer() {
        // If this cancels the timer before it ends, onFinish never runs and the agree button stays
        // disabled.
        if (timer != null) timer.cancel();
    }
}
