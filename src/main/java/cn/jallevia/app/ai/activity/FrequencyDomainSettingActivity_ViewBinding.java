/*
 * Connects the layout views of FrequencyDomainSettingActivity to its fields and later disconnects
 * them. The constructor looks up each view by id under the given root and assigns it to the
 * matching field. unbind nulls every field and forgets the target, so a binding can be cleared
 * only once.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class FrequencyDomainSettingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; a null value marks the binding as cleared.
   */
  private FrequencyDomainSettingActivity target;

  /**
   * Uses the window's decor view as the search root, so every id must be present in the activity's
   * current content view.
   */
  public FrequencyDomainSettingActivity_ViewBinding(FrequencyDomainSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FrequencyDomainSettingActivity_ViewBinding(FrequencyDomainSettingActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when an id is absent or
    // the view is not of the given class. A layout change to any of these ids therefore fails
    // here, at construction.
    target.back = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_back, "field 'back'", ImageView.class);
    target.go = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_right_tv, "field 'go'", TextView.class);
    target.frequencyDomainSettingDb1 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_db1, "field 'frequencyDomainSettingDb1'", TextView.class);
    target.frequencyDomainSettingDb2 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_db2, "field 'frequencyDomainSettingDb2'", TextView.class);
    target.frequencyDomainSettingDb3 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_db3, "field 'frequencyDomainSettingDb3'", TextView.class);
    target.frequencyDomainSettingDb4 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_db4, "field 'frequencyDomainSettingDb4'", TextView.class);
    target.frequencyDomainSettingDb5 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_db5, "field 'frequencyDomainSettingDb5'", TextView.class);
    target.frequencyDomainSettingDb6 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_db6, "field 'frequencyDomainSettingDb6'", TextView.class);
    target.frequencyDomainSettingSb1 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_sb1, "field 'frequencyDomainSettingSb1'", SeekBar.class);
    target.frequencyDomainSettingSb2 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_sb2, "field 'frequencyDomainSettingSb2'", SeekBar.class);
    target.frequencyDomainSettingSb3 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_sb3, "field 'frequencyDomainSettingSb3'", SeekBar.class);
    target.frequencyDomainSettingSb4 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_sb4, "field 'frequencyDomainSettingSb4'", SeekBar.class);
    target.frequencyDomainSettingSb5 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_sb5, "field 'frequencyDomainSettingSb5'", SeekBar.class);
    target.frequencyDomainSettingSb6 = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_sb6, "field 'frequencyDomainSettingSb6'", SeekBar.class);
    target.frequencyDomainSettingLeftBt = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_left_bt, "field 'frequencyDomainSettingLeftBt'", TextView.class);
    target.frequencyDomainSettingRightBt = Utils.findRequiredViewAsType(source, R.id.frequency_domain_setting_right_bt, "field 'frequencyDomainSettingRightBt'", TextView.class);
  }

  /**
   * Reads and clears target before touching the fields, so a second call finds null and throws
   * instead of running again.
   */
  @Override
  public void unbind() {
    FrequencyDomainSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references releases the views; any later use of the fields inside the
    // activity throws NullPointerException.
    target.back = null;
    target.go = null;
    target.frequencyDomainSettingDb1 = null;
    target.frequencyDomainSettingDb2 = null;
    target.frequencyDomainSettingDb3 = null;
    target.frequencyDomainSettingDb4 = null;
    target.frequencyDomainSettingDb5 = null;
    target.frequencyDomainSettingDb6 = null;
    target.frequencyDomainSettingSb1 = null;
    target.frequencyDomainSettingSb2 = null;
    target.frequencyDomainSettingSb3 = null;
    target.frequencyDomainSettingSb4 = null;
    target.frequencyDomainSettingSb5 = null;
    target.frequencyDomainSettingSb6 = null;
    target.frequencyDomainSettingLeftBt = null;
    target.frequencyDomainSettingRightBt = null;
  }
}
