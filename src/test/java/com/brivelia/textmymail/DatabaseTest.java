/*
 * Checks that the app's SQLite file survives an upgrade. It writes an old schema straight into the
 * test application's database path, then opens it through MailDataSource or calls
 * DbHelper.onUpgrade directly. A version 10 file keeps its data, a version 9 account table gains
 * the encrypted password column, and a version 8 file comes back empty. A separate check captures
 * standard output to see what TripleDES.main prints.
 */
package com.brivelia.textmymail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A database file as version 10 of the app left it: settings without the total mode columns. */
	private void oldFile(int version) {
		// Creating the parent of a database path makes the databases directory exist; without it
		// openOrCreateDatabase cannot create the file.
		app.getDatabasePath("x").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("textmymail.db"), null);
		db.execSQL("create table a(a integer primary key autoincrement, b text not null, c1 blob)");
		db.execSQL("create table b(a integer primary key autoincrement, b text, e boolean, f boolean, d integer, d1 integer, g boolean, h boolean, h1 boolean, h2 boolean, h3 boolean default 1)");
		db.execSQL("create table c(a integer primary key autoincrement, j text, k text, l text, m text, n integer, p integer)");
		db.execSQL("create table d(a integer primary key autoincrement, q integer, r text, s text)");
		db.execSQL("create table e(a integer primary key autoincrement, t text)");
		db.execSQL("create table f(a integer primary key autoincrement, u text, v text, w text)");
		db.execSQL("insert into b(e, f, d, d1, g, h, h1, h2, h3) values (1, 0, 7, 3, 1, 1, 0, 1, 1)");
		// The password goes in as the blob TripleDES makes with the account name as key, so the
		// upgraded file must still decrypt it back to the plain password.
		db.execSQL("insert into a(b, c1) values (?, ?)", new Object[] { "owner@gmail.com", new TripleDES().encrypt("owner@gmail.com", "secret") });
		// The version stamped here decides which path MailDataSource takes on open: ten keeps the
		// rows, eight resets them.
		db.setVersion(version);
		db.close();
	}

	@Test
	public void versionTenFileIsUpgradedKeepingItsData() {
		oldFile(10);
		MailDataSource data = new MailDataSource(app);
		data.open();
		SettingsHolder sets = data.getSettings();
		// The stored counter 7 must come back as the sent total. The total mode fields, which the
		// old row lacks, must read back as false and null.
		assertEquals(Integer.valueOf(7), sets.getTotalSMSSent());
		assertTrue(sets.isDelOriginalEmail());
		assertFalse(sets.isUseTotalMode());
		assertNull(sets.getTotalContact());
		assertEquals("secret", data.getAllAccts().get(0).getPassword());
		data.close();
	}

	@Test
	public void versionNineFileWithoutAccountsGetsTheEncryptedPasswordColumn() {
		app.getDatabasePath("x").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("textmymail.db"), null);
		db.execSQL("create table a(a integer primary key autoincrement, b text not null, c text)");
		new DbHelper(app).onUpgrade(db, 9, 10);
		// The query throws if column c1 does not exist, so it serves as the assertion and is
		// closed at once.
		db.query("a", new String[] { "c1" }, null, null, null, null, null).close();
		db.close();
	}

	@Test
	public void anyOtherOldFileIsReset() {
		oldFile(8);
		MailDataSource data = new MailDataSource(app);
		data.open();
		assertNull(data.getSettings());
		assertTrue(data.getAllAccts().isEmpty());
		data.close();
	}

	@Test
	public void tripleDesRoundTripIsPrinted() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			TripleDES.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\\R");
		// A byte array passed to println prints in its default form, "[B@" and a hash, so only the
		// prefix can be checked.
		assertTrue(lines[0].startsWith("[B@"));
		assertEquals("Name", lines[1]);
	}
}
