/*
 * Attaches the views of a NewTesterActivity to its fields through ButterKnife and detaches them
 * again. The constructor looks up each view by resource id under a root view and stores it in the
 * matching activity field. unbind later writes null into those same fields. The binding keeps the
 * activity reference between the two calls, so unbind only works after construction and only once,
 * and it clears every field the constructor set.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class NewTesterActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, and that null is what marks
     * the bindings as cleared.
     */
    private NewTesterActivity target;

    /**
     * Uses the window's decor view as the search root, so every id must be somewhere in the
     * activity's whole view tree.
     */
    public NewTesterActivity_ViewBinding(NewTesterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Accepts any root view, so the same lookups can run against a view other than the window.
     * Each lookup below fails at once rather than leaving a field null.
     */
    public NewTesterActivity_ViewBinding(NewTesterActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when the id is absent or the view is
        // not of the given class. The quoted field name appears in that message.
        target.informationRealName = Utils.findRequiredViewAsType(source, R.id.information_real_name, "field 'informationRealName'", LinearLayout.class);
        target.informationSex = Utils.findRequiredViewAsType(source, R.id.information_sex, "field 'informationSex'", LinearLayout.class);
        target.informationBirthday = Utils.findRequiredViewAsType(source, R.id.information_birthday, "field 'informationBirthday'", LinearLayout.class);
        target.informationRealNameTv = Utils.findRequiredViewAsType(source, R.id.information_real_name_tv, "field 'informationRealNameTv'", TextView.class);
        // The phone entry is bound as an EditText, while the other information labels are
        // TextViews. If the layout gives this id a plain TextView, this lookup throws.
        target.informationPhoneTv = Utils.findRequiredViewAsType(source, R.id.information_phone_tv, "field 'informationPhoneTv'", EditText.class);
        target.informationSexTv = Utils.findRequiredViewAsType(source, R.id.information_sex_tv, "field 'informationSexTv'", TextView.class);
        target.informationBirthdayTv = Utils.findRequiredViewAsType(source, R.id.information_birthday_tv, "field 'informationBirthdayTv'", TextView.class);
        // Six medical-history containers, ll1 to ll6, are bound here, and six text views, tv1 to
        // tv6, follow. Adding a seventh needs a new id, a field, a lookup here and a null-out line
        // in unbind.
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
        target.bt_ok = Utils.findRequiredViewAsType(source, R.id.bt_ok, "field 'bt_ok'", Button.class);
    }

    @Override
    public void unbind() {
        NewTesterActivity target = this.target;
        // A second call finds target already null and throws, so each binding can be unbound only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so the binding keeps no link to the activity
        // afterwards.
        this.target = null;

        // Nulling every bound field lets the views be released even if the activity object itself
        // lives on. This list must match the constructor's lookups field for field.
        target.informationRealName = null;
        target.informationSex = null;
        target.informationBirthday = null;
        target.informationRealNameTv = null;
        target.informationPhoneTv = null;
        target.informationSexTv = null;
        target.informationBirthdayTv = null;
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
        target.bt_ok = null;
    }
}
