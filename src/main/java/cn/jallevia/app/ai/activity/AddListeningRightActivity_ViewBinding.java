/*
 * Binds the activity's view fields. The constructor looks up each id in the source view and
 * assigns the typed view to the matching field, and unbind clears them again. Each description
 * string names the field that the lookup error reports if a required view is missing or has the
 * wrong type.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class AddListeningRightActivity_ViewBinding implements Unbinder {
  private AddListeningRightActivity target;

  public AddListeningRightActivity_ViewBinding(AddListeningRightActivity target) {
    // The window's decor view is the search root, so binding must run after the activity's content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  public AddListeningRightActivity_ViewBinding(AddListeningRightActivity target, View source) {
    this.target = target;

    // Each lookup pairs a layout id with the field of the same role, covering seven EditTexts and
    // the commit TextView.
    target.addListeningRightEt1 = Utils.findRequiredViewAsType(source, R.id.add_listening_right_et1, "field 'addListeningRightEt1'", EditText.class);
    target.addListeningRightEt2 = Utils.findRequiredViewAsType(source, R.id.add_listening_right_et2, "field 'addListeningRightEt2'", EditText.class);
    target.addListeningRightEt3 = Utils.findRequiredViewAsType(source, R.id.add_listening_right_et3, "field 'addListeningRightEt3'", EditText.class);
    target.addListeningRightEt4 = Utils.findRequiredViewAsType(source, R.id.add_listening_right_et4, "field 'addListeningRightEt4'", EditText.class);
    target.addListeningRightEt5 = Utils.findRequiredViewAsType(source, R.id.add_listening_right_et5, "field 'addListeningRightEt5'", EditText.class);
    target.addListeningRightEt6 = Utils.findRequiredViewAsType(source, R.id.add_listening_right_et6, "field 'addListeningRightEt6'", EditText.class);
    target.addListeningRightEt7 = Utils.findRequiredViewAsType(source, R.id.add_listening_right_et7, "field 'addListeningRightEt7'", EditText.class);
    target.addListeningCommit = Utils.findRequiredViewAsType(source, R.id.add_listening_commit, "field 'addListeningCommit'", TextView.class);
  }

  @Override
  public void unbind() {
    AddListeningRightActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to the bound views.
    target.addListeningRightEt1 = null;
    target.addListeningRightEt2 = null;
    target.addListeningRightEt3 = null;
    target.addListeningRightEt4 = null;
    target.addListeningRightEt5 = null;
    target.addListeningRightEt6 = null;
    target.addListeningRightEt7 = null;
    target.addListeningCommit = null;
  }
}
