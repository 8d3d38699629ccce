/*
 * Supplies hearing records and tester lists to a HearingRecordNewsListener. The two server calls
 * post the caller's params with OkHttpUtils and answer later in the callback; they call the
 * listener only when retCode is "000" and toast retMsg otherwise. The local path reads SQLite on
 * the calling thread and calls the listener before it returns. findLocal reads the keys "userId",
 * "num" and "size" from the map, while the server calls pass the map through untouched.
 */
package cn.jallevia.app.ai.modleImp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import cn.jallevia.app.ai.bean.HearingRecordRecycleBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.TesterListBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.HearingRecordModle;
import cn.jallevia.app.ai.newsListener.HearingRecordNewsListener;
import cn.jallevia.app.ai.util.MyDBHelper;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hearing records come from the server (finDetails) or from the local jallevia_fit_details table
 * (findLocal). Both report through onFindDetailsSuccess with the same bean shape.
 */
public class HearingRecordModleImp implements HearingRecordModle {

    @Override
    public void finDetails(final HearingRecordNewsListener hearingRecordNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post()
                .url(MyUrl.findDetails)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        // Logs the whole raw body at error level under the tag "res" before the
                        // status check, on success and failure alike.
                        Log.e("res",response);
                        if(responseBean.getRetCode().equals("000")) {
                            // Reparses the same string into the list bean that findLocal also
                            // builds by hand.
                            HearingRecordRecycleBean hearingRecordRecycleBean = new Gson().fromJson(response, HearingRecordRecycleBean.class);
                            hearingRecordNewsListener.onFindDetailsSuccess(hearingRecordRecycleBean);
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void findLocal(final HearingRecordNewsListener hearingRecordNewsListener, HashMap<String, String> params) {
        Log.e("findloacal","1111111111");
        // Opens a new helper on each call and closes it at the end, so the database handle does
        // not outlive the query.
        SQLiteDatabase sqLiteDatabase = new MyDBHelper(MyApplication.context).getWritableDatabase();
        // A missing or non-numeric "num" or "size" makes parseInt throw NumberFormatException
        // before any query runs.
        int index = Integer.parseInt(params.get("num"));
        // Example: num 3 with size 10 gives the limit clause "20,10", which skips 20 rows and
        // returns rows 21 to 30; num 1 gives offset 0.
        int number = Integer.parseInt(params.get("size"));
        // page "num" (1-based) of "size" rows, highest sala first, then newest
        Cursor cursor = sqLiteDatabase.query("jallevia_fit_details", null, "user_id = ?", new String[]{params.get("userId")}, null, null, "sala desc,create_time desc", (index-1)*number+","+number);
        HearingRecordRecycleBean hearingRecordRecycleBean = new HearingRecordRecycleBean();
        // Creates retData and its list up front, so the listener receives an empty list, not null,
        // when the query returns no rows.
        hearingRecordRecycleBean.setRetData(new HearingRecordRecycleBean.RetDataBean());
        hearingRecordRecycleBean.getRetData().setList(new ArrayList<HearingRecordRecycleBean.RetDataBean.ListBean>());
        // moveToFirst returns false on an empty result, which skips the loop and leaves the list
        // empty.
        if(cursor.moveToFirst()) {
            do{
                HearingRecordRecycleBean.RetDataBean.ListBean listBean = new HearingRecordRecycleBean.RetDataBean.ListBean();
                listBean.setId(cursor.getString(cursor.getColumnIndex("id")));
                listBean.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
                listBean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                // Wraps the db and hz columns into a small JSON object string with string fields
                // db and hz. A null column becomes the text null inside the quotes.
                listBean.setLeftData("{\"db\":\""+cursor.getString(cursor.getColumnIndex("left_data_db"))+"\",\"hz\":\""+cursor.getString(cursor.getColumnIndex("left_data_hz"))+"\"}");
                listBean.setRightData("{\"db\":\""+cursor.getString(cursor.getColumnIndex("right_data_db"))+"\",\"hz\":\""+cursor.getString(cursor.getColumnIndex("right_data_hz"))+"\"}");
                // Reads sala and type as ints; sala is also the first sort key of the query.
                listBean.setSala(cursor.getInt(cursor.getColumnIndex("sala")));
                listBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                hearingRecordRecycleBean.getRetData().getList().add(listBean);
            }while (cursor.moveToNext());
        }
        // Releases both handles before the listener runs, since the beans already hold every value
        // read.
        cursor.close();
        sqLiteDatabase.close();
        hearingRecordNewsListener.onFindDetailsSuccess(hearingRecordRecycleBean);
    }

    /**
     * Posts to the testerList URL, the same endpoint that InformationListModelImp.finDetails uses,
     * and hands a TesterListBean to onFindTesterListSuccess.
     */
    @Override
    public void findTesterList(final HearingRecordNewsListener hearingRecordNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post()
                .url(MyUrl.testerList)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            TesterListBean testerListBean = new Gson().fromJson(response, TesterListBean.class);
                            hearingRecordNewsListener.onFindTesterListSuccess(testerListBean);
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
