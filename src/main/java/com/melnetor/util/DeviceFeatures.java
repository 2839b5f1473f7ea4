/*
 * Classifies the device by its total RAM and CPU core count, and derives camera options from those
 * classes. The RAM figure is read once from /proc/meminfo and cached. Unknown memory reads as 0,
 * which isLimited treats as not limited and the other checks treat as enough.
 */
package com.melnetor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device class from memory size and CPU cores, and camera capabilities that depend on it.
 */
public class DeviceFeatures {
    /**
     * -1 means not yet read and 0 means unknown; any other value is the memory in kB.
     */
    private static long totalMemoryKb = -1;

    /** Total RAM in kB from /proc/meminfo; 0 when unknown. */
    private static synchronized long totalMemoryKb() {
        if (totalMemoryKb < 0) {
            // Set before reading, so a failed read is cached as unknown and not retried.
            totalMemoryKb = 0;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/meminfo"));
                String line = reader.readLine();
                // Strips every non-digit from the first line, so "MemTotal: 3891280 kB" becomes
                // 3891280. A line without digits throws NumberFormatException and leaves 0.
                if (line != null) totalMemoryKb = Long.parseLong(line.replaceAll("\\D+", ""));
            } catch (IOException | NumberFormatException e) {
                totalMemoryKb = 0;
            } finally {
                CommonUtil.closeQuietly(reader);
            }
        }
        return totalMemoryKb;
    }

    /** Low-RAM devices, where watermark, mirror and extra camera options are off by default. */
    public static boolean isLimited(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.isLowRamDevice()) return true;
        long mem = totalMemoryKb();
        // 1024 * 1024 kB is 1 GB.
        return mem > 0 && mem < 1024 * 1024;
    }

    /** At least 4 cores, and 1.5 GB of RAM when known. */
    public static boolean isNotLowEnd() {
        long mem = totalMemoryKb();
        // 1536 * 1024 kB is 1.5 GB. A device with 4 cores and 2 GB passes; one with 4 cores and 1
        // GB does not.
        return Runtime.getRuntime().availableProcessors() >= 4 && (mem == 0 || mem >= 1536 * 1024);
    }

    /** At least 8 cores, and 3 GB of RAM when known. */
    public static boolean isHighEnd() {
        long mem = totalMemoryKb();
        // 3 * 1024 * 1024 kB is 3 GB.
        return Runtime.getRuntime().availableProcessors() >= 8 && (mem == 0 || mem >= 3 * 1024 * 1024);
    }

    /** Single-frame preview requests, for slow devices that cannot keep up with buffered frames. */
    public static boolean hasCallbackBuffer() {
        // True exactly where isNotLowEnd is false.
        return !isNotLowEnd();
    }

    /** The screen can light the face for the front camera on every device. */
    public static boolean supportsFrontFillLight() {
        return true;
    }

    /** A torch for the front camera needs the torch mode API of Android 6. */
    public static boolean supportsTorch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
