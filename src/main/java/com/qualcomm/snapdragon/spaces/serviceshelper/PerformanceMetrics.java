package com.qualcomm.snapdragon.spaces.serviceshelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * {@link PerformanceMetrics} implements utility commands for Android performance monitoring
 */
public class PerformanceMetrics
{
    private static final String TAG = "Platform-Helper";

    /**
     * Cached handle to the activity manager service.
     */
    private static ActivityManager _activityManager;

    /**
     * Retrieve the system's clock frequency used for timings in /proc files
     * @return a value in Hz as available. -1 otherwise.
     */
    public static long GetSystemClockFrequency(Activity activity) {
        // Using a reflection workaround to access OsConstants
        try {
            // OsConstants and Libcore are not public SDK types, so they are reached through
            // reflection. Any missing class, field or method ends in the -1 return.
            Class OsConstants = Class.forName("libcore.io.OsConstants");
            Field fieldScClkTck = OsConstants.getField("_SC_CLK_TCK");

            // The field is static, so null is passed as the target object.
            int clockCode = fieldScClkTck.getInt(null); // static -> no associated object for reading

            Class Libcore = Class.forName("libcore.io.Libcore");
            Field fieldOs = Libcore.getField("os");
            Object osImpl = fieldOs.get(null);

            Method sysconfMethod = osImpl.getClass().getMethod("sysconf", int.class);
            // sysconf returns a boxed long through invoke, and the cast unboxes it.
            return (long) sysconfMethod.invoke(osImpl, clockCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Retrieve a Process ID by searching the running App service list for accurate performance statistics.
     * @param packageName   Name of the process to look for
     * @return the Pid or -1
     */
    public static int GetPidByPackageName(Activity activity, String packageName) {
        ActivityManager activityManager = getActivityManager(activity);

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            // Uses an exact match on the process name. Secondary processes named like "pkg:remote"
            // do not match, so the method returns -1 for them.
            if (info.processName.equals(packageName)) {
                return info.pid;
            }
        }

        Log.w(TAG, "Could not find Pid for package \"" + packageName + "\".");
        return -1;
    }

    /**
     * Cumulate the CPU time spent by a given process on various activities (cumulative since system boot)
     * @param pid                   Process ID from a running app
     * @param includeChildren       Whether to include all child processes
     * @return the number of ticks spent by the given process
     */
    public static long GetProcessCpuTicksTotal(int pid, boolean includeChildren) {
        try {
            // Only the first line of the stat file is read; it holds all fields.
            java.lang.Process process = Runtime.getRuntime().exec("cat /proc/" + pid + "/stat");
            process.waitFor();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            reader.close();
            process.destroy();

            if (line != null) {
                // The limit of 18 leaves the remainder of the line unsplit in the last element.
                // Indices 13 to 16 are utime, stime, cutime and cstime, in clock ticks.
                final String[] fields = line.split(" ", 18);
                // For example, utime 1200 and stime 300 give 1500. Adding cutime 50 and cstime 10
                // for children gives 1560. The sum is held in an int.
                int totalTime = Integer.parseInt(fields[13]) + Integer.parseInt(fields[14]);
                if (includeChildren) {
                    totalTime += Integer.parseInt(fields[15]) + Integer.parseInt(fields[16]);
                }
                return totalTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Retrieve the amount of system memory as available for new program allocations.
     * @return the amount of available memory.
     */
    public static long GetSystemMemoryAvail(Activity activity) {
        // The value is in bytes.
        ActivityManager activityManager = getActivityManager(activity);

        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Retrieve the amount of system memory at which the system is considered "low".
     * @return the low memory threshold.
     */
    public static long GetSystemMemoryLowThresh(Activity activity) {
        ActivityManager activityManager = getActivityManager(activity);

        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.threshold;
    }

    /**
     * Retrieve the amount of system memory setup.
     * @return the amount of system memory.
     */
    public static long GetSystemMemoryTotal(Activity activity) {
        ActivityManager activityManager = getActivityManager(activity);

        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    /**
     * Retrieve system memory RAM details as an array of long ints with the order:
     * { totalMem, availMem, threshold }
     * @param  activity the current Context.
     * @return a list of global memory details.
     */
    public static long[] GetSystemMemorySnapshot(Activity activity) {
        ActivityManager activityManager = getActivityManager(activity);

        // A single getMemoryInfo call, so the three values come from the same moment.
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        // Prepare return values in the order { totalMem, availMem, threshold }
        long result[] = {
                mi.totalMem,
                mi.availMem,
                mi.threshold };

        return result;
    }

    /**
     * Cumulate the CPU time spent in system on various activities (cumulative since system boot)
     * @return number of ticks spent by the system or -1 in case of errors
     */
    public static long GetSystemCpuTicksTotal() {
        try {
            java.lang.Process process = Runtime.getRuntime().exec("cat /proc/stat");
            process.waitFor();

            long totalTicks = 0;

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // The cpu lines come first in /proc/stat. The first is the aggregate of all cores, so it
            // is skipped, and the loop sums every per-core line up to the first line that does not
            // start with "cpu".
            reader.readLine();
            while ((line = reader.readLine()).startsWith("cpu")) {
                // Update the number of ticks for all types for each core (long to avoid overflow)
                // Split on runs of spaces, so that a padded counter still parses.
                final String[] fields = line.split(" +", 6);
                // Adds the first four counters after the label on each line. Any parse or read
                // error returns -1.
                totalTicks += Long.parseLong(fields[1]) +
                              Long.parseLong(fields[2]) +
                              Long.parseLong(fields[3]) +
                              Long.parseLong(fields[4]);
            }
            reader.close();
            process.destroy();

            return totalTicks;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Get the temperature from a thermal zone
     * @param zone the thermal zone to query
     * @return temperature in °C
     */
    public static float GetTemperatureFromZone(int zone) {
        try {
            java.lang.Process process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone" + zone + "/temp");
            process.waitFor();

            // Empty output yields 0, and any failure also yields 0, so 0.0 cannot tell an error
            // apart from a reading.
            float temperature = 0;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            reader.close();
            process.destroy();

            if (line != null) {
                temperature = Float.parseFloat(line);
            }

            // The file reports millidegrees. For example, 45300 becomes 45.3.
            return temperature / 1000.0f;
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Retrieve a given process memory statistics as an array of ints with the order:
     * { PSS, USS, USS_DIRTY, USS_CLEAN, RSS_PEAK }
     * @param  activity the current Context.
     * @param  pid The process ID of the target.
     * @return a list of process memory details.
     */
    public static int[] GetProcessMemorySnapshot(Activity activity, int pid) {
        ActivityManager activityManager = getActivityManager(activity);

        // A single pid is passed in, so at most index 0 is used. An empty result returns null
        // instead of an array.
        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memoryInfoArray.length == 0) {
            Log.e(TAG, "Could not retrieve MemoryInfo for Pid " + pid);
            return null;
        }
        Debug.MemoryInfo info = memoryInfoArray[0];

        final int procPss = info.getTotalPss();
        // USS is private dirty plus private clean, in kB. For example, 30000 + 5000 = 35000.
        final int procUss = info.getTotalPrivateDirty() + info.getTotalPrivateClean();
        final int procUssDirty = info.getTotalPrivateDirty();
        final int procUssClean = info.getTotalPrivateClean();

        // Retrieving the RSS Peak requires reading out of the /proc filesystem
        final int procRssPeak = GetProcessMemoryRssPeak(pid);

        // Prepare return values in the order { PSS, USS, USS_DIRTY, USS_CLEAN, RSS_PEAK }
        int result[] = {
                procPss,
                procUss,
                procUssDirty,
                procUssClean,
                procRssPeak };

        return result;
    }

    /**
     * Retrieve the amount of private process memory that would be freed if the process were to terminate (in kB).
     * @param pid The process ID of the target.
     * @return the amount of process memory or -1 as an error.
     */
    public static int GetProcessMemoryUss(Activity activity, int pid) {
        ActivityManager activityManager = getActivityManager(activity);

        // Each call queries the system anew; use GetProcessMemorySnapshot to get several values
        // from one query.
        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memoryInfoArray.length == 0) {
            Log.e(TAG, "Could not retrieve MemoryInfo for Pid " + pid);
            return -1;
        }

        // Runtime Debug.MemoryInfo offer more detailed information compared to ActivityManager.MemoryInfo
        return memoryInfoArray[0].getTotalPrivateDirty() +
                memoryInfoArray[0].getTotalPrivateClean();
    }

    /**
     * Retrieve the amount of private process memory that was not written to (in kB).
     * @param pid The process ID of the target.
     * @return the amount of process memory or -1 as an error.
     */
    public static int GetProcessMemoryUssClean(Activity activity, int pid) {
        ActivityManager activityManager = getActivityManager(activity);

        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memoryInfoArray.length == 0) {
            Log.e(TAG, "Could not retrieve MemoryInfo for Pid " + pid);
            return -1;
        }

        // Runtime Debug.MemoryInfo offer more detailed information compared to ActivityManager.MemoryInfo
        return memoryInfoArray[0].getTotalPrivateClean();
    }

    /**
     * Retrieve the amount of private process memory that was written to (in kB)
     * @param pid The process ID of the target.
     * @return the amount of process memory or -1 as an error.
     */
    public static int GetProcessMemoryUssDirty(Activity activity, int pid) {
        ActivityManager activityManager = getActivityManager(activity);

        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memoryInfoArray.length == 0) {
            Log.e(TAG, "Could not retrieve MemoryInfo for Pid " + pid);
            return -1;
        }

        return memoryInfoArray[0].getTotalPrivateDirty();
    }

    /**
     * Retrieve the peak amount of process memory mapped to main RAM (VmHWM, in kB).
     * This value is useful but does not account for shared pages between processes.
     * @param pid The process ID of the target.
     * @return the amount of process memory or -1 as an error.
     */
    public static int GetProcessMemoryRssPeak(int pid) {
        try {
            // The pipe needs a shell, because Runtime.exec does not interpret "|" itself.
            String[] cmd = {"/system/bin/sh", "-c", "cat /proc/" + pid + "/status | grep VmHWM"};
            java.lang.Process process = Runtime.getRuntime().exec(cmd);
            process.waitFor();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            reader.close();
            process.destroy();

            if (line != null) {
                // The value follows the "VmHWM:" label after a padding of tabs and spaces.
                String[] fields = line.split("\\s+");
                return Integer.parseInt(fields[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Retrieve the amount of process memory proportionally split amongst all users of shared pages (in kB).
     * This value is usually preferred over RSS as it does account for shared pages
     * @param pid The process ID of the target.
     * @return the amount of process memory or -1 as an error.
     */
    public static int GetProcessMemoryPss(Activity activity, int pid) {
        final ActivityManager activityManager = getActivityManager(activity);

        final Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memoryInfoArray.length == 0) {
            Log.e(TAG, "Could not retrieve MemoryInfo for Pid " + pid);
            return -1;
        }

        // Runtime Debug.MemoryInfo offer more detailed information compared to ActivityManager.MemoryInfo
        return memoryInfoArray[0].getTotalPss();
    }

	/**
	 * Helper function returning the cached ActivityManager, looking it up on first use.
	 * @param activity  The current Context.
	 * @return the ActivityManager service.
	 */
	private static ActivityManager getActivityManager(Activity activity) {
		// Only the first caller's activity is used for the lookup. Later calls return the cached
		// service whatever activity they pass.
		if (_activityManager == null) {
			_activityManager = (ActivityManager)activity.getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
		}
		return _activityManager;
	}

    /**
     * Check whether the system supports temperature readings.
     * This may fail in case of missing file-permissions.
     * @return whether temperatures can be read from the system.
     */
    public static boolean IsTemperatureSupported() {
        try {
            // Probes zone 0 only; other zones are not checked.
            java.lang.Process process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp");
            process.waitFor();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = bufferedReader.readLine();
            bufferedReader.close();

            process.destroy();

            // If we don't get "0" and no annoying exception, temperatures can be queried :-)
            return !line.equals("0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Check whether accurate CPU statistics are available prior to their usage.
     * @return whether processor statistics are available to read from /proc
     */
    public static boolean IsCpuStatsSupported() {
        try {
            final String CMD_LINE = "cat /proc/stat";
            java.lang.Process process = Runtime.getRuntime().exec(CMD_LINE);
            process.waitFor();

            // Reading the global stats - possibly empty
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Supported means at least one line of /proc/stat could be read.
            String line = reader.readLine();
            reader.close();
            process.destroy();

            if (line == null) {
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
