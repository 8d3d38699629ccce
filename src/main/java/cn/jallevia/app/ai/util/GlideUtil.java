package cn.jallevia.app.ai.util;

import android.content.Context;
import android.widget.ImageView;

import cn.jallevia.app.ai.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载
 */
public class GlideUtil {

    /** Loads url into view as a circle; the default head shows until it arrives or if it fails. */
    public static void ShowCircleImg(Context context, String url, ImageView view) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.user_head).error(R.mipmap.user_head))
                .into(view);
    }
}
