/*
 * Connects the activity's thirty view fields to views found by id: seven layouts, confirm buttons,
 * seek bars and level labels each, plus the left and right ear labels. Binding happens once in the
 * constructor, and unbind releases every field. Each lookup names its field in a string for error
 * messages, so a missing view or a view of the wrong type fails during binding and not later.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

/**
 * One instance serves one activity. After unbind it holds no reference and cannot be reused.
 */
public class ListeningTestType2Activity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. That null value is how a second unbind call is detected.
   */
  private ListeningTestType2Activity target;

  /**
   * Uses the window's decor view as the search root, so the activity's layout must already be set
   * before this constructor is called.
   */
  public ListeningTestType2Activity_ViewBinding(ListeningTestType2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Searches source for every id. The activity expects all thirty views to be present in its
   * layout.
   */
  public ListeningTestType2Activity_ViewBinding(ListeningTestType2Activity target, View source) {
    this.target = target;

    // The seven row containers, in order from the first frequency row to the seventh. The activity
    // later places them in an array indexed by frequency.
    target.listeningTestType2Ll1 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ll1, "field 'listeningTestType2Ll1'", LinearLayout.class);
    target.listeningTestType2Ll2 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ll2, "field 'listeningTestType2Ll2'", LinearLayout.class);
    target.listeningTestType2Ll3 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ll3, "field 'listeningTestType2Ll3'", LinearLayout.class);
    target.listeningTestType2Ll4 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ll4, "field 'listeningTestType2Ll4'", LinearLayout.class);
    target.listeningTestType2Ll5 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ll5, "field 'listeningTestType2Ll5'", LinearLayout.class);
    target.listeningTestType2Ll6 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ll6, "field 'listeningTestType2Ll6'", LinearLayout.class);
    target.listeningTestType2Ll7 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ll7, "field 'listeningTestType2Ll7'", LinearLayout.class);
    // Confirm buttons for rows one to seven. Their ids are the ones the activity's click handler
    // switches on.
    target.listeningTestType2Ok1 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ok1, "field 'listeningTestType2Ok1'", TextView.class);
    target.listeningTestType2Ok2 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ok2, "field 'listeningTestType2Ok2'", TextView.class);
    target.listeningTestType2Ok3 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ok3, "field 'listeningTestType2Ok3'", TextView.class);
    target.listeningTestType2Ok4 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ok4, "field 'listeningTestType2Ok4'", TextView.class);
    target.listeningTestType2Ok5 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ok5, "field 'listeningTestType2Ok5'", TextView.class);
    target.listeningTestType2Ok6 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ok6, "field 'listeningTestType2Ok6'", TextView.class);
    target.listeningTestType2Ok7 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_ok7, "field 'listeningTestType2Ok7'", TextView.class);
    // One seek bar per frequency row. Each seek bar sets the level for its row.
    target.listeningTestType2Sb1 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_sb1, "field 'listeningTestType2Sb1'", SeekBar.class);
    target.listeningTestType2Sb2 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_sb2, "field 'listeningTestType2Sb2'", SeekBar.class);
    target.listeningTestType2Sb3 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_sb3, "field 'listeningTestType2Sb3'", SeekBar.class);
    target.listeningTestType2Sb4 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_sb4, "field 'listeningTestType2Sb4'", SeekBar.class);
    target.listeningTestType2Sb5 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_sb5, "field 'listeningTestType2Sb5'", SeekBar.class);
    target.listeningTestType2Sb6 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_sb6, "field 'listeningTestType2Sb6'", SeekBar.class);
    target.listeningTestType2Sb7 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_sb7, "field 'listeningTestType2Sb7'", SeekBar.class);
    // Labels that show each row's level in dB.
    target.listeningTestType2Db1 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_db1, "field 'listeningTestType2Db1'", TextView.class);
    target.listeningTestType2Db2 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_db2, "field 'listeningTestType2Db2'", TextView.class);
    target.listeningTestType2Db3 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_db3, "field 'listeningTestType2Db3'", TextView.class);
    target.listeningTestType2Db4 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_db4, "field 'listeningTestType2Db4'", TextView.class);
    target.listeningTestType2Db5 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_db5, "field 'listeningTestType2Db5'", TextView.class);
    target.listeningTestType2Db6 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_db6, "field 'listeningTestType2Db6'", TextView.class);
    target.listeningTestType2Db7 = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_db7, "field 'listeningTestType2Db7'", TextView.class);
    // Ear indicator labels. The activity recolors them when the test moves from the left ear to
    // the right ear.
    target.listeningTestType2Left = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_left, "field 'listeningTestType2Left'", TextView.class);
    target.listeningTestType2Right = Utils.findRequiredViewAsType(source, R.id.listening_test_type2_right, "field 'listeningTestType2Right'", TextView.class);
  }

  /**
   * Clears every bound field. A second call throws IllegalStateException, because target was
   * already set to null.
   */
  @Override
  public void unbind() {
    ListeningTestType2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so this binding object holds no reference to
    // the activity once unbind returns.
    this.target = null;

    // After this point, any activity code that touches these fields sees null, including the
    // arrays' source fields. Only the arrays built earlier still hold references to the views.
    target.listeningTestType2Ll1 = null;
    target.listeningTestType2Ll2 = null;
    target.listeningTestType2Ll3 = null;
    target.listeningTestType2Ll4 = null;
    target.listeningTestType2Ll5 = null;
    target.listeningTestType2Ll6 = null;
    target.listeningTestType2Ll7 = null;
    target.listeningTestType2Ok1 = null;
    target.listeningTestType2Ok2 = null;
    target.listeningTestType2Ok3 = null;
    target.listeningTestType2Ok4 = null;
    target.listeningTestType2Ok5 = null;
    target.listeningTestType2Ok6 = null;
    target.listeningTestType2Ok7 = null;
    target.listeningTestType2Sb1 = null;
    target.listeningTestType2Sb2 = null;
    target.listeningTestType2Sb3 = null;
    target.listeningTestType2Sb4 = null;
    target.listeningTestType2Sb5 = null;
    target.listeningTestType2Sb6 = null;
    target.listeningTestType2Sb7 = null;
    target.listeningTestType2Db1 = null;
    target.listeningTestType2Db2 = null;
    target.listeningTestType2Db3 = null;
    target.listeningTestType2Db4 = null;
    target.listeningTestType2Db5 = null;
    target.listeningTestType2Db6 = null;
    target.listeningTestType2Db7 = null;
    target.listeningTestType2Left = null;
    target.listeningTestType2Right = null;
  }
}
