/*
 * Binds the accept and reject labels of a PolicyActivity by resource id and clears them on unbind.
 * A missing id or a view that is not a TextView makes construction throw, and a second unbind
 * throws IllegalStateException.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class PolicyActivity_ViewBinding implements Unbinder {
    private PolicyActivity target;

    public PolicyActivity_ViewBinding(PolicyActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PolicyActivity_ViewBinding(PolicyActivity target, View source) {
        this.target = target;

        target.tvAgree = Utils.findRequiredViewAsType(source, R.id.tv_agree, "field 'tvAgree'", TextView.class);
        target.tvReject = Utils.findRequiredViewAsType(source, R.id.tv_reject, "field 'tvReject'", TextView.class);
    }

    @Override
    public void unbind() {
        PolicyActivity target = this.target;
        // target also serves as the flag that this binding is still live.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvAgree = null;
        target.tvReject = null;
    }
}
