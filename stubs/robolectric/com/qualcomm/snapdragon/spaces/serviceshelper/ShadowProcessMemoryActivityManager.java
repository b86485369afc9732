// Stand-in for the device's per-process memory figures, which Robolectric's ActivityManager lacks
// (it answers getProcessMemoryInfo with null). Registered for every test in robolectric.properties.
package com.qualcomm.snapdragon.spaces.serviceshelper;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {
    private final Map<Integer, Debug.MemoryInfo> processMemory = new HashMap<>();

    public void setProcessMemoryInfo(int pid, Debug.MemoryInfo info) {
        processMemory.put(pid, info);
    }

    // One MemoryInfo per pid: what a caller set for it, else an empty one, as the device gives for
    // a pid it cannot read.
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = processMemory.getOrDefault(pids[i], new Debug.MemoryInfo());
        }
        return infos;
    }
}
