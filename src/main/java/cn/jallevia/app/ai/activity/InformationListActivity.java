/*
 * Lists the stored user's testers below a leading own entry and opens InformationActivity for the
 * tapped row. initView attaches the adapter to the shared list. initData asks the model for the
 * testers of the userId kept in the YE preferences, and onHearingFindDetailsSuccess fills the list
 * and refreshes the adapter. The id passed on tap tells the detail screen whether to load a tester
 * or the user's own profile.
 */
package cn.jallevia.app.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.adapter.InformationListRecycleAdapter;
import cn.jallevia.app.ai.bean.TesterListBean;
import cn.jallevia.app.ai.modleImp.InformationListModelImp;
import cn.jallevia.app.ai.newsListener.InformationListListener;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InformationListActivity extends BaseActivity implements InformationListListener {

    InformationListModelImp imp = new InformationListModelImp();
    @BindView(R.id.ry)
    RecyclerView recyclerView;

    InformationListRecycleAdapter adapter;
    /**
     * The adapter and the click handler share this list, so adapter positions index straight into
     * it.
     */
    List<TesterListBean.RetDataDTO.ListDTO> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {

        setTitle("档案资料");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter =  new InformationListRecycleAdapter(R.layout.item_information,list);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initData() {
        HashMap<String,String> map = new HashMap<>();
        map.put("userId",getSharedPreferences("YE", MODE_PRIVATE).getString("userId",""));
        imp.finDetails(this, map);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(InformationListActivity.this,InformationActivity.class);
                // The first row carries an empty id, which InformationActivity treats as the
                // user's own profile.
                intent.putExtra("id",list.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onHearingFindDetailsSuccess(TesterListBean testerListBean) {

        // The own entry goes in before the server list so it sits at position 0. Each callback
        // appends another own entry and the full result to whatever the list already holds.
        TesterListBean.RetDataDTO.ListDTO retDataDTO = new TesterListBean.RetDataDTO.ListDTO();
        retDataDTO.setName("我的");
        retDataDTO.setId("");
        list.add(retDataDTO);

        list.addAll(testerListBean.getRetData().getList());

        // The refresh is posted to the UI thread, whichever thread delivered the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    protected int intiLayout() {
        return R.layout.activity_information_list;
    }
}
