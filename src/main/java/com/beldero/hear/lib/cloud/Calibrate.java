package com.beldero.hear.lib.cloud;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.beldero.hear.lib.util.BaseUtil;
import com.beldero.hear.lib.util.TransUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The hearing-test calibration per product: the defaults, and the download of newer curves.
 * The download goes to the address of the system property "hear.calibrate.url"; without it
 * nothing is requested and the defaults stand.
 */
public final class Calibrate extends Special {

	/** The pure-tone test frequencies. */
	private static final int[] FREQS = {250, 500, 1000, 2000, 4000, 6000, 8000};

	public Calibrate() {
		super();

		_link = new ILink<Bundle>() {
			@Override
			public Request onRequest(Bundle data) {
				String url = data.getString("url", System.getProperty("hear.calibrate.url"));
				HttpUrl base = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
				if (base == null) return null;

				HttpUrl full = base.newBuilder()
						.addQueryParameter("mode", String.valueOf(data.getInt("mode")))
						.addQueryParameter("prodNum", data.getString("prodNum", ""))
						.addQueryParameter("timestamp", String.valueOf(data.getLong("timestamp")))
						.build();
				return new Request.Builder().get().url(full).build();
			}

			@Override
			public void onResponse(Bundle data, Response resp) {
				Bundle out = new Bundle();
				out.putInt("httpCode", TransUtil.getCode(resp));
				out.putString("content", TransUtil.getString(resp));
				BaseUtil.close(resp);
				onAction(out);
			}

			@Override
			public boolean onSync(Bundle data) {
				return data != null && data.getBoolean("sync");
			}
		};
	}

	/**
	 * The calibration a product has before any download: no adjustment at any test frequency.
	 */
	public static Bundle getDefault(int prodNum) {
		SparseArray<Bundle> args = new SparseArray<>();
		for (int freq : FREQS) {
			Bundle item = new Bundle();
			item.putDouble("adjustGainMax", 0d);
			item.putDouble("adjustGainFw", 0d);
			args.put(freq, item);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("prodNum", prodNum);
		bundle.putSparseParcelableArray("adjustHearTestArgs", args);
		return bundle;
	}

	/**
	 * Copies a downloaded product entry, {"ProductNum", "adjust": [{"freq", "adjustGainMax",
	 * "adjustGainFw"}]}, into the adjustment table of bundle.
	 */
	public static void map(JSONObject realm, Bundle bundle) {
		if (realm == null || bundle == null) return;
		JSONArray items = realm.optJSONArray("adjust");
		if (items == null) return;

		SparseArray<Bundle> args = bundle.getSparseParcelableArray("adjustHearTestArgs");
		if (args == null) {
			args = new SparseArray<>();
			bundle.putSparseParcelableArray("adjustHearTestArgs", args);
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item == null || !item.has("freq")) continue;
			Bundle b = new Bundle();
			b.putDouble("adjustGainMax", item.optDouble("adjustGainMax", 0d));
			b.putDouble("adjustGainFw", item.optDouble("adjustGainFw", 0d));
			args.put(item.optInt("freq"), b);
		}
	}
}
