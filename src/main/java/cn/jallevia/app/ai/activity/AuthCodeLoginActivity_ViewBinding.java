/*
 * Binds the eight views of an AuthCodeLoginActivity to its fields by id: three text links, two
 * input fields, the send-code and commit buttons and the WeChat image. unbind nulls them all. The
 * default constructor searches the activity's decor view, so the content view must be set first.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class AuthCodeLoginActivity_ViewBinding implements Unbinder {
  private AuthCodeLoginActivity target;

  public AuthCodeLoginActivity_ViewBinding(AuthCodeLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AuthCodeLoginActivity_ViewBinding(AuthCodeLoginActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view's class differs, for example
    // if the layout used another widget in place of the ImageView. The quoted string names the
    // field in that error.
    target.authCodeLoginRegister = Utils.findRequiredViewAsType(source, R.id.auth_code_login_register, "field 'authCodeLoginRegister'", TextView.class);
    target.authCodeLoginUnreceive = Utils.findRequiredViewAsType(source, R.id.auth_code_login_unreceive, "field 'authCodeLoginUnreceive'", TextView.class);
    target.authCodeLoginGoBack = Utils.findRequiredViewAsType(source, R.id.auth_code_login_go_back, "field 'authCodeLoginGoBack'", TextView.class);
    target.authCodeLoginPhone = Utils.findRequiredViewAsType(source, R.id.auth_code_login_phone, "field 'authCodeLoginPhone'", EditText.class);
    target.authCodeLoginAuthCode = Utils.findRequiredViewAsType(source, R.id.auth_code_login_auth_code, "field 'authCodeLoginAuthCode'", EditText.class);
    target.authCodeLoginAuthCodeGo = Utils.findRequiredViewAsType(source, R.id.auth_code_login_auth_code_go, "field 'authCodeLoginAuthCodeGo'", TextView.class);
    target.authCodeLoginCommit = Utils.findRequiredViewAsType(source, R.id.auth_code_login_commit, "field 'authCodeLoginCommit'", TextView.class);
    target.authCodeLoginWechat = Utils.findRequiredViewAsType(source, R.id.auth_code_login_wechat, "field 'authCodeLoginWechat'", ImageView.class);
  }

  @Override
  public void unbind() {
    AuthCodeLoginActivity target = this.target;
    // Guards against a repeat unbind: the first call nulls target, so a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views once the bindings are
    // released.
    target.authCodeLoginRegister = null;
    target.authCodeLoginUnreceive = null;
    target.authCodeLoginGoBack = null;
    target.authCodeLoginPhone = null;
    target.authCodeLoginAuthCode = null;
    target.authCodeLoginAuthCodeGo = null;
    target.authCodeLoginCommit = null;
    target.authCodeLoginWechat = null;
  }
}
