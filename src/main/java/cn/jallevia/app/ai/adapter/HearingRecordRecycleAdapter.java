/*
 * Binds each hearing test record to a list row. The numeric type picks a label, the creation time
 * and tester name are shown, and sala switches the visibility of the item_use view.
 */
package cn.jallevia.app.ai.adapter;

import android.view.View;
import android.widget.TextView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.bean.HearingRecordRecycleBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 听力历史记录适配器
 */
public class HearingRecordRecycleAdapter extends BaseQuickAdapter<HearingRecordRecycleBean.RetDataBean.ListBean, BaseViewHolder> {

    public HearingRecordRecycleAdapter(int layoutResId, List<HearingRecordRecycleBean.RetDataBean.ListBean> listBeans) {
        super(layoutResId, listBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, HearingRecordRecycleBean.RetDataBean.ListBean listBean) {
        // Types 0, 1 and 2 map to the classic, advanced and manual labels; any other value writes
        // nothing, so the row keeps the text from its previous binding.
        switch (listBean.getType()) {
            case 0:
                holder.setText(R.id.hearing_record_recycle_item_type, "经典");
                break;
            case 1:
                holder.setText(R.id.hearing_record_recycle_item_type, "高级");
                break;
            case 2:
                holder.setText(R.id.hearing_record_recycle_item_type, "手动");
                break;
            default:
                break;

        }
        holder.setText(R.id.hearing_record_recycle_item_time, listBean.getCreateTime());
        // The tester name is prefixed with a label meaning "tester:".
        holder.setText(R.id.hearing_tester, "测试人：" + listBean.getTestName());
        TextView textView = holder.getView(R.id.hearing_record_recycle_item_use);
        // sala 0 hides the view and 1 shows it; any other value leaves its visibility as the
        // previous binding set it.
        if (listBean.getSala() == 0) {
            textView.setVisibility(View.GONE);
        } else if (listBean.getSala() == 1) {
            textView.setVisibility(View.VISIBLE);
        }
    }
}
