/*
 * Tries an upload on each start command and on each connectivity broadcast. It reads this user's
 * unsaved rows from the local jallevia_fit_details table, oldest first, turns each row into a
 * DetailJsonBean2, and posts them all as one JSON array through DBUpdataModleImp. The success
 * callback holds the rowids that were read, so only rows that were part of that upload are
 * flagged. The receiver is registered in onCreate and removed in onDestroy.
 */
package cn.jallevia.app.ai.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.IBinder;

import cn.jallevia.app.ai.bean.DetailJsonBean2;
import cn.jallevia.app.ai.modleImp.DBUpdataModleImp;
import cn.jallevia.app.ai.newsListener.DBUpdataNewsListener;
import cn.jallevia.app.ai.util.MyDBHelper;
import cn.jallevia.app.ai.util.NetworkUtils;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads the test records saved on the phone while offline (is_saved 0) once there is a network
 * and a login, and marks them saved when the server has them.
 */
public class MyDBService extends Service {

    private MyDBHelper dbHelper;

    /**
     * Any connectivity change triggers an attempt, including losing the network; upload() itself
     * returns when there is none.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            upload();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new MyDBHelper(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        upload();
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // again with a possibly null intent; upload never reads the intent.
        return START_STICKY;
    }

    private void upload() {
        // Without a network or a login nothing is read; the next broadcast or start tries again.
        if (NetworkUtils.getNetWorkType(this) == 0 || !MyApplication.isLogin()) return;
        String userId = getSharedPreferences("YE", MODE_PRIVATE).getString("userId", "");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final List<Long> rows = new ArrayList<>();
        List<DetailJsonBean2> details = new ArrayList<>();
        // rowid is asked for by name because rows are updated by rowid later; ordering by
        // create_time sends records oldest first.
        try (Cursor cursor = db.query("jallevia_fit_details", new String[]{"rowid", "*"}, "is_saved = ? and user_id = ?",
                new String[]{"0", userId}, null, null, "create_time")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getLong(cursor.getColumnIndexOrThrow("rowid")));
                details.add(toDetail(cursor));
            }
        }
        if (details.isEmpty()) return;

        HashMap<String, String> map = new HashMap<>();
        map.put("detailsJson", new Gson().toJson(details));
        // Rows are flagged only in the success callback, so a failed upload leaves them at 0 for
        // the next trigger.
        new DBUpdataModleImp().updata(new DBUpdataNewsListener() {
            @Override
            public void onUpdataSuccess() {
                // The callback reuses the db handle opened above and sets each captured rowid to 1
                // one by one, so rows inserted after the query keep 0.
                ContentValues cv = new ContentValues();
                cv.put("is_saved", 1);
                for (Long row : rows) {
                    db.update("jallevia_fit_details", cv, "rowid = ?", new String[]{String.valueOf(row)});
                }
            }
        }, map);
    }

    /**
     * Maps one cursor row to the upload form, turning the per-ear db and hz text columns into the
     * left and right DataBean. getColumnIndexOrThrow throws IllegalArgumentException if any named
     * column is missing.
     */
    private static DetailJsonBean2 toDetail(Cursor cursor) {
        DetailJsonBean2 detail = new DetailJsonBean2();
        detail.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        detail.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
        detail.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow("create_time")));
        detail.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        detail.setSala(cursor.getInt(cursor.getColumnIndexOrThrow("sala")));
        DetailJsonBean2.DataBean left = new DetailJsonBean2.DataBean();
        left.setDb(cursor.getString(cursor.getColumnIndexOrThrow("left_data_db")));
        left.setHz(cursor.getString(cursor.getColumnIndexOrThrow("left_data_hz")));
        DetailJsonBean2.DataBean right = new DetailJsonBean2.DataBean();
        right.setDb(cursor.getString(cursor.getColumnIndexOrThrow("right_data_db")));
        right.setHz(cursor.getString(cursor.getColumnIndexOrThrow("right_data_hz")));
        detail.setLeftDataBean(left);
        detail.setRightDataBean(right);
        return detail;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
