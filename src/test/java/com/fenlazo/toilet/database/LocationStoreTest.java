package com.fenlazo.toilet.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlazo.toilet.AppDriver;
import com.fenlazo.toilet.MainActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 18: the local database, made at the main screen's start, and its upgrade rule. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the store's database is opened once a process
@RunWith(RobolectricTestRunner.class)
public class LocationStoreTest {

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? ORDER BY name",
                new String[] {"table", "sqlite%"})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void mainScreenStartCreatesTheDatabaseWithItsTables() throws Exception {
        AppDriver.useServer();
        AppDriver.start(MainActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("loction.db").getPath(), null, 0);
        assertEquals(List.of("android_metadata", "electrocardiogram", "friends", "location", "voice_record"), tables(db));
        assertEquals(1, db.getVersion());
        db.close();
    }

    @Test
    public void upgradeFromUpTo3450RebuildsAndFromLaterKeeps() {
        LocationStore.DatabaseHelper helper = new StartupHelper().new DatabaseHelper(
                RuntimeEnvironment.getApplication(), "upgrade.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE im_message (id INTEGER)");
        db.execSQL("INSERT INTO location (user_id) VALUES (?)", new Object[] {"u1"});

        helper.onUpgrade(db, 3451, 3452);
        assertEquals(List.of("android_metadata", "electrocardiogram", "friends", "im_message", "location", "voice_record"), tables(db));
        helper.onUpgrade(db, 3450, 3450);
        assertEquals(6, tables(db).size());

        helper.onUpgrade(db, 3450, 3451);
        assertEquals(List.of("android_metadata", "electrocardiogram", "friends", "location", "voice_record"), tables(db));
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM location", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
