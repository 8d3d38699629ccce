/*
 * ButterKnife binding for NetworkStateActivity. It finds the Wi-Fi check and jump text views by id
 * in the source view, which is the decor view by default, and writes them into the activity's
 * fields. unbind nulls them and can run only once, because the cleared target makes a second call
 * throw.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class NetworkStateActivity_ViewBinding implements Unbinder {
  private NetworkStateActivity target;

  public NetworkStateActivity_ViewBinding(NetworkStateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NetworkStateActivity_ViewBinding(NetworkStateActivity target, View source) {
    this.target = target;

    target.networkStateCheckWifi = Utils.findRequiredViewAsType(source, R.id.network_state_check_wifi, "field 'networkStateCheckWifi'", TextView.class);
    target.networkStateJump = Utils.findRequiredViewAsType(source, R.id.network_state_jump, "field 'networkStateJump'", TextView.class);
  }

  @Override
  public void unbind() {
    NetworkStateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.networkStateCheckWifi = null;
    target.networkStateJump = null;
  }
}
