/*
 * Reads storage and battery state into a caller-supplied Status object and formats megabyte counts
 * for display. LoadStatusData runs three loaders in order: primary external storage, then a
 * removable volume, then battery. Storage figures come from StatFs as block size times block
 * count, scaled to megabytes. When a storage reader fails it returns zeros, so the matching Status
 * fields are overwritten with zeros rather than kept. Battery data is read from the sticky battery
 * broadcast instead of through a registered listener.
 */
package com.velleren.easytimelapse.status;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StatusHelper {

    /**
     * Returns false only when GetBatteryLevel throws, because both storage loaders catch their own
     * exceptions; by then the storage fields have already been written.
     */
    public static boolean LoadStatusData(Context context, Status status) {
        boolean result = true;
        try {
            LoadStorageStatusData(status);
            LoadStorageStatusDataSDCard(status);

            GetBatteryLevel(context, status);

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private static long[] GetExternalStorageStatus() {
        long availableSpace = 0L;
        long totalSpace = 0;
        long percent = 0;

        // Pre-filled with zeros so that any failure below returns zeros for all three values; the
        // slots are written only after every value has been computed.
        long[] results = new long[]{totalSpace, availableSpace, percent};

        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            stat.restat(Environment.getExternalStorageDirectory().getAbsolutePath());

            // Sizes are in MB, bytes divided by 1048576; the long casts are applied before
            // multiplying so large volumes do not overflow int.
            totalSpace = (long) stat.getBlockSize() * (long) stat.getBlockCount() / 1048576L;
            availableSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / 1048576L;
            // Whole-number free share, truncated: 8000 MB free of 32000 MB gives 25, and fewer
            // than 10 MB free reports 0.
            percent = availableSpace < 10 ? 0 : availableSpace * 100L / totalSpace;

            results[0] = totalSpace;
            results[1] = availableSpace;
            results[2] = percent;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    public static void LoadStorageStatusData(Status status) {
        try {
            long[] data = GetExternalStorageStatus();
            status.StorageStatus.TotalSpace = data[0];
            status.StorageStatus.Available = data[1];
            status.StorageStatus.Percent = data[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static long[] GetExternalStorageStatusSDCard() {
        long availableSpace = 0L;
        long totalSpace = 0;
        long percent = 0;

        long[] results = new long[]{totalSpace, availableSpace, percent};

        try {

            // Picks the first readable, mounted, removable entry under /storage; when none
            // qualifies, the primary external storage figures are used instead, so the SD fields
            // then mirror the primary ones.
            File targetPath = null;
            File storageRoot = new File("/storage");
            if (storageRoot != null && storageRoot.exists()) {
                File[] paths = storageRoot.listFiles();
                // The File-taking Environment checks need API 21; on older versions targetPath
                // stays null and the fallback applies.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && paths != null && paths.length > 0) {
                    for (File path : paths) {
                        try {
                            if (path.exists() && path.canRead() &&
                                    Environment.getExternalStorageState(path).equals(Environment.MEDIA_MOUNTED) &&
                                    Environment.isExternalStorageRemovable(path)) {
                                targetPath = path;
                                break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // An exception on one entry ends the search instead of moving to the
                            // next entry, leaving targetPath null and triggering the fallback.
                            break;
                        }
                    }
                }
                if (targetPath != null) {
                    String sd_path = targetPath.getAbsolutePath();
                    StatFs stat = new StatFs(sd_path);
                    stat.restat(sd_path);

                    totalSpace = (long) stat.getBlockSize() * (long) stat.getBlockCount() / 1048576L;
                    availableSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / 1048576L;
                    percent = availableSpace < 10 ? 0 : availableSpace * 100L / totalSpace;

                    results[0] = totalSpace;
                    results[1] = availableSpace;
                    results[2] = percent;
                } else {
                    // NO SD Card
                    results = GetExternalStorageStatus();
                }
            } else {
                results = GetExternalStorageStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    public static void LoadStorageStatusDataSDCard(Status status) {
        try {
            long[] data = GetExternalStorageStatusSDCard();
            status.StorageStatus.TotalSpaceSD = data[0];
            status.StorageStatus.AvailableSD = data[1];
            status.StorageStatus.PercentSD = data[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Get Battery Level
    public static void GetBatteryLevel(Context context, Status status) {
        // Register for Intent broadcasts containing information about battery.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        iFilter.addAction(Intent.ACTION_BATTERY_LOW);
        iFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        iFilter.addAction(Intent.ACTION_POWER_CONNECTED);     // charging start
        iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);  // charging stop

        // Get the current battery info.
        Intent batteryStatus = context.registerReceiver(null, iFilter);
        // batteryStatus is the sticky broadcast returned by registerReceiver, which registers
        // nothing when given a null receiver; its action shows which of the filtered events it
        // was.
        String action = batteryStatus.getAction();

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level over scale as a percentage: level 45 with scale 100 gives 45.0.
        status.BatteryStatus.Percent = ((float) level / (float) scale) * 100.0f;

        // EXTRA_PLUGGED is -1 when absent and 0 on battery power; in both cases all three plug
        // flags and Charging start out false.
        status.BatteryStatus.ChargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        status.BatteryStatus.UsbPlug = status.BatteryStatus.ChargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        status.BatteryStatus.AcPlug = status.BatteryStatus.ChargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        status.BatteryStatus.WirelessPlug = status.BatteryStatus.ChargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        status.BatteryStatus.Charging = status.BatteryStatus.UsbPlug || status.BatteryStatus.AcPlug || status.BatteryStatus.WirelessPlug;

        // The broadcast action overrides the plug-based value: power connected forces Charging to
        // true, and power disconnected forces it to false.
        if (action.equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED)) {
            status.BatteryStatus.Charging = true;
        } else if (action.equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED)) {
            status.BatteryStatus.Charging = false;
        }
    }

    /**
     * Formats a megabyte count: values below 1024 stay in MB, otherwise they are divided by 1024,
     * so 512 gives "512.00 MB" and 2048 gives "2.00 GB"; the decimal separator follows the default
     * locale.
     */
    public static String GetMbToGb(long value) {
        String result = "0.0";
        try {
            if (value < 1024) {
                result = String.format("%1$.2f MB", (float) value);
            } else {
                result = String.format("%1$.2f GB", (float) value / 1024.0f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

}
