/*
 * Stores and reads organizations together with their teams in the shared database. Each public
 * method opens the connection through the handler's counter, does its work and releases it. Within
 * that open/close pair it passes the same open handle to TeamsControl, so team rows are read or
 * written on the same connection.
 */
package com.dalmevik.recruiter.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class OrganizationControl {

    /**
     * Returns the row id from the organization insert, or -1 if that insert or any team insert
     * throws; with an empty team list only the organization row is written.
     */
    public static long addOrganization(Organization organization, DatabaseHandler dbHandler) {
        long success = -1;
        SQLiteDatabase db = dbHandler.openDatabase();
        ContentValues values = new ContentValues();
        values.put(dbHandler.KEY_ORG_ID, organization.getOrganizationId());
        values.put(dbHandler.KEY_ORG_NAME, organization.getName());
        values.put(dbHandler.KEY_LOGIN_OPTIONS, organization.getLoginOptions());
        try {
            // insertOrThrow throws on a duplicate id, so the failure reaches the catch instead of
            // coming back as -1.
            success = db.insertOrThrow(dbHandler.TABLE_ORGANIZATION, null, values);

            // Add the organization teams
            TeamsControl.addTeamsByOrganizationId(organization.getOrganizationId(), organization.getTeams(), db);

        } catch (Exception e) {
            // Inserting the organization or its teams failed
            success = -1;
        }
        // Close runs after both success and failure, keeping the open counter balanced.
        try {
            dbHandler.closeDatabase();
        } catch (Exception e) {
            // Not close database
        }
        return success;
    }

    public static void deleteAllOrganizations(DatabaseHandler dbHandler) {

        SQLiteDatabase db = dbHandler.openDatabase();
        // The always-true clause removes every organization; team rows remain until deleteAllTeams
        // runs.
        db.delete(dbHandler.TABLE_ORGANIZATION, " 1 = 1", null);
        try {
            dbHandler.closeDatabase();
        } catch (Exception e) {
            // Not close database
        }
    }

    public static ArrayList<Organization> getAllOrganizations(DatabaseHandler dbHandler) {

        ArrayList<Organization> orgList = new ArrayList<>();

        SQLiteDatabase db = dbHandler.openDatabase();
        String query = "SELECT * FROM " + dbHandler.TABLE_ORGANIZATION;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is the id, because SELECT * returns columns in table order: id, name,
                // login_options.
                ArrayList<Team> teams = TeamsControl.getTeamsByOrganizationId(cursor.getString(0), db);

                Organization organization = new Organization(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        teams);
                orgList.add(organization);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
            dbHandler.closeDatabase();
        } catch (Exception e) {
            // Not close database
        }
        return orgList;
    }

    /**
     * Returns null when no row has this id; the team lookup runs only for a row that was found.
     */
    public static Organization getOrganizationById(String id, DatabaseHandler dbHandler) {

        String query = "SELECT  "+
                dbHandler.KEY_ORG_ID + "," +
                dbHandler.KEY_ORG_NAME + "," +
                dbHandler.KEY_LOGIN_OPTIONS +
                " FROM " + dbHandler.TABLE_ORGANIZATION +
                " WHERE " + dbHandler.KEY_ORG_ID + " = ?";

        SQLiteDatabase db = dbHandler.openDatabase();
        Organization org = null;
        // String.valueOf turns a null id into the text "null" instead of binding null.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            ArrayList<Team> teams = TeamsControl.getTeamsByOrganizationId(id, db);
            org = new Organization(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    teams);
        }

        try {
            cursor.close();
            dbHandler.closeDatabase();
        } catch (Exception e) {
            // Not close database
        }
        return org;
    }
}
