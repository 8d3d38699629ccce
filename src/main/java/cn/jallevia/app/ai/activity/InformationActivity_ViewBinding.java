/*
 * Binds InformationActivity's five clickable rows and four value text views to their layout views
 * by id, and nulls them all on unbind. If no root view is given, the activity window's decor view
 * is searched. Each lookup throws, naming the field, when the id is missing or the view is not of
 * the expected class, so the layout must contain all nine. unbind drops the target, and calling it
 * again throws IllegalStateException.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class InformationActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses a null here to detect a repeat call.
   */
  private InformationActivity target;

  public InformationActivity_ViewBinding(InformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InformationActivity_ViewBinding(InformationActivity target, View source) {
    this.target = target;

    // The quoted text only labels the field in the error message; the id and the class decide the
    // match.
    target.informationRealName = Utils.findRequiredViewAsType(source, R.id.information_real_name, "field 'informationRealName'", LinearLayout.class);
    target.informationSex = Utils.findRequiredViewAsType(source, R.id.information_sex, "field 'informationSex'", LinearLayout.class);
    target.informationBirthday = Utils.findRequiredViewAsType(source, R.id.information_birthday, "field 'informationBirthday'", LinearLayout.class);
    target.informationAddress = Utils.findRequiredViewAsType(source, R.id.information_address, "field 'informationAddress'", LinearLayout.class);
    target.informationMedicalHistory = Utils.findRequiredViewAsType(source, R.id.information_medical_history, "field 'informationMedicalHistory'", LinearLayout.class);
    target.informationRealNameTv = Utils.findRequiredViewAsType(source, R.id.information_real_name_tv, "field 'informationRealNameTv'", TextView.class);
    target.informationPhoneTv = Utils.findRequiredViewAsType(source, R.id.information_phone_tv, "field 'informationPhoneTv'", TextView.class);
    target.informationSexTv = Utils.findRequiredViewAsType(source, R.id.information_sex_tv, "field 'informationSexTv'", TextView.class);
    target.informationBirthdayTv = Utils.findRequiredViewAsType(source, R.id.information_birthday_tv, "field 'informationBirthdayTv'", TextView.class);
  }

  @Override
  public void unbind() {
    InformationActivity target = this.target;
    // Reading the target into a local first lets the fields be cleared after this.target is
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.informationRealName = null;
    target.informationSex = null;
    target.informationBirthday = null;
    target.informationAddress = null;
    target.informationMedicalHistory = null;
    target.informationRealNameTv = null;
    target.informationPhoneTv = null;
    target.informationSexTv = null;
    target.informationBirthdayTv = null;
  }
}
