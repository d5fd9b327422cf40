/*
 * Owns the single encrypted SQLite database for users, organizations and teams, creating or
 * upgrading its three tables and handing out one shared connection. Callers pair each openDatabase
 * with a closeDatabase; a counter opens the connection on the first open and closes it when the
 * last holder releases it. getInstance must have run before openDatabase, which reads the static
 * instance rather than this.
 */
package com.dalmevik.recruiter.database;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "recruiterManager.db";

    private static DatabaseHandler databaseHandler;
    /**
     * The connection shared by all holders between the first open and the last close.
     */
    private static SQLiteDatabase sqLiteDatabase;

    // Table Name
    static final String TABLE_USER = "t_user";
    static final String TABLE_ORGANIZATION = "t_organization";
    static final String TABLE_TEAM = "t_team";

    // Table Columns
    static final String KEY_ORG_ID = "id";
    static final String KEY_ORG_NAME = "name";
    static final String KEY_USER_MAIL = "email";
    static final String KEY_USER_FIRST_NAME = "firstName";
    static final String KEY_USER_LAST_NAME = "lastName";
    private static final String KEY_USER_PASSWORD = "password";
    static final String KEY_LOGIN_OPTIONS = "login_options";

    // Setup for database password
    private static final String PASSWORD = "DATABASE_PASSWORD_PLACEHOLDER";

    /**
     * Number of openDatabase calls not yet matched by a close; created lazily by the first open.
     */
    private static AtomicInteger dbOpenCounter;

    // Singleton in order to avoid to open the same database many times
    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHandler getInstance(Context context) {
        if (databaseHandler == null) {
            databaseHandler = new DatabaseHandler(context);
        }
        return databaseHandler;
    }

    public synchronized SQLiteDatabase openDatabase(){
        if(dbOpenCounter == null){
            dbOpenCounter = new AtomicInteger();
        }
        // Example: two opens move the count 0→1→2 and open the connection once; the first close
        // drops it to 1 and leaves it open, the second drops it to 0 and closes it.
        if(dbOpenCounter.get() == 0) {
            // Opening new database
            sqLiteDatabase = databaseHandler.getWritableDatabase(PASSWORD);
        }
        dbOpenCounter.incrementAndGet();
        return sqLiteDatabase;
    }

    public synchronized void closeDatabase() {
        // The > 0 check makes an extra close a no-op instead of driving the count negative.
        if(dbOpenCounter.get() > 0 && dbOpenCounter.decrementAndGet() == 0) {
            // Closing database
            sqLiteDatabase.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // A fresh install gets the version 3 schema directly, with login_options and the team
        // table, so onUpgrade never runs for it.
        String createTableSql = "CREATE TABLE " + TABLE_USER + "("
                + KEY_USER_MAIL + " TEXT PRIMARY KEY,"
                + KEY_USER_LAST_NAME + " TEXT,"
                + KEY_USER_FIRST_NAME + " TEXT,"
                + KEY_USER_PASSWORD + " TEXT"
                + ")";
        db.execSQL(createTableSql);

        createTableSql = "CREATE TABLE " + TABLE_ORGANIZATION + "("
                + KEY_ORG_ID + " TEXT PRIMARY KEY,"
                + KEY_ORG_NAME + " TEXT,"
                + KEY_LOGIN_OPTIONS + " TEXT"
                + ")";
        db.execSQL(createTableSql);

        createTableSql = "CREATE TABLE " + TABLE_TEAM + "("
                + TeamsControl.KEY_ID + " TEXT PRIMARY KEY,"
                + TeamsControl.KEY_NAME + " TEXT,"
                + TeamsControl.KEY_ORGANIZATION_ID + " TEXT,"
                + TeamsControl.KEY_ROLE + " TEXT,"
                + TeamsControl.KEY_PRIVACY_POLICY + " TEXT"
                + ")";
        db.execSQL(createTableSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version 1 database gets the team table and then the new column,
        // while version 2 gets only the column.
        if (oldVersion < 2) {
            String createTableSql = "CREATE TABLE " + TABLE_TEAM + "("
                    + TeamsControl.KEY_ID + " TEXT PRIMARY KEY,"
                    + TeamsControl.KEY_NAME + " TEXT,"
                    + TeamsControl.KEY_ORGANIZATION_ID + " TEXT,"
                    + TeamsControl.KEY_ROLE + " TEXT,"
                    + TeamsControl.KEY_PRIVACY_POLICY + " TEXT"
                    + ")";
            db.execSQL(createTableSql);
        }

        if (oldVersion < 3) {
            // ADD COLUMN appends login_options after id and name, the same order onCreate uses, so
            // reading columns by position works on both created and upgraded databases.
            db.execSQL("ALTER TABLE " + TABLE_ORGANIZATION + " ADD COLUMN " + KEY_LOGIN_OPTIONS + " TEXT DEFAULT NULL");
        }
    }
}
