/*
 * Connects ListeningTestType1Activity's annotated view fields to the views with matching ids under
 * a root view, and clears them again on unbind. Each lookup is required and typed, so a missing id
 * or a view of another class makes binding fail.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class ListeningTestType1Activity_ViewBinding implements Unbinder {
    private ListeningTestType1Activity target;

    /**
     * Uses the activity window's decor view as the root, so the activity's layout must already be
     * set.
     */
    public ListeningTestType1Activity_ViewBinding(ListeningTestType1Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each id is searched for under source; the quoted field description is used in the error that
     * is raised when a view is missing or has the wrong type.
     */
    public ListeningTestType1Activity_ViewBinding(ListeningTestType1Activity target, View source) {
        this.target = target;

        target.listeningTestType1Unheard = Utils.findRequiredViewAsType(source, R.id.listening_test_type1_unheard, "field 'listeningTestType1Unheard'", TextView.class);
        target.listeningTestType1Heard = Utils.findRequiredViewAsType(source, R.id.listening_test_type1_heard, "field 'listeningTestType1Heard'", TextView.class);
        target.listeningTestHeadsetLeft = Utils.findRequiredViewAsType(source, R.id.listening_test_headset_left, "field 'listeningTestHeadsetLeft'", ImageView.class);
        target.listeningTestHeadsetRight = Utils.findRequiredViewAsType(source, R.id.listening_test_headset_right, "field 'listeningTestHeadsetRight'", ImageView.class);
        target.ListeningTestRb1 = Utils.findRequiredViewAsType(source, R.id.listening_test_rb1, "field 'ListeningTestRb1'", RadioButton.class);
        target.ListeningTestRb2 = Utils.findRequiredViewAsType(source, R.id.listening_test_rb2, "field 'ListeningTestRb2'", RadioButton.class);
        target.ListeningTestRb3 = Utils.findRequiredViewAsType(source, R.id.listening_test_rb3, "field 'ListeningTestRb3'", RadioButton.class);
        target.ListeningTestRb4 = Utils.findRequiredViewAsType(source, R.id.listening_test_rb4, "field 'ListeningTestRb4'", RadioButton.class);
        target.ListeningTestRb5 = Utils.findRequiredViewAsType(source, R.id.listening_test_rb5, "field 'ListeningTestRb5'", RadioButton.class);
        target.ListeningTestRb6 = Utils.findRequiredViewAsType(source, R.id.listening_test_rb6, "field 'ListeningTestRb6'", RadioButton.class);
        target.ListeningTestRb7 = Utils.findRequiredViewAsType(source, R.id.listening_test_rb7, "field 'ListeningTestRb7'", RadioButton.class);
        target.listeningTestLabel = Utils.findRequiredViewAsType(source, R.id.listening_test_label, "field 'listeningTestLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        ListeningTestType1Activity target = this.target;
        // Can run only once: the first call clears target, so a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields drops its references to the views.
        target.listeningTestType1Unheard = null;
        target.listeningTestType1Heard = null;
        target.listeningTestHeadsetLeft = null;
        target.listeningTestHeadsetRight = null;
        target.ListeningTestRb1 = null;
        target.ListeningTestRb2 = null;
        target.ListeningTestRb3 = null;
        target.ListeningTestRb4 = null;
        target.ListeningTestRb5 = null;
        target.ListeningTestRb6 = null;
        target.ListeningTestRb7 = null;
        target.listeningTestLabel = null;
    }
}
