/*
 * Binds the view fields of IDManageActivity to views in its layout and clears them again on
 * unbind. The one-argument constructor searches the activity's window decor view, and the
 * two-argument one searches any given root. Each lookup throws an exception that names the field
 * if the view is absent or of another class. unbind may run only once, since it drops the target
 * and a second call throws.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class IDManageActivity_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can null the fields; it becomes null once unbind has run.
   */
  private IDManageActivity target;

  public IDManageActivity_ViewBinding(IDManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IDManageActivity_ViewBinding(IDManageActivity target, View source) {
    this.target = target;

    target.idManageMakeHead = Utils.findRequiredViewAsType(source, R.id.id_manage_make_head, "field 'idManageMakeHead'", LinearLayout.class);
    target.idmanageHeadImg = Utils.findRequiredViewAsType(source, R.id.idmanage_head_img, "field 'idmanageHeadImg'", ImageView.class);
    target.idmanageUserPhone = Utils.findRequiredViewAsType(source, R.id.idmanage_user_phone, "field 'idmanageUserPhone'", TextView.class);
    target.idmanageChangePassword = Utils.findRequiredViewAsType(source, R.id.idmanage_change_password, "field 'idmanageChangePassword'", LinearLayout.class);
    target.idmangeBandwechat = Utils.findRequiredViewAsType(source, R.id.idmanage_bandwechat, "field 'idmangeBandwechat'", TextView.class);
    target.idmanage_cancel = Utils.findRequiredViewAsType(source, R.id.idmanage_cancel, "field 'idmanage_cancel'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    IDManageActivity target = this.target;
    // Copying the target into a local first lets the fields still be cleared after this.target is
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.idManageMakeHead = null;
    target.idmanageHeadImg = null;
    target.idmanageUserPhone = null;
    target.idmanageChangePassword = null;
    target.idmangeBandwechat = null;
    target.idmanage_cancel = null;
  }
}
