/*
 * Binds the five views of an AuthCodeActivity, the back, code field, send-code, commit and
 * not-received controls, to its fields by id, and unbind clears them. The one-argument constructor
 * searches the activity's decor view; the two-argument one accepts any root that contains those
 * ids.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class AuthCodeActivity_ViewBinding implements Unbinder {
  private AuthCodeActivity target;

  public AuthCodeActivity_ViewBinding(AuthCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AuthCodeActivity_ViewBinding(AuthCodeActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, and names the field in
    // the message.
    target.authCodeBack = Utils.findRequiredViewAsType(source, R.id.Auth_code_back, "field 'authCodeBack'", TextView.class);
    target.authCodeAuthCode = Utils.findRequiredViewAsType(source, R.id.auth_code_auth_code, "field 'authCodeAuthCode'", EditText.class);
    target.authCodeAuthCodeGo = Utils.findRequiredViewAsType(source, R.id.auth_code_auth_code_go, "field 'authCodeAuthCodeGo'", TextView.class);
    target.authCodeCommit = Utils.findRequiredViewAsType(source, R.id.auth_code_commit, "field 'authCodeCommit'", TextView.class);
    target.authCodeUnreceive = Utils.findRequiredViewAsType(source, R.id.auth_code_unreceive, "field 'authCodeUnreceive'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthCodeActivity target = this.target;
    // Bindings can be cleared only once; after that target is null and any further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authCodeBack = null;
    target.authCodeAuthCode = null;
    target.authCodeAuthCodeGo = null;
    target.authCodeCommit = null;
    target.authCodeUnreceive = null;
  }
}
