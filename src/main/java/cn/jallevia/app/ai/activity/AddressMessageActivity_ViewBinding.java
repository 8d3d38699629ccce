/*
 * Binds the seven address form views of an AddressMessageActivity, three row layouts, three text
 * labels and one input field, to its fields by id, and clears them again. The constructor looks
 * each view up under a source view, which defaults to the activity's decor view, and stores it in
 * the matching field. unbind then nulls every field and may be called only once.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class AddressMessageActivity_ViewBinding implements Unbinder {
  private AddressMessageActivity target;

  /**
   * Uses the activity window's decor view as the lookup root, so the content view must already be
   * set when this constructor runs.
   */
  public AddressMessageActivity_ViewBinding(AddressMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddressMessageActivity_ViewBinding(AddressMessageActivity target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is absent under source or the view is not of
    // the given class; the quoted string names the field in that error.
    target.addressMessageProvinceLl = Utils.findRequiredViewAsType(source, R.id.address_message_province_ll, "field 'addressMessageProvinceLl'", LinearLayout.class);
    target.addressMessageCityLl = Utils.findRequiredViewAsType(source, R.id.address_message_city_ll, "field 'addressMessageCityLl'", LinearLayout.class);
    target.addressMessageDistrictLl = Utils.findRequiredViewAsType(source, R.id.address_message_district_ll, "field 'addressMessageDistrictLl'", LinearLayout.class);
    target.addressMessageProvinceTv = Utils.findRequiredViewAsType(source, R.id.address_message_province_tv, "field 'addressMessageProvinceTv'", TextView.class);
    target.addressMessageCityTv = Utils.findRequiredViewAsType(source, R.id.address_message_city_tv, "field 'addressMessageCityTv'", TextView.class);
    target.addressMessageDistrictTv = Utils.findRequiredViewAsType(source, R.id.address_message_district_tv, "field 'addressMessageDistrictTv'", TextView.class);
    target.addressMessageAddressEt = Utils.findRequiredViewAsType(source, R.id.address_message_address_et, "field 'addressMessageAddressEt'", EditText.class);
  }

  @Override
  public void unbind() {
    AddressMessageActivity target = this.target;
    // A second unbind fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressMessageProvinceLl = null;
    target.addressMessageCityLl = null;
    target.addressMessageDistrictLl = null;
    target.addressMessageProvinceTv = null;
    target.addressMessageCityTv = null;
    target.addressMessageDistrictTv = null;
    target.addressMessageAddressEt = null;
  }
}
