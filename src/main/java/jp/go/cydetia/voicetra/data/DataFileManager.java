package jp.go.cydetia.voicetra.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.go.cydetia.voicetra.FileStorage;
import jp.go.cydetia.voicetra.model.HistoryItem;

/**
 * The translation history store, a SQLite database in the data folder. Table "history": id,
 * language, text, use_count, add_date (milliseconds).
 */
public class DataFileManager extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "history.db";
    private static final int VERSION = 1;

    final Context context;

    DataFileManager(Context context) {
        super(context, new File(FileStorage.getStorageDir(context), DATABASE_NAME).getPath(), null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, language TEXT NOT NULL,"
                + " text TEXT NOT NULL, use_count INTEGER NOT NULL DEFAULT 1, add_date INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the store, creating or upgrading it. */
    public void prepare() {
        getWritableDatabase();
    }

    /** Bare names of the data-folder files the store uses; every other file there is left over. */
    public List<String> listFileNames() {
        return new ArrayList<>(Arrays.asList(DATABASE_NAME, DATABASE_NAME + "-journal", DATABASE_NAME + "-wal",
                DATABASE_NAME + "-shm"));
    }

    /**
     * The history of a language, most used first ("useCount") or newest first ("addDate").
     */
    public List<HistoryItem> getHistory(String sortKey, String languageCode) {
        String order = "useCount".equals(sortKey) ? "use_count DESC, add_date DESC" : "add_date DESC";
        List<HistoryItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("history", new String[] {"id", "text", "use_count", "add_date"},
                "language = ?", new String[] {languageCode}, null, null, order + ", id DESC")) {
            while (cursor.moveToNext()) {
                items.add(new HistoryItem(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getLong(3)));
            }
        }
        return items;
    }

    /**
     * Records a translated text: a text already in the language's history is used once more, a new
     * one is added with the current date.
     */
    public void add(String languageCode, String text) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE history SET use_count = use_count + 1 WHERE language = ? AND text = ?",
                new Object[] {languageCode, text});
        try (Cursor cursor = db.rawQuery("SELECT changes()", null)) {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("language", languageCode);
        values.put("text", text);
        values.put("add_date", System.currentTimeMillis());
        db.insert("history", null, values);
    }

    public void delete(long id) {
        getWritableDatabase().delete("history", "id = ?", new String[] {Long.toString(id)});
    }
}
