/*
 * Gives the app typed reads and writes over the tables that DbHelper defines. open must run before
 * any other method, because only open sets the database field that every query uses; close
 * releases the helper. The write methods keep the accounts and settings tables to one row each.
 * Waiting messages are joined to their SMS destinations through the message's primary identifier,
 * the approved sender list is replaced as a whole, and held-up emails are addressed by row id.
 * Passwords go through TripleDES on the way in (createAcct) and on the way out (cursorToAcct), so
 * MailAcct objects carry the readable password.
 */
package com.brivelia.textmymail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MailDataSource {

    // Database fields
    private SQLiteDatabase database;
    private DbHelper dbHelper;
    /**
     * The order matters: cursorToSettings reads these columns by position, 0 for the id through 12
     * for the total contact, and never reads index 1.
     */
    private String[] allColSettings = { DbHelper.COLUMN_ID, DbHelper.COLUMN_IDENTIFIER, DbHelper.COLUMN_NOTIFY_SMS, DbHelper.COLUMN_ACK_REPLY, DbHelper.COLUMN_TOTAL_SMS_SENT,
            DbHelper.COLUMN_TOTAL_SMS_RX, DbHelper.COLUMN_MON_EMAILS, DbHelper.COLUMN_MON_SMS, DbHelper.COLUMN_ONLY_USE_APPR_LIST, DbHelper.COLUMN_DEL_ORIG_EMAIL,
            DbHelper.COLUMN_USE_CONV_MODE, DbHelper.COLUMN_USE_TOTAL_MODE, DbHelper.COLUMN_TOTAL_CONTACT };
    /**
     * The row id is left out, so index 5 is the primary identifier that getAllWaiting keys its map
     * by.
     */
    private String[] allColWaitings = { DbHelper.COLUMN_FROM_EMAIL, DbHelper.COLUMN_MSG_SUBJECT, DbHelper.COLUMN_MSG_BODY,
            DbHelper.COLUMN_USER_COMMENT, DbHelper.COLUMN_SEND_DATE, DbHelper.COLUMN_PRI_IDENT };
    /**
     * Positions 0 to 2 are the message link, the phone number and the contact name, read in that
     * order by getAllWaiting.
     */
    private String[] allColDests = { DbHelper.COLUMN_WAITINGS_ID, DbHelper.COLUMN_PHONE_NO, DbHelper.COLUMN_CONTACT_NAME };
    private String[] allColAppSenders = { DbHelper.COLUMN_EMAIL };
    /**
     * The id comes first because getHeldUpEmails passes it to EmailItem, and deleteHeld later
     * deletes by that same id.
     */
    private String[] allColHelds = { DbHelper.COLUMN_ID, DbHelper.COLUMN_HELD_DEST, DbHelper.COLUMN_HELD_TITLE, DbHelper.COLUMN_HELD_CONTENTS  };

    /**
     * cursorToAcct depends on this order: id, account name, encrypted password blob.
     */
    public static String[] allColumnsAccts = { DbHelper.COLUMN_ID, DbHelper.COLUMN_ACCT_NAME, DbHelper.COLUMN_PWD_CRYPTED };

    public MailDataSource(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * On the first call, getWritableDatabase creates or upgrades the file through DbHelper; it
     * throws if the file cannot be opened.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Replaces any stored account with this one, since the old rows are deleted before the insert.
     * The new row is then read back by its insert id, so the returned MailAcct carries the id the
     * database assigned and the password as cursorToAcct decrypts it.
     */
    public MailAcct createAcct(String user, String password) {
        // Encrypt and store password
        byte[] cryptedPassword = new TripleDES().encrypt(user, password);
        // Save it...
        ContentValues values = new ContentValues();
        values.put(DbHelper.COLUMN_ACCT_NAME, user);
        values.put(DbHelper.COLUMN_PWD_CRYPTED, cryptedPassword);
        // As a clean slate policy, ensure the table is empty (ie == drop at this point)
        database.delete(DbHelper.TABLE_ACCTS, null, null);
        long insertId = database.insert(DbHelper.TABLE_ACCTS, null, values);
        // Now get it back...
        Cursor cursor = database.query(DbHelper.TABLE_ACCTS, allColumnsAccts, DbHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        MailAcct newAcct = cursorToAcct(cursor);
        cursor.close();
        return newAcct;
    }

    /**
     * Keeps the settings table at one row: an empty table gets an insert, and otherwise every row
     * is updated in place. The insert does not set the sent and received counts, which only
     * updateSettingCounts writes, and neither path sets COLUMN_IDENTIFIER.
     */
    public void createSettings(boolean showSMSNotifications, boolean sendAckEmails, boolean monitorEmails, boolean monitorSMS, boolean onlyUseApprovedSenders,
                               boolean delOriginalEmail, boolean useConvMode, boolean useTotalMode, String totalContact) {
        boolean blnCreateRow = false;
        boolean blnUpdateRow = false;
        Cursor cursor = database.query(DbHelper.TABLE_SETTINGS, allColSettings, null, null, null, null, null);
        // moveToFirst returns false only when the query returned no rows.
        if (cursor != null && cursor.moveToFirst() == false) {
            // Table is empty, do insert
            blnCreateRow = true;
        } else {
            // got one row...
            blnUpdateRow = true;
        }
        cursor.close();
        if (blnCreateRow) {
            ContentValues values = new ContentValues();
            values.put(DbHelper.COLUMN_NOTIFY_SMS, showSMSNotifications);
            values.put(DbHelper.COLUMN_ACK_REPLY, sendAckEmails);
            // Leave rx and tx values alone...
            values.put(DbHelper.COLUMN_MON_EMAILS, monitorEmails);
            values.put(DbHelper.COLUMN_MON_SMS, monitorSMS);
            values.put(DbHelper.COLUMN_ONLY_USE_APPR_LIST, onlyUseApprovedSenders);
            values.put(DbHelper.COLUMN_DEL_ORIG_EMAIL, delOriginalEmail);
            values.put(DbHelper.COLUMN_USE_CONV_MODE, useConvMode);
            values.put(DbHelper.COLUMN_USE_TOTAL_MODE, useTotalMode);
            values.put(DbHelper.COLUMN_TOTAL_CONTACT, totalContact);
            database.insert(DbHelper.TABLE_SETTINGS, null, values);
        }

        if (blnUpdateRow) {
            // getBooleanText puts each boolean into the SQL text as 0 or 1, so only the free-text
            // totalContact needs a bound argument. The statement has no WHERE clause and changes
            // all rows.
            String sql = "UPDATE "  + DbHelper.TABLE_SETTINGS  + " SET " + DbHelper.COLUMN_NOTIFY_SMS + " = " + getBooleanText(showSMSNotifications) + ", " + DbHelper.COLUMN_ACK_REPLY + " = " + getBooleanText(sendAckEmails) +
                    ", " + DbHelper.COLUMN_MON_EMAILS + " = " + getBooleanText(monitorEmails) + ", " + DbHelper.COLUMN_MON_SMS + " = " + getBooleanText(monitorSMS) +
                    ", " + DbHelper.COLUMN_ONLY_USE_APPR_LIST + " = " + getBooleanText(onlyUseApprovedSenders) +
                    ", " + DbHelper.COLUMN_DEL_ORIG_EMAIL + " = " + getBooleanText(delOriginalEmail) +
                    ", " + DbHelper.COLUMN_USE_CONV_MODE + " = " + getBooleanText(useConvMode) +
                    ", " + DbHelper.COLUMN_USE_TOTAL_MODE + " = " + getBooleanText(useTotalMode) +
                    ", " + DbHelper.COLUMN_TOTAL_CONTACT + " = ?;";
            database.execSQL(sql, new Object[] { totalContact });
        }
    }
    // Used to store booleans as integers
    private String getBooleanText(boolean value) {
        // Writing 1 for true and 0 for false matches cursorToSettings, which treats only 1 as
        // true.
        String rtn = "0";
        if (value) {
            rtn = "1";
        }
        return rtn;
    }

    /**
     * Writes one message row, then one destination row per SMS number. Each destination is linked
     * by the message's primary identifier rather than by insertId, because that identifier is the
     * key deleteWaiting and getAllWaiting look up. If the message insert fails (insert returns
     * -1), no destination rows are written; an empty number list also writes none.
     */
    public void createWaiting(Msg saveMsg) {
        long insertId;
        ContentValues waitValues = new ContentValues();
        ContentValues destValues = new ContentValues();
        // Save it...
        waitValues.put(DbHelper.COLUMN_FROM_EMAIL, saveMsg.getFromEmail());
        waitValues.put(DbHelper.COLUMN_MSG_SUBJECT, saveMsg.getSubject());
        waitValues.put(DbHelper.COLUMN_MSG_BODY, saveMsg.getMsgBody());
        waitValues.put(DbHelper.COLUMN_USER_COMMENT, saveMsg.getUserComment());
        // Stored as epoch milliseconds; getAllWaiting rebuilds a GregorianCalendar from this
        // value.
        waitValues.put(DbHelper.COLUMN_SEND_DATE, saveMsg.getSendDate().getTimeInMillis());
        waitValues.put(DbHelper.COLUMN_PRI_IDENT, saveMsg.getPrimaryIdent());
        insertId = database.insert(DbHelper.TABLE_WAITINGS, null, waitValues);
        if (insertId != -1L) {
            // OK.. created one waiting in the DB... now add associated dest(s)
            // For each SMSDest entry
            for (SMSDest dest : saveMsg.getSmsNumbers()) {
                // The same ContentValues is reused, and each pass overwrites all three keys, so
                // every insert carries only the current destination.
                destValues.put(DbHelper.COLUMN_WAITINGS_ID, saveMsg.getPrimaryIdent());
                destValues.put(DbHelper.COLUMN_PHONE_NO, dest.getPhoneNumber());
                destValues.put(DbHelper.COLUMN_CONTACT_NAME, dest.getContactName());
                database.insert(DbHelper.TABLE_DESTS, null, destValues);
            }
        }
    }

    /**
     * Overwrites both counters on every settings row. If there is no row yet, for example before
     * the first createSettings or after deleteAllSettings, the UPDATE changes nothing and the
     * counts are not stored.
     */
    public void updateSettingCounts(int totalSent, int totalRx) {
        String sql = "UPDATE "  + DbHelper.TABLE_SETTINGS  + " SET " + DbHelper.COLUMN_TOTAL_SMS_SENT + " = " + Integer.toString(totalSent) +
                ", " + DbHelper.COLUMN_TOTAL_SMS_RX + " = " + Integer.toString(totalRx) + ";";
        database.execSQL(sql);
    }

    public void deleteWaiting(Long priIdent) {
        // Note this is the PRIMARY IDENTIFIER, not the row id
        database.delete(DbHelper.TABLE_DESTS, DbHelper.COLUMN_WAITINGS_ID  + " = " + priIdent, null);
        // Destination rows are matched on their link column and the message row on
        // COLUMN_PRI_IDENT; createWaiting wrote the same value to both.
        database.delete(DbHelper.TABLE_WAITINGS, DbHelper.COLUMN_PRI_IDENT  + " = " + priIdent, null);
    }

    /**
     * Builds the map in two passes. The first reads every message with an empty destination list,
     * keyed by primary identifier. The second reads every destination and appends it to the
     * message whose key equals its link column, dropping any destination with no matching message.
     * If two messages share a primary identifier, only the later one stays in the map. On an
     * exception the map is returned as filled so far; it is never null, because it is created
     * before the first query.
     */
    public ArrayMap<Long, Msg> getAllWaiting() {
        Msg rtn;
        ArrayMap<Long, Msg> rtnList = null;
        try {
            rtnList = new ArrayMap<>();
            Cursor cursor1 = database.query(DbHelper.TABLE_WAITINGS, allColWaitings, null, null, null, null, null);
            cursor1.moveToFirst();
            while (!cursor1.isAfterLast()) {
                rtn = new Msg();
                rtn.setFromEmail(cursor1.getString(0));
                rtn.setSubject(cursor1.getString(1));
                rtn.setMsgBody(cursor1.getString(2));
                rtn.setUserComment(cursor1.getString(3));
                Calendar calSendTime = new GregorianCalendar();
                calSendTime.setTime(new Date(cursor1.getLong(4)));
                rtn.setSendDate(calSendTime);
                rtn.setPrimaryIdent(cursor1.getLong(5));
                rtn.setSmsNumbers(new ArrayList<SMSDest>());
                rtnList.put(rtn.getPrimaryIdent(), rtn);
                cursor1.moveToNext();
            }
            cursor1.close();
            // Now the dests...
            Cursor cursor2 = database.query(DbHelper.TABLE_DESTS, allColDests, null, null, null, null, null);
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()) {
                // The constructor takes the phone number first and the contact name second,
                // following the column order of allColDests.
                SMSDest myDest = new SMSDest(cursor2.getString(1), cursor2.getString(2));
                Msg item = rtnList.get(cursor2.getLong(0));
                if (item != null) {
                    item.getSmsNumbers().add(myDest);
                }
                cursor2.moveToNext();
            }
            cursor2.close();
        } catch (Exception e) {
            // Can't do anything about it...
        }
        return rtnList;
    }

    /**
     * Matches rows by account name, which is passed as a bound argument, not by the MailAcct's id;
     * every row with that name is removed.
     */
    public void deleteAcct(MailAcct mailAcct) {
        String acct = mailAcct.getAcct();
        database.delete(DbHelper.TABLE_ACCTS, DbHelper.COLUMN_ACCT_NAME + " = ?", new String[] { String.valueOf(acct) });
    }

    public void deleteAllAccts() {
        database.delete(DbHelper.TABLE_ACCTS, null, null);
    }

    public void deleteAllSettings() {
        database.delete(DbHelper.TABLE_SETTINGS, null, null);
    }

    public MailAcct getAcct(long idValue) {
        Cursor cursor = database.query(DbHelper.TABLE_ACCTS, allColumnsAccts, DbHelper.COLUMN_ID + " = " + idValue, null, null, null, null);
        cursor.moveToFirst();
        MailAcct rtn = cursorToAcct(cursor);
        cursor.close();
        return rtn;
    }

    /**
     * On SQLiteException, for example when the accounts table is missing, DbHelper.resetDb drops
     * and recreates every table, settings included, and the list built so far is returned. Other
     * exceptions, such as one thrown while decrypting in cursorToAcct, are not caught here.
     */
    public List<MailAcct> getAllAccts() {
        List<MailAcct> accts = new ArrayList<>();
        try {
            Cursor cursor = database.query(DbHelper.TABLE_ACCTS, allColumnsAccts, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MailAcct acct = cursorToAcct(cursor);
                accts.add(acct);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (SQLiteException e){
            // db is unusable - drop and recreate
            DbHelper.resetDb(database);
        }
        return accts;
    }

    /**
     * Returns null when the table has no row, as after deleteAllSettings or the version 4-to-5
     * upgrade, so callers must handle null; when there is more than one row, only the first is
     * read.
     */
    public SettingsHolder getSettings() {
        SettingsHolder sets = null;
        Cursor cursor = database.query(DbHelper.TABLE_SETTINGS, allColSettings, null, null, null, null, null);
        // Should only ever be 1
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sets = new SettingsHolder();
                cursorToSettings(cursor, sets);
            }
            // make sure to close the cursor
            cursor.close();
        }
        return sets;
    }

    public List<String> getApprovedSenders() {
        List<String> rtn = new ArrayList<>();
        Cursor cursor = database.query(DbHelper.TABLE_APPROVED_SENDERS, allColAppSenders, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            rtn.add(cursor.getString(0));
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return rtn;
    }

    /**
     * Passing an empty list clears the table, and duplicate addresses are inserted as separate
     * rows. The single ContentValues key is overwritten on each pass.
     */
    public void createApprovedSenderList(ArrayList<String> emailAddr) {
        ContentValues senderValues = new ContentValues();
        // Replace the whole list...
        database.delete(DbHelper.TABLE_APPROVED_SENDERS, null, null);
        for (String sender : emailAddr) {
            senderValues.put(DbHelper.COLUMN_EMAIL, sender);
            database.insert(DbHelper.TABLE_APPROVED_SENDERS, null, senderValues);
        }
    }

     public List<EmailItem> getHeldUpEmails() {
        EmailItem item;
        List<EmailItem> rtn = new ArrayList<>();
        Cursor cursor = database.query(DbHelper.TABLE_HELD_UP_EMAILS, allColHelds, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The id is read with getInt so that it matches the Integer that deleteHeld takes.
            item = new EmailItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            rtn.add(item);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return rtn;
    }

    public void deleteHeld(Integer id) {
        database.delete(DbHelper.TABLE_HELD_UP_EMAILS, DbHelper.COLUMN_ID + " = " + id.toString(), null);
    }

    public void addHeldUpEmail(EmailItem item) {
        ContentValues itemValues = new ContentValues();
        itemValues.put(DbHelper.COLUMN_HELD_DEST, item.getDestination());
        itemValues.put(DbHelper.COLUMN_HELD_TITLE, item.getTitle());
        itemValues.put(DbHelper.COLUMN_HELD_CONTENTS, item.getContent());
        // No id is put, so the row gets an autoincrement id that is only known after reading it
        // back through getHeldUpEmails.
        database.insert(DbHelper.TABLE_HELD_UP_EMAILS, null, itemValues);
    }

    /**
     * The caller must already have moved the cursor onto a row. The account name at index 1 is
     * passed to TripleDES.decrypt together with the blob; it is the same name that createAcct and
     * DbHelper.encryptPasswords passed to encrypt.
     */
    private MailAcct cursorToAcct(Cursor cursor) {
        MailAcct acct = new MailAcct();
        acct.setId(cursor.getLong(0));
        acct.setAcct(cursor.getString(1));
        // Decrypt/store a readable version password
        String clearPassword = new TripleDES().decrypt(cursor.getString(1), cursor.getBlob(2));
        acct.setPassword(clearPassword);
        return acct;
    }

    /**
     * Fills and returns the object passed in. A flag counts as true only when it is stored as 1,
     * which matches getBooleanText and the ALTER defaults.
     */
    private SettingsHolder cursorToSettings(Cursor cursor, SettingsHolder sets) {
        sets.setId(cursor.getLong(0));
        sets.setShowSMSNotifications(cursor.getInt(2) == 1);
        sets.setSendAckEmails(cursor.getInt(3) == 1);
        sets.setTotalSMSSent(cursor.getInt(4));
        sets.setTotalSMSRx(cursor.getInt(5));
        sets.setMonitorEmails(cursor.getInt(6) == 1);
        sets.setMonitorSMS(cursor.getInt(7) == 1);
        sets.setOnlyUseApprovedSenders(cursor.getInt(8) == 1);
        sets.setDelOriginalEmail(cursor.getInt(9) == 1);
        sets.setUseConvMode(cursor.getInt(10) == 1);
        sets.setUseTotalMode(cursor.getInt(11) == 1);
        sets.setTotalContact(cursor.getString(12));
        return sets;
    }
}
