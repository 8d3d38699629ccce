/*
 * Butter Knife binding for AddListeningLeftActivity. It assigns the seven decibel EditText fields
 * and the Next TextView from the view tree, and unbind clears them. findRequiredViewAsType fails
 * if a view with the id is missing or is not of the expected class, so the layout and these ids
 * must stay in step.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class AddListeningLeftActivity_ViewBinding implements Unbinder {
  private AddListeningLeftActivity target;

  public AddListeningLeftActivity_ViewBinding(AddListeningLeftActivity target) {
    // Without an explicit source view, the lookups search the window's decor view, which holds the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public AddListeningLeftActivity_ViewBinding(AddListeningLeftActivity target, View source) {
    this.target = target;

    // The binding depends only on the view ids. Changing a view's type in the layout, for example
    // from EditText to TextView, makes the lookup fail at runtime.
    target.addListeningLeftEt1 = Utils.findRequiredViewAsType(source, R.id.add_listening_left_et1, "field 'addListeningLeftEt1'", EditText.class);
    target.addListeningLeftEt2 = Utils.findRequiredViewAsType(source, R.id.add_listening_left_et2, "field 'addListeningLeftEt2'", EditText.class);
    target.addListeningLeftEt3 = Utils.findRequiredViewAsType(source, R.id.add_listening_left_et3, "field 'addListeningLeftEt3'", EditText.class);
    target.addListeningLeftEt4 = Utils.findRequiredViewAsType(source, R.id.add_listening_left_et4, "field 'addListeningLeftEt4'", EditText.class);
    target.addListeningLeftEt5 = Utils.findRequiredViewAsType(source, R.id.add_listening_left_et5, "field 'addListeningLeftEt5'", EditText.class);
    target.addListeningLeftEt6 = Utils.findRequiredViewAsType(source, R.id.add_listening_left_et6, "field 'addListeningLeftEt6'", EditText.class);
    target.addListeningLeftEt7 = Utils.findRequiredViewAsType(source, R.id.add_listening_left_et7, "field 'addListeningLeftEt7'", EditText.class);
    target.addListeningNext = Utils.findRequiredViewAsType(source, R.id.add_listening_next, "field 'addListeningNext'", TextView.class);
  }

  @Override
  public void unbind() {
    AddListeningLeftActivity target = this.target;
    // The null target marks an earlier unbind, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null. Any focus or click callback that reads them
    // after unbind would then run into null fields.
    target.addListeningLeftEt1 = null;
    target.addListeningLeftEt2 = null;
    target.addListeningLeftEt3 = null;
    target.addListeningLeftEt4 = null;
    target.addListeningLeftEt5 = null;
    target.addListeningLeftEt6 = null;
    target.addListeningLeftEt7 = null;
    target.addListeningNext = null;
  }
}
