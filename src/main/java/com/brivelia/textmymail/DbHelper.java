/*
 * Defines and versions the app's SQLite schema: six tables for a mail account with an encrypted
 * password blob, one settings row, waiting messages, their SMS destinations, approved sender
 * addresses and held-up emails. The framework calls onCreate on a first open and onUpgrade when
 * the stored version is below DATABASE_VERSION. onCreate and resetDb build tables from the same
 * TB_CREATE_* strings, so a fresh table and a reset table have the same shape. onUpgrade applies
 * one CREATE or ALTER step for an exact old/new version pair and hands every other pair to
 * resetDb, which MailDataSource also calls when reading accounts fails.
 */
package com.brivelia.textmymail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public static final String TABLE_ACCTS = "a";
    public static final String TABLE_SETTINGS = "b";
    public static final String TABLE_WAITINGS = "c";
    public static final String TABLE_DESTS = "d";
    public static final String TABLE_APPROVED_SENDERS = "e";
    public static final String TABLE_HELD_UP_EMAILS = "f";
    /**
     * Column names repeat letters across tables (COLUMN_ACCT_NAME and COLUMN_IDENTIFIER are both
     * "b", COLUMN_TOTAL_SMS_SENT shares "d" with a table name); this works because a column name
     * only has to be unique inside the table it is used in.
     */
    public static final String COLUMN_ID = "a";
    public static final String COLUMN_ACCT_NAME = "b";
    public static final String COLUMN_IDENTIFIER = "b";
    /**
     * Appears in no create statement; only encryptPasswords reads it, from an accounts table that
     * still holds plain passwords before it is rebuilt.
     */
    public static final String COLUMN_PASSWORD = "c";
    public static final String COLUMN_NOTIFY_SMS = "e";
    public static final String COLUMN_ACK_REPLY = "f";
    public static final String COLUMN_TOTAL_SMS_SENT = "d";
    public static final String COLUMN_TOTAL_SMS_RX = "d1";
    public static final String COLUMN_MON_EMAILS = "g";
    public static final String COLUMN_MON_SMS = "h";
    public static final String COLUMN_ONLY_USE_APPR_LIST = "h1";
    public static final String COLUMN_DEL_ORIG_EMAIL = "h2";
    public static final String COLUMN_USE_CONV_MODE = "h3";
    public static final String COLUMN_USE_TOTAL_MODE = "h4";
    public static final String COLUMN_TOTAL_CONTACT = "h5";
    public static final String COLUMN_FROM_EMAIL = "j";
    public static final String COLUMN_MSG_SUBJECT = "k";
    public static final String COLUMN_MSG_BODY = "l";
    public static final String COLUMN_USER_COMMENT = "m";
    public static final String COLUMN_SEND_DATE = "n";
    public static final String COLUMN_PRI_IDENT = "p";
    public static final String COLUMN_WAITINGS_ID = "q";
    public static final String COLUMN_PHONE_NO = "r";
    public static final String COLUMN_CONTACT_NAME = "s";
    public static final String COLUMN_EMAIL = "t";
    public static final String COLUMN_HELD_DEST = "u";
    public static final String COLUMN_HELD_TITLE = "v";
    public static final String COLUMN_HELD_CONTENTS = "w";
    /**
     * Holds the byte array returned by TripleDES.encrypt; the accounts table declares it as blob
     * and MailDataSource reads it back with getBlob.
     */
    public static final String COLUMN_PWD_CRYPTED = "c1";

    private static final String DATABASE_NAME = "textmymail.db";
    /**
     * The framework passes this value as newVersion to onUpgrade, which matches exact pairs only.
     * With 11, a database at version 10 gets two new settings columns and a database at any other
     * older version is dropped and rebuilt by resetDb. Raising this value without adding a
     * matching branch sends every existing install to resetDb.
     */
    private static final int DATABASE_VERSION = 11;

    // Database creation sql statements (passwords are stored encrypted)
    private static final String TB_CREATE_ACCTS =
            "create table "
                    + TABLE_ACCTS + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_ACCT_NAME + " text not null, " + COLUMN_PWD_CRYPTED + " blob " + "); ";
    /**
     * Already includes every column that the TB_ADD_* statements add, so a fresh install needs no
     * ALTER. SQLite has no separate boolean storage class, so the boolean columns hold the
     * integers that MailDataSource writes and compares with 1.
     */
    private static final String TB_CREATE_SETTINGS =
            "create table "
                    + TABLE_SETTINGS + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_IDENTIFIER + " text, " + COLUMN_NOTIFY_SMS + " boolean, " + COLUMN_ACK_REPLY + " boolean, " + COLUMN_TOTAL_SMS_SENT + " integer, " + COLUMN_TOTAL_SMS_RX
                    + " integer, " + COLUMN_MON_EMAILS + " boolean, " + COLUMN_MON_SMS + " boolean, " + COLUMN_ONLY_USE_APPR_LIST + " boolean, " + COLUMN_DEL_ORIG_EMAIL  + " boolean, " + COLUMN_USE_CONV_MODE + " boolean, " + COLUMN_USE_TOTAL_MODE + " boolean, "
                    + COLUMN_TOTAL_CONTACT + " text " + "); ";

    /**
     * COLUMN_PRI_IDENT, not the autoincrement id, is the key that MailDataSource uses to find a
     * message and its destination rows; the send date is stored as epoch milliseconds.
     */
    private static final String TB_CREATE_WAITINGS =
            "create table "
                    + TABLE_WAITINGS + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_FROM_EMAIL + " text, " + COLUMN_MSG_SUBJECT + " text, " + COLUMN_MSG_BODY + " text, " + COLUMN_USER_COMMENT + " text, " + COLUMN_SEND_DATE + " integer, "
                    + COLUMN_PRI_IDENT + " integer " + "); ";

    /**
     * COLUMN_WAITINGS_ID carries a waiting message's COLUMN_PRI_IDENT value. No foreign key is
     * declared, so MailDataSource joins these rows and deletes them itself.
     */
    private static final String TB_CREATE_DESTS =
            "create table "
                    + TABLE_DESTS + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_WAITINGS_ID + " integer, " + COLUMN_PHONE_NO + " text, " + COLUMN_CONTACT_NAME + " text " + "); ";

    private static final String TB_CREATE_APPROVED_SENDERS =
            "create table "
                    + TABLE_APPROVED_SENDERS + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_EMAIL + " text " + "); ";

    /**
     * The autoincrement id of this table is the value that MailDataSource.deleteHeld deletes by.
     */
    private static final String TB_CREATE_HELD_UP_EMAILS =
            "create table "
                    + TABLE_HELD_UP_EMAILS + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_HELD_DEST + " text, " + COLUMN_HELD_TITLE + " text, " + COLUMN_HELD_CONTENTS + " text " + "); ";

    /**
     * Each ALTER adds one settings column to an existing database and is run by the upgrade step
     * that introduced it; rows that already exist get null unless the statement gives a default.
     */
    private static final String TB_ADD_SMS_RX =
            "alter table " + TABLE_SETTINGS + " ADD COLUMN " + COLUMN_TOTAL_SMS_RX + " integer;" ;
    private static final String TB_ADD_ONLY_APPR_FLAG =
            "alter table " + TABLE_SETTINGS + " ADD COLUMN " + COLUMN_ONLY_USE_APPR_LIST + " boolean;" ;
    private static final String TB_ADD_DEL_EMAIL_SETTING =
            "alter table " + TABLE_SETTINGS + " ADD COLUMN " + COLUMN_DEL_ORIG_EMAIL + " boolean;" ;
    /**
     * The defaults fill existing rows when the column is added, so in an upgraded settings row
     * COLUMN_USE_CONV_MODE reads as true (1) and COLUMN_USE_TOTAL_MODE reads as false (0).
     */
    private static final String TB_ADD_USE_CONV_MODE =
            "alter table " + TABLE_SETTINGS + " ADD COLUMN " + COLUMN_USE_CONV_MODE + " boolean default 1;" ;
    private static final String TB_ADD_USE_TOTAL_MODE =
            "alter table " + TABLE_SETTINGS + " ADD COLUMN " + COLUMN_USE_TOTAL_MODE + " boolean default 0;" ;
    private static final String TB_ADD_TOTAL_CONTACT =
            "alter table " + TABLE_SETTINGS + " ADD COLUMN " + COLUMN_TOTAL_CONTACT + " text;" ;


    /**
     * No file is opened here; the database is created or upgraded on the first getWritableDatabase
     * or getReadableDatabase call, as in MailDataSource.open.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TB_CREATE_ACCTS);
        db.execSQL(TB_CREATE_SETTINGS);
        db.execSQL(TB_CREATE_WAITINGS);
        db.execSQL(TB_CREATE_DESTS);
        db.execSQL(TB_CREATE_APPROVED_SENDERS);
        db.execSQL(TB_CREATE_HELD_UP_EMAILS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only single-step upgrades are handled; anything else resets the database
        if (oldVersion == 1 && newVersion == 2)  {
            // Drop the old tables...
            String strDropStatementSettings =
                    "DROP TABLE IF EXISTS " + TABLE_SETTINGS + ";";
            // Dropping and recreating the settings table discards any stored settings instead of
            // converting them.
            db.execSQL(strDropStatementSettings);
            // Create new tables
            db.execSQL(TB_CREATE_SETTINGS);
        }
        else if (oldVersion == 1 && newVersion == 3) {
            // Covers two steps in one: it rebuilds settings like the 1-to-2 step and also creates
            // the two tables that the 2-to-3 step adds.
            String strDropStatementSettings =
                    "DROP TABLE IF EXISTS " + TABLE_SETTINGS + ";";
            db.execSQL(strDropStatementSettings);
            // Create new tables
            db.execSQL(TB_CREATE_SETTINGS);
            db.execSQL(TB_CREATE_WAITINGS);
            db.execSQL(TB_CREATE_DESTS);
        }
        else if (oldVersion == 2 && newVersion == 3) {
            // Create new tables
            db.execSQL(TB_CREATE_WAITINGS);
            db.execSQL(TB_CREATE_DESTS);
        }
        else if (oldVersion == 3 && newVersion == 4) {
            db.execSQL(TB_ADD_SMS_RX);
        }
        else if (oldVersion == 4 && newVersion == 5) {
            // Clears every settings row but keeps the table, so getSettings returns null and the
            // next createSettings call inserts a fresh row.
            db.delete(TABLE_SETTINGS, null, null);
        }
        else if (oldVersion == 5 && newVersion == 6) {
            // New table(s)
            db.execSQL(TB_CREATE_APPROVED_SENDERS);
            // Alter table
            db.execSQL(TB_ADD_ONLY_APPR_FLAG);
        }
        else if (oldVersion == 6 && newVersion == 7) {
            // Alter table(s)
            db.execSQL(TB_ADD_DEL_EMAIL_SETTING);
        }
        else if (oldVersion == 7 && newVersion == 8) {
            // Alter table(s)
            db.execSQL(TB_ADD_USE_CONV_MODE);
        }
        else if (oldVersion == 8 && newVersion == 9) {
            // New table(s)
            db.execSQL(TB_CREATE_HELD_UP_EMAILS);
        }
        else if (oldVersion == 9 && newVersion == 10) {
            // Passwords were stored in a readable format; move them to the encrypted column
            encryptPasswords(db);
        }
        else if (oldVersion == 10 && newVersion == 11) {
            // Alter table(s)
            db.execSQL(TB_ADD_USE_TOTAL_MODE);
            db.execSQL(TB_ADD_TOTAL_CONTACT);
        }
        else  {
            // Reached for any pair not listed above, for example oldVersion 9 with newVersion 11.
            // Every table is dropped and recreated empty, including the account and settings
            // tables.
            resetDb(db);
        }
    }

    /**
     * Static so that MailDataSource can run it on its own open database. IF EXISTS lets each drop
     * succeed whether or not that table is present. All six tables are then recreated with the
     * statements onCreate uses, and all stored data is lost.
     */
    public static void resetDb(SQLiteDatabase db) {
        // Drop the old tables...
        String strDropStatementAcct =
                "DROP TABLE IF EXISTS " + TABLE_ACCTS + ";";
        db.execSQL(strDropStatementAcct);
        String strDropStatementSettings =
                "DROP TABLE IF EXISTS " + TABLE_SETTINGS + ";";
        db.execSQL(strDropStatementSettings);
        String strDropStatementWaitings =
                "DROP TABLE IF EXISTS " + TABLE_WAITINGS + ";";
        db.execSQL(strDropStatementWaitings);
        String strDropStatementDests =
                "DROP TABLE IF EXISTS " + TABLE_DESTS + ";";
        db.execSQL(strDropStatementDests);
        String strDropStatementApproved =
                "DROP TABLE IF EXISTS " + TABLE_APPROVED_SENDERS + ";";
        db.execSQL(strDropStatementApproved);
        String strDropStatementHelds =
                "DROP TABLE IF EXISTS " + TABLE_HELD_UP_EMAILS + ";";
        db.execSQL(strDropStatementHelds);
        // Create new tables
        db.execSQL(TB_CREATE_ACCTS);
        db.execSQL(TB_CREATE_SETTINGS);
        db.execSQL(TB_CREATE_WAITINGS);
        db.execSQL(TB_CREATE_DESTS);
        db.execSQL(TB_CREATE_APPROVED_SENDERS);
        db.execSQL(TB_CREATE_HELD_UP_EMAILS);
    }

    /**
     * Moves the account to the encrypted column. It reads every row, with each pass replacing
     * acct, then drops the accounts table, recreates it in its current shape and inserts one row
     * built from acct. That row gets a new autoincrement id because COLUMN_ID is not put. With an
     * empty table the loop body never runs, acct stays null and the table is only recreated. Any
     * exception leaves rtn false, and onUpgrade does not look at the result.
     */
    private boolean encryptPasswords(SQLiteDatabase db) {
        boolean rtn = false;
        MailAcct acct = null;
        String[] allColumnsAcctsOld = { COLUMN_ID, COLUMN_ACCT_NAME, COLUMN_PASSWORD };
        try {
            // Read the accounts from the old table; the last one is kept
            Cursor cursor = db.query(TABLE_ACCTS, allColumnsAcctsOld, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                acct = new MailAcct();
                acct.setId(cursor.getLong(0));
                acct.setAcct(cursor.getString(1));
                acct.setPassword(cursor.getString(2));
                cursor.moveToNext();
            }
            // Drop the old tables
            String strDropStatementAcct =
                    "DROP TABLE IF EXISTS " + TABLE_ACCTS + ";";
            // The drop has to come after the read, because the plain password column exists only
            // in the old table.
            db.execSQL(strDropStatementAcct);
            db.execSQL(TB_CREATE_ACCTS);
            // Got an acct... now get the password and encrypt it...
            if (acct != null) {
                // Encrypt and store password
                byte[] encryptedPd = new TripleDES().encrypt(acct.getAcct(), acct.getPassword());
                // Now write it out
                ContentValues values = new ContentValues();
                values.put(COLUMN_ACCT_NAME, acct.getAcct());
                values.put(COLUMN_PWD_CRYPTED, encryptedPd);
                db.insert(TABLE_ACCTS, null, values);

            }
            cursor.close();
            // Done...
            rtn = true;
        } catch (Exception e) {
            // Can't do anything about it...
        }
        return rtn;
    }
}
