/*
 * Binds the views of FineTuningActivity's layout into its fields and later clears them, in the
 * form ButterKnife uses for @BindView fields. Construction looks up each id under a source view
 * and assigns the result straight into the activity's fields. Those fields must therefore stay
 * non-private and keep these exact types for the assignments to compile. unbind nulls the same 35
 * fields and may succeed only once.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

/**
 * An Unbinder: whoever creates it keeps it and calls unbind when the views go away, which releases
 * every view reference this class set.
 */
public class FineTuningActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind checks it to detect a second call.
     */
    private FineTuningActivity target;

    /**
     * Uses the window's decor view as the search root, so every bound id must already be in the
     * content the activity has set. Binding before the layout is set finds nothing and fails on
     * the first lookup.
     */
    public FineTuningActivity_ViewBinding(FineTuningActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup throws if the id is missing or its view is not of the given class, and the
     * description string names the field in the error. An exception part-way through leaves the
     * earlier fields assigned. Adding a bound field to the activity needs a matching line here and
     * a matching null in unbind.
     */
    public FineTuningActivity_ViewBinding(FineTuningActivity target, View source) {
        this.target = target;
        target.fineTuningLeft = Utils.findRequiredViewAsType(source, R.id.fine_tuning_left, "field 'fineTuningLeft'", TextView.class);
        target.fineTuningRight = Utils.findRequiredViewAsType(source, R.id.fine_tuning_right, "field 'fineTuningRight'", TextView.class);
        target.fineTuningBack = Utils.findRequiredViewAsType(source, R.id.fine_tuning_back, "field 'fineTuningBack'", ImageView.class);
        target.fineTuningSb1 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb1, "field 'fineTuningSb1'", SeekBar.class);
        target.fineTuningSb2 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb2, "field 'fineTuningSb2'", SeekBar.class);
        target.fineTuningSb3 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb3, "field 'fineTuningSb3'", SeekBar.class);
        target.fineTuningSb4 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb4, "field 'fineTuningSb4'", SeekBar.class);
        target.fineTuningSb5 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb5, "field 'fineTuningSb5'", SeekBar.class);
        target.fineTuningSb6 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb6, "field 'fineTuningSb6'", SeekBar.class);
        target.fineTuningSb7 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb7, "field 'fineTuningSb7'", SeekBar.class);
        target.fineTuningSb8 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb8, "field 'fineTuningSb8'", SeekBar.class);
        target.fineTuningSb9 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb9, "field 'fineTuningSb9'", SeekBar.class);
        target.fineTuningSb10 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb10, "field 'fineTuningSb10'", SeekBar.class);
        target.fineTuningSb11 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb11, "field 'fineTuningSb11'", SeekBar.class);
        target.fineTuningSb12 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb12, "field 'fineTuningSb12'", SeekBar.class);
        target.fineTuningSb13 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb13, "field 'fineTuningSb13'", SeekBar.class);
        target.fineTuningSb14 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb14, "field 'fineTuningSb14'", SeekBar.class);
        target.fineTuningSb15 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb15, "field 'fineTuningSb15'", SeekBar.class);
        target.fineTuningSb16 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_sb16, "field 'fineTuningSb16'", SeekBar.class);
        target.fineTuningTv1 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv1, "field 'fineTuningTv1'", TextView.class);
        target.fineTuningTv2 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv2, "field 'fineTuningTv2'", TextView.class);
        target.fineTuningTv3 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv3, "field 'fineTuningTv3'", TextView.class);
        target.fineTuningTv4 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv4, "field 'fineTuningTv4'", TextView.class);
        target.fineTuningTv5 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv5, "field 'fineTuningTv5'", TextView.class);
        target.fineTuningTv6 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv6, "field 'fineTuningTv6'", TextView.class);
        target.fineTuningTv7 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv7, "field 'fineTuningTv7'", TextView.class);
        target.fineTuningTv8 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv8, "field 'fineTuningTv8'", TextView.class);
        target.fineTuningTv9 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv9, "field 'fineTuningTv9'", TextView.class);
        target.fineTuningTv10 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv10, "field 'fineTuningTv10'", TextView.class);
        target.fineTuningTv11 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv11, "field 'fineTuningTv11'", TextView.class);
        target.fineTuningTv12 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv12, "field 'fineTuningTv12'", TextView.class);
        target.fineTuningTv13 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv13, "field 'fineTuningTv13'", TextView.class);
        target.fineTuningTv14 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv14, "field 'fineTuningTv14'", TextView.class);
        target.fineTuningTv15 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv15, "field 'fineTuningTv15'", TextView.class);
        target.fineTuningTv16 = Utils.findRequiredViewAsType(source, R.id.fine_tuning_tv16, "field 'fineTuningTv16'", TextView.class);
    }

    /**
     * Must run at most once; the activity must not use these fields afterwards, because every one
     * of them is null by the end.
     */
    @Override
    public void unbind() {
        // Copied to a local so the field can be cleared first while the local is still used for
        // the nulling below.
        FineTuningActivity target = this.target;
        if (target == null) {
            // A second call lands here, because the first call already cleared this.target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Only the annotated fields are cleared; the activity's seekBars and textViews lists are
        // untouched and still hold the same views.
        target.fineTuningLeft = null;
        target.fineTuningRight = null;
        target.fineTuningBack = null;
        target.fineTuningSb1 = null;
        target.fineTuningSb2 = null;
        target.fineTuningSb3 = null;
        target.fineTuningSb4 = null;
        target.fineTuningSb5 = null;
        target.fineTuningSb6 = null;
        target.fineTuningSb7 = null;
        target.fineTuningSb8 = null;
        target.fineTuningSb9 = null;
        target.fineTuningSb10 = null;
        target.fineTuningSb11 = null;
        target.fineTuningSb12 = null;
        target.fineTuningSb13 = null;
        target.fineTuningSb14 = null;
        target.fineTuningSb15 = null;
        target.fineTuningSb16 = null;
        target.fineTuningTv1 = null;
        target.fineTuningTv2 = null;
        target.fineTuningTv3 = null;
        target.fineTuningTv4 = null;
        target.fineTuningTv5 = null;
        target.fineTuningTv6 = null;
        target.fineTuningTv7 = null;
        target.fineTuningTv8 = null;
        target.fineTuningTv9 = null;
        target.fineTuningTv10 = null;
        target.fineTuningTv11 = null;
        target.fineTuningTv12 = null;
        target.fineTuningTv13 = null;
        target.fineTuningTv14 = null;
        target.fineTuningTv15 = null;
        target.fineTuningTv16 = null;
    }
}
