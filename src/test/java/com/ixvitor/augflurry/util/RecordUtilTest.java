/*
 * Tests RecordUtil's two stores: SharedPreferences while external storage is not mounted, and a
 * properties-format ".rd" file on external storage once it is, which reads consult first. Storage
 * starts unmounted under Robolectric, and ShadowEnvironment mounts it per test. recordFile gives
 * the path the test expects and fileRecords loads that file with java.util.Properties, so the
 * file's format is checked as well as its values. The last test writes with storage unmounted,
 * then mounts it, to show reads fall back to SharedPreferences for keys the file lacks.
 */
package com.ixvitor.augflurry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class RecordUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private File recordFile(String name) {
        // Expected path: <external storage>/.flurry/<package>/records/<name>.rd.
        return new File(Environment.getExternalStorageDirectory(),
                ".flurry/" + context.getPackageName() + "/records/" + name + ".rd");
    }

    private Properties fileRecords(String name) throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(recordFile(name))) {
            // FileInputStream throws if the file is missing, so this helper also asserts that the
            // file exists.
            properties.load(in);
        }
        return properties;
    }

    @Test
    public void sharedPreferencesHoldRecordsWithoutStorage() {
        // The test relies on storage not being mounted by default, so every record below goes to
        // SharedPreferences.
        assertFalse(RecordUtil.hasSdCard());
        RecordUtil.writeRecord(context, "f", "name", "ann");
        RecordUtil.writeRecord(context, "f", "time", 42L);
        RecordUtil.writeRecord(context, "f", "paid", true);

        assertEquals("ann", RecordUtil.readRecord(context, "f", "name"));
        assertEquals(42L, RecordUtil.readLong(context, "f", "time"));
        assertTrue(RecordUtil.readBoolean(context, "f", "paid"));
        assertEquals(3, RecordUtil.readAllRecord(context, "f").size());
        assertNull(RecordUtil.readRecord(context, "f", "missing"));
        // Missing keys read as null, -1 and false, the defaults for text, long and boolean.
        assertEquals(-1L, RecordUtil.readLong(context, "f", "missing"));
        assertFalse(RecordUtil.readBoolean(context, "f", "missing"));

        RecordUtil.removeRecord(context, "f", "name");
        assertNull(RecordUtil.readRecord(context, "f", "name"));
        RecordUtil.clearRecord(context, "f");
        // After clearRecord the long reads as the default -1 again.
        assertEquals(-1L, RecordUtil.readLong(context, "f", "time"));
    }

    @Test
    public void mountedStorageKeepsTheRecordFileAndReadsItFirst() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(RecordUtil.hasSdCard());
        RecordUtil.writeRecord(context, "f", "name", "ann");
        RecordUtil.writeRecord(context, "f", "time", 42L);
        RecordUtil.writeRecord(context, "f", "paid", false);

        Properties onFile = fileRecords("f");
        assertEquals("ann", onFile.getProperty("name"));
        // The long and the boolean are kept on file as their text.
        assertEquals("42", onFile.getProperty("time"));
        assertEquals("false", onFile.getProperty("paid"));

        // Puts other values under the same keys in the SharedPreferences file of the same name, so
        // the reads below show the record file wins.
        context.getSharedPreferences("f", Context.MODE_PRIVATE).edit()
                .putString("name", "bob").putLong("time", 7L).putBoolean("paid", true).commit();
        assertEquals("ann", RecordUtil.readRecord(context, "f", "name"));
        assertEquals(42L, RecordUtil.readLong(context, "f", "time"));
        assertFalse(RecordUtil.readBoolean(context, "f", "paid"));
        Map<String, String> expected = new HashMap<>();
        expected.put("name", "ann");
        expected.put("time", "42");
        expected.put("paid", "false");
        // readAllRecord returns the file's entries, all as strings, not the SharedPreferences
        // values written above.
        assertEquals(expected, RecordUtil.readAllRecord(context, "f"));

        RecordUtil.removeRecord(context, "f", "name");
        // removeRecord rewrites the file without the key.
        assertFalse(fileRecords("f").containsKey("name"));
        // SharedPreferences held "bob" under this key; given the fallback shown in the last test,
        // this null means the key is gone from there too.
        assertNull(RecordUtil.readRecord(context, "f", "name"));
        RecordUtil.clearRecord(context, "f");
        // clearRecord deletes the record file itself.
        assertFalse(recordFile("f").exists());
    }

    @Test
    public void aRecordFileThatLacksTheKeyFallsBackToSharedPreferences() {
        RecordUtil.writeRecord(context, "f", "name", "ann");
        RecordUtil.writeRecord(context, "f", "time", 42L);
        RecordUtil.writeRecord(context, "f", "paid", true);
        // Mounted only after the writes, so the values exist in SharedPreferences alone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        assertEquals("ann", RecordUtil.readRecord(context, "f", "name"));
        assertEquals(42L, RecordUtil.readLong(context, "f", "time"));
        assertTrue(RecordUtil.readBoolean(context, "f", "paid"));
        assertEquals(3, RecordUtil.readAllRecord(context, "f").size());
        // The record file exists by the end, though nothing was written while storage was mounted,
        // and the reads above still got their values from SharedPreferences because the file
        // lacked the keys.
        assertTrue(recordFile("f").exists());
    }
}
