/*
 * Checks PerformanceMetrics on a Robolectric device whose app process is the JVM running the test.
 * CPU ticks and RSS peaks are therefore checked against live kernel figures, while memory
 * snapshots are checked against values the test puts into the ActivityManager shadow. Before each
 * test the helper's cached manager is cleared, so its next call picks up the current device's
 * manager.
 */
package com.qualcomm.snapdragon.spaces.serviceshelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Debug;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PerformanceMetricsTest {
    private Activity activity;
    private ActivityManager activityManager;

    @Before
    public void launch() {
        // The device runs the app as this JVM's process, so /proc holds its figures.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        activity = Robolectric.setupActivity(Activity.class);
        activityManager = activity.getSystemService(ActivityManager.class);
        // The cached manager belongs to an earlier test's device.
        ReflectionHelpers.setStaticField(PerformanceMetrics.class, "_activityManager", null);
    }

    @Test
    public void systemFigures() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The system snapshot is expected as {totalMem, availMem, threshold}, in that order.
        memory.totalMem = 8_000_000_000L;
        memory.availMem = 3_000_000_000L;
        memory.threshold = 500_000_000L;
        ((ShadowProcessMemoryActivityManager) Shadow.extract(activityManager)).setMemoryInfo(memory);
        assertArrayEquals(new long[] {8_000_000_000L, 3_000_000_000L, 500_000_000L}, PerformanceMetrics.GetSystemMemorySnapshot(activity));

        assertTrue(PerformanceMetrics.IsCpuStatsSupported());
        long total = PerformanceMetrics.GetSystemCpuTicksTotal();
        // The cores' counters add up to at most those of the aggregate "cpu" line, read after them.
        long aggregate = Arrays.stream(Files.readAllLines(Paths.get("/proc/stat")).get(0).split(" +"), 1, 5).mapToLong(Long::parseLong).sum();
        assertTrue(total > 0 && total <= aggregate);
    }

    @Test
    public void processFigures() {
        int pid = PerformanceMetrics.GetPidByPackageName(activity, activity.getPackageName());
        assertEquals(ProcessHandle.current().pid(), pid);
        // A package with no running process gives -1.
        assertEquals(-1, PerformanceMetrics.GetPidByPackageName(activity, "com.example.absent"));

        long ownTicks = PerformanceMetrics.GetProcessCpuTicksTotal(pid, false);
        assertTrue(ownTicks > 0);
        // With the flag true the count is expected to be no smaller than with false.
        assertTrue(PerformanceMetrics.GetProcessCpuTicksTotal(pid, true) >= ownTicks);

        Debug.MemoryInfo memory = new Debug.MemoryInfo();
        memory.otherPss = 100;
        memory.otherPrivateDirty = 30;
        memory.otherPrivateClean = 5;
        ((ShadowProcessMemoryActivityManager) Shadow.extract(activityManager)).setProcessMemoryInfo(pid, memory);
        int[] snapshot = PerformanceMetrics.GetProcessMemorySnapshot(activity, pid);
        // From otherPss 100, otherPrivateDirty 30 and otherPrivateClean 5 the snapshot is {100,
        // 35, 30, 5}, so USS is dirty plus clean (30 + 5). The fifth entry, RSS peak, is not taken
        // from these fields and is only checked to be positive.
        assertArrayEquals(new int[] {100, 35, 30, 5}, Arrays.copyOf(snapshot, 4));
        assertTrue(snapshot[4] > 0);
        // Each single getter must agree with the snapshot entry at its own index.
        assertArrayEquals(snapshot, new int[] {PerformanceMetrics.GetProcessMemoryPss(activity, pid),
                PerformanceMetrics.GetProcessMemoryUss(activity, pid), PerformanceMetrics.GetProcessMemoryUssDirty(activity, pid),
                PerformanceMetrics.GetProcessMemoryUssClean(activity, pid), snapshot[4]});
    }

    @Test
    public void rssPeakOfASmallProcess() throws Exception {
        // A few hundred or thousand kB: the kernel pads the number with more spaces than for this JVM.
        Process sleeper = new ProcessBuilder("sleep", "5").start();
        try {
            // The child's pid is passed straight in, with no package lookup. destroy runs in
            // finally, so the sleep never outlives a failed assertion.
            assertTrue(PerformanceMetrics.GetProcessMemoryRssPeak((int) sleeper.pid()) > 0);
        } finally {
            sleeper.destroy();
        }
    }

    @Test
    public void temperatureFromAZoneOrZero() {
        assertTrue(PerformanceMetrics.IsTemperatureSupported());
        // Zone 0 is expected to read 45.3, to within 0.001. A zone that does not exist gives 0
        // rather than an exception.
        assertEquals(45.3f, PerformanceMetrics.GetTemperatureFromZone(0), 0.001f);
        assertEquals(0f, PerformanceMetrics.GetTemperatureFromZone(99), 0f);
    }
}
