/*
 * Butter Knife binding for ListeningDetailSaveActivity. It finds the six annotated views under a
 * root view and stores them in the activity's fields, and unbind sets those fields back to null.
 * The binding keeps the target so that unbind can reach it.
 */
package cn.jallevia.app.ai.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jallevia.app.ai.R;

public class ListeningDetailSaveActivity_ViewBinding implements Unbinder {
	private ListeningDetailSaveActivity target;

	public ListeningDetailSaveActivity_ViewBinding(ListeningDetailSaveActivity target) {
		// Uses the window's decor view as the root, so the activity's layout must already be set.
		this(target, target.getWindow().getDecorView());
	}

	public ListeningDetailSaveActivity_ViewBinding(ListeningDetailSaveActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is absent or the view has another type. The
		// quoted text only names the field in that error.
		target.listeningDetailSaveName = Utils.findRequiredViewAsType(source, R.id.listening_detail_save_name, "field 'listeningDetailSaveName'", TextView.class);
		target.listeningDetailSaveLabel = Utils.findRequiredViewAsType(source, R.id.listening_detail_save_label, "field 'listeningDetailSaveLabel'", TextView.class);
		target.listeningDetailGoBack = Utils.findRequiredViewAsType(source, R.id.listening_detail_go_back, "field 'listeningDetailGoBack'", TextView.class);
		target.listeningDetailShare = Utils.findRequiredViewAsType(source, R.id.listening_detail_share, "field 'listeningDetailShare'", TextView.class);
		target.listeningDetailSaceImg = Utils.findRequiredViewAsType(source, R.id.listening_detail_save_img, "field 'listeningDetailSaceImg'", ImageView.class);
		target.listeningDetailUse = Utils.findRequiredViewAsType(source, R.id.listening_detail_use, "field 'listeningDetailUse'", TextView.class);
	}

	@Override
	public void unbind() {
		ListeningDetailSaveActivity target = this.target;
		// A second unbind throws, since the first one clears target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.listeningDetailSaveName = null;
		target.listeningDetailSaveLabel = null;
		target.listeningDetailGoBack = null;
		target.listeningDetailShare = null;
		target.listeningDetailSaceImg = null;
		target.listeningDetailUse = null;
	}
}
