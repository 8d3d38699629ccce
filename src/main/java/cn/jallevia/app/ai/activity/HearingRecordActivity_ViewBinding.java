/*
 * Binds HearingRecordActivity's list, refresh layout, spinner and search button fields to the
 * views with matching ids, and sets them to null again on unbind.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class HearingRecordActivity_ViewBinding implements Unbinder {
  private HearingRecordActivity target;

  @UiThread
  public HearingRecordActivity_ViewBinding(HearingRecordActivity target) {
    // Uses the window's decor view as the root when searching for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HearingRecordActivity_ViewBinding(HearingRecordActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has another type; the quoted
    // field name appears in that error.
    target.hearingRecordRecycle = Utils.findRequiredViewAsType(source, R.id.hearing_record_recycle, "field 'hearingRecordRecycle'", RecyclerView.class);
    target.hearingRecordRefresh = Utils.findRequiredViewAsType(source, R.id.hearing_record_refresh, "field 'hearingRecordRefresh'", SwipeRefreshLayout.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HearingRecordActivity target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hearingRecordRecycle = null;
    target.hearingRecordRefresh = null;
    target.spinner = null;
    target.search = null;
  }
}
