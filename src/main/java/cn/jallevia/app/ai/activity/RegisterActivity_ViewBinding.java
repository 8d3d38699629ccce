/*
 * Binds the ten views RegisterActivity works with, from the phone and code inputs to the agreement
 * checkbox and the title, and clears them on unbind. Each view is looked up by resource id under a
 * root view with findRequiredViewAsType. A missing id or a view of another class throws during
 * construction instead of leaving a field null.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    public RegisterActivity_ViewBinding(RegisterActivity target) {
        // Searches the window's decor view, so all ten ids must be present in the window's view
        // tree.
        this(target, target.getWindow().getDecorView());
    }

    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        this.target = target;

        target.registerUnreceive = Utils.findRequiredViewAsType(source, R.id.register_unreceive, "field 'registerUnreceive'", TextView.class);
        target.registerCommit = Utils.findRequiredViewAsType(source, R.id.register_commit, "field 'registerCommit'", TextView.class);
        target.registerBack = Utils.findRequiredViewAsType(source, R.id.register_back, "field 'registerBack'", TextView.class);
        // registerPhone and registerAuthCode are EditTexts and registerCb is a CheckBox. The field
        // types declared in the activity must match these classes.
        target.registerPhone = Utils.findRequiredViewAsType(source, R.id.register_phone, "field 'registerPhone'", EditText.class);
        target.registerAuthCode = Utils.findRequiredViewAsType(source, R.id.register_auth_code, "field 'registerAuthCode'", EditText.class);
        target.registerAuthCodeGo = Utils.findRequiredViewAsType(source, R.id.register_auth_code_go, "field 'registerAuthCodeGo'", TextView.class);
        target.registerAgreement = Utils.findRequiredViewAsType(source, R.id.register_agreement, "field 'registerAgreement'", TextView.class);
        target.registerPolicy = Utils.findRequiredViewAsType(source, R.id.register_policy, "field 'registerPolicy'", TextView.class);
        target.registerCb = Utils.findRequiredViewAsType(source, R.id.register_cb, "field 'registerCb'", CheckBox.class);
        target.registerTitle = Utils.findRequiredViewAsType(source, R.id.register_title, "field 'registerTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        RegisterActivity target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Mirrors the constructor field for field, so the activity keeps no bound view after
        // unbinding.
        target.registerUnreceive = null;
        target.registerCommit = null;
        target.registerBack = null;
        target.registerPhone = null;
        target.registerAuthCode = null;
        target.registerAuthCodeGo = null;
        target.registerAgreement = null;
        target.registerPolicy = null;
        target.registerCb = null;
        target.registerTitle = null;
    }
}
