package alib.wordcommon.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import alib.wordcommon.R;

/**
 * The word database file: the shipped words (categories, items, categories_items, made from
 * res/raw/words.sql on first open) and the user's own lists (favorites, wrong answers, known
 * words, learn-level records, the daily counter, memos).
 */
class WordStorage extends SQLiteOpenHelper {
    static final String NAME = "words.db";
    private static WordStorage instance;
    private final Context context;

    private WordStorage(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    /** One open helper for the running application; a new application (a new process) gets its own. */
    static synchronized WordStorage get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WordStorage(context.getApplicationContext());
            RecordLoader.clearCache();
        }
        return instance;
    }

    /** Closes the open file, so that the next open reads the file as it is then (after a restore). */
    static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getResources().openRawResource(R.raw.words)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            for (String statement : out.toString(StandardCharsets.UTF_8.name()).split(";\n")) {
                if (!statement.trim().isEmpty()) db.execSQL(statement);
            }
        } catch (IOException e) {
            throw new IllegalStateException("word data", e);
        }
        for (String list : new String[]{"favorites", "wrong_answers", "known_words"}) {
            db.execSQL("CREATE TABLE " + list + " (id INTEGER PRIMARY KEY AUTOINCREMENT, level INTEGER,"
                    + " item_id INTEGER, item_type INTEGER, word TEXT, position REAL)");
        }
        // A record's seq is its word's item id: one record a word.
        db.execSQL("CREATE TABLE records (seq INTEGER PRIMARY KEY, item_id INTEGER UNIQUE,"
                + " type INTEGER, headword TEXT, description TEXT, position REAL)");
        db.execSQL("CREATE TABLE daily_records (date TEXT, item_id INTEGER, count INTEGER)");
        // The user's memos (UserRepository), each kept as its JSON.
        db.execSQL("CREATE TABLE user_contents (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Each row of the cursor as a JSON object keyed by column name. */
    static JSONArray toJson(Cursor cursor) {
        JSONArray rows = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row.put(cursor.getColumnName(i), cursor.getLong(i)); break;
                        case Cursor.FIELD_TYPE_FLOAT: row.put(cursor.getColumnName(i), cursor.getDouble(i)); break;
                        case Cursor.FIELD_TYPE_NULL: break;
                        default: row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
