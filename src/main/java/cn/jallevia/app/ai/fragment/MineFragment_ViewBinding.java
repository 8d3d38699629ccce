/*
 * ButterKnife binding for MineFragment's eleven view fields. The constructor finds each id in the
 * inflated source view and casts it to the field's type; it fails at bind time if an id is missing
 * or the widget type differs. unbind nulls the same eleven fields. The dialog field is not touched
 * here, because makeDialog creates it.
 */
package cn.jallevia.app.ai.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and the first unbind; unbind uses null to detect a repeated
   * call.
   */
  private MineFragment target;

  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    target.mineIdManage = Utils.findRequiredViewAsType(source, R.id.mine_id_manage, "field 'mineIdManage'", TextView.class);
    target.mineAboutUs = Utils.findRequiredViewAsType(source, R.id.mine_about_us, "field 'mineAboutUs'", TextView.class);
    target.mingHearingRecord = Utils.findRequiredViewAsType(source, R.id.mine_hearing_record, "field 'mingHearingRecord'", TextView.class);
    target.mineHearingConsult = Utils.findRequiredViewAsType(source, R.id.mine_hearing_consult, "field 'mineHearingConsult'", TextView.class);
    target.mineInformation = Utils.findRequiredViewAsType(source, R.id.mine_information, "field 'mineInformation'", TextView.class);
    target.userExit = Utils.findRequiredViewAsType(source, R.id.user_exit, "field 'userExit'", TextView.class);
    target.mineUserMobile = Utils.findRequiredViewAsType(source, R.id.mine_user_mobile, "field 'mineUserMobile'", TextView.class);
    target.mineReminder = Utils.findRequiredViewAsType(source, R.id.mine_reminder, "field 'mineReminder'", TextView.class);
    target.titleRight = Utils.findRequiredViewAsType(source, R.id.mine_title_right, "field 'titleRight'", TextView.class);
    target.mineHeadImg = Utils.findRequiredViewAsType(source, R.id.mine_head_img, "field 'mineHeadImg'", ImageView.class);
    target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    // A second unbind throws, so a binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored reference is cleared before the fields, so this binding no longer holds the
    // fragment once unbind returns.
    this.target = null;

    target.mineIdManage = null;
    target.mineAboutUs = null;
    target.mingHearingRecord = null;
    target.mineHearingConsult = null;
    target.mineInformation = null;
    target.userExit = null;
    target.mineUserMobile = null;
    target.mineReminder = null;
    target.titleRight = null;
    target.mineHeadImg = null;
    target.tvVersionName = null;
  }
}
