/*
 * Shows a paged list of the user's hearing records, filterable by tester, and opens a chosen
 * record in a detail screen. initData builds a request from pageNum, pageSize and the last
 * searched filter, and sends it to HearingRecordModleImp, either as a local lookup or as a server
 * call. Results come back through onFindDetailsSuccess, which posts messages to the handler so the
 * adapter refreshes and its load-more state is set. Refresh, load more, onStart, search and the
 * connectivity dialog each reset or advance pageNum before requesting. When the screen starts
 * offline, a timer checks the network every second and offers to switch to server data once it
 * returns.
 */
package cn.jallevia.app.ai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.adapter.HearingRecordRecycleAdapter;
import cn.jallevia.app.ai.bean.HearingRecordRecycleBean;
import cn.jallevia.app.ai.bean.LeftAndRightListening;
import cn.jallevia.app.ai.bean.TesterListBean;
import cn.jallevia.app.ai.modleImp.HearingRecordModleImp;
import cn.jallevia.app.ai.newsListener.HearingRecordNewsListener;
import cn.jallevia.app.ai.util.NetworkUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HearingRecordActivity extends BaseActivity implements HearingRecordNewsListener {

    //列表
    List<HearingRecordRecycleBean.RetDataBean.ListBean> hearingRecordRecycleBeans = new ArrayList<>();
    //适配器
    HearingRecordRecycleAdapter hearingRecordRecycleAdapter;
    //model
    HearingRecordModleImp hearingRecordModleImp = new HearingRecordModleImp();
    //第一次进入此页面
    boolean isfirst = true;
    /**
     * True when no network was found; initData then calls findLocal instead of finDetails and does
     * not ask for the tester list.
     */
    boolean isLocal = false;
    /**
     * Page being requested, starting at 1. Page 1 replies replace the list in
     * onFindDetailsSuccess, and later pages are appended.
     */
    int pageNum = 1; //页码
    /**
     * Records per page, and also the threshold for detecting the last page: a reply shorter than
     * this ends load more.
     */
    int pageSize = 10; //页大小

    /**
     * Current spinner choice: "全部", "本人" or a tester id. It stays empty until the tester list
     * arrives, so until then search does nothing and each online initData asks for the tester list
     * again.
     */
    String testId = "";
    /** The spinner choice of the last search; later pages and a refresh keep its filter. */
    String searchedId = "全部";
    @BindView(R.id.hearing_record_recycle)
    RecyclerView hearingRecordRecycle;
    @BindView(R.id.hearing_record_refresh)
    SwipeRefreshLayout hearingRecordRefresh;
    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.search)
    Button search;


    @Override
    protected int intiLayout() {
        return R.layout.activity_hearing_record;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTitle("听力档案");
        getTitleRight().setVisibility(View.VISIBLE);
        hearingRecordRecycle.setLayoutManager(new LinearLayoutManager(this));
        hearingRecordRecycleAdapter = new HearingRecordRecycleAdapter(R.layout.hearing_record_recycle_item, hearingRecordRecycleBeans);
        hearingRecordRecycle.setAdapter(hearingRecordRecycleAdapter);
        spinner.setPrompt("全部");
        //判断网络类型 没有网络时 按照本地数据
        if (NetworkUtils.getNetWorkType(this) == 0) {
            isLocal = true;
        } else {
            isLocal = false;
        }

    }

    @Override
    public void initData() {
        // Example: page 2 with no filter sends userId, num "2", size "10" and flag "false".
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", getSharedPreferences("YE", 0).getString("userId", ""));
        params.put("num", pageNum + "");
        params.put("size", pageSize + "");
        // flag "false" asks for records with no tester filter. After a search for "本人" or a
        // tester, later pages and a refresh send "true" with the same pid as the search.
        if (searchedId.equals("全部")) {
            params.put("flag", "false");
        } else {
            params.put("pid", searchedId.equals("本人") ? "" : searchedId);
            params.put("flag", "true");
        }

        if (isLocal) {
            hearingRecordModleImp.findLocal(this,params);
        } else {
            hearingRecordModleImp.finDetails(this, params);
            // A successful tester-list reply sets testId to "全部", so this request stops once the
            // spinner has been filled.
            if (testId.isEmpty()) {
                HashMap<String, String> paramsTest = new HashMap<>();
                paramsTest.put("userId", getSharedPreferences("YE", 0).getString("userId", ""));
                hearingRecordModleImp.findTesterList(this,paramsTest);
            }
        }
    }

    @Override
    protected void initListener() {
        // Polling starts only when isLocal is already true here, that is when no network was seen.
        // The first check runs after one second and then repeats each second until the handler or
        // onDestroy cancels the timer.
        if (isLocal) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer thread, so it only posts message 0 and leaves the
                    // dialog to the handler.
                    if (NetworkUtils.getNetWorkType(HearingRecordActivity.this) != 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                }
            };


            timer.schedule(task, 1000, 1000);
        }

        hearingRecordRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from page 1 with an emptied list; the filter kept in searchedId still
                // applies to the reload.
                pageNum = 1;
                hearingRecordRecycleBeans.clear();
                hearingRecordRecycleAdapter.notifyDataSetChanged();
                //刷新数据
                initData();
            }
        });

        hearingRecordRecycleAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances the page before requesting, so the reply is appended. After the handler
                // calls loadMoreEnd, the adapter stops asking for more pages.
                pageNum++;
                initData();
            }
        });

        hearingRecordRecycleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LeftAndRightListening leftAndRightListening = new LeftAndRightListening();
                leftAndRightListening.setRightParams(new ArrayList<LeftAndRightListening.ListeningParamBean>());
                leftAndRightListening.setLeftParams(new ArrayList<LeftAndRightListening.ListeningParamBean>());
                // Each record keeps its left-ear and right-ear data as JSON text whose db and hz
                // fields are comma-separated numbers. These are parsed into decibel/frequency
                // pairs for each ear.
                HearingRecordRecycleBean.RetDataBean.DataBean mLeftDatas = new Gson().fromJson(hearingRecordRecycleBeans.get(position).getLeftData(), HearingRecordRecycleBean.RetDataBean.DataBean.class);
                HearingRecordRecycleBean.RetDataBean.DataBean mRightDatas = new Gson().fromJson(hearingRecordRecycleBeans.get(position).getRightData(), HearingRecordRecycleBean.RetDataBean.DataBean.class);
                String[] leftdbs = mLeftDatas.getDb().split(",");
                String[] lefthzs = mLeftDatas.getHz().split(",");
                String[] rightdbs = mRightDatas.getDb().split(",");
                String[] righthzs = mRightDatas.getHz().split(",");

                // Exactly seven points are read for each ear. A string with fewer values throws
                // ArrayIndexOutOfBoundsException, and a non-numeric value throws
                // NumberFormatException.
                for (int i = 0; i < 7; i++) {
                    leftAndRightListening.getLeftParams().add(new LeftAndRightListening.ListeningParamBean().setDecibel(Integer.parseInt(leftdbs[i])).setFrequency(Integer.parseInt(lefthzs[i])));
                    leftAndRightListening.getRightParams().add(new LeftAndRightListening.ListeningParamBean().setDecibel(Integer.parseInt(rightdbs[i])).setFrequency(Integer.parseInt(righthzs[i])));
                }

                // The parsed pairs travel as the listeningParam extra, so LeftAndRightListening
                // must be Serializable or Parcelable for this putExtra to compile.
                startActivity(new Intent(HearingRecordActivity.this, ListeningDetailActivity.class)
                        .putExtra("listeningParam", leftAndRightListening)
                        .putExtra("type", hearingRecordRecycleBeans.get(position).getType())
                        .putExtra("isSaved", true)
                        .putExtra("date", hearingRecordRecycleBeans.get(position).getCreateTime())
                        .putExtra("id", hearingRecordRecycleBeans.get(position).getId())
                        .putExtra("pageType", 1)


                );

            }
        });

        search.setOnClickListener(v -> {
            // The choice is copied into searchedId so that later pages and refreshes keep the same
            // filter. pageNum 1 makes the reply replace the list. "本人" sends an empty pid, while a
            // tester choice sends its id.
            if(!(testId.isEmpty())){
                pageNum = 1;
                searchedId = testId;
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", getSharedPreferences("YE", 0).getString("userId", ""));
                params.put("num", pageNum + "");
                params.put("size", pageSize + "");

                if (testId.equals("全部")) {
                    params.put("flag", "false");
                } else {
                    if (testId.equals("本人")) {
                        params.put("pid", "");
                    } else {
                        params.put("pid", testId);
                    }
                    params.put("flag", "true");
                }
                hearingRecordModleImp.finDetails(this, params);
            }
        });

    }


    //声明一个handler
    //声明一个计时器
    Timer timer;
    /**
     * The handler runs on the thread that created the activity and reacts to four message codes.
     * Code 0 means the network is back, 1 means the list changed, 2 means the last page was
     * reached, and 3 means a page loaded and more may follow.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HearingRecordActivity.this);
                builder.setTitle("提示");
                builder.setMessage("网络已连接，是否现在启用服务器数据");
                builder.setPositiveButton("是，就现在", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Switches to server data: page 1, an emptied list, and initData, which
                        // now also fetches the tester list if none has loaded yet.
                        isLocal = false;
                        pageNum = 1;
                        hearingRecordRecycleBeans.clear();
                        initData();
                    }
                });
                builder.setNegativeButton("否，先不用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                // Cancelled as soon as the dialog is shown, so the prompt appears at most once,
                // even if the user declines.
                timer.cancel();
            } else if (msg.what == 1) {
                hearingRecordRecycleAdapter.notifyDataSetChanged();
            }else if (msg.what == 2) {
                hearingRecordRecycleAdapter.loadMoreEnd();
            }else if (msg.what == 3) {
                hearingRecordRecycleAdapter.loadMoreComplete();

            }
        }
    };

    @Override
    public void onFindDetailsSuccess(HearingRecordRecycleBean bean) {
        // Stops the swipe indicator whichever page arrived.
        if (hearingRecordRefresh.isRefreshing()) hearingRecordRefresh.setRefreshing(false);
        if(pageNum == 1)
            hearingRecordRecycleBeans.clear();
        hearingRecordRecycleBeans.addAll(bean.getRetData().getList());
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
        // Example: a reply of 7 records with pageSize 10 posts code 2 (loadMoreEnd). Exactly 10
        // records post code 3 (loadMoreComplete), so another page may be requested, even though it
        // may turn out empty.
        if (bean.getRetData().getList().size() < pageSize) {
            Message msg1 = new Message();
            msg1.what = 2;
            handler.sendMessage(msg1);
        }else{
            Message msg1 = new Message();
            msg1.what = 3;
            handler.sendMessage(msg1);
        }
    }

    @Override
    public void onFindTesterListSuccess(TesterListBean bean) {
        List<TesterListBean.RetDataDTO.ListDTO> list = bean.getRetData().getList();
        // Two fixed entries come first, so any spinner position p above 1 maps to tester index p -
        // 2. With three testers the array holds five names.
        String[] list_item=new String[list.size()+2];
        list_item[0] = "全部";
        list_item[1] = "本人";
        for (int i = 0; i < list.size(); i++) {
            list_item[i+2] = list.get(i).getName();
        }
        // Resets the choice to "全部". From now on search works, and initData stops asking for the
        // tester list.
        testId=list_item[0];
        //将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.item_select,list_item);


        //应用到Spinner里去
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position==0){
                    testId="全部";

                }
                else if(position==1)
                {
                    testId="本人";
            }else {
                    // Position 3 picks list.get(1) and stores that tester's id rather than its
                    // name.
                    testId = list.get(position - 2).getId();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first onStart is skipped. Every later one, such as returning from the detail screen,
        // reloads the list from its first page.
        if (isfirst) {
            isfirst = false;
        } else {
            //刷新
            pageNum = 1;
            hearingRecordRecycleBeans.clear();
            hearingRecordRecycleAdapter.notifyDataSetChanged();
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling timer, if one was started, so its task no longer posts to the handler.
        if (timer != null)
            timer.cancel();
    }
}
