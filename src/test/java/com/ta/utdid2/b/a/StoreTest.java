package com.ta.utdid2.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The key-value store kept in SharedPreferences and in the file store on external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String DIR = "utdid_test";
    private static final String NAME = "store";

    private Context context;
    private SharedPreferences local;

    @Before
    public void start() {
        // Each test starts with external storage mounted so that the file-store side is written;
        // the last test unmounts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        local = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private c open(boolean timestampMode) {
        return new c(context, DIR, NAME, false, timestampMode);
    }

    private b_2 external() {
        // Opens the file-store copy under external storage directly, to read or plant values apart
        // from the store under test.
        return new d(new File(Environment.getExternalStorageDirectory(), DIR).getPath()).a(NAME, 0);
    }

    @Test
    public void valueIsKeptOnBothSidesAndReadByANewInstance() {
        c store = open(false);
        store.putString("id", "A");
        assertTrue(store.commit());
        assertEquals("A", store.getString("id"));
        assertEquals("A", external().getString("id", ""));

        // With the local copy gone, a new instance takes the value back from the file store.
        local.edit().clear().commit();
        assertEquals("A", open(false).getString("id"));

        store = open(false);
        store.remove("id");
        // "t" belongs to commit: a value under that key is ignored.
        store.putString("t", "ignored");
        store.commit();
        // commit stamps preferences with its own positive "t", whatever was put under that key.
        assertTrue(local.getLong("t", 0) > 0);
        local.edit().clear().commit();
        // The removal reached the file store too, so a fresh instance finds no value and gives "".
        assertEquals("", open(false).getString("id"));
    }

    @Test
    public void theNewerSideWinsOnStart() {
        c store = open(false);
        store.putString("id", "A");
        store.commit();
        long t = local.getLong("t", 0);

        // The file store's stamp is 1000 above the local "t", so it counts as newer and a new
        // instance copies "B" into preferences.
        external().a().a("id", "B").a("t", t + 1000).commit();
        assertEquals("B", open(false).getString("id"));
        assertEquals("B", local.getString("id", ""));

        // Now preferences are newer (t + 5000 against t + 1000), so opening pushes "C" to the file
        // store.
        local.edit().putString("id", "C").putLong("t", t + 5000).commit();
        open(false);
        assertEquals("C", external().getString("id", ""));
    }

    @Test
    public void timestampModeFollowsTheT2Rules() {
        // No local stamp: the local copy takes the file store's data.
        external().a().a("id", "X").a("t2", 5L).commit();
        assertEquals("X", open(true).getString("id"));

        // Both stamped: the smaller positive "t2" is the source.
        local.edit().clear().putString("id", "L").putLong("t2", 3L).commit();
        external().a().b().a("id", "E").a("t2", 9L).commit();
        open(true);
        // 3 is below 9, so the local copy overwrote the file store, its stamp included.
        assertEquals("L", external().getString("id", ""));
        assertEquals(3L, external().getLong("t2", 0));

        // A commit in timestamp mode writes no "t".
        c store = open(true);
        store.putString("id", "M");
        store.commit();
        assertEquals(0L, local.getLong("t", 0));
        assertEquals("M", external().getString("id", ""));
    }

    @Test
    public void withoutStorageItWorksFromPreferences() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        c store = open(false);
        store.putString("id", "P");
        assertTrue(store.commit());
        assertEquals("P", store.getString("id"));
        assertEquals("P", local.getString("id", ""));
        assertFalse(new File(Environment.getExternalStorageDirectory(), DIR + "/" + NAME).exists());
    }
}
