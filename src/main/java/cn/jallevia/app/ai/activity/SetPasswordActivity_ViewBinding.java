/*
 * Binds the four views of SetPasswordActivity by id into its package-visible fields and clears
 * them again on unbind. The one-argument constructor uses the window's decor view as the root.
 * findRequiredViewAsType fails at bind time if a view is missing or has the wrong type.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class SetPasswordActivity_ViewBinding implements Unbinder {
  private SetPasswordActivity target;

  public SetPasswordActivity_ViewBinding(SetPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetPasswordActivity_ViewBinding(SetPasswordActivity target, View source) {
    this.target = target;

    target.setPasswordTitle = Utils.findRequiredViewAsType(source, R.id.set_password_title, "field 'setPasswordTitle'", TextView.class);
    target.setPasswordPhone = Utils.findRequiredViewAsType(source, R.id.set_password_phone, "field 'setPasswordPhone'", TextView.class);
    target.setPasswordPassword = Utils.findRequiredViewAsType(source, R.id.set_password_password, "field 'setPasswordPassword'", EditText.class);
    target.setPasswordCommit = Utils.findRequiredViewAsType(source, R.id.set_password_commit, "field 'setPasswordCommit'", TextView.class);
  }

  @Override
  public void unbind() {
    SetPasswordActivity target = this.target;
    // Nulling target makes a second unbind throw instead of silently clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setPasswordTitle = null;
    target.setPasswordPhone = null;
    target.setPasswordPassword = null;
    target.setPasswordCommit = null;
  }
}
