/*
 * ButterKnife binding that fills TestFragment's four view fields from the inflated source view and
 * nulls them again in unbind. It fails at bind time on a missing id or a wrong widget type.
 */
package cn.jallevia.app.ai.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class TestFragment_ViewBinding implements Unbinder {
  /**
   * Null only after unbind has run.
   */
  private TestFragment target;

  public TestFragment_ViewBinding(TestFragment target, View source) {
    this.target = target;

    target.testClassicalLl = Utils.findRequiredViewAsType(source, R.id.test_classical_ll, "field 'testClassicalLl'", LinearLayout.class);
    target.testAdvancedLl = Utils.findRequiredViewAsType(source, R.id.test_advanced_ll, "field 'testAdvancedLl'", LinearLayout.class);
    target.testAddListening = Utils.findRequiredViewAsType(source, R.id.test_add_listening, "field 'testAddListening'", LinearLayout.class);
    target.titleRight = Utils.findRequiredViewAsType(source, R.id.test_title_right, "field 'titleRight'", TextView.class);
  }

  @Override
  public void unbind() {
    TestFragment target = this.target;
    // A repeated unbind throws. The target reference is cleared before its fields, so this binding
    // holds nothing afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.testClassicalLl = null;
    target.testAdvancedLl = null;
    target.testAddListening = null;
    target.titleRight = null;
  }
}
