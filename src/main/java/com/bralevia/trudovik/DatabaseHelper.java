/*
 * Creates the app's SQLite database from a bundled SQL script. SQLiteOpenHelper calls onCreate
 * only when no database file exists yet, and onCreate then runs the script one statement at a
 * time, so callers just open the database before they query it.
 */
package com.bralevia.trudovik;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's database. It ships as assets/trudovik.sql, which is run once, when the database is
 * first opened on the device.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "trudovik.db";
    private static final String DB_SQL = "trudovik.sql";
    private final Context myContext;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }

    /**
     * Opens the database, building it from assets on the first call, so the tables are there
     * before the caller reads them.
     */
    public void openDataBase() {
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One statement a line, each ending with ';'.
        try (InputStream inputStream = myContext.getAssets().open(DB_SQL)) {
            // The delimiter takes a semicolon, any whitespace and the newline after it. Two script
            // lines, each ending in ';' and a newline, give two statements without their
            // semicolons, while a ';' followed by more text on the same line stays inside its
            // statement.
            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter(";\\s*\n");
            while (scanner.hasNext()) {
                // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement
                // leaves no half-built tables and creation is tried again on the next open.
                db.execSQL(scanner.next());
            }
        } catch (IOException e) {
            throw new SQLException("Нет файла базы данных " + DB_SQL, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
