/*
 * Holds the SQLite schema for the flight table and the helpers that make sure it exists. checkDB
 * is the entry point: it asks sqlite_master whether the table is there, creates it when missing or
 * drops and recreates it on request, and only then optionally rebuilds the three indexes by
 * dropping and re-creating them. recordExist is a separate helper that reports whether a caller's
 * query returns any row. Errors inside createTable and checkDBIndex are swallowed and surface only
 * as a false result or an absent index.
 */
package com.ralrivik.flightcgk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DB {
    //DB INFO
    public static final String DB_NAME    = "flightcgk_ralrivik_dot_com";

    //FLIGHT TABLE
    public static final String DB_TABLE_FLIGHT = "tflight";

    //Table Flight Structure
    private static String tFlightStructure = "_id INTEGER PRIMARY KEY, " +
            "flightid TEXT COLLATE NOCASE NOT NULL DEFAULT '', " +
            "flightno TEXT COLLATE NOCASE NOT NULL DEFAULT '', " +
            "carriercode TEXT COLLATE NOCASE NOT NULL DEFAULT '', " +
            "carrier TEXT COLLATE NOCASE NOT NULL DEFAULT '', " +
            "airportcode TEXT COLLATE NOCASE NOT NULL DEFAULT '', " +
            "originordestination TEXT COLLATE NOCASE NOT NULL DEFAULT '', " +
            "flightstatus TEXT COLLATE NOCASE NOT NULL DEFAULT '', " +
            "flighttime TEXT COLLATE NOCASE NOT NULL DEFAULT '', " +
            "flighttimerange TEXT COLLATE NOCASE NOT NULL DEFAULT ''  " ;

    //Create DB Table Indexes
    private static String  tTableIndexes = "CREATE INDEX " + DB.DB_TABLE_FLIGHT + "_idx_01 ON " +
            " " + DB.DB_TABLE_FLIGHT + " (carrier COLLATE NOCASE, " +
            "                   flighttime COLLATE NOCASE); " +
            "CREATE INDEX " + DB.DB_TABLE_FLIGHT + "_idx_02 ON " + DB.DB_TABLE_FLIGHT + " (" +
            "                   flighttimerange COLLATE NOCASE, flighttime COLLATE NOCASE); " +
            "CREATE INDEX " + DB.DB_TABLE_FLIGHT + "_idx_03 ON " + DB.DB_TABLE_FLIGHT + " (" +
            "                   carriercode COLLATE NOCASE, flighttime COLLATE NOCASE); ";

    //Drop DB Table Indexes First
    private static String tTableDropIndexes =
            "DROP INDEX " + DB.DB_TABLE_FLIGHT + "_idx_01; " +
            "               DROP INDEX " + DB.DB_TABLE_FLIGHT + "_idx_02; " +
            "               DROP INDEX " + DB.DB_TABLE_FLIGHT + "_idx_03; ";


    //Check DB Tables, and if not exists then Create Table
    //ReCreate Table = 0 - No, 1 - Yes
    public static boolean checkDB(SQLiteDatabase db, int recreateTable, boolean checkIndex){
        // The result reflects only the table step; index rebuilding runs after it and never
        // changes the returned value.
        boolean bResult = false;

        //Create Table If Not Exists!!
        if(DB.checkTable(db, DB.DB_TABLE_FLIGHT, DB.tFlightStructure, recreateTable)){
            //Is Create or Check Index Required??
            if(checkIndex){
                // Needed after a recreate, since dropping the table removes its indexes too.
                checkDBIndex(db);
            }

            bResult = true;
        }

        return bResult;
    }


    //Create DB Table Indexes
    public static void checkDBIndex(SQLiteDatabase db){
        //Drop DB Table Indexes First
        // execSQL runs one statement, so each of the three is run on its own.
        for (String sSQL : tTableDropIndexes.split(";")) {
            // Each failure is ignored, e.g. dropping an index that does not exist yet on a first
            // run.
            try{
                db.execSQL(sSQL);
            }
            catch (Exception ex){}
            catch (Throwable th){}
        }

        //Create DB Table Indexes Now
        for (String sSQL : tTableIndexes.split(";")) {
            // Runs after the drops so a repeated call does not hit an "index already exists"
            // error; each index pairs carrier, flighttimerange or carriercode with flighttime.
            try{
                db.execSQL(sSQL);
            }
            catch (Exception ex){}
            catch (Throwable th){}
        }
    }



    //Check DB, Table Exists
    private static boolean checkTable(SQLiteDatabase db, String TableName, String TableStructure, int recreateTable){
        boolean bResult = false;

        // DISTINCT is needed because the table's indexes are also listed in sqlite_master under
        // the same tbl_name, so several rows can match one table.
        String sSQL = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = '"+ TableName + "'";
        Cursor cursor = db.rawQuery(sSQL, null);
        if(cursor != null){
            if(cursor.getCount() > 0){
                // Only the value 1 recreates; any other value keeps the existing table and its
                // rows.
                if(recreateTable == 1){
                    //Drop the Table First
                    db.execSQL("DROP TABLE " + TableName);

                    // The fresh table has no indexes until checkDBIndex runs.
                    bResult = DB.createTable(db, TableName, TableStructure);
                }
                else{
                    bResult = true;
                }
            }
            else{
                //Table Not Exists!!
                bResult = DB.createTable(db, TableName, TableStructure);
            }
        }

        //Close Cursor
        try{ cursor.close(); }
        catch (Exception ex){}
        catch (Throwable th){}


        return bResult;
    }


    //Create DB Table
    private static boolean createTable(SQLiteDatabase db, String TableName, String TableStructure){
        boolean bResult = false;

        // Produces "CREATE TABLE tflight (<column list>)" from the structure string.
        String sSQL = "CREATE TABLE " + TableName;
        sSQL = sSQL + " (" + TableStructure + ") ";
        try{
            // Any failure, such as the table already existing, leaves the result false instead of
            // throwing.
            db.execSQL(sSQL);
            bResult = true;
        }
        catch (Exception ex){}
        catch (Throwable th){}

        return bResult;
    }

    /**
     * Runs the caller's SQL as given and returns true when it yields at least one row.
     */
    public static boolean recordExist(SQLiteDatabase db, String Query){
        boolean bResult = false;

        // Select
        Cursor cursor = db.rawQuery(Query, null);

        //If Record Exists
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bResult = true;
            }
        }

        //Close Cursor
        try{ cursor.close(); }
        catch (Exception ex){}
        catch (Throwable th){}

        return bResult;
    }
}
