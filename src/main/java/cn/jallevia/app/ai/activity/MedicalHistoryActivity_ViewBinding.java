/*
 * Binds twelve of MedicalHistoryActivity's view fields through ButterKnife. Six row layouts and
 * six value text views are looked up by id in a source view and written into the activity's
 * package-visible fields, and unbind clears them again.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

/**
 * Holds the activity from binding until unbind, and is null after that.
 */
public class MedicalHistoryActivity_ViewBinding implements Unbinder {
  private MedicalHistoryActivity target;

  /**
   * Binds against the window's decor view, so the activity's content view has to be set before
   * this runs or the required lookups fail.
   */
  public MedicalHistoryActivity_ViewBinding(MedicalHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType throws if an id is absent or its view is not of the given class; the
   * quoted text names the field in that error.
   */
  public MedicalHistoryActivity_ViewBinding(MedicalHistoryActivity target, View source) {
    this.target = target;

    target.medicalHistoryLl1 = Utils.findRequiredViewAsType(source, R.id.medical_history_ll1, "field 'medicalHistoryLl1'", LinearLayout.class);
    target.medicalHistoryLl2 = Utils.findRequiredViewAsType(source, R.id.medical_history_ll2, "field 'medicalHistoryLl2'", LinearLayout.class);
    target.medicalHistoryLl3 = Utils.findRequiredViewAsType(source, R.id.medical_history_ll3, "field 'medicalHistoryLl3'", LinearLayout.class);
    target.medicalHistoryLl4 = Utils.findRequiredViewAsType(source, R.id.medical_history_ll4, "field 'medicalHistoryLl4'", LinearLayout.class);
    target.medicalHistoryLl5 = Utils.findRequiredViewAsType(source, R.id.medical_history_ll5, "field 'medicalHistoryLl5'", LinearLayout.class);
    target.medicalHistoryLl6 = Utils.findRequiredViewAsType(source, R.id.medical_history_ll6, "field 'medicalHistoryLl6'", LinearLayout.class);
    target.medicalHistoryTv1 = Utils.findRequiredViewAsType(source, R.id.medical_history_tv1, "field 'medicalHistoryTv1'", TextView.class);
    target.medicalHistoryTv2 = Utils.findRequiredViewAsType(source, R.id.medical_history_tv2, "field 'medicalHistoryTv2'", TextView.class);
    target.medicalHistoryTv3 = Utils.findRequiredViewAsType(source, R.id.medical_history_tv3, "field 'medicalHistoryTv3'", TextView.class);
    target.medicalHistoryTv4 = Utils.findRequiredViewAsType(source, R.id.medical_history_tv4, "field 'medicalHistoryTv4'", TextView.class);
    target.medicalHistoryTv5 = Utils.findRequiredViewAsType(source, R.id.medical_history_tv5, "field 'medicalHistoryTv5'", TextView.class);
    target.medicalHistoryTv6 = Utils.findRequiredViewAsType(source, R.id.medical_history_tv6, "field 'medicalHistoryTv6'", TextView.class);
  }

  /**
   * Works only once: target is cleared first, so a second call throws. Nulling the fields drops
   * the activity's references to the views.
   */
  @Override
  public void unbind() {
    MedicalHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.medicalHistoryLl1 = null;
    target.medicalHistoryLl2 = null;
    target.medicalHistoryLl3 = null;
    target.medicalHistoryLl4 = null;
    target.medicalHistoryLl5 = null;
    target.medicalHistoryLl6 = null;
    target.medicalHistoryTv1 = null;
    target.medicalHistoryTv2 = null;
    target.medicalHistoryTv3 = null;
    target.medicalHistoryTv4 = null;
    target.medicalHistoryTv5 = null;
    target.medicalHistoryTv6 = null;
  }
}
