/*
 * Connects the hearing-fit screens to a remote server and to a local SQLite table. Four methods
 * post the caller's parameter map with OkHttpUtils. In the MyStringCallback handler they first
 * read the body as a ResponseBean. When retCode equals "000" they parse it again into the result
 * type and pass that to the given listener; otherwise they show retMsg in a short Toast and the
 * listener hears nothing. saveLocal and useLocal instead decode the "detailsJson" entry of the map
 * into a DetailJsonBean2 and write jallevia_fit_details directly on the calling thread, so on
 * success their listener is called before the method returns.
 */
package cn.jallevia.app.ai.modleImp;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import cn.jallevia.app.ai.bean.DetailJsonBean2;
import cn.jallevia.app.ai.bean.ListeningDetailBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.TesterListBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.ListeningDetailModle;
import cn.jallevia.app.ai.newsListener.ListeningDetailNewslistener;
import cn.jallevia.app.ai.util.MyDBHelper;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Model for hearing-fit details. The remote methods post through OkHttpUtils and report to the
 * given listener. saveLocal and useLocal write the jallevia_fit_details table through MyDBHelper.
 */
public class ListeningDetailModleImp implements ListeningDetailModle {

    /**
     * Posts params to MyUrl.saveDetails and returns at once; onSaveDetailSuccess fires later from
     * the callback, and only when retCode is "000".
     */
    @Override
    public void saveDetail(final ListeningDetailNewslistener listeningDetailNewslistener
            , HashMap<String, String> params) {
        //开始保存式样数据
        OkHttpUtils.post().url(MyUrl.saveDetails)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        // The body is parsed twice: this first pass only decides success or
                        // failure and supplies retMsg, and the second pass maps the same text onto
                        // the result bean.
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")){
                            ListeningDetailBean listeningDetailBean = new Gson().fromJson(response, ListeningDetailBean.class);
                            listeningDetailNewslistener.onSaveDetailSuccess(listeningDetailBean);
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Uses the same endpoint and the same parsing as saveDetail; success is reported through
     * onUseDetailSuccess instead, so the listener can tell which action started the request.
     */
    @Override
    public void useDetail(final ListeningDetailNewslistener listeningDetailNewslistener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.saveDetails)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")){
                            ListeningDetailBean listeningDetailBean = new Gson().fromJson(response,ListeningDetailBean.class);
                            listeningDetailNewslistener.onUseDetailSuccess(listeningDetailBean);
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Inserts one row built from the "detailsJson" entry plus the numeric "is_saved" entry. sala
     * is copied from the bean unchanged, so unlike useLocal this leaves other rows' sala values
     * alone.
     */
    @Override
    public void saveLocal(ListeningDetailNewslistener listeningDetailNewslistener, HashMap<String, String> childSelectedMap) {
        DetailJsonBean2 detailJsonBean = new Gson().fromJson(childSelectedMap.get("detailsJson"),DetailJsonBean2.class);
        // A new helper and database are opened on every call and closed in the finally block, so
        // the connection is released even when a getter or parseInt throws.
        SQLiteDatabase db = new MyDBHelper(MyApplication.context).getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            Date date = new Date();
            // The pattern has zero-padded fields from year down to second, so the stored text
            // sorts in time order. It uses the default locale and time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String saveTime =  format.format(date);
            cv.put("create_time",saveTime);
            cv.put("id",detailJsonBean.getId());
            cv.put("user_id",detailJsonBean.getUserId());
            cv.put("left_data_db",detailJsonBean.getLeftDataBean().getDb());
            cv.put("left_data_hz",detailJsonBean.getLeftDataBean().getHz());
            cv.put("right_data_db",detailJsonBean.getRightDataBean().getDb());
            cv.put("right_data_hz",detailJsonBean.getRightDataBean().getHz());
            cv.put("type",detailJsonBean.getType());
            cv.put("sala",detailJsonBean.getSala());
            // parseInt throws NumberFormatException if "is_saved" is missing or not a whole
            // number; this happens before the insert, so no row is written.
            cv.put("is_saved",Integer.parseInt(childSelectedMap.get("is_saved")));
            db.insert("jallevia_fit_details",null,cv);
        } finally {
            db.close();
        }
        // This call sits after the try/finally, so it runs only when nothing above threw.
        listeningDetailNewslistener.onSaveLocalSuccess();
    }

