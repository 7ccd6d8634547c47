/*
 * Opens one SQLite database that every instance of this class shares, and creates its location,
 * voice_record, friends and electrocardiogram tables. The constructor calls openDatabase, which
 * sets the file name, builds the helper once and caches one writable database in static fields, so
 * later instances reuse the first connection. The inner helper creates the tables when the file is
 * new. When upgrading from version 3450 or lower, it drops and rebuilds the tables, so their rows
 * are lost.
 */
package com.fenlazo.toilet.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenlazo.sys.SystemGlobalVar;

import java.util.HashMap;
import java.util.Map;

public abstract class LocationStore {
	public static final String logTag = "com.fenlazo.toilet.database.LocationStore";
	/**
	 * Static, so the first instance opens the connection and every later instance shares it.
	 */
	private static SQLiteDatabase database;
	private static DatabaseHelper helper;
	private String dbName = null;
	/**
	 * Maps each primitive type except char to its wrapper class. The static block below fills it
	 * once, when the class loads.
	 */
	private static Map<Class, Class> primitiveToWrapper = new HashMap<Class, Class>();
	
	static {
		primitiveToWrapper.put(int.class, Integer.class);
		primitiveToWrapper.put(long.class, Long.class);
		primitiveToWrapper.put(float.class, Float.class);
		primitiveToWrapper.put(double.class, Double.class);
		primitiveToWrapper.put(boolean.class, Boolean.class);
		primitiveToWrapper.put(byte.class, Byte.class);
		primitiveToWrapper.put(short.class, Short.class);
	}
	
	class DatabaseHelper extends SQLiteOpenHelper {
		final String[] tableNames = {"location","im_group_notice", "im_message"};

		public DatabaseHelper(Context context, int version) {
			// Reads the outer instance's dbName when the helper is built, so openDatabase must set
			// dbName before it creates the helper.
			this(context, dbName, null, version);
		}

		public DatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, dbName, factory, version);
		}

		private void createLocationTable(SQLiteDatabase database) {
			String content = "CREATE TABLE IF NOT EXISTS location "
					+ "( ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_id  text " + " , " + "latitude  float " + " , "
					+ "longtitude  float" + " , " + "date  TEXT" + " , "
					+ "address " + " TEXT" + " , " + "is_sys int"
					+ " ) ";

			Log.v(dbName, logTag + ":" + content);

			database.execSQL(content);
		}

		private void createFriendsTable(SQLiteDatabase database) {
			String content = "CREATE TABLE IF NOT EXISTS friends" + " (  "+
					"ID INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
					"cust_code TEXT" + "   " + ", " + "name TEXT" + " , " + "nick_name TEXT"+ " , " + "phone TEXT"
					+ " , " + "photo TEXT" + " , " + "status TEXT" + " , " + "type TEXT" + " , "
					+ "voip TEXT" + " ) ";

			Log.v(dbName, logTag + ":" + content);

			database.execSQL(content);
		}


		private void createVoiceRecordTable(SQLiteDatabase database){
			String content = "CREATE TABLE IF NOT EXISTS voice_record"
					+ " ( ID integer PRIMARY KEY AUTOINCREMENT"
					+ " , " + "DOCTOR_NAME TEXT"
					+ " , " + "DOCTOR_VOIP TEXT"
					+ " , " + "CONNECT_DATE TEXT"
					+ " , " + "CONNECT_TIME TEXT"
					+ " , " + "TYPE TEXT"
					+ " , " + "FILE_PATH TEXT"
					+ ")";

			Log.v(dbName, logTag + ":" + content);

			database.execSQL(content);
		}

		private void createElectrocardiogramTable(SQLiteDatabase database){
			String content = "CREATE TABLE IF NOT EXISTS electrocardiogram (electrocardiogram_id text PRIMARY KEY   NOT NULL," +
					"customer_code text NOT NULL" + "," +
					"date TEXT NOT NULL"+ "," +
					"heart_rate INTEGER " + "," +
					"test_times INTEGER " + "," +
					"temperature TEXT  " + "," +
					"synchronizeflg TEXT  " + "," +
					"memo TEXT )";
			database.execSQL(content);
		}

		void createTables(SQLiteDatabase database) {
			try {
				// These run in sequence inside one try. If one statement throws, the tables after
				// it are not created, and the error is only logged.
				createLocationTable(database);
				createVoiceRecordTable(database);
				createFriendsTable(database);
				createElectrocardiogramTable(database);
			} catch (Exception e) {
				Log.d(dbName, logTag + " " + e.toString());
			}	
		}

		void dropTables(SQLiteDatabase database, String[] tableNames) {
			// The prefix "DROP TABLE IF EXISTS " is 21 characters long. Each loop appends a name,
			// such as "location", runs the statement and then cuts the buffer back to 21
			// characters.
			StringBuffer content = new StringBuffer("DROP TABLE IF EXISTS ");
			int length = content.length();

			for (String s : tableNames) {
				try {
					content.append(s);

					Log.v(dbName, logTag + ":" + content.toString());

					database.execSQL(content.toString());

				} catch (Exception e) {
					// A failed drop is printed and skipped, so the remaining names are still
					// dropped.
					e.printStackTrace();
				} finally {
					content.delete(length, content.length());
				}
			}
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			createTables(database);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int old, int newVersion) {
			// For example, old 2 and new 3 takes the next branch and rebuilds every table empty.
			// Any old value above 3450 leaves the schema as it is.
			if (old == newVersion)
				return;
			else if (old <= 3450) {
				// Rebuild the schema when upgrading from version 3450 or older
				dropTables(database, new String[] {"im_message", "group_info"});
				// These are the four tables that createTables rebuilds. The two dropped just above
				// are not recreated.
				dropTables(database, new String[] {"location", "voice_record", "friends", "electrocardiogram"});
				createTables(database);
				return;
			} else if(old > 3450){
				return ;
			}
		}
	}

	public LocationStore() {
		// Uses the application-wide context from SystemGlobalVar and schema version 1.
		openDatabase(SystemGlobalVar.getInstance(), 1);
	}

	private void openDatabase(Context context, int version) {
		dbName="loction.db";
		// The helper and the database are created only once, on first use. Later calls keep them,
		// even if a different context or version is passed.
		if (helper == null)
			helper = new DatabaseHelper(context, version);
		if (database == null)
			database = helper.getWritableDatabase();
	}
}
