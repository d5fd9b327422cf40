/*
 * Maps Team objects to rows of the team table, keyed by team id and linked to an organization id
 * column. The add method and the per-organization read take an already open database from the
 * caller and never open or close it; getOrganizationId and deleteAllTeams open and release the
 * connection themselves. Roles are stored as the lowercase strings from getRoleName and turned
 * back into Role values by the Team constructor.
 */
package com.dalmevik.recruiter.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalmevik.recruiter.beans.Team;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class TeamsControl {

    /**
     * Column names shared with DatabaseHandler, which builds the team table from them.
     */
    public static final String KEY_ID = "team_id";
    public static final String KEY_NAME = "team_name";
    public static final String KEY_ORGANIZATION_ID = "team_organization_id";
    public static final String KEY_ROLE = "team_role";
    public static final String KEY_PRIVACY_POLICY = "team_privacy_policy";

    private static final String[] KEY_ALL_COLUMNS = new String[] {
            KEY_ID,
            KEY_NAME,
            KEY_ORGANIZATION_ID,
            KEY_ROLE,
            KEY_PRIVACY_POLICY
    };

    /**
     * Inserts in list order; a duplicate team id throws out of the loop, leaving the earlier rows
     * inserted for the caller to handle.
     */
    public static void addTeamsByOrganizationId(String organizationId, ArrayList<Team> teams, SQLiteDatabase db) {
        for (Team team : teams) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, team.getId());
            values.put(KEY_NAME, team.getName());
            values.put(KEY_ORGANIZATION_ID, organizationId);
            values.put(KEY_ROLE, team.getRoleName());
            values.put(KEY_PRIVACY_POLICY, team.getPrivacyPolicy());
            db.insertOrThrow(DatabaseHandler.TABLE_TEAM, null, values);
        }
    }

    public static ArrayList<Team> getTeamsByOrganizationId(String organizationId, SQLiteDatabase db) {
        ArrayList<Team> teamsList = new ArrayList<>();

        // Columns are read by name through getColumnIndex, so their order in KEY_ALL_COLUMNS does
        // not matter; an organization with no teams gives an empty list.
        Cursor cursor = db.query(DatabaseHandler.TABLE_TEAM, KEY_ALL_COLUMNS,
                KEY_ORGANIZATION_ID + "=?",
                new String[]{organizationId},
                null, null, null, null);


        if (cursor.moveToFirst()) {
            do {
                teamsList.add(new Team(
                        cursor.getString(cursor.getColumnIndex(KEY_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_ROLE)),
                        cursor.getString(cursor.getColumnIndex(KEY_PRIVACY_POLICY))
                ));
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed; the database stays open for the caller.
        try {
            cursor.close();
        } catch (Exception ignored) {
            // Not close cursor
        }
        return teamsList;
    }

    /**
     * Returns the id of the organization that owns the team, or null if no team has this id.
     */
    public static String getOrganizationId(String id, DatabaseHandler dbHandler) {
        SQLiteDatabase db = dbHandler.openDatabase();
        Cursor cursor = db.query(DatabaseHandler.TABLE_TEAM,
                new String[]{KEY_ORGANIZATION_ID},
                KEY_ID + "=?", new String[]{id},
                null, null, null, null);

        String organizationId = null;
        if (cursor.moveToFirst()) {
            organizationId = cursor.getString(cursor.getColumnIndex(KEY_ORGANIZATION_ID));
        }
        try {
            cursor.close();
            dbHandler.closeDatabase();
        } catch (Exception ignored) {
            // Not close cursor
        }
        return organizationId;
    }

    /**
     * A null where clause deletes every row of the team table.
     */
    public static void deleteAllTeams(DatabaseHandler dbHandler) {
        SQLiteDatabase db = dbHandler.openDatabase();
        db.delete(dbHandler.TABLE_TEAM, null, null);
        try {
            dbHandler.closeDatabase();
        } catch (Exception e) {
            // Not close database
        }
    }
}
