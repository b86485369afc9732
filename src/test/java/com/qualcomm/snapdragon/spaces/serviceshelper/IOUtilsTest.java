/*
 * Checks IOUtils' lookups of launch-intent extras on a live activity, and a write, append,
 * overwrite and read round trip on a file under the external storage path.
 */
package com.qualcomm.snapdragon.spaces.serviceshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IOUtilsTest {
    @Test
    public void extrasPresentAndMissing() {
        // Only "server" is put on the intent, so "port" is the missing case: HasExtra gives false
        // and GetExtra gives null.
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("server", "127.0.0.1")).setup().get();
        assertTrue(IOUtils.HasExtra(activity, "server"));
        assertEquals("127.0.0.1", IOUtils.GetExtra(activity, "server"));
        assertFalse(IOUtils.HasExtra(activity, "port"));
        assertNull(IOUtils.GetExtra(activity, "port"));
    }

    @Test
    public void filesAreWrittenAppendedOverwrittenAndRead() {
        String path = IOUtils.GetExternalStoragePath() + "/latency.log";
        // Worked through: "a\r\nb" followed by an appended "\nc" reads back as "a\nb\nc\n", with
        // \r\n read as \n and a newline after the last line. Writing "d" without append replaces
        // everything, and a missing file reads as null.
        IOUtils.WriteFile(path, "a\r\nb", false);
        IOUtils.WriteFile(path, "\nc", true);
        assertEquals("a\nb\nc\n", IOUtils.ReadFile(path));
        IOUtils.WriteFile(path, "d", false);
        assertEquals("d\n", IOUtils.ReadFile(path));
        assertNull(IOUtils.ReadFile(path + ".missing"));
    }
}
