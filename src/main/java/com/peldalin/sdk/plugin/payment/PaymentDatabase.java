/*
 * Owns the "payment" SQLite database (schema version 2) through BaseDatabaseHelper, defines its
 * four tables, and returns per-method spending totals for the current day and month. One instance
 * is shared process-wide: getInstance creates it lazily with double-checked locking, while
 * peekInstance returns whatever exists, possibly null. The totals sum _amount_paid in
 * p_paid_records by matching the stored _date text against a date prefix.
 */
package com.peldalin.sdk.plugin.payment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldalin.sdk.lib.db.BaseDatabaseHelper;
import com.peldalin.sdk.lib.util.LogController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 插件数据库
 */
public class PaymentDatabase extends BaseDatabaseHelper {
    private static final String LOG_TAG = "PaymentDatabaseHelper";
    /**
     * volatile is needed so the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile PaymentDatabase instance = null;

    public static PaymentDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PaymentDatabase.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls ignore the context they
                    // pass.
                    instance = new PaymentDatabase(context);
                }
            }
        }

        return instance;
    }

    public static PaymentDatabase peekInstance() {
        return instance;
    }

    /**
     * The day pattern yyyy-MM-dd starts with the month pattern yyyy-MM, so the month prefix
     * matches every day of that month. Both rely on _date being stored starting in yyyy-MM-dd
     * form.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);

    private PaymentDatabase(Context context) {
        super(context, "payment", 2);
    }

    @Override
    protected final void onPluginDbCreate(SQLiteDatabase db) {
        LogController.log(LOG_TAG, "onPluginDbCreate");
        db.execSQL("CREATE TABLE p_orders_to_c(_id INTEGER PRIMARY KEY AUTOINCREMENT, method TEXT, type TEXT, price TEXT, extras TEXT)");
        db.execSQL("CREATE TABLE p_paid_records(_id INTEGER PRIMARY KEY AUTOINCREMENT, _date TEXT, _method INTEGER, _amount_paid REAL)");
        db.execSQL("CREATE TABLE p_items_pd(_id INTEGER PRIMARY KEY AUTOINCREMENT, _identifier TEXT NOT NULL, _deid TEXT NOT NULL)");
        db.execSQL("CREATE TABLE p_messages(_id INTEGER PRIMARY KEY AUTOINCREMENT, _code INTEGER, _method INTEGER, _amount REAL, _t INTEGER, _ign INTEGER DEFAULT 0)");
    }

    @Override
    protected final void onPluginDbUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LogController.log(LOG_TAG, "onPluginDbUpgrade from " + oldVersion + " to " + newVersion);
        // Drops all four tables on any version change, discarding paid records and the ownership
        // rows that ItemSyncer reads.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS p_orders_to_c");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS p_paid_records");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS p_items_pd");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS p_messages");
    }

    private double dailyTotal(int methodId) {
        String currentDate = dayFormat.format(new Date());
        Cursor cursor = null;
        double dailyPaid = 0.0;
        // methodId is an int, so concatenating it adds only digits; the date prefix goes in as a
        // bound LIKE argument with "%" appended.
        cursor = getDatabase().rawQuery("SELECT SUM(_amount_paid) FROM p_paid_records WHERE _date LIKE ? AND _method = " + methodId, new String[]{currentDate + "%"});
        if (cursor != null) {
            // The try covers only the value read, so a failure there leaves 0.0 and the cursor is
            // still closed.
            if (cursor.moveToNext()) {
                try {
                    dailyPaid = cursor.getDouble(0);
                } catch (Exception e) {
                    // ignore
                }
            }
            cursor.close();
        }
        return dailyPaid;
    }

    private double monthlyTotal(int methodId) {
        String currentMonth = monthFormat.format(new Date());
        Cursor resultCursor = null;
        double monthlyPaid = 0.0;
        // Same query as dailyTotal, with the yyyy-MM prefix so rows from every day of the current
        // month are summed.
        resultCursor = getDatabase().rawQuery("SELECT SUM(_amount_paid) FROM p_paid_records WHERE _date LIKE ? AND _method = " + methodId, new String[]{currentMonth + "%"});
        if (resultCursor != null) {
            if (resultCursor.moveToNext()) {
                try {
                    monthlyPaid = resultCursor.getDouble(0);
                } catch (Exception e) {
                    // ignore
                }
            }
            resultCursor.close();
        }
        return monthlyPaid;
    }

}
