/*
 * Binds seven ListeningDetailActivity fields (a chart, a container and five text views) to their
 * views by id, and nulls them all on unbind. The one-argument constructor searches the activity's
 * decor view. A missing view, or one of the wrong class, makes the constructor throw an exception
 * naming the field. unbind may run only once; after that it throws IllegalStateException.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

import com.github.mikephil.charting.charts.LineChart;

public class ListeningDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; its null state is what rejects a second unbind.
   */
  private ListeningDetailActivity target;

  public ListeningDetailActivity_ViewBinding(ListeningDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ListeningDetailActivity_ViewBinding(ListeningDetailActivity target, View source) {
    this.target = target;

    // LineChart is the MPAndroidChart chart view, so the layout must declare that class or a
    // subclass of it at this id.
    target.listeningDetailsLc = Utils.findRequiredViewAsType(source, R.id.listening_detail_lc, "field 'listeningDetailsLc'", LineChart.class);
    target.listeningDetailLeftLoss = Utils.findRequiredViewAsType(source, R.id.listening_detail_left_loss, "field 'listeningDetailLeftLoss'", TextView.class);
    target.listeningDetailRightLoss = Utils.findRequiredViewAsType(source, R.id.listening_detail_right_loss, "field 'listeningDetailRightLoss'", TextView.class);
    target.saveListeningDetail = Utils.findRequiredViewAsType(source, R.id.save_listening_detail, "field 'saveListeningDetail'", TextView.class);
    target.useListeningDetail = Utils.findRequiredViewAsType(source, R.id.use_listening_detail, "field 'useListeningDetail'", TextView.class);
    target.listeningDetailRl = Utils.findRequiredViewAsType(source, R.id.listening_detail_rl, "field 'listeningDetailRl'", RelativeLayout.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
  }

  @Override
  public void unbind() {
    ListeningDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listeningDetailsLc = null;
    target.listeningDetailLeftLoss = null;
    target.listeningDetailRightLoss = null;
    target.saveListeningDetail = null;
    target.useListeningDetail = null;
    target.listeningDetailRl = null;
    target.tv_time = null;
  }
}
