/*
 * Shows each tester from TesterListBean as a row containing the name followed by the 资料 suffix,
 * using the row layout id the caller passes in.
 */
package cn.jallevia.app.ai.adapter;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.bean.TesterListBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 信息列表
 */
public class InformationListRecycleAdapter extends BaseQuickAdapter<TesterListBean.RetDataDTO.ListDTO, BaseViewHolder> {

    public InformationListRecycleAdapter(int layoutResId, List<TesterListBean.RetDataDTO.ListDTO> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, TesterListBean.RetDataDTO.ListDTO listDTO) {
        holder.setText(R.id.name, listDTO.getName() + "资料");
    }
}
