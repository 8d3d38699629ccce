/*
 * Binds the commit button, question field and call button of HearingConsultActivity from the given
 * root view and nulls them on unbind. A missing or wrongly typed view throws during construction,
 * and a second unbind throws IllegalStateException.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class HearingConsultActivity_ViewBinding implements Unbinder {
  private HearingConsultActivity target;

  public HearingConsultActivity_ViewBinding(HearingConsultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HearingConsultActivity_ViewBinding(HearingConsultActivity target, View source) {
    this.target = target;

    target.hearingConsultCommit = Utils.findRequiredViewAsType(source, R.id.hearing_consult_commit, "field 'hearingConsultCommit'", TextView.class);
    target.hearingConsultEt = Utils.findRequiredViewAsType(source, R.id.hearing_consult_et, "field 'hearingConsultEt'", EditText.class);
    target.hearingConsultCall = Utils.findRequiredViewAsType(source, R.id.hearing_consult_call, "field 'hearingConsultCall'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes the binding single-use.
    HearingConsultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hearingConsultCommit = null;
    target.hearingConsultEt = null;
    target.hearingConsultCall = null;
  }
}
