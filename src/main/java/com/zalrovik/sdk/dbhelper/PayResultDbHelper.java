/*
 * Keeps pending Google Play purchases in a single SQLite table so they outlast a restart. A
 * purchase is inserted as one row, read back in insertion order, and removed by its SDK order id.
 * Every column is TEXT, and each row is built from or turned into a PayResult through the COLUMNS
 * array, whose order is shared by the insert, the query and the PayResult constructor.
 */
package com.zalrovik.sdk.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrovik.sdk.bean.PayResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存服务器尚未确认的 Google 支付结果，按 SDK 订单号删除
 * Each method opens the database and closes it again before returning; they are synchronized so
 * one call never closes the database under another call on the same helper.
 */
public class PayResultDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "pay_result.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "pay_result";

    /**
     * Order matters: insertNewPayResult pairs this array by index with the getter values, and
     * getAllPayResults reads cursor columns 0 to 9 in this order into the constructor.
     */
    private static final String[] COLUMNS = {"product_id", "user_id", "role_id", "game_code", "order_id",
            "google_order_id", "original_json", "signature", "server_code", "status"};

    private final Context mContext;

    public PayResultDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id column is not in COLUMNS; it only gives rows an increasing order for the query.
        // No column is unique, so the same purchase inserted twice makes two rows.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT, "
                + "user_id TEXT, role_id TEXT, game_code TEXT, order_id TEXT, google_order_id TEXT, "
                + "original_json TEXT, signature TEXT, server_code TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertNewPayResult(PayResult payResult) {
        String[] values = {payResult.getProductId(), payResult.getUserId(), payResult.getRoleId(),
                payResult.getGameCode(), payResult.getOrderId(), payResult.getGoogleOrderId(),
                payResult.getOriginalJson(), payResult.getSignature(), payResult.getServerCode(),
                payResult.getStatus()};
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            contentValues.put(COLUMNS[i], values[i]);
        }
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert(TABLE, null, contentValues);
        }
    }

    public synchronized void deletePayResult(PayResult payResult) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Removes every row with that order_id, so duplicates of a purchase all go in one
            // call.
            db.delete(TABLE, "order_id = ?", new String[]{payResult.getOrderId()});
        }
    }

    /**
     * Every stored record, oldest first.
     */
    public synchronized List<PayResult> getAllPayResults() {
        List<PayResult> payResults = new ArrayList<>();
        try (SQLiteDatabase db = getWritableDatabase();
             Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                payResults.add(new PayResult(mContext, cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9)));
            }
        }
        return payResults;
    }
}
