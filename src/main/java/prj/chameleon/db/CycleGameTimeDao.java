/*
 * Keeps one SQLite row per uid that holds the seconds played in the current cycle and the time
 * that cycle began. A row is created once, its total is overwritten as play goes on, and it is
 * read after any expired cycle has been reset. That reset order means a read never returns time
 * from a finished cycle. getInstance shares one helper per application context.
 */
package prj.chameleon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ijunhai.sdk.common.util.TimeUtil;

import prj.chameleon.certification.CertificationAction;

/**
 * Game time of players who are not certified, per user and cycle: a cycle lasts
 * CertificationAction.CYCLE_GAME_TIME seconds from the user's first login in it.
 */
public class CycleGameTimeDao extends SQLiteOpenHelper {
    private static final String TABLE = "cycle_game_time";
    private static CycleGameTimeDao mInstance;
    private final Context mContext;

    private CycleGameTimeDao(Context context) {
        super(context, "agent_jh_game_time.db", null, 1);
        mContext = context;
    }

    public static synchronized CycleGameTimeDao getInstance(Context context) {
        // A different application context rebuilds the helper. Only application contexts are
        // stored, so an Activity is never held.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new CycleGameTimeDao(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is the primary key, so a second addCycleGameTime for the same uid fails and insert
        // returns -1.
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, game_time INTEGER NOT NULL, cycle_start INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Seconds played in the current cycle (a cycle that is over starts anew), -1 when the user has none. */
    public int queryCycleGameTime(String uid) {
        // The reset runs before the read. Swapping the two steps would return the finished cycle's
        // total once.
        isNextCycleGameTime(uid);
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"game_time"}, "uid = ?", new String[]{uid}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** Starts the user's first cycle now; the row id, or -1 on failure. */
    public long addCycleGameTime(String uid) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("game_time", 0);
        values.put("cycle_start", TimeUtil.unixTime());
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public void updateCycleGameTime(String uid, int gameTime) {
        ContentValues values = new ContentValues();
        values.put("game_time", gameTime);
        // Sets the total rather than adding to it, so callers pass the new running total. If the
        // uid has no row, nothing changes.
        getWritableDatabase().update(TABLE, values, "uid = ?", new String[]{uid});
    }

    /** True once the user's cycle is over; a new cycle with no game time then starts now. */
    public boolean isNextCycleGameTime(String uid) {
        long now = TimeUtil.unixTime();
        ContentValues values = new ContentValues();
        values.put("game_time", 0);
        values.put("cycle_start", now);
        // Matches only when the cycle began at least CYCLE_GAME_TIME seconds ago. A cycle begun at
        // t is over from t + CYCLE_GAME_TIME on, and that boundary counts. The text argument is
        // compared as a number because the column has INTEGER affinity.
        return getWritableDatabase().update(TABLE, values, "uid = ? AND cycle_start <= ?",
                new String[]{uid, String.valueOf(now - CertificationAction.CYCLE_GAME_TIME)}) > 0;
    }
}
