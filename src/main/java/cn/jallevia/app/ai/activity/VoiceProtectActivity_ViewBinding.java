/*
 * Binds VoiceProtectActivity's slider, level label and switch by id from the decor view, and
 * clears them on unbind. findRequiredViewAsType fails at bind time when a view is missing or of
 * the wrong type, so the layout must contain all three ids.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class VoiceProtectActivity_ViewBinding implements Unbinder {
  private VoiceProtectActivity target;

  public VoiceProtectActivity_ViewBinding(VoiceProtectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VoiceProtectActivity_ViewBinding(VoiceProtectActivity target, View source) {
    this.target = target;

    target.voiceProtectSb = Utils.findRequiredViewAsType(source, R.id.voice_protect_sb, "field 'voiceProtectSb'", SeekBar.class);
    target.voiceProtectTv = Utils.findRequiredViewAsType(source, R.id.voice_protect_tv, "field 'voiceProtectTv'", TextView.class);
    target.voiceProtect = Utils.findRequiredViewAsType(source, R.id.voice_protect, "field 'voiceProtect'", Switch.class);
  }

  @Override
  public void unbind() {
    VoiceProtectActivity target = this.target;
    // Nulling target makes a repeated unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voiceProtectSb = null;
    target.voiceProtectTv = null;
    target.voiceProtect = null;
  }
}
