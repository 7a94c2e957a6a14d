/*
 * Keeps an SQLite history of saved frames and stickers in two append-only tables, one row per
 * save. Reads return one column as a list sorted by the autoincrement _id, so list order is
 * insertion order. The same index in two column lists of one table refers to the same row.
 */
package com.briledor.gardenphotoframe.sa1.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * History of the frames and stickers fetched from the server. Lists come oldest first.
 */
public class FrameStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "frames.db";
    /**
     * Raising this runs onUpgrade on existing installs, which drops both tables and all their
     * history.
     */
    private static final int DATABASE_VERSION = 1;

    public FrameStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no unique constraint on frame_id, so saving the same frame again adds another
        // row. getFrameCount counts those rows.
        db.execSQL("CREATE TABLE frames (_id INTEGER PRIMARY KEY AUTOINCREMENT, frame_id INTEGER, frame_url TEXT, thumb_url TEXT)");
        db.execSQL("CREATE TABLE stickers (_id INTEGER PRIMARY KEY AUTOINCREMENT, sticker_id INTEGER, sticker_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS frames");
        db.execSQL("DROP TABLE IF EXISTS stickers");
        onCreate(db);
    }

    public void saveFrame(int id, String frameUrl, String thumbUrl) {
        ContentValues values = new ContentValues();
        values.put("frame_id", id);
        values.put("frame_url", frameUrl);
        values.put("thumb_url", thumbUrl);
        // getWritableDatabase opens the database on first use, or creates it and runs onCreate.
        getWritableDatabase().insert("frames", null, values);
    }

    /** How many times the frame with this server id was saved. */
    public int getFrameCount(int id) {
        // Example: a frame saved three times gives 3, and an unknown id gives 0.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "frames", "frame_id = ?", new String[]{String.valueOf(id)});
    }

    /** Thumbnail urls of the saved frames, in the same order as getRecentPaths. */
    public ArrayList<String> getRecentFrames() {
        return column("frames", "thumb_url");
    }

    /** Frame urls of the saved frames. */
    public ArrayList<String> getRecentPaths() {
        return column("frames", "frame_url");
    }

    public void saveSticker(int id, String url) {
        ContentValues values = new ContentValues();
        values.put("sticker_id", id);
        values.put("sticker_url", url);
        getWritableDatabase().insert("stickers", null, values);
    }

    public ArrayList<String> getRecentStickers() {
        // Oldest sticker first, like the frame lists.
        return column("stickers", "sticker_url");
    }

    private ArrayList<String> column(String table, String column) {
        ArrayList<String> values = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading throws. Index 0 is the only column
        // requested.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{column}, null, null, null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
