/*
 * Reads, adds and deletes user rows keyed by email, opening and releasing the shared connection
 * around each call. Only the email and names are written or read; addUser sets no value for the
 * password column.
 */
package com.dalmevik.recruiter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmevik.recruiter.beans.User;

import net.sqlcipher.database.SQLiteDatabase;

public class UserControl {

    private Context context;

    public UserControl(Context context) {
        this.context = context;
    }

    /**
     * Returns the new row id or -1; inserting an email already present throws, and the catch turns
     * that into -1.
     */
    public long addUser(User user, DatabaseHandler dbHandler) {
        long success = -1;
        SQLiteDatabase db = dbHandler.openDatabase();
        ContentValues values = new ContentValues();
        values.put(dbHandler.KEY_USER_MAIL, user.getEmail());
        values.put(dbHandler.KEY_USER_FIRST_NAME, user.getFirstName());
        values.put(dbHandler.KEY_USER_LAST_NAME, user.getLastName());
        try {
            success = db.insertOrThrow(dbHandler.TABLE_USER, null, values);
        } catch (Exception e) {
            // Insert failed, keep -1
        }
        try {
            dbHandler.closeDatabase();
        } catch (Exception e) {
            // Not close database
        }
        return success;
    }

    public void deleteUser(User loggedInUser, DatabaseHandler dbHandler) {
        SQLiteDatabase db = dbHandler.openDatabase();
        String condition = null;
        String[] args = {};
        // A null user leaves the where clause null and the arguments empty, which deletes every
        // user row.
        if (loggedInUser != null) {
            condition = dbHandler.KEY_USER_MAIL + " = ?";
            args = new String[]{loggedInUser.getEmail()};

        }
        db.delete(dbHandler.TABLE_USER, condition, args);
        try {
            dbHandler.closeDatabase();
        } catch (Exception e) {
            // Not close database
        }
    }

    /**
     * The email is bound as a parameter, while andCondition and orderBy are appended to the SQL as
     * given; each is optional and skipped when null.
     */
    public User getUserWhere(String userEmail, String andCondition, String orderBy, DatabaseHandler dbHandler) {
        String query = "SELECT  "+
                dbHandler.KEY_USER_FIRST_NAME+","+
                dbHandler.KEY_USER_LAST_NAME+
                " FROM " + dbHandler.TABLE_USER +
                " WHERE " + dbHandler.KEY_USER_MAIL + "= ? ";

        if (andCondition != null) {
            query += " AND " + andCondition;
        }

        if (orderBy != null) {
            query += " ORDER BY " + orderBy;
        }

        SQLiteDatabase db = dbHandler.openDatabase();
        User user = null;
        // String.valueOf turns a null email into the text "null" instead of binding null.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userEmail)});
        // Only the first matching row is used, and the email comes from the argument rather than
        // from the row.
        if (cursor.moveToFirst()) {
            user = new User();
            user.setEmail(userEmail);
            user.setFirstName(cursor.getString(0));
            user.setLastName(cursor.getString(1));
        }

        try {
            cursor.close();
            dbHandler.closeDatabase();
        } catch (Exception e) {
            // Not close database
        }
        return user;
    }
}