    /**
     * Makes one detail the active one by giving it sala 1 after resetting every row that had sala
     * 1. With isOut true the row already exists and is updated by id; with isOut false a new row
     * is inserted.
     */
    @Override
    public void useLocal(ListeningDetailNewslistener listeningDetailNewslistener, HashMap<String, String> childSelectedMap, boolean isOut) {

        DetailJsonBean2 detailJsonBean = new Gson().fromJson(childSelectedMap.get("detailsJson"),DetailJsonBean2.class);
        SQLiteDatabase db = new MyDBHelper(MyApplication.context).getWritableDatabase();
        try {
            // Example: rows A (sala 1) and B (sala 0), isOut true, bean id B. The first update
            // turns A to 0, and the second turns B to 1 and sets its is_saved. If no row has id B,
            // every row ends at sala 0.
            if(isOut){
                ContentValues cv0 = new ContentValues();
                cv0.put("sala",0);
                // The reset must come before the update by id; in the reverse order the target row
                // would be set to 1 and then cleared again.
                db.update("jallevia_fit_details",cv0,"sala = ?",new String[]{"1"});
                ContentValues cv2 = new ContentValues();
                cv2.put("sala",1);
                cv2.put("is_saved",Integer.parseInt(childSelectedMap.get("is_saved")));
                // Matches on id as text, and every row with that id is updated.
                db.update("jallevia_fit_details",cv2,"id = ?",new String[]{detailJsonBean.getId()});
                listeningDetailNewslistener.onUseLocalSuccess();
            }else{
                ContentValues cv = new ContentValues();
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String saveTime = format.format(date);
                cv.put("create_time",saveTime);
                cv.put("id",detailJsonBean.getId());
                cv.put("user_id",detailJsonBean.getUserId());
                cv.put("left_data_db",detailJsonBean.getLeftDataBean().getDb());
                cv.put("left_data_hz",detailJsonBean.getLeftDataBean().getHz());
                cv.put("right_data_db",detailJsonBean.getRightDataBean().getDb());
                cv.put("right_data_hz",detailJsonBean.getRightDataBean().getHz());
                cv.put("type",detailJsonBean.getType());
                // Here sala comes from the bean instead of being forced to 1, so the new row is
                // active only if the JSON says so.
                cv.put("sala",detailJsonBean.getSala());
                cv.put("is_saved",Integer.parseInt(childSelectedMap.get("is_saved")));
                ContentValues cv1 = new ContentValues();
                cv1.put("sala",0);
                // Clearing before the insert keeps the reset from touching the row just added,
                // whose sala was set above.
                db.update("jallevia_fit_details",cv1,"sala = ?",new String[]{"1"});
                db.insert("jallevia_fit_details",null,cv);
                // In both branches the listener is called inside the try, before the database is
                // closed.
                listeningDetailNewslistener.onUseLocalSuccess();
            }
        } finally {
            db.close();
        }
    }

    /**
     * Posts params to MyUrl.testerList; on retCode "000" it passes the body, parsed as a
     * TesterListBean, to onFindTesterListSuccess.
     */
    @Override
    public void findTesterList(final ListeningDetailNewslistener listeningDetailNewslistener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.testerList)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if (responseBean.getRetCode().equals("000")) {
                            TesterListBean testerListBean = new Gson().fromJson(response,TesterListBean.class);
                            listeningDetailNewslistener.onFindTesterListSuccess(testerListBean);
                        } else {
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Posts to MyUrl.bindTestUser. On success the listener receives a second ResponseBean parsed
     * from the same body, not a dedicated bean.
     */
    @Override
    public void bindTestUser(final ListeningDetailNewslistener listeningDetailNewslistener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.bindTestUser)
                        .params(params)
                        .build()
                        .execute(new MyStringCallback() {
                            @Override
                            public void onResponseHanded(String response, int id) {
                                ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                                if (responseBean.getRetCode().equals("000")) {
                                    ResponseBean testerStateBean = new Gson().fromJson(response, ResponseBean.class);
                                    listeningDetailNewslistener.onBindTestUserSuccess(testerStateBean);
                                } else {
                                    Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
    }
}
