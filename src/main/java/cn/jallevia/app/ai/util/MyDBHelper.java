/*
 * Opens the local SQLite database jallevia.db at version 1. On first open, onCreate makes its one
 * table, which holds a test record's per-ear data, user, type and upload flag.
 */
package cn.jallevia.app.ai.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地听力记录数据库: the test records saved on the phone, is_saved 0 until uploaded.
 */
public class MyDBHelper extends SQLiteOpenHelper {

    public MyDBHelper(Context context) {
        super(context, "jallevia.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table jallevia_fit_details(" +
                "id text," +
                "create_time text," +
                "user_id text," +
                "left_data_db text," +
                "left_data_hz text," +
                "right_data_db text," +
                "right_data_hz text," +
                "type integer," +
                "sala integer," +
                "is_saved integer)");
    }

    /**
     * Raising the version number in the constructor calls this method, which does nothing, so the
     * existing table is kept unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
