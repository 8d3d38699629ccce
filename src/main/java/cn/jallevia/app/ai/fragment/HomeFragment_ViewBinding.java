/*
 * ButterKnife binding that fills twelve view fields of HomeFragment from an inflated layout and
 * clears them again. The constructor looks up each id in the given source view and casts it to the
 * field's type, so a missing id or a wrong widget type fails at binding time rather than on first
 * use. unbind drops the stored fragment and nulls the same fields, so the fragment keeps no views
 * after its layout is gone.
 */
package cn.jallevia.app.ai.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value here marks the bindings as already
   * cleared.
   */
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Each quoted label is used only to describe the field in the failure message when a lookup
    // fails.
    target.homeChangeModle = Utils.findRequiredViewAsType(source, R.id.home_change_modle, "field 'homeChangeModle'", TextView.class);
    target.homeVoiceProtect = Utils.findRequiredViewAsType(source, R.id.home_voice_protect, "field 'homeVoiceProtect'", LinearLayout.class);
    target.homeFrequencyDomain = Utils.findRequiredViewAsType(source, R.id.home_frequency_domain, "field 'homeFrequencyDomain'", LinearLayout.class);
    target.titleRight = Utils.findRequiredViewAsType(source, R.id.home_title_right, "field 'titleRight'", TextView.class);
    target.homeSbLeftEar = Utils.findRequiredViewAsType(source, R.id.home_sb_left_ear, "field 'homeSbLeftEar'", SeekBar.class);
    target.homeSbRightEar = Utils.findRequiredViewAsType(source, R.id.home_sb_right_ear, "field 'homeSbRightEar'", SeekBar.class);
    target.homeTvLeftEar = Utils.findRequiredViewAsType(source, R.id.home_tv_left_ear, "field 'homeTvLeftEar'", TextView.class);
    target.homeTvRightEar = Utils.findRequiredViewAsType(source, R.id.home_tv_right_ear, "field 'homeTvRightEar'", TextView.class);
    target.homeElectricImg = Utils.findRequiredViewAsType(source, R.id.home_electric_img, "field 'homeElectricImg'", ImageView.class);
    target.homeElectricTv = Utils.findRequiredViewAsType(source, R.id.home_electric_tv, "field 'homeElectricTv'", TextView.class);
    target.homeModleImg = Utils.findRequiredViewAsType(source, R.id.home_modle_img, "field 'homeModleImg'", ImageView.class);
    target.homeModleName = Utils.findRequiredViewAsType(source, R.id.home_modle_name, "field 'homeModleName'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Calling unbind twice throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeChangeModle = null;
    target.homeVoiceProtect = null;
    target.homeFrequencyDomain = null;
    target.titleRight = null;
    target.homeSbLeftEar = null;
    target.homeSbRightEar = null;
    target.homeTvLeftEar = null;
    target.homeTvRightEar = null;
    target.homeElectricImg = null;
    target.homeElectricTv = null;
    target.homeModleImg = null;
    target.homeModleName = null;
  }
}
